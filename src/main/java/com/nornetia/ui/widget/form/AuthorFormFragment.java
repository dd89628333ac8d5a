/*
 * Abstract base fragment for an author profile screen, with a header (avatar, flag, name,
 * information, quote, three toggle buttons), a content frame filled by a subclass layout, and a
 * bottom bar of buttons. onCreateView looks up the shared views. onViewCreated reads the
 * arguments, wires the listeners, inflates and binds the child layout, then calls
 * refreshHeader(true). Subclasses report load results through adviseDataTreatment, which on
 * success updates the bottom bar and the share/options menu items. List clicks, favorite toggles,
 * menu actions and sharing use the target user id read from the arguments and a shared click
 * filter.
 */
package com.nornetia.ui.widget.form;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.RecipeJob;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.util.PushNotificationJob;
import com.nornetia.jobs.workout.WorkoutJob;
import com.nornetia.model.form.FormPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.Section;
import com.nornetia.model.product.ProductPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.user.User;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.ui.adapter.generic.ItemSectionAdapter;
import com.nornetia.ui.author.user.network.FollowingListFragment;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.SharingDialogFragment;
import com.nornetia.ui.form.FormActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.product.ProductForm;
import com.nornetia.ui.recipe.RecipeForm;
import com.nornetia.ui.training.TrainingVideoClassRunnerActivity;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.ui.widget.DefaultShimmerPageView;
import com.nornetia.ui.widget.ToggleButtonView;
import com.nornetia.ui.widget.avatar.AvatarView;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.ui.widget.slice.SliceAbstractList;
import com.nornetia.ui.widget.slice.SliceInfoBar;
import com.nornetia.ui.workout.WorkoutForm;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses must implement clickOnAvatar and setBottomBarButtons, and usually override
 * getChildFormLayoutResource and bindChildForm to supply and wire the content layout.
 */
public abstract class AuthorFormFragment extends BaseFragment {

    protected final static String TAG = LogUtils.makeLogTag(AuthorFormFragment.class);
    /**
     * Argument key for the id of the author being shown; onViewCreated reads it with a default of
     * -1.
     */
    protected static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";

    NestedScrollView mScrollView;

    AppBarLayout mAppBarLayout;

    View mHeaderView;

    AvatarView mAvatarView;

    protected View mSpinnerAvatarImageView;

    protected SliceInfoBar mCharacteristicsView;

    ImageView mFlagView;

    AppCompatTextView mNameTextView;

    AppCompatTextView mInformationTextView;

    AppCompatTextView mQuoteTextView;

    protected View mButtonsView;

    protected ToggleButtonView mButton1View;

    protected ToggleButtonView mButton2View;

    protected ToggleButtonView mButton3View;

    protected SliceAbstractList mContentsListView;

    FrameLayout mContentView;

    DefaultShimmerPageView mDefaultView;

    BottomBarButtonsView mBottomBarButtonsView;

    protected String mToolbarTitleText;

    protected String mToolbarSubtitleText;

    private MenuItem mItemMenuShare;

    private MenuItem mItemMenuOptions;

    /**
     * Stays -1 when no arguments are given; it is forwarded to section lists, workout screens and
     * the workout, program and training favorite jobs.
     */
    protected long mUserTargetId = -1;

    /**
     * One filter shared by avatar clicks, menu selections, list item clicks and sharing dialog
     * actions, so a click accepted on one of them is filtered together with the others.
     */
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    protected final MultiWSCallsFilter mMultiWSCallsFilter = new MultiWSCallsFilter();

