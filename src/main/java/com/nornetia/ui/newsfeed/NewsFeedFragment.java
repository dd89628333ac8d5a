/*
 * Hosts one of three news feeds, chosen from the arguments: an author's feed by id, a hashtag
 * feed, or the general feed. On first creation it adds a matching NewsFeedListFragment, and it
 * also drives a floating create-post menu. Whether the menu shows depends on
 * mIsFloatingActionMenuEnable and on the app bar collapse fraction, which the offset listener
 * keeps in mLastAppBarPercentage. Opening the post screen sets mIsNewsFeedPostOpened so that
 * scrolling cannot bring the menu back until onResume. AddPostActionVisibilityEvent messages
 * arrive between onAttach and onDetach and update the poster options passed to
 * NewsFeedPostActivity.
 */
package com.nornetia.ui.newsfeed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nornetia.R;
import com.nornetia.model.Author;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.communication.CommunicationFragment;
import com.nornetia.ui.event.AddPostActionVisibilityEvent;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFeedFragment extends BaseFragment {


    private static final String TAG = LogUtils.makeLogTag(NewsFeedFragment.class);

    public static final String NAME = NewsFeedFragment.class.getSimpleName();
    private static final String BUNDLE_KEY_NAME = "author_name";
    private static final String BUNDLE_KEY_ID = "newsfeed_id";
    private static final String BUNDLE_KEY_IS_USER = "is_user";
    private static final String BUNDLE_KEY_HASH_TAG = "hashtag";

    AppBarLayout mAppBarLayout;

    FloatingActionMenu mFloatingActionButtonView;
    /**
     * -1 means no author. onViewCreated replaces it only when the arguments carry BUNDLE_KEY_ID,
     * and the choice of list fragment compares against -1.
     */
    private long mAuthorId = -1;
    private String mAuthorName;
    /**
     * Gate for setFloatingActionMenuVisibility: while it is false, show and hide requests do
     * nothing.
     */
    private boolean mIsFloatingActionMenuEnable;
    /**
     * Set when the post screen is launched so offset changes cannot reshow the menu. onResume
     * clears it and shows the menu again.
     */
    private boolean mIsNewsFeedPostOpened = false;
    /**
     * Last app bar collapse fraction: 0 when fully expanded and 1 when fully collapsed. onEvent
     * reads it to show the menu only while the bar is expanded.
     */
    private float mLastAppBarPercentage = 0;
    private boolean mIsFromLoggedUserNewsfeed = false;
    private String mHashTag;
    private ClubPreview mClub;
    private boolean mPostUserEnabled;
    private boolean mPostClubEnabled;
    /**
     * -1 until an AddPostActionVisibilityEvent supplies a club id, which is then passed to
     * NewsFeedPostActivity.createBundle.
     */
    private long mClubIdSelected = -1;

    final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    public static Bundle createBundle(String hashTag) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_HASH_TAG, hashTag);
        return bundle;
    }

    public static Bundle createBundle(UserPreview user) {
        Bundle bundle = new Bundle();
        // The user is stored as a UserCompact under the same "club" key as the club bundle.
        // onViewCreated unmarshalls that key as a ClubPreview only when is_user is false.
        bundle.putByteArray("club", ParcelableUtils.marshall(new UserCompact(user)));
        bundle.putLong(BUNDLE_KEY_ID, user.id);
        bundle.putString(BUNDLE_KEY_NAME, user.getAuthorFullName());
        bundle.putBoolean(BUNDLE_KEY_IS_USER, true);
        return bundle;
    }

    public static Bundle createBundle(ClubPreview club) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("club", ParcelableUtils.marshall(club));
        bundle.putLong(BUNDLE_KEY_ID, club.id);
        bundle.putString(BUNDLE_KEY_NAME, club.getAuthorFullName());
        bundle.putBoolean(BUNDLE_KEY_IS_USER, false);
        return bundle;
    }

    public static NewsFeedFragment newInstance() {
        return newInstance(new Bundle());
    }

    public static NewsFeedFragment newInstance(Bundle args) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mAppBarLayout = view.findViewById(R.id.appbar);
        mFloatingActionButtonView = view.findViewById(R.id.floating_action_menu);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        // The bottom margin starts at 24dp. For the general feed, which has neither an author nor
        // a hashtag, the toolbar height is added on top.
        int marginBottom = UIUtils.getDpAsPixels(24);

        boolean isUser = false;
        // On an author feed, a user enables the menu only on the logged-in user's own feed, and a
        // club enables it only when the viewer is a manager or coach of the club.
        if (args.containsKey(BUNDLE_KEY_ID)) {
            mAuthorId = args.getLong(BUNDLE_KEY_ID);
            mAuthorName = args.getString(BUNDLE_KEY_NAME);
            setTitle(mAuthorName);

            isUser = args.getBoolean(BUNDLE_KEY_IS_USER);
            if (isUser) {
                mIsFromLoggedUserNewsfeed = mAuthorId == User.getLoggedUser().id;
                mIsFloatingActionMenuEnable = mAuthorId == User.getLoggedUser().id;
            } else {
                mClub = ParcelableUtils.unmarshall(args.getByteArray("club"), ClubPreview.CREATOR);
                mIsFloatingActionMenuEnable = mClub.isManager || mClub.isCoach;
            }
        } else {
            if (args.containsKey(BUNDLE_KEY_HASH_TAG)) {
                mHashTag = args.getString(BUNDLE_KEY_HASH_TAG);
                setTitle("#" + mHashTag);
            } else {
                marginBottom += UIUtils.getToolBarHeight();
            }
            // Hashtag and general feeds always enable the menu here. Later
            // AddPostActionVisibilityEvent messages can still change that.
            mIsFloatingActionMenuEnable = true;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFloatingActionButtonView.getLayoutParams();
        params.setMargins(0, UIUtils.getDpAsPixels(16), 0, marginBottom);
        if (!mIsFloatingActionMenuEnable) {
            mFloatingActionButtonView.setVisibility(View.GONE);
        }

        mFloatingActionButtonView.setIconAnimated(false);
        mFloatingActionButtonView.getMenuIconView().setImageResource(R.drawable.ic_create_fab);
        mFloatingActionButtonView.setOnMenuButtonClickListener(floatingActionButton -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // The flag is set before the menu is hidden, so an offset callback during the hide
                // animation does not show it again.
                mIsNewsFeedPostOpened = true;
                setFloatingActionMenuVisibility(false);
                // The post screen gets the club when one was unmarshalled, or the logged user on
                // that user's own feed. On hashtag and general feeds it gets null.
                Author author = null;
                if (mClub != null) {
                    author = mClub;
                } else if (mIsFromLoggedUserNewsfeed) {
                    author = User.getLoggedUser();
                }
                UIUtils.startActivityFade(this,
                                  NewsFeedPostActivity.newInstance(NewsFeedPostActivity.createBundle(author,
                                                                                                     mPostUserEnabled,
                                                                                                     mPostClubEnabled,
                                                                                                     mClubIdSelected)));
            }
        });
        // The listener goes onto whichever bar getAppBarLayout picks, either the parent's or this
        // fragment's own. onDestroyView makes the same choice, so the listener is removed from the
        // same bar.
        getAppBarLayout().addOnOffsetChangedListener(mOnOffsetChangedListener);

        // Add the news feed list only on first creation
        if (savedInstanceState == null) {
            NewsFeedListFragment fragment;
            String tag;
            // Every branch uses the same tag, and only the bundle differs. An author id takes
            // precedence over a hashtag, and with neither the general feed is added.
            if (mAuthorId != -1) {
                Bundle bundle = NewsFeedListFragment.createBundle(mAuthorId, isUser, mAuthorName,
                                                                  mIsFloatingActionMenuEnable);
                fragment = NewsFeedListFragment.newInstance(bundle);
                tag = NewsFeedListFragment.NAME;
            } else if (!TextUtils.isEmpty(mHashTag)) {
                Bundle bundle = NewsFeedListFragment.createBundle(mHashTag);
                fragment = NewsFeedListFragment.newInstance(bundle);
                tag = NewsFeedListFragment.NAME;
            } else {
                fragment = NewsFeedListFragment.newInstance();
                tag = NewsFeedListFragment.NAME;
            }
            addFragment(fragment, tag);
        }

        // Outside the main activity, the toolbar back arrow runs exit, the same as onBackPressed.
        if (!isFromMainActivity()) {
            ((BaseActivity) getActivity()).addBackActionToolbar(view1 -> {
                exit();
            });
        }

        startDataLoadingHandler();
    }


    private AppBarLayout getAppBarLayout() {
        // When shown from the main activity inside a CommunicationFragment, this fragment's own
        // bar is hidden and the parent's bar is used. Otherwise its own bar is shown, and that is
        // reapplied on each call.
        if (isFromMainActivity() && getParentFragment() instanceof CommunicationFragment) {
            mAppBarLayout.setVisibility(View.GONE);
            return ((CommunicationFragment) getParentFragment()).getAppBarLayout();
        }
        mAppBarLayout.setVisibility(View.VISIBLE);
        return mAppBarLayout;
    }

    private final AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = (appBarLayout, verticalOffset) -> {
        // Example: a verticalOffset of -120 with a total scroll range of 240 gives 0.5. The menu
        // is hidden because the fraction is not 0, and the shadow stays because it is not 1.
        float percentage = ((float) Math.abs(verticalOffset)) / appBarLayout.getTotalScrollRange();
        // The menu is only updated when the fraction changes, so repeated callbacks at the same
        // offset do not restart animations. The shadow line below still runs on every callback.
        if (mLastAppBarPercentage != percentage) {
            mLastAppBarPercentage = percentage;
            if (!mIsNewsFeedPostOpened) {
                setFloatingActionMenuVisibility(percentage == 0);
            }
        }

        // The drop shadow is hidden only when the bar is fully collapsed.
        setDropshadowVisibility(percentage != 1);
    };

    @Override
    protected void startDataLoading() {
        // Shows the menu when data loading starts, unless mIsFloatingActionMenuEnable is false.
        setFloatingActionMenuVisibility(true);
    }

    @Override
    public void onDestroyView() {
        getAppBarLayout().removeOnOffsetChangedListener(mOnOffsetChangedListener);

        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration matches the unregister in onDetach, so events are received only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_newsfeed;
    }

    private void setFloatingActionMenuVisibility(boolean isVisible) {
        if (mIsFloatingActionMenuEnable) {
            if (isVisible) {
                // The animation runs only when the current visibility differs from the target, so
                // repeated calls do not replay it.
                if (mFloatingActionButtonView != null && mFloatingActionButtonView.getVisibility() != View.VISIBLE) {
                    UIUtils.animateFloatButton(getActivity(), mFloatingActionButtonView, true);
                }
            } else {
                if (mFloatingActionButtonView != null && mFloatingActionButtonView.getVisibility() != View.GONE) {
                    UIUtils.animateFloatButton(getActivity(), mFloatingActionButtonView, false);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed(boolean isHardware) {
        // Back is always consumed and leaves through exit.
        exit();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is the return from the post screen: the flag is cleared and the menu is shown
        // again.
        if (mIsNewsFeedPostOpened) {
            mIsNewsFeedPostOpened = false;
            setFloatingActionMenuVisibility(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddPostActionVisibilityEvent event) {
        LogUtils.LOGD(TAG, "AddPostActionVisibilityEvent received");
        mPostUserEnabled = event.mPostUserEnabled;
        mPostClubEnabled = event.mPostClubEnabled;
        mClubIdSelected = event.mClubIdSelected;
        // The gate is forced true so this call can show or hide the menu even when it was
        // disabled, and then it takes the event's visibility for later calls. Example: a visible
        // event with the bar expanded shows the menu and keeps it enabled, while a hidden event
        // hides it and then disables it.
        mIsFloatingActionMenuEnable = true;
        setFloatingActionMenuVisibility(mLastAppBarPercentage == 0 && event.isVisible());
        mIsFloatingActionMenuEnable = event.isVisible();
    }
}
