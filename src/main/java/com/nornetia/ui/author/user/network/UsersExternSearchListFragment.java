/*
 * Finds people from outside sources: the phone's contacts, read by a background job, and Facebook
 * friends, next to a button that opens the sponsorship screen. The fragment starts idle and shows
 * the source buttons. Picking a source goes through onPreStartSearch, which swaps them for a
 * header and the result list. A tap on the header cancels the contacts job and returns everything
 * to idle. mSearchType records the active source; it picks the no-result texts and decides whether
 * follow and unfollow are forwarded. Contact results arrive as an EventBus event matched on
 * mUniqueId, and Facebook results come through the ProviderHelper listener callbacks.
 */
package com.nornetia.ui.author.user.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.FetchLocalContactsJob;
import com.nornetia.jobs.util.FindUserLocationJob;
import com.nornetia.model.user.FriendsList;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.UrlParameter;
import com.nornetia.ui.author.user.UsersListFragment;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.sponsorship.SponsorshipFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.ButtonSearchBy;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.FacebookConnect;
import com.nornetia.util.connector.signup.ProviderHelper;
import com.birbit.android.jobqueue.TagConstraint;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that searches users from external sources (phone contacts, Facebook).
 * <p/>
 * Use {@link #newInstance(Bundle)} with {@link #createBundle()} to instantiate this fragment.
 */
@SuppressWarnings("unused")
public class UsersExternSearchListFragment extends UsersListFragment<UserPreview> implements ProviderHelper.OnGetFriendsListListener {
    private final static String TAG = LogUtils.makeLogTag(UsersExternSearchListFragment.class);

    /*
     * Constants
     */
    public static final String NAME = "UsersExternSearchListFragment";

    /*
     * Members
     */

    View mHeaderView;
    /**
     * Shows which source is being searched; its text is set each time a search starts.
     */
    AppCompatTextView mTitleHeaderTextView;
    /**
     * Holds the source buttons. It is visible only while idle.
     */
    View mSearchByMediaLayout;
    View mSearchByDirContactsButton;
    View mSearchByFacebookButton;
    ButtonSearchBy mSponsorshipButton;

    /**
     * Holds the contacts from the latest matching job event until they are handed to the list. It
     * is set to null again only after a successful hand-off.
     */
    private FriendsList mFriendsList = null;

    /**
     * Starts as IDLE. It moves to a source when a search starts, and back to IDLE when the header
     * is tapped.
     */
    private SearchType mSearchType = SearchType.IDLE;

    /**
     * One filter is shared by every click handler here, so all buttons and the header are gated by
     * the same isClickEnable check.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    /*
     * BUNDLE
     */

    public static Bundle createBundle() {
        return createBundle(new Bundle(), false);
    }

    public static UsersExternSearchListFragment newInstance(Bundle bundle) {
        UsersExternSearchListFragment fragment = new UsersExternSearchListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
     * Life cycle
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookups run on the view returned by super, which must contain these ids. The two
        // casts throw if the layout declares other widget types for them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mHeaderView = view.findViewById(R.id.header_view);
        mTitleHeaderTextView = (AppCompatTextView) view.findViewById(R.id.title_header);
        mSearchByMediaLayout = view.findViewById(R.id.search_by_media_layout);
        mSearchByDirContactsButton = view.findViewById(R.id.search_by_dir_contacts);
        mSearchByFacebookButton = view.findViewById(R.id.search_by_facebook);
        mSponsorshipButton = (ButtonSearchBy) view.findViewById(R.id.sponsorship);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
         * ONCLICK
         */
        mSponsorshipButton.setSubTitle(getString(R.string.user_profile_search_by_sponsorship_subtitle, getString(R.string.application_name)));
        // Searching contacts first asks for the contacts permission. The search itself starts in
        // doAccessContactsTreatment.
        mSearchByDirContactsButton.setOnClickListener((v) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                onStartSearchByDirContacts();
            }
        });
        mSearchByFacebookButton.setOnClickListener((v) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                onStartSearchByFacebook();
            }
        });

        mSponsorshipButton.setOnClickListener((v) -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // Opens the sponsorship presentation in a generic activity with a bottom-to-top
                // transition; this fragment's state is left untouched.
                UIUtils.startActivityBottomToTop(this, GenericActivity.newInstance(GenericActivity.GenericType.SPONSORSHIP_PRESENTATION, SponsorshipFragment.createBundle(SponsorshipFragment.Type.NORNETIA_SPONSORSHIP)));
            }
        });

        /*
         * Contacts and Facebook searches are only shown in dev versions.
         */
        mSearchByDirContactsButton.setVisibility(HelpUtils.isDevVersion() ? View.VISIBLE : View.GONE);
        mSearchByFacebookButton.setVisibility(HelpUtils.isDevVersion() ? View.VISIBLE : View.GONE);

        /*
         * LISTENERS
         */
        mHeaderView.setOnClickListener((v) -> {
            // Resets to idle. It stops any contacts job, shows the source buttons again, hides and
            // empties the list, and turns profile viewing back on after a contacts search disabled
            // it.
            if (mMultiClicksFilter.isClickEnable()) {
                cancelJob();
                mSearchType = SearchType.IDLE;

                mHeaderView.setVisibility(View.GONE);
                mSearchByMediaLayout.setVisibility(View.VISIBLE);
                mRootLayout.setVisibility(View.GONE);
                clearList();
                setViewUserProfileEnable(true);
            }
        });

        // The location is only looked up if doAccessLocationTreatment is later called with the
        // permission granted.
        checkAccessLocationPerms(false);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_extern_research_user;
    }

    @Override
    public boolean onBackPressed(boolean hasUI) {
        // Always returns false, whether or not a job was cancelled.
        return cancelJob();
    }

    private boolean cancelJob() {
        // Cancels every queued or running job tagged FetchLocalContactsJob.TAG, not only this
        // fragment's. The null callback means the result of the cancellation is not reported.
        MyApplication.getInstance().getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, FetchLocalContactsJob.TAG);
        return false;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        /*
         * Hide virtual keyboard when we switch away from this fragment.
         */
        if (mSearchType == SearchType.IDLE && getView() != null) {
            // getView is null before the view exists or after it is destroyed, and the keyboard
            // helpers need it, so the check comes first. During an active search onPreStartSearch
            // has already hidden the keyboard.
            if (!menuVisible) {
                setKeyboardVisible(false);
            }
        }
    }

    private void setKeyboardVisible(boolean visible) {
        if (!visible) {
            UIUtils.hideKeyboard(getView(), getActivity());
        } else {
            UIUtils.showKeyboard(getView(), getActivity());
        }
    }

    //region PERMISSIONS

    @Override
    protected void doAccessLocationTreatment(boolean allow) {
        // A denied permission does nothing; no lookup is queued.
        if (allow) {
            MyApplication app = MyApplication.getInstance();
            app.getJobManager().addJobInBackground(FindUserLocationJob.findLocation());
        }
    }
    //endregion

    private void onPreStartSearch(String loadingMsg) {
        // Callers set mSearchType and the header title first. This step then shows the header and
        // list, removes earlier results, hides the keyboard and shows the spinner with the given
        // message.
        mHeaderView.setVisibility(View.VISIBLE);
        mSearchByMediaLayout.setVisibility(View.GONE);
        mRootLayout.setVisibility(View.VISIBLE);

        clearList();

        setKeyboardVisible(false);
        showLoadingSpinner(loadingMsg);
    }

    //region BY DIR CONTACTS

    private void onStartSearchByDirContacts() {
        checkAccessContactsPerms();
    }

    @Override
    protected void doAccessContactsTreatment(boolean allow) {
        if (allow) {
            // Nothing changes state unless the permission is granted, so a refusal leaves the
            // fragment idle with the source buttons shown.
            mSearchType = SearchType.BY_DIR_CONTACTS;
            mTitleHeaderTextView.setText(getString(R.string.user_profile_search_by_dir_contacts_header_title));
            // Profile viewing stays off for contact results until the header is tapped.
            setViewUserProfileEnable(false);
            onPreStartSearch(getString(R.string.read_phone_contacts_in_progress));

            MyApplication app = MyApplication.getInstance();
            /*
             * Fetch new local contacts
             */
            app.getJobManager().addJobInBackground(FetchLocalContactsJob.fetch(mUniqueId, 0, -1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchLocalContactsJob.FetchLocalContactsEventJob event) {
        // The job is queued with this fragment's mUniqueId. Events from jobs started by other
        // instances carry a different id and are ignored.
        if (event.mUniqueId == mUniqueId) {

            mFriendsList = event.mFriendsList;

            // Only a non-null, non-empty list counts as a result. A failed job, a null list and an
            // empty list all go to refreshIfNoDataAvailable. For example, a successful job that
            // finds 0 contacts takes the else branch.
            if (event.mIsSuccessful && mFriendsList != null && mFriendsList.size() > 0) {

                LogUtils.LOGD(TAG, "Successful to FetchLocalContactsJob()");
                // The contacts arrive in one event, so they are converted to previews and passed
                // on with no pagination.
                treatResponse(null, mFriendsList.toUserPreviewDataList());
                mFriendsList = null;

            } else {
                LogUtils.LOGW(TAG, "Failed to FetchLocalContactsJob()");
                refreshIfNoDataAvailable();
            }
        }
    }

    //endregion

    //region BY FACEBOOK CONTACTS

    private void onStartSearchByFacebook() {
        // Unlike the contacts search, no permission is checked, and profile viewing is left as it
        // is.
        mSearchType = SearchType.BY_FACEBOOK;
        mTitleHeaderTextView.setText(getString(R.string.user_profile_search_by_facebook_header_title));
        onPreStartSearch(getString(R.string.read_facebook_contacts_in_progress));

        // Request the friends list after a short delay.
        mHeaderView.postDelayed(() -> {
            // The request runs 350 ms later on the main thread through the header view. The
            // fragment may be detached by then, so isAdded is checked before it is used as the
            // listener.
            if (isAdded()) {
                FacebookConnect.getInstance().getFriendsList(this);
            }
        }, 350);
    }

    @Override
    public void onSuccess(FriendsList list) {
        LogUtils.LOGD(TAG, "Successful to getFriendsList() on Facebook #" + mDataId);
    }

    @Override
    public void onError(final Exception exception) {
        // A provider error and a connectivity error show the same message.
        showErrorSearchByFacebook();
    }

    @Override
    public void onCancel() {
        // Go back to the idle state through the header click handler.
        mHeaderView.performClick();
    }

    @Override
    public void onConnectivityError() {
        showErrorSearchByFacebook();
    }

    private ProviderHelper getFacebookProvider() {
        if (MyApplication.getInstance().getDataHolder().getPlateformConnect() != null)
            return MyApplication.getInstance().getDataHolder().getPlateformConnect();

        return FacebookConnect.getInstance();
    }

    private void showErrorSearchByFacebook() {
        LogUtils.LOGE(TAG, "Failed to getFriendsList() on Facebook #" + mDataId);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // The dialog has a single OK button and empty callbacks, so closing it changes nothing
        // else. Only a weak reference is kept in mCurrentDialogFragment.
        mCurrentDialogFragment = new WeakReference<>(builder.setContent(getString(R.string.error_connection)).setPositiveButtonText(getString(R.string.ok)).setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onCancelClick() {
            }
        }).create());
    }
    //endregion

    /*
     * HTTPs calls
     */

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> parameters) {
        // Neither source is loaded from a URL, so this only drops a pending request from the
        // superclass and starts none.
        cancelPendingGetRequest();
    }

    /*
     * GUI
     */

    @Override
    protected void followUser(int position, UserPreview userPreview) {
        // Follow and unfollow are ignored while phone contacts are listed, and forwarded in the
        // idle and Facebook states.
        if (mSearchType != SearchType.BY_DIR_CONTACTS) {
            super.followUser(position, userPreview);
        }
    }

    @Override
    protected void unfollowUser(int position, UserPreview userPreview, String jobNameTag) {
        if (mSearchType != SearchType.BY_DIR_CONTACTS) {
            super.unfollowUser(position, userPreview, jobNameTag);
        }
    }

    @Override
    protected String getNoResultTitle() {
        String title = null;

        // Returns null while IDLE, when no source has been picked.
        switch (mSearchType) {
            case BY_DIR_CONTACTS:
                title = getString(R.string.user_profile_by_dir_contacts_no_result_title);
                break;

            case BY_FACEBOOK:
                title = getString(R.string.user_profile_by_facebook_no_result_title);
                break;

            case IDLE:
                // Nothing to do
                break;
        }

        return title;
    }

    @Override
    protected String getNoResultSubTitle() {
        String subtitle = null;

        switch (mSearchType) {
            case BY_DIR_CONTACTS:
                subtitle = getString(R.string.user_profile_by_dir_contacts_no_result_subtitle);
                break;

            case BY_FACEBOOK:
                // The Facebook subtitle is formatted with the application name.
                subtitle = getString(R.string.user_profile_by_facebook_no_result_subtitle, getString(R.string.application_name));
                break;

            case IDLE:
                // Nothing to do
                break;
        }

        return subtitle;
    }

    /*
     * Enum
     */
    private enum SearchType {
        /**
         * IDLE is the initial state and the state after a header tap. BY_DIR_CONTACTS is set only
         * once the contacts permission is granted, and BY_FACEBOOK as soon as that button is
         * clicked.
         */
        IDLE, BY_DIR_CONTACTS, BY_FACEBOOK
    }
}
