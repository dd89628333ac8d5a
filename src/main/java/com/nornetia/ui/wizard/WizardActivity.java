/*
 * Base activity for a multi-step form whose steps are pages of a ViewPager that the user cannot
 * swipe. onCreate binds the layout views, applies the appearance type, asks the subclass for an
 * adapter through createAdapter and lets it configure it, then attaches the adapter and fills the
 * header and footer for the first step. The footer button and the VERSION_2 menu item both call
 * the abstract doUserAction with the current position. goNextStep validates the current step and
 * then either advances or calls save on the last step, while back moves one step back or exits at
 * step 0. Every step change refreshes the action name, title and subtitle.
 */
package com.nornetia.ui.wizard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.nornetia.R;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.SavingViewStateViewPager;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.ui.widget.wizard.WizardStepsFactory;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.github.clans.fab.FloatingActionMenu;

import java.lang.ref.WeakReference;

import static com.nornetia.util.LogUtils.LOGE;

public abstract class WizardActivity extends BaseActivity {

    protected static final String TAG = LogUtils.makeLogTag(WizardActivity.class);

    // defines how many steps we want to keep in memory
    private final static int OFFSCREEN_PAGE_LIMIT = 10;

    /**
     * VERSION_1 shows the header layout and, below SDK 35, pushes the toolbar down by the status
     * bar height; VERSION_2 hides the header, offsets the main layout by the toolbar height, shows
     * the drop shadow and the menu action item, and keeps the soft keyboard resizing and visible.
     */
    public enum WizardAppearanceType {
        VERSION_1,
        VERSION_2
    }

    protected View mMainLayout;
    protected View mProcessContainer;
    protected SavingViewStateViewPager mViewPager;
    protected FloatingActionMenu mFloatingActionButtonView;
    protected BottomBarButtonsView mBottomBarButtonsView;
    protected WizardPagerAdapter mViewPagerAdapter;
    protected FrameLayout mIntroContainer;
    /**
     * Consulted only before save on the last step, so a repeated click there does not save twice.
     */
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    // HEADER
    protected View mHeaderLayout;
    protected AppCompatTextView mHeaderTitleTextView;
    protected AppCompatTextView mHeaderSubTitleTextView;

    View mDropShadow;
    View mRootLayout;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why refreshActionName checks it before
     * setting the title.
     */
    private MenuItem mItemMenuAction;
    private MenuItem mItemMenuOverflow;
    /**
     * Set once in onCreate, before setupAppearance and onCreateOptionsMenu read it.
     */
    private WizardAppearanceType mWizardAppearanceType;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_wizard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRootLayout = findViewById(R.id.root);
        mDropShadow = findViewById(R.id.dropshadow);
        mIntroContainer = findViewById(R.id.intro_layout);
        mMainLayout = findViewById(R.id.main_layout);
        mProcessContainer = findViewById(R.id.process_layout);
        mViewPager = findViewById(R.id.pager);
        mHeaderLayout = findViewById(R.id.header_layout);
        mHeaderTitleTextView = findViewById(R.id.step_title);
        mHeaderSubTitleTextView = findViewById(R.id.step_subtitle);
        mBottomBarButtonsView = findViewById(R.id.bottom_bar_buttons);
        mFloatingActionButtonView = findViewById(R.id.floating_action_menu);

        mWizardAppearanceType = getWizardType();

        setupAppearance();

        // The adapter is created only after all views are bound, so it can already reach
        // mViewPager; the page limit keeps up to 10 steps on each side alive so their views are
        // not rebuilt.
        mViewPagerAdapter = createAdapter();
        mViewPager.setOffscreenPageLimit(getOffscreenPageLimit());
        // With paging disabled, the step changes only through setCurrentItem calls in goNextStep
        // and goToStep.
        mViewPager.setIsPagingEnabled(false);

        addBackActionToolbar(R.drawable.ic_close_tb, view -> onBackActionIconToolbar());

        // -1 means no intro; once an intro is inflated the process container is hidden, and
        // nothing in this class shows it again.
        if (getIntroLayoutResource() != -1) {
            final LayoutInflater layoutInflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v = layoutInflater.inflate(getIntroLayoutResource(), null);
            if (v != null) {
                mIntroContainer.addView(v);
                mIntroContainer.setVisibility(View.VISIBLE);
                mProcessContainer.setVisibility(View.GONE);
            }
        }

        // Placeholder label; refreshActionName below replaces it once setupAdapter has run.
        refreshPersistentFooter(getString(R.string.next));
        mFloatingActionButtonView.setIconAnimated(false);

        setupFloatingButton();

        setupAdapter();

        refreshActionName();

        // Attached after setupAdapter so a subclass can configure the adapter, for example with a
        // steps factory, before the pager first asks for getCount.
        mViewPager.setAdapter(mViewPagerAdapter);