    @Override
    public @Nullable
    View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Views are taken from the view returned by the base class; mContentsListView is not
        // looked up here and stays null unless a subclass assigns it, for example in
        // bindChildForm.
        mScrollView = view.findViewById(R.id.scroll_view);
        mAppBarLayout = view.findViewById(R.id.appbar);
        mHeaderView = view.findViewById(R.id.header);
        mAvatarView = view.findViewById(R.id.avatar);
        mSpinnerAvatarImageView = view.findViewById(R.id.spinner_avatar);
        mCharacteristicsView = view.findViewById(R.id.characteristics);
        mFlagView = view.findViewById(R.id.flag);
        mNameTextView = view.findViewById(R.id.name);
        mInformationTextView = view.findViewById(R.id.information);
        mQuoteTextView = view.findViewById(R.id.quote);
        mButtonsView = view.findViewById(R.id.buttons);
        mButton1View = view.findViewById(R.id.button1);
        mButton2View = view.findViewById(R.id.button2);
        mButton3View = view.findViewById(R.id.button3);
        mContentView = view.findViewById(R.id.content_view);
        mDefaultView = view.findViewById(R.id.default_view);
        mBottomBarButtonsView = view.findViewById(R.id.bottom_bar_buttons);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Args
        final Bundle args = getArguments();
        // Without arguments, no notification job is queued and mUserTargetId keeps -1.
        if (args != null) {
            // Queues PushNotificationJob.read in the background with the notif_id argument, which
            // is -1 when the key is absent.
            MyApplication.getInstance().getJobManager().addJobInBackground(PushNotificationJob.read(args.getLong("notif_id", -1)));
            mUserTargetId = args.getLong(BUNDLE_KEY_USER_TARGET_ID, -1);
        }

        // Avoid to scroll application bar
        UIUtils.disableAppBarLayoutScroll(mAppBarLayout);

