package com.nornetia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.InitJob;
import com.nornetia.jobs.util.RemoteSetupJob;
import com.nornetia.model.user.User;
import com.nornetia.service.notification.SendNotificationAsyncTask;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.diary.DiaryFragment;
import com.nornetia.ui.event.OnParentActivityResumeEvent;
import com.nornetia.ui.event.OpenUrlEvent;
import com.nornetia.ui.event.RefreshChatNotificationsCountEvent;
import com.nornetia.ui.event.RefreshNotificationsCountEvent;
import com.nornetia.ui.event.SelectDiaryDayEvent;
import com.nornetia.ui.event.SelectFeedChatTabEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.ui.widget.NoSwipePager;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.whitelabel.WhiteLabelMainServices;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Main screen of a logged user: the pages chosen by the white-label main services (dashboard,
 * booking, diary, communication, web site...) behind a bottom navigation bar.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(MainActivity.class);

    /**
     * Items of the main navigation bar, as given to {@link SelectMainNavItemEvent}.
     */
    public static final int NAV_ITEM_DASHBOARD = 0;
    /**
     * These values are event items, not pager indices. getPageIdsFromNavItem maps them to menu
     * ids.
     */
    public static final int NAV_ITEM_CLUBS = 1;
    public static final int NAV_ITEM_DIARY = 2;
    public static final int NAV_ITEM_EXCHANGE = 3;
    public static final int NAV_ITEM_WEB_SITE = 4;

    private static final String BUNDLE_KEY_NEWSFEED_POST_ID = "newsfeed_post_id";
    private static final String BUNDLE_KEY_MESSAGE_USER_ID = "message_user_id";
    private static final String BUNDLE_KEY_SELECTED_PAGE_ID = "selected_page_id";

    /**
     * Implemented by the pages, told when the bottom navigation shows or leaves them.
     */
    public interface OnBottomNavigationFragmentListener {

        void onSelectedFromMainBottomNavigation(boolean bFromNotificationsList);

        void onUnSelectedFromMainBottomNavigation();
    }

    /**
     * Pages of the main screen, in the order of the bottom navigation items that own a page.
     */
    public static class BottomBarAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();

        public BottomBarAdapter(FragmentManager fragmentManager) {
            // Only the shown page is resumed. The other kept pages stay started but not resumed.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public void addFragments(Fragment fragment) {
            mFragments.add(fragment);
            notifyDataSetChanged();
        }

        /**
         * Empties the pages, before they are set up again.
         */
        public void destroyItems() {
            mFragments.clear();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // The pager asks for an item only when no fragment for that position is attached.
            // After a restore, the list's instance may not be the one shown, hence the isAdded
            // checks.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    private NoSwipePager mViewPager;

    private BottomNavigationView mBottomNavigationView;

    private BottomBarAdapter mBottomBarAdapter;

    private long mNewsFeedPostId = -1L;

    private long mMessageUserId = -1L;

    /**
     * -1 until the first page is shown. showPage compares against it to tell a page change.
     */
    private int mCurrentPageIndex = -1;

    public static Bundle createBundle() {
        return createBundle(-1L, -1L);
    }

    /**
     * @param newsFeedPostId post to show at start, -1 for none
     * @param messageUserId  user whose message is shown at start, -1 for none
     */
    public static Bundle createBundle(long newsFeedPostId, long messageUserId) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_NEWSFEED_POST_ID, newsFeedPostId);
        bundle.putLong(BUNDLE_KEY_MESSAGE_USER_ID, messageUserId);
        return bundle;
    }

    public static Intent newInstance(Bundle bundle) {
        Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isActionBarToobarUsed() {
        // Each page brings its own toolbar.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key gives -1, meaning nothing to open.
            mNewsFeedPostId = bundle.getLong(BUNDLE_KEY_NEWSFEED_POST_ID, -1L);
            mMessageUserId = bundle.getLong(BUNDLE_KEY_MESSAGE_USER_ID, -1L);
        }

        mViewPager = findViewById(R.id.main_viewpager);
        mBottomNavigationView = findViewById(R.id.main_bottom_navigation);

        // Pages change only through the bottom navigation, never by swiping.
        mViewPager.setIsPagingEnabled(false);

        mBottomBarAdapter = new BottomBarAdapter(getSupportFragmentManager());
        WhiteLabelMainServices services = getMainServices();
        // The services fill the menu and the adapter here. This must come before the pager gets
        // the adapter and before the adapter count is read.
        services.setupPages(this, mBottomNavigationView.getMenu(), mViewPager, mBottomBarAdapter, mNewsFeedPostId, mMessageUserId);
        // Every page stays alive, so switching tabs keeps each page where the user left it.
        mViewPager.setOffscreenPageLimit(Math.max(1, mBottomBarAdapter.getCount()));
        mViewPager.setAdapter(mBottomBarAdapter);

        // selectPage's result decides the check state: false keeps the previous item checked.
        mBottomNavigationView.setOnNavigationItemSelectedListener(item -> selectPage(item.getItemId(), false));
        mBottomNavigationView.setOnNavigationItemReselectedListener(item -> {
            // Nothing: the page is already shown.
        });

        // The page shown before a restore is kept. Otherwise the white label's default is used.
        int pageId = savedInstanceState != null
                ? savedInstanceState.getInt(BUNDLE_KEY_SELECTED_PAGE_ID, services.getDefaultPageId())
                : services.getDefaultPageId();
        // An id missing from the menu, for example after a setup change, falls back to the first
        // item. With an empty menu the id is kept and showPage ignores it.
        if (mBottomNavigationView.getMenu().findItem(pageId) == null && mBottomNavigationView.getMenu().size() > 0) {
            pageId = mBottomNavigationView.getMenu().getItem(0).getItemId();
        }
        mBottomNavigationView.setSelectedItemId(pageId);
        // The listener is not called when the item was already checked by the menu.
        if (mCurrentPageIndex == -1) {
            showPage(services.convertPageIdToPageIndex(pageId, true), false);
        }

        refreshNotificationsBadge();

        // A notification may ask for a diary view or a feed/chat view (2 keeps each as it is): its
        // page is selected, and the diary page opens on the view asked for.
        int diaryView = getIntent().getIntExtra(SendNotificationAsyncTask.EXTRA_DEFAULT_DIARY_VIEW, DiaryFragment.DIARY_NO_CHANGE_VIEW);
        int feedChatView = getIntent().getIntExtra(SendNotificationAsyncTask.EXTRA_DEFAULT_FEED_CHAT_VIEW, 2);
        // Applied only on first creation, so a restore does not redo the notification's
        // navigation.
        if (savedInstanceState == null && (diaryView != DiaryFragment.DIARY_NO_CHANGE_VIEW || feedChatView != 2)) {
            if (diaryView != DiaryFragment.DIARY_NO_CHANGE_VIEW) {
                MyApplication.getInstance().getDataHolder().setDiaryCurrentView(diaryView);
            }
            // Called directly, not through the bus. A time of -1 makes the diary open on today.
            onEvent(new SelectMainNavItemEvent(diaryView != DiaryFragment.DIARY_NO_CHANGE_VIEW ? NAV_ITEM_DIARY : NAV_ITEM_EXCHANGE,
                    -1, diaryView, feedChatView));
        }

        if (savedInstanceState == null) {
            // Loads what the app needs from the server; a user just logged in gets the full load.
            MyApplication.getInstance().getJobManager().addJobInBackground(InitJob.init(
                    MyApplication.getInstance().getDataHolder().isUserLogged() ? InitJob.Action.PARTIAL_INIT : InitJob.Action.FULL_INIT));
            // A link the main screen is opened with is treated once the screen is up.
            handleDeepLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the first intent here, so the new one is passed on explicitly.
        handleDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the pages (diary, schedule) that their activity resumed, so they follow the day.
        EventBus.getDefault().post(new OnParentActivityResumeEvent(getUniqueId()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a menu item id rather than a pager index, and checked against the menu when
        // restored.
        outState.putInt(BUNDLE_KEY_SELECTED_PAGE_ID, mBottomNavigationView.getSelectedItemId());
    }

    private WhiteLabelMainServices getMainServices() {
        return MyApplication.getInstance().getWhiteLabelMainServices();
    }

    private boolean isLoggedInstructor() {
        User user = User.getLoggedUser();
        // No logged user counts as not an instructor.
        return user != null && user.isProfessional();
    }

    /**
     * Called when a bottom navigation item is tapped or selected by code. Returns true when the
     * item becomes the checked one.
     */
    private boolean selectPage(int pageId, boolean fromNotificationsList) {
        WhiteLabelMainServices services = getMainServices();
        // Items such as "add" or an external link run an action instead of showing a page.
        if (services.selectPage(this, mCurrentDialogFragment, pageId, mNewsFeedPostId, isLoggedInstructor())) {
            // The action ran, so the item is not checked and the current page stays.
            return false;
        }
        if (!services.isPageSelectable(pageId)) {
            // An unselectable item is refused, and the bar keeps its current item.
            return false;
        }
        showPage(services.convertPageIdToPageIndex(pageId, true), fromNotificationsList);
        return true;
    }

    private void showPage(int index, boolean fromNotificationsList) {
        // An index outside the adapter, such as any index with no pages, is ignored.
        if (index < 0 || index >= mBottomBarAdapter.getCount()) {
            return;
        }
        // Showing the same index again skips the unselect call, but the page is told it is
        // selected once more.
        if (index != mCurrentPageIndex) {
            Fragment oldFragment = getPageFragment(mCurrentPageIndex);
            if (oldFragment instanceof OnBottomNavigationFragmentListener) {
                ((OnBottomNavigationFragmentListener) oldFragment).onUnSelectedFromMainBottomNavigation();
            }
        }
        // Stored before the pager moves, so the next change unselects the right page.
        mCurrentPageIndex = index;
        mViewPager.setCurrentItem(index, false);

        Fragment newFragment = getPageFragment(index);
        // A fragment not yet added is not told it was selected.
        if (newFragment instanceof OnBottomNavigationFragmentListener && newFragment.isAdded()) {
            ((OnBottomNavigationFragmentListener) newFragment).onSelectedFromMainBottomNavigation(fromNotificationsList);
        }
        // The options menu is rebuilt for the page now shown.
        invalidateOptionsMenu();
    }

    private Fragment getPageFragment(int index) {
        // -1 or any index out of range gives null.
        return index >= 0 && index < mBottomBarAdapter.getCount() ? mBottomBarAdapter.getItem(index) : null;
    }

    /**
     * Bottom navigation items matching a navigation bar item, by order of preference: a remote
     * navigation bar may split or rename the pages.
     */
    private static int[] getPageIdsFromNavItem(int navItem) {
        switch (navItem) {
            case NAV_ITEM_CLUBS:
                return new int[]{R.id.navigation_booking};
            case NAV_ITEM_DIARY:
                return new int[]{R.id.navigation_diary, R.id.navigation_training, R.id.navigation_nutrition};
            case NAV_ITEM_EXCHANGE:
                return new int[]{R.id.navigation_exchange, R.id.navigation_feed, R.id.navigation_chat, R.id.navigation_notifications};
            case NAV_ITEM_WEB_SITE:
                return new int[]{R.id.navigation_shop, R.id.navigation_internal_link};
            case NAV_ITEM_DASHBOARD:
            default:
                return new int[]{R.id.navigation_dashboard};
        }
    }

    private int findPageId(int navItem) {
        Menu menu = mBottomNavigationView.getMenu();
        // The first id present in the menu wins, so the order of each array sets the preference.
        for (int pageId : getPageIdsFromNavItem(navItem)) {
            MenuItem item = menu.findItem(pageId);
            if (item != null) {
                return pageId;
            }
        }
        // -1 when the menu holds none of the ids. onEvent then only logs.
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectMainNavItemEvent event) {
        LogUtils.LOGD(TAG, "SelectMainNavItemEvent received: " + event.mItem);
        int pageId = findPageId(event.mItem);
        if (pageId == -1) {
            LogUtils.LOGE(TAG, "No navigation item for " + event.mItem);
            return;
        }
        // Changing the selection runs the selected listener, which shows the page. An id already
        // selected is left alone.
        if (mBottomNavigationView.getSelectedItemId() != pageId) {
            mBottomNavigationView.setSelectedItemId(pageId);
        }

        // The diary gets a day event only when a time or a view is asked for. With no time it uses
        // today.
        if (event.mItem == NAV_ITEM_DIARY && (event.mCurrentMs != -1 || event.mDefaultDiaryView != DiaryFragment.DIARY_NO_CHANGE_VIEW)) {
            DateTime day = event.mCurrentMs != -1 ? new DateTime(event.mCurrentMs) : DateTime.now();
            EventBus.getDefault().post(new SelectDiaryDayEvent(day, event.mDefaultDiaryView));
        } else if (event.mItem == NAV_ITEM_EXCHANGE) {
            // The exchange page always gets a tab event, even when the view is 2, meaning no
            // change.
            EventBus.getDefault().post(new SelectFeedChatTabEvent(event.mDefaultFeedChatView));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshNotificationsCountEvent event) {
        refreshNotificationsBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshChatNotificationsCountEvent event) {
        refreshNotificationsBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoteSetupJob.RefreshRemoteSetupEvent event) {
        // Only a successful refresh whose impact asks for a reboot rebuilds the screen.
        if (event.mIsSuccessful && event.mImpact != null && event.mImpact.rebootEnabled()) {
            getMainServices().remoteSetupUpdated();
            // The pages and the bar depend on the setup: the screen is rebuilt with the new one.
            recreate();
        }
    }

    /**
     * A connector form, as it closes, hands on the page to open: in the app's web view, or in the
     * browser for an external link.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenUrlEvent event) {
        if (event.mIsExternalLink) {
            HelpUtils.openUrl(this, event.mUrl);
        } else {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.WEB_VIEW,
                    WebViewFragment.createBundle(event.mUrl, false, getUniqueId())));
        }
    }

    /**
     * Shows the unseen notifications and chat messages on the page the white label chose.
     */
    private void refreshNotificationsBadge() {
        int pageId = getMainServices().getPageIdForNotificationsBadge(isLoggedInstructor());
        // No badge is shown when the chosen page is not in the menu.
        if (mBottomNavigationView.getMenu().findItem(pageId) == null) {
            return;
        }
        // Unseen notifications and chat messages are summed: 3 and 2 show "5". A total of 0
        // removes the badge.
        int count = MyApplication.getInstance().getDataHolder().getNbUnseenNotifs()
                + MyApplication.getInstance().getDataHolder().getNbUnseenChatNotifs();
        if (count > 0) {
            BadgeDrawable badge = mBottomNavigationView.getOrCreateBadge(pageId);
            badge.setNumber(count);
            badge.setVisible(true);
        } else {
            mBottomNavigationView.removeBadge(pageId);
        }
    }

    @Override
    protected void onBackPressed(boolean isOverlay) {
        if (closeYoutubeDialogFragment()) {
            return;
        }
        // The shown page handles back first; then back returns to the default page, then leaves.
        Fragment fragment = getPageFragment(mCurrentPageIndex);
        if (fragment instanceof com.nornetia.ui.base.BaseFragment && fragment.isAdded()
                && ((com.nornetia.ui.base.BaseFragment) fragment).onBackPressed(isOverlay)) {
            return;
        }
        int defaultPageId = getMainServices().getDefaultPageId();
        // On the default page, or when the default page is not in the menu, back leaves the
        // screen.
        if (mBottomNavigationView.getMenu().findItem(defaultPageId) != null && mBottomNavigationView.getSelectedItemId() != defaultPageId) {
            mBottomNavigationView.setSelectedItemId(defaultPageId);
        } else {
            exit();
        }
    }
}