        // The current item is still 0 here, so the header shows the first step.
        refreshStepTitle();
        refreshStepSubTitle();
    }

    private void setupAppearance() {
        mHeaderLayout.setVisibility(mWizardAppearanceType == WizardAppearanceType.VERSION_1 ? View.VISIBLE : View.GONE);

        if (mWizardAppearanceType == WizardAppearanceType.VERSION_2) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The top margin is the toolbar height rounded to whole pixels, so the pages start
            // below the toolbar.
            params.setMargins(0, Math.round(UIUtils.getToolBarHeight()), 0, 0);
            mMainLayout.setLayoutParams(params);

            mDropShadow.setVisibility(View.VISIBLE);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        } else if (mWizardAppearanceType == WizardAppearanceType.VERSION_1) {
            // From SDK 35 on, the toolbar gets no status bar margin.
            if (Build.VERSION.SDK_INT < 35) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getActionBarToolbar().getLayoutParams();
                params.setMargins(0, UIUtils.getStatusBarHeight(), 0, 0);
                getActionBarToolbar().setLayoutParams(params);
            }
        }
    }

    protected WizardAppearanceType getWizardType() {
        return WizardAppearanceType.VERSION_1;
    }

    protected int getIntroLayoutResource() {
        return -1;
    }

    protected void setupAdapter() {
    }

    protected void setupFloatingButton() {
    }

    protected abstract WizardPagerAdapter createAdapter();

    /**
     * The null default leaves the header text empty, but refreshStepTitle still fades the view in.
     */
    protected String getStepTitle(int step) {
        return null;
    }

    protected String getStepSubTitle(int step) {
        return null;
    }

    protected boolean isItemMenuOverflowVisible() {
        return false;
    }

    protected void refreshPersistentFooter(String label) {
        // The click handler reads the current item when clicked, not when the button is set, so
        // one handler serves every step.
        mBottomBarButtonsView.setButton(R.id.bottom_bar_generic_button, label, view -> doUserAction(mViewPager.getCurrentItem()));
    }

    protected void onBackActionIconToolbar() {
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuResId(), menu);

        mItemMenuAction = menu.findItem(R.id.menu_action);
        // In VERSION_1 the menu action stays hidden, which leaves the footer button as the visible
        // place for the action.
        mItemMenuAction.setVisible(mWizardAppearanceType == WizardAppearanceType.VERSION_2);

        mItemMenuOverflow = menu.findItem(R.id.menu_overflow);
        mItemMenuOverflow.setVisible(isItemMenuOverflowVisible());

        // The refreshActionName call in onCreate ran before this item existed, so its title is set
        // here.
        if (mWizardAppearanceType == WizardAppearanceType.VERSION_2) {
            refreshActionName();
        }

        onCreateSpecificOptionsMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    private void onCreateSpecificOptionsMenu(Menu menu) {
    }

    private int getMenuResId() {
        return R.menu.menu_wizard;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Both the menu action and the footer route to doUserAction; the result of super is still
        // returned.
        if (id == R.id.menu_action) {
            doUserAction(mViewPager.getCurrentItem());
        } else if (id == R.id.menu_overflow) {
            showOverflowMenu();
        }

        return super.onOptionsItemSelected(item);
    }

    protected void showOverflowMenu() {
    }

    /**
     * The same name is applied to the footer button and, once the menu exists, to the menu item,
     * and then the menu item colours are applied again.
     */
    protected void refreshActionName() {
        final int currentItem = mViewPager.getCurrentItem();
        final String actionName = getActionName(currentItem);
        refreshPersistentFooter(actionName);

        if (mItemMenuAction != null) {
            mItemMenuAction.setTitle(actionName);
        }

        applyColorMenuItems();
    }

    private void refreshStepTitle() {
        final int currentItem = mViewPager.getCurrentItem();
        final String stepTitle = getStepTitle(currentItem);

        // Hiding the view first makes fadeInAndShowView animate on every step change, even when
        // the text is the same.
        mHeaderTitleTextView.setVisibility(View.GONE);
        mHeaderTitleTextView.setText(stepTitle);
        UIUtils.fadeInAndShowView(mHeaderTitleTextView, 150);
    }

    private void refreshStepSubTitle() {
        final int currentItem = mViewPager.getCurrentItem();
        final String stepTitle = getStepSubTitle(currentItem);

        mHeaderSubTitleTextView.setVisibility(View.GONE);
        mHeaderSubTitleTextView.setText(stepTitle);
        UIUtils.fadeInAndShowView(mHeaderSubTitleTextView, 150);
    }

    protected abstract String getActionName(int step);

    /**
     * Non-static inner class, so it uses the outer mViewPager to save and restore each page's view
     * state. mCollection keeps the last container passed in, and findViewById searches it.
     */
    public abstract class WizardPagerAdapter extends PagerAdapter {

        private ViewGroup mCollection;
        private final SparseArray<View> mViews = new SparseArray<>();
        final WeakReference<Context> mContext;

        protected Context getContext() {
            return mContext.get();
        }

        public WizardPagerAdapter(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View v = instantiateView(position);

            mCollection = container;

            mViewPager.restoreViewState(position, v);

            container.addView(v);
            mViews.put(position, v);
            return v;
        }

        protected abstract View instantiateView(int position);

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // The identity check only removes the entry if it still maps to this exact view, so a
            // view stored later for the same position is kept.
            if (mViews.get(position) == view) {
                mViews.remove(position);
            }

            // Saving here pairs with restoreViewState in instantiateItem for the same position.
            mViewPager.saveViewState(position, view);
        }

        /**
         * Returns null until the first page has been instantiated.
         */
        public View findViewById(int resId) {
            View v = null;
            if (mCollection != null) {
                v = mCollection.findViewById(resId);
            }
            return v;
        }

        public View getViewFromPosition(int position) {
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public abstract class FactoryWizardPagerAdapter extends WizardPagerAdapter {

        protected WizardStepsFactory mFactory;

        public WizardStepsFactory getFactory() {
            return mFactory;
        }

        public FactoryWizardPagerAdapter(Context context) {
            super(context);
        }

        /**
         * The factory is linked back to this adapter, and notifyDataSetChanged runs even for null,
         * so clearing the factory drops the count to 0.
         */
        public void setWizardStepsFactory(WizardStepsFactory f) {
            mFactory = f;
            if (mFactory != null) {
                mFactory.setAdapter(this);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(final Object object) {
            // Without a factory, the PagerAdapter default, POSITION_UNCHANGED, keeps every page in
            // place.
            return mFactory != null ? mFactory.getItemPosition(object) : super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return mFactory != null ? mFactory.getCount() : 0;
        }
    }

    protected abstract void doUserAction(int currentStep);


    @Override
    public void onBackPressed() {
        // At step 0 back exits; otherwise it moves exactly one step back.
        if (mViewPager.getCurrentItem() > 0) {
            goPrevStep();
        } else {
            exit();
        }
    }

    protected WizardBaseStepView getCurrentStepView() {
        // Looks up the view instantiated for the pager position, independent of child order.
        return (WizardBaseStepView) mViewPagerAdapter.getViewFromPosition(mViewPager.getCurrentItem());
    }

    protected WizardBaseStepView getStepViewById(int resId) {
        // Searches the pager's whole view tree, not only the current page, and casts the match to
        // a step view.
        final WizardBaseStepView view = (WizardBaseStepView) mViewPager.findViewById(resId);
        if (view == null)
            LOGE(TAG, "Impossible to retrieve view by ID=" + resId);
        return view;
    }

    /**
     * Example with 3 steps: from step 1 a valid step moves to step 2, and from step 2, the last
     * one, it calls save if the click filter allows it. After any valid step the toolbar shows the
     * up icon; an invalid step shows its error message and stays put.
     */
    protected void goNextStep() {
        WizardBaseStepView currentView = getCurrentStepView();
        if (currentView != null) {
            // Posted with a delay, so the keyboard is hidden shortly after the page change starts.
            hideKeyboard();
            if (currentView.isValidStep()) {
                if (mViewPager.getCurrentItem() < mViewPagerAdapter.getCount() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    // Focus is given to the step that is now shown.
                    WizardBaseStepView stepView = getCurrentStepView();
                    stepView.setFocus(WizardActivity.this);
                    refreshActionName();
                    refreshStepTitle();
                    refreshStepSubTitle();
                } else if (mMultiClicksFilter.isClickEnable()) {
                    save();
                }

                setNavigationActionToolbar(R.drawable.ic_up_tb);

            } else {

                showError(getValidationErrorMessage(currentView));
            }
        } else {

            LOGE(TAG, "Impossible to retrieve current view!");
        }
    }

    private void hideKeyboard() {
        // The 250 ms delay is applied through the pager's own message queue.
        mViewPager.postDelayed(() -> UIUtils.hideKeyboard(mViewPager, WizardActivity.this), 250);
    }

    protected void showKeyboard() {
        UIUtils.showKeyboard(mViewPager, WizardActivity.this);
    }

    private String getValidationErrorMessage(WizardBaseStepView currentView) {
        String message = null;
        if (currentView != null) {
            message = currentView.getValidationErrorMessage();
        }
        // A null or empty message from the step falls back to the generic validation error text.
        return TextUtils.isEmpty(message) ? getString(R.string.wizard_step_validation_error) : message;
    }

    private void goPrevStep() {
        hideKeyboard();

        if (mViewPager.getCurrentItem() > 0) {
            goToStep(mViewPager.getCurrentItem() - 1);
        }
    }

    private void goToStep(int step) {
        mViewPager.setCurrentItem(step, true);
        refreshActionName();
        refreshStepTitle();
        refreshStepSubTitle();
        // Restores the close icon at the first step, undoing the up icon set by goNextStep.
        if (step == 0) {
            setNavigationActionToolbar(R.drawable.ic_close_tb);
        }
    }

    protected abstract void save();

    protected void showError(String message) {
        showTipMessage(message, 1);
    }

    private int getOffscreenPageLimit() {
        return OFFSCREEN_PAGE_LIMIT;
    }

}