        // Add scroll markup
        mDefaultView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_4));
        // The listener switches the toolbar title and app bar elevation depending on whether the
        // content has scrolled from the top.
        mScrollView.setOnScrollChangeListener(mOnScrollChangeListener);

        // Navigation icon
        setNavigationActionToolbar(mToolbar, getToolbarNavIcon());

        // Specific listeners
        mDefaultView.setOnClickRetryConnectionListener(getOnClickRetryConnectionListener());
        mDefaultView.setOnClickButtonListener(getOnClickButtonListener());
        // Temporary data page view; setChildFormLayout replaces it with the inflated child layout
        // when one is created.
        mDefaultView.setDataPageView(mContentView);

        // The avatar is sized relative to the screen width; for example 1080 / 4.2 = 257.14,
        // rounded to 257.
        mAvatarView.setSize(Math.round(UIUtils.getScreenWidth() / 4.2F));

        mAvatarView.setOnClickListener(view1 -> {
            if (mMultiClicksFilter.isClickEnable()) {
                clickOnAvatar();
            }
        });

        // Must run before the mContentsListView check below, so a list assigned in bindChildForm
        // gets the section listener.
        setChildFormLayout();

        // Section list
        if (mContentsListView != null) {
            mContentsListView.setListener(mListListener);
        }

        // Runs after the child layout is bound, so overrides of refreshHeader can use views found
        // in bindChildForm.
        refreshHeader(true);
        // Calls the base setTitle directly so the overridden setTitle does not overwrite
        // mToolbarTitleText or the name text; outside the main activity the toolbar starts with an
        // empty title.
        super.setTitle(isFromMainActivity() ? getDefaultTitle() : "");

        // Gives the child view its first bottom padding, which the delayed update in
        // refreshChildPaddingBottom computes.
        refreshChildPaddingBottom();
    }

    /**
     * Returns -1 for the main activity and the close icon otherwise; the value goes straight to
     * setNavigationActionToolbar.
     */
    protected int getToolbarNavIcon() {
        return isFromMainActivity() ? -1 : R.drawable.ic_close_24dp;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_author_form;
    }

    /**
     * Inflates the subclass layout with no parent, adds it at index 0 of the content frame so it
     * is drawn below its other children, and makes it the data page view that the padding logic
     * later adjusts.
     */
    private void setChildFormLayout() {
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(getChildFormLayoutResource(), null);
        if (view != null) {
            mContentView.addView(view, 0);
            mDefaultView.setDataPageView(view);
            bindChildForm(view);
        }
    }

    protected void bindChildForm(final View view) {
        // can be overriden
    }

    /**
     * The -1 default is passed to the inflater as is, so subclasses are expected to return a real
     * layout resource.
     */
    protected int getChildFormLayoutResource() {
        return -1;
    }

    private void setChildShimmerLayout() {
        // Shimmer
        mDefaultView.addShimmerLayout(getChildShimmerLayoutResource());
    }

    protected int getChildShimmerLayoutResource() {
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    private final View.OnScrollChangeListener mOnScrollChangeListener = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Any non-zero vertical offset counts as scrolled; at the top (scrollY 0) the title
            // and elevation are reset.
            final boolean state = Math.abs(scrollY) > 0;

            // From the main activity the default title is always shown; otherwise the author title
            // appears only once scrolled and is null at the top.
            String title = null;
            if (isFromMainActivity()) {
                title = getDefaultTitle();
            } else if (state && isShowTitleEnabled()) {
                title = mToolbarTitleText;
            }

            // Uses the base setTitle so the toolbar changes while mToolbarTitleText, which this
            // listener reads, stays intact.
            AuthorFormFragment.super.setTitle(title);
            // Elevation reuses a padding dimension when scrolled and drops to 0 at the top.
            mAppBarLayout.setElevation(state ? getResources().getDimension(R.dimen.generic_section_padding_left_right) : 0);
        }
    };

    /**
     * Default null leaves the toolbar without a title when opened from the main activity.
     */
    protected String getDefaultTitle() {
        return null;
    }

    /**
     * setNoDataAvailable
     *
     * @param title : title view
     * @param message : message view
     */
    protected void setNoDataAvailable(String title, String message) {
        mDefaultView.showInfosView(title, message);
    }

    /**
     * setButtonsVisibility
     *
     * should call if the visibility of button is modify
     *
     * when visibility of all buttons is GONE : visibility of row buttons is GONE
     * when visibility of button is different : visibility of row buttons is VISIBLE
     */
    protected void setButtonsVisibility() {
        mButtonsView.setVisibility((mButton1View.getVisibility() == View.VISIBLE ||
                mButton2View.getVisibility() == View.VISIBLE ||
                mButton3View.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
    }

    /**
     * isConnectivityAvailable : for list
     *
     * @return is connectivity available
     */
    protected boolean isConnectivityAvailable() {
        return mDefaultView.isConnectivityAvailable();
    }

    /**
     * adviseDataTreatment : need to call when data treatment is over in UI
     *
     * It can be by ws response or by ui
     */
    protected void adviseDataTreatment(boolean dataTreatmentSuccessful) {
        // The default view remembers the result; refreshStateMenuItems reads it back through
        // isDataTreatmentSuccessful, so a failure keeps the share and options items hidden.
        mDefaultView.adviseDataTreatment(dataTreatmentSuccessful);

        if (dataTreatmentSuccessful) {
            refreshBottomBarVisibility();
            refreshStateMenuItems();
        }
    }

    /**
     * set avatar: author avatar
     *
     * @param avatar        : avatar url
     * @param letterWrapper: used if avatar is invalid
     */
    protected void setAvatar(String avatar, int letterWrapper) {
        mAvatarView.setAvatar(avatar, letterWrapper);
    }

    /**
     * setAvatar : with color
     *
     * @param color : color of background
     */
    protected void setAvatar(int color) {
        mAvatarView.setBackgroundColor(color);
    }

    /**
     * setFlag
     *
     * @param flag : flag of country
     */
    protected void setFlag(String flag) {
        // The image load is requested even for an empty flag; the hiding and layout changes below
        // apply only in that empty case.
        GlideUtils.loadImage(getContext(), flag, mFlagView);

        if (TextUtils.isEmpty(flag)) {
            mFlagView.setVisibility(View.GONE);

            // With no flag, the name is re-anchored below the avatar and aligned to the header
            // start; -1 clears the constraints that tied it to the flag, and margins become 12dp
            // top and 24dp left.
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mNameTextView.getLayoutParams();
            params.startToStart = mHeaderView.getId();
            params.topToBottom = mAvatarView.getId();
            params.startToEnd = -1;
            params.topToTop = -1;
            params.bottomToBottom = -1;
            params.topMargin = UIUtils.getDpAsPixels(12);
            params.leftMargin = UIUtils.getDpAsPixels(24);
        }
    }

    /**
     * setInformation
     *
     * @param information : view
     */
    protected void setInformation(Spannable information) {
        mInformationTextView.setText(information);
    }

    /**
     * setQuotes
     *
     * @param quotes : view
     */
    protected void setQuotes(String quotes) {
        mQuoteTextView.setText(quotes);
        // The quote row is hidden for null or empty text.
        mQuoteTextView.setVisibility(!TextUtils.isEmpty(quotes) ? View.VISIBLE : View.GONE);
    }

    /**
     * Called only from the avatar click listener, after the click filter accepts the click.
     */
    protected abstract void clickOnAvatar();

    /**
     * clearBottomBarButtons
     *
     * Clear all previous bottom bar buttons
     */
    protected void clearBottomBarButtons() {
        mBottomBarButtonsView.clear();
    }

    /**
     * setBottomBarColor :
     *
     * @param color : color to be set
     */
    protected void setBottomBarColor(BottomBarButtonsView.BarColor color) {
        mBottomBarButtonsView.setColor(color);
    }

    /**
     * setBottomBarButtonsEnabled :
     *
     * @param enabled : state of bottom bar buttons
     */
    protected void setBottomBarButtonsEnabled(boolean enabled) {
        mBottomBarButtonsView.setEnabled(enabled);
    }

    /**
     * setBottomBarButton
     *
     * @param index : button view index
     * @param textButton : in capitals
     * @param listener : click listener
     */
    protected void setBottomBarButton(int index, String textButton, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, listener);
    }

    /**
     * setBottomBarButton
     *
     * @param index : button view index
     * @param textButton : in capitals
     * @param textSubtitle : in small letters
     * @param listener : click listener
     */
    protected void setBottomBarButton(int index, String textButton, String textSubtitle, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, textSubtitle, listener);
    }

    /**
     * setBottomBarButton
     *
     * @param index : button view index
     * @param textButton : in capitals
     * @param drawableIcon : icon
     * @param listener : click listener
     */
    protected void setBottomBarButton(int index, String textButton, int drawableIcon, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, drawableIcon, listener);
    }

    /**
     * setBottomBarButton
     *
     * @param index : button view index
     * @param textButton : in capitals
     * @param textSubtitle : in small letters
     * @param drawableIcon : icon
     * @param listener : click listener
     */
    protected void setBottomBarButton(int index, String textButton, String textSubtitle, int drawableIcon, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, textSubtitle, drawableIcon, listener);
    }

    /**
     * setBottomBarButton
     *
     * @param index : button view index
     * @param textButton : in capitals
     * @param drawableIcon : icon
     * @param textSubtitle : in small letters
     * @param listener : click listener
     */
    protected void setBottomBarButton(int index, String textButton, int drawableIcon, String textSubtitle, View.OnClickListener listener) {
        mBottomBarButtonsView.setButton(index, textButton, drawableIcon, textSubtitle, listener);
    }

    protected abstract void setBottomBarButtons();

    /**
     * refreshBottomBarVisibility
     *
     * should call if visibility of all buttons in bottom bar is modified
     */
    protected void refreshBottomBarVisibility() {
        // The bar is shown when it holds at least one button and hidden when it is empty.
        setBottomBarVisibility(mBottomBarButtonsView.getButtonsCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * setBottomBarVisibility
     *
     * should call if visibility of all buttons in bottom bar is all GONE or VISIBLE
     */
    protected void setBottomBarVisibility(int visibility) {
        mBottomBarButtonsView.setVisibility(visibility);
        // Each visibility change triggers a new bottom padding computation for the child view.
        refreshChildPaddingBottom();
    }

    /**
     * refreshChildPaddingBottom
     *
     * should call when bottom bar height changed
     */
    private void refreshChildPaddingBottom() {
        // Runs 250 ms later so the bar's new visibility and height are in place before measuring;
        // isAdded skips the update if the fragment has since been removed.
        mBottomBarButtonsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    final View childView = mDefaultView.getDataPageView();
                    if (childView != null) {
                        // Visible bar: padding is bar height plus 16dp, for example 150px + 48px =
                        // 198px when 16dp is 48px. Hidden bar: 0, which falls back to 24dp below.
                        final int bottomMargin = mBottomBarButtonsView.getVisibility() == View.VISIBLE ?
                                mBottomBarButtonsView.getHeight() + UIUtils.getDpAsPixels(16) : 0;
                        childView.setPadding(childView.getPaddingLeft(), childView.getPaddingTop(),
                                childView.getPaddingRight(),
                                (bottomMargin <= 0) ? UIUtils.getDpAsPixels(24) : bottomMargin);
                    }
                }
            }
        }, 250);
    }

    /**
     * Adds the options icon before the share icon; subclasses can override to add more drawables,
     * and every entry is then tinted by setMenuItemsColor.
     */
    protected void getMenuItemsDrawable(ArrayList<Drawable> drawables) {
        if (mItemMenuOptions != null) {
            drawables.add(mItemMenuOptions.getIcon());
        }

        if (mItemMenuShare != null) {
            drawables.add(mItemMenuShare.getIcon());
        }
    }

    private void setMenuItemsColor(int color, int alpha) {
        final ArrayList<Drawable> drawables = new ArrayList<>();
        getMenuItemsDrawable(drawables);
        for (Drawable drawable : drawables) {
            // SRC_ATOP replaces the icon colors with the given color while keeping the icon's
            // shape; alpha 255 is fully opaque.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawable.setAlpha(alpha);
        }
    }

    /**
     * Called both from onCreateOptionsMenu and from adviseDataTreatment because either can happen
     * first; an item is visible only when its subclass switch is on and data loaded successfully.
     */
    protected void refreshStateMenuItems() {
        if (mItemMenuShare != null) {
            mItemMenuShare.setVisible(isShareItemMenuEnable() && (mDefaultView.isDataTreatmentSuccessful()));
        }

        if (mItemMenuOptions != null) {
            mItemMenuOptions.setVisible(isOptionsItemMenuEnable() && (mDefaultView.isDataTreatmentSuccessful()));
        }

        setMenuItemsColor(ContextCompat.getColor(getContext(), R.color.toolbar_icon), 255);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // findItem returns null when the menu lacks the id, which is why every later use checks
        // these fields for null.
        mItemMenuShare = menu.findItem(R.id.menu_share);
        mItemMenuOptions = menu.findItem(R.id.menu_options);
        refreshStateMenuItems();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!mMultiClicksFilter.isClickEnable()) {
            // Returning true consumes a filtered selection, so no other handler acts on it.
            return true;
        }

        switch (item.getItemId()) {
            case R.id.menu_share:
                shareItem();
                return true;
            case R.id.menu_options:
                openOptionsBottomSheet();
                return true;
        }

        // Other item ids return false, so they stay available to other handlers.
        return false;
    }

    protected void openOptionsBottomSheet() {
        // can be overriden
    }

    protected void shareItem() {
        // can be overriden
    }

    protected boolean isShareItemMenuEnable() {
        return false;
    }

    protected boolean isOptionsItemMenuEnable() {
        return false;
    }

    @Override
    public void setTitle(String title) {
        // Stores the title for the scroll listener and shows it in the header name; the toolbar
        // title itself changes only on scroll.
        mToolbarTitleText = title;
        mNameTextView.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        // The subtitle is only stored here; nothing in this class displays it.
        mToolbarSubtitleText = subtitle;
    }

    /**
     * Always true, so the scroll listener shows the author title whenever the content is scrolled
     * outside the main activity.
     */
    private boolean isShowTitleEnabled() {
        return true;
    }

    private boolean isShowSubtitleEnabled() {
        return true;
    }

    private ItemSectionAdapter.ItemSectionListener mListListener = new ItemSectionAdapter.ItemSectionListener() {

        @Override
        public void onClickSectionButton(Section section) {
            // Opens a generic list for the section's URL, passing the target user id so the list
            // is tied to the same author.
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(section.url, null, mUserTargetId), section.name, null));
        }

        @Override
        public void onClickItem(GenericItem item) {
            // Delegates with no extra object and position -1; click filtering happens in the
            // three-argument version.
            onClickItem(item, null, -1);
        }

        @Override
        public void onClickItem(GenericItem item, Object o, int position) {

            if (!mMultiClicksFilter.isClickEnable()) {
                return;
            }

            // The subclass hook runs before the default routing; returning true skips it
            // completely.
            if (extendShowItem(item, o)) {
                return;
            }

            if (item instanceof WorkoutPreview) {
                final WorkoutPreview workoutPreview = (WorkoutPreview) item;
                // Tutorial workouts that bypass the detail screen open the video runner directly.
                if (workoutPreview.isTutorialWithByPassDetail()) {
                    UIUtils.startActivityFade(AuthorFormFragment.this, TrainingVideoClassRunnerActivity.newInstance(TrainingVideoClassRunnerActivity.createBundle(workoutPreview, mUserTargetId)));
                } else {
                    // A workout with id 0 opens the general workouts list built from the base
                    // server URL, without the target user id.
                    if (workoutPreview.id == 0) {
                        UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("workouts"), null), getString(R.string.main_menu_item_workout), null));
                    } else {
                        UIUtils.startActivityFade(AuthorFormFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.WORKOUT, WorkoutForm.createBundle(workoutPreview, mUserTargetId)));
                    }
                }
            } else if (item instanceof FormPreview) {
                UIUtils.startActivityFade(AuthorFormFragment.this, FormActivity.newInstance(FormActivity.createBundle((FormPreview) item)));
            } else if (item instanceof ProductPreview) {
                UIUtils.startActivityFade(AuthorFormFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.PRODUCT, ProductForm.createBundle((ProductPreview) item)));
            } else if (item instanceof RecipePreview) {
                // Other GenericItem types fall through every branch and the click does nothing.
                UIUtils.startActivityFade(AuthorFormFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.RECIPE, RecipeForm.createBundle(((RecipePreview) item), true, -1L)));
            }
        }

        // Item and footer button clicks are ignored in this listener.
        @Override
        public void onClickItemButton(GenericItem item, int buttonIndex) {
        }

        @Override
        public void onClickFooterButton(GenericItem item) {
        }

        @Override
        public void onClickFavoriteItem(GenericItem item) {

            if (item instanceof WorkoutPreview) {
                final WorkoutPreview workoutPreview = (WorkoutPreview) item;
                // Each branch flips isFavorite on the item first and then queues a job with the
                // changed object, so the list shows the new state before the job runs.
                workoutPreview.isFavorite = !workoutPreview.isFavorite;
                MyApplication.getInstance().getJobManager().addJobInBackground(WorkoutJob.setFavoriteWorkout(workoutPreview, mUserTargetId));

            } else if (item instanceof ProgramPreview) {
                final ProgramPreview programPreview = (ProgramPreview) item;
                programPreview.isFavorite = !programPreview.isFavorite;
                MyApplication.getInstance().getJobManager().addJobInBackground(ProgramJob.setFavoriteProgram(programPreview, mUserTargetId));

            } else if (item instanceof RecipePreview) {
                final RecipePreview recipePreview = (RecipePreview) item;
                recipePreview.isFavorite = !recipePreview.isFavorite;
                // The recipe job takes only the item, unlike the workout and program jobs, which
                // also take mUserTargetId.
                MyApplication.getInstance().getJobManager().addJobInBackground(RecipeJob.setFavoriteRecipe(recipePreview));

            } else if (item instanceof TrainingPreview) {
                // Training favorites depend on the logged user's permission; without it the item
                // is unchanged and the unlock prompt is shown.
                if (User.getLoggedUser().canSetFavorite) {
                    final TrainingPreview trainingPreview = (TrainingPreview) item;
                    trainingPreview.isFavorite = !trainingPreview.isFavorite;
                    MyApplication.getInstance().getJobManager().addJobInBackground(TrainingJob.setFavoriteTraining(trainingPreview, User.getLoggedUser().id, mUserTargetId));
                } else {
                    unlockFeature(getString(R.string.unlock_feature_favorite_training));
                }
            }

        }
    };

    /**
     * Return true to handle a list item click here and skip the default routing in onClickItem.
     */
    protected boolean extendShowItem(GenericItem item, Object o) {
        return false;
    }

    /**
     * Null defaults are passed to the default view as its retry and button listeners.
     */
    protected View.OnClickListener getOnClickRetryConnectionListener() {
        return null;
    }

    protected View.OnClickListener getOnClickButtonListener() {
        return null;
    }

    /**
     * Called with true from onViewCreated; subclasses fill the header views here.
     */
    protected void refreshHeader(boolean isNotDesyncData) {
        // can be overriden
    }

    protected void shareContent(Object content, String sharingTitle, String shareText) {
        // The dialog is built and created here; of its actions, only INTERNAL is handled.
        new SharingDialogFragment.Builder(getActivity(), content)
                .setOnActionDialogSelectedListener(id -> {

                    // Uses the same click filter as the rest of the screen, so a fast second tap
                    // on a dialog action is ignored.
                    if (!mMultiClicksFilter.isClickEnable()) {
                        return;
                    }

                    switch (SharingDialogFragment.getAction(id)) {
                        case INTERNAL: {
                            // Opens the logged user's following list from bottom to top, passing
                            // shareText so content can be sent to a followed user; sharingTitle
                            // becomes the subtitle.
                            UIUtils.startActivityBottomToTop(AuthorFormFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.SHARE_CONTENT_TO_FOLLOWING, FollowingListFragment.createBundle(User.getLoggedUser().id, false, true, shareText), getString(R.string.share_with), sharingTitle));
                            break;
                        }
                        // Every other sharing action is ignored by this listener.
                        default:
                            break;
                    }
                })
                .create();
    }
}
