/*
 * Default main-screen behaviour: builds the bottom navigation and its ViewPager pages from the
 * remote setup's navBar list, maps navigation item IDs to pager indexes, and handles the two nav
 * IDs that trigger actions instead of pages (add opens the enter menu, external link opens a URL).
 * The setup is read afresh through RemoteSetup.getSetup() on each call, so setupPages and
 * convertPageIdToPageIndex walk the same navBar list and their indexes agree only while that list
 * is unchanged. When navBar is null or empty, most methods fall back to the shorter overloads,
 * which here do nothing, return 0 or return a fixed resource ID. Enter-menu choices reach other
 * screens either by starting an activity or by posting EventBus events.
 */
package com.nornetia.whitelabel;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.setup.EnterMenu;
import com.nornetia.model.setup.NavBarItem;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.User;
import com.nornetia.ui.author.user.UserForm;
import com.nornetia.ui.author.user.body.BodyDataCategoriesFragment;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.communication.CommunicationFragment;
import com.nornetia.ui.dashboard.DashboardListFragment;
import com.nornetia.ui.dialog.EnterDialogFragment;
import com.nornetia.ui.diary.DiaryFragment;
import com.nornetia.ui.event.OpenDiaryFloatingButtonsEvent;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.more.MoreFragment;
import com.nornetia.ui.newsfeed.NewsFeedPostActivity;
import com.nornetia.ui.notifications.NotificationsListFragment;
import com.nornetia.ui.partner.PartnerOffersListFragment;
import com.nornetia.ui.product.ProductForm;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.ui.widget.NoSwipePager;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.ConnectUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class MainDefaultServices implements WhiteLabelMainServices {

    /**
     * Log tag used by LogUtils for the errors below.
     */
    private static final String TAG = LogUtils.makeLogTag(MainDefaultServices.class);


    // Gets info
    // -------------------------------------------------------------------------------------------------

    @Override
    public String getTermsOfUseUrl() {
        // Fixed addresses; a subclass can override these getters to point elsewhere.
        return "https://api.fitapp.example/v1/pages/termsofuse";
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return "https://api.fitapp.example/v1/pages/privacy";
    }


    // Configures pages
    // -------------------------------------------------------------------------------------------------

    @Override
    public boolean isRatingEnabled() {
        return true;
    }

    @Override
    public void setupPages(MainActivity activity, Menu bottomBarMenu, NoSwipePager viewPager, MainActivity.BottomBarAdapter bottomBarAdapter, long newsFeedPostId, long messageUserId) {
        // Checks if the pages are declared dynamically
        if (RemoteSetup.getSetup().navBar != null && !RemoteSetup.getSetup().navBar.isEmpty()) {
            // Configures the pages
            bottomBarMenu.clear();
            // Menu and adapter are both emptied first so that a repeated call rebuilds the
            // navigation instead of appending to it.
            bottomBarAdapter.destroyItems();
            // pageIndex counts only items that get a pager page, while i counts every menu entry;
            // with navBar [dashboard, enter, diary] the menu gets positions 0, 1, 2 but the pager
            // gets dashboard at 0 and diary at 1.
            int pageIndex = 0;
            for (int i = 0; i < RemoteSetup.getSetup().navBar.size(); ++i) {
                NavBarItem navBarItem = RemoteSetup.getSetup().navBar.get(i);
                // Every item gets a menu entry, including enter and external_link items that never
                // get a page.
                setNavBarItem(bottomBarMenu, navBarItem, i);
                if (isFragmentEnabled(navBarItem)) {
                    // Gets the fragment
                    Fragment fragment = UIUtils.getFragmentFromViewPager(activity.getSupportFragmentManager(), viewPager, pageIndex++);
                    // A fragment the pager already holds at this position is reused; a new one is
                    // only created when none is returned.
                    if (fragment == null) {
                        fragment = createFragment(navBarItem, newsFeedPostId, navBarItem.title, activity);
                    }
                    // Adds the fragment
                    if (fragment != null) {
                        bottomBarAdapter.addFragments(fragment);
                    } else {
                        // An unrecognised action makes createFragment return null; no page is
                        // added, the error is logged, ConnectUtils.logout is called, and the loop
                        // still goes on with the next item.
                        LogUtils.LOGE(TAG, "Impossible to create fragment= " + navBarItem.action);
                        ConnectUtils.logout(activity, true, false);
                    }
                }
            }
        } else {
            // No dynamic navBar: defer to the shorter overload, which is empty here, so no pages
            // are created.
            setupPages(activity, viewPager, bottomBarAdapter, newsFeedPostId, messageUserId);
        }
    }

    /**
     * Empty hook for brands that declare their pages in code.
     */
    @Override
    public void setupPages(MainActivity activity, NoSwipePager viewPager, MainActivity.BottomBarAdapter bottomBarAdapter, long newsFeedPostId, long messageUserId) {
    }

    /**
     * The icon loads asynchronously with the application context, and the callback sets it on the
     * menu item at position index; that position matches because the menu was cleared and items
     * are added in navBar order. navBarItem.icon must be non-null.
     */
    private void setNavBarItem(Menu bottomBarMenu, NavBarItem navBarItem, int index) {
        bottomBarMenu.add(0, navBarItem.toResId(), 0, navBarItem.title);
        Glide.with(MyApplication.getInstance()).load(navBarItem.icon.url).into(new CustomTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                bottomBarMenu.getItem(index).setIcon(resource);
            }

            // Nothing to release: the drawable already set on the menu item stays in place.
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    private boolean isFragmentEnabled(NavBarItem navBarItem) {
        // These two actions are handled by selectPage instead of showing a page, so setupPages and
        // convertPageIdToPageIndex both skip them when counting pager positions.
        return !StringUtils.equals(navBarItem.action, "enter") && !StringUtils.equals(navBarItem.action, "external_link");
    }

    /**
     * Maps the nav item's action string to a new fragment; an action matching no branch yields
     * null, which setupPages treats as an error.
     */
    private Fragment createFragment(NavBarItem navBarItem, long newsFeedPostId, String title, MainActivity activity) {
        Fragment fragment = null;
        if (StringUtils.equals(navBarItem.action, "dashboard")) {
            fragment = DashboardListFragment.newInstance();
        } else if (StringUtils.equals(navBarItem.action, "exchange")) {
            fragment = CommunicationFragment.newInstance();
        } else if (StringUtils.equals(navBarItem.action, "newsfeed")) {
            fragment = CommunicationFragment.newInstance(true, false);
        } else if (StringUtils.equals(navBarItem.action, "chat")) {
            fragment = CommunicationFragment.newInstance(false, true);
        } else if (StringUtils.equals(navBarItem.action, "diary")) {
            // All three diary variants receive newsFeedPostId in their bundle.
            fragment = DiaryFragment.newInstance(DiaryFragment.createBundle(newsFeedPostId));
        } else if (StringUtils.equals(navBarItem.action, "training")) {
            fragment = DiaryFragment.newInstance(DiaryFragment.createBundle(newsFeedPostId, true, false));
        } else if (StringUtils.equals(navBarItem.action, "nutrition")) {
            fragment = DiaryFragment.newInstance(DiaryFragment.createBundle(newsFeedPostId, false, true));
        } else if (StringUtils.equals(navBarItem.action, "profile")) {
            fragment = UserForm.newInstance(UserForm.createBundle(User.getLoggedUser()));
        } else if (StringUtils.equals(navBarItem.action, "booking")) {
            fragment = BookingScheduleFragment.newInstance(BookingScheduleFragment.createBundle());
        } else if (StringUtils.equals(navBarItem.action, "more")) {
            fragment = MoreFragment.newInstance(MoreFragment.createBundle());
        } else if (StringUtils.equals(navBarItem.action, "stats")) {
            fragment = BodyDataCategoriesFragment.newInstance(BodyDataCategoriesFragment.createBundle(User.getLoggedUser()));
        } else if (StringUtils.equals(navBarItem.action, "notifications")) {
            fragment = NotificationsListFragment.newInstance(NotificationsListFragment.createBundle((String) null));
        } else if (StringUtils.equals(navBarItem.action, "products")) {
            // Catalogue pages load a list from a server endpoint built from path segments, titled
            // with the nav item's title.
            fragment = GenericItemsListFragment.newInstance(GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("products")), title, true));
        } else if (StringUtils.equals(navBarItem.action, "plans")) {
            fragment = GenericItemsListFragment.newInstance(GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("plans")), title, true));
        } else if (StringUtils.equals(navBarItem.action, "programs")) {
            fragment = GenericItemsListFragment.newInstance(GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("programs")), title, true));
        } else if (StringUtils.equals(navBarItem.action, "workouts")) {
            fragment = GenericItemsListFragment.newInstance(GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("workouts")), title, true));
        } else if (StringUtils.equals(navBarItem.action, "vod")) {
            // vod, tutorials and lives share the workouts/classes endpoint and differ only in the
            // workout_type filter; wod below filters the plain workouts endpoint instead.
            fragment = GenericItemsListFragment.newInstance(GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("workouts", "classes"), "workout_type", "vod"), title, true));
        } else if (StringUtils.equals(navBarItem.action, "tutorials")) {
            fragment = GenericItemsListFragment.newInstance(GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("workouts", "classes"), "workout_type", "tutorial"), title, true));
        } else if (StringUtils.equals(navBarItem.action, "lives")) {
            fragment = GenericItemsListFragment.newInstance(GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("workouts", "classes"), "workout_type", "live"), title, true));
        } else if (StringUtils.equals(navBarItem.action, "wod")) {
            fragment = GenericItemsListFragment.newInstance(GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("workouts"), "workout_type", "wod"), title, true));
        } else if (StringUtils.equals(navBarItem.action, "internal_link")) {
            // The web page address is fixed here and does not come from the nav item.
            fragment = WebViewFragment.newInstance(WebViewFragment.createBundle("https://www.fitclub.example/", false, activity.getUniqueId()));
        } else if (StringUtils.equals(navBarItem.action, "partners")) {
            fragment = PartnerOffersListFragment.newInstance(PartnerOffersListFragment.createBundle());
        } else if (StringUtils.equals(navBarItem.action, "subscriptions")) {
            // partners and subscriptions build the same fragment.
            fragment = PartnerOffersListFragment.newInstance(PartnerOffersListFragment.createBundle());
        }
        // Still null when no branch matched.
        return fragment;
    }


    // Selects pages
    // -------------------------------------------------------------------------------------------------

    @Override
    public int getPageIdForNotificationsBadge(boolean isLoggedInstructor) {
        // Checks if the pages are declared dynamically
        return RemoteSetup.getSetup().navBar != null && !RemoteSetup.getSetup().navBar.isEmpty() ? RemoteSetup.getSetup().getNavBarNotificationsBadge() : getPageIdForNotificationsBadge();
    }

    /**
     * Fallback for the boolean overload when navBar is null or empty; the boolean argument plays
     * no part in that choice.
     */
    @Override
    public int getPageIdForNotificationsBadge() {
        return R.id.navigation_exchange;
    }

    @Override
    public int convertPageIdToPageIndex(int pageId, boolean visible) {
        // Checks if the pages are declared dynamically
        if (RemoteSetup.getSetup().navBar != null) {
            // Counts only page-bearing items, as setupPages does; with navBar [dashboard, enter,
            // diary] the diary ID returns 1, while the enter item's ID is never matched because it
            // is skipped.
            int index = 0;
            for (int i = 0; i < RemoteSetup.getSetup().navBar.size(); ++i) {
                NavBarItem navBarItem = RemoteSetup.getSetup().navBar.get(i);
                if (isFragmentEnabled(navBarItem)) {
                    if (navBarItem.toResId() == pageId) {
                        return index;
                    }
                    ++index;
                }
            }
        }
        // Reached when navBar is null, empty, or holds no page with this ID.
        return convertPageIdToPageIndex(pageId);
    }

    @Override
    public int convertPageIdToPageIndex(int pageId) {
        LogUtils.LOGE(TAG, "Convert page ID to page INDEX failed (" + pageId + ")");
        // Unknown IDs are logged and map to the first page.
        return 0;
    }

    @Override
    public int getDefaultPageIndex() {
        // Gives the dashboard's pager index from the dynamic navBar, or 0 through the fallback
        // when there is no dashboard page.
        return convertPageIdToPageIndex(getDefaultPageId(), true);
    }

    @Override
    public int getDefaultPageId() {
        return R.id.navigation_dashboard;
    }

    @Override
    public boolean isPageSelectable(int pageId) {
        // These two IDs run actions in selectPage instead of switching pages.
        return pageId != R.id.navigation_add && pageId != R.id.navigation_external_link;
    }

    @Override
    public boolean selectPage(FragmentActivity activity, WeakReference<AppCompatDialogFragment> displayedDialog, int oldPageId, long newsFeedPostId, boolean disabledRating) {
        // The add ID shows the enter menu and the external link ID opens the setup's URL, both
        // returning true; any other ID goes to the four-argument overload.
        if (oldPageId == R.id.navigation_add) {
            showEnterDialogMenu(activity, displayedDialog, oldPageId, newsFeedPostId);
            return true;
        } else if (oldPageId == R.id.navigation_external_link) {
            HelpUtils.openUrl(activity, RemoteSetup.getSetup().getNavBarExternalLinkUrl());
            return true;
        } else {
            return selectPage(activity, displayedDialog, oldPageId, newsFeedPostId);
        }
    }

    @Override
    public boolean selectPage(FragmentActivity activity, WeakReference<AppCompatDialogFragment> displayedDialog, int oldPageId, long newsFeedPostId) {
        // Returns false for every ID; a subclass can override it to handle more IDs.
        return false;
    }


    // Opens enter menu
    // -------------------------------------------------------------------------------------------------

    private void showEnterDialogMenu(FragmentActivity activity, WeakReference<AppCompatDialogFragment> displayedDialog, int oldPageId, long newsFeedPostId) {
        // Shows the "enter" menu dialog
        if (RemoteSetup.getSetup().enterMenus != null && !RemoteSetup.getSetup().enterMenus.isEmpty()) {
            // The builder is only created when the setup lists enter menus, so tapping add does
            // nothing otherwise. The listener gets an index into those menus, and getEnterMenu may
            // return null for it.
            new EnterDialogFragment.Builder(activity).setOnActionDialogSelectedListener(enterMenuIndex -> {
                EnterMenu enterMenu = RemoteSetup.getSetup().getEnterMenu(enterMenuIndex);
                // Entries without an action are ignored.
                if (enterMenu != null && !TextUtils.isEmpty(enterMenu.action)) {
                    // Opens the corresponding screen
                    if (enterMenu.action.equals("body_data")) {
                        openBodyData(activity);
                    } else if (enterMenu.action.equals("booking")) {
                        openBooking(activity);
                    } else if (enterMenu.action.equals("post")) {
                        openNewPost(activity);
                    } else if (enterMenu.action.equals("training_diary")) {
                        openTrainingDiary(activity);
                    } else if (enterMenu.action.equals("dietetic_diary")) {
                        openDieteticDiary(activity);
                    } else if (enterMenu.action.equals("training_diary/expand")) {
                        openAndExpandTrainingDiary(activity);
                    } else if (enterMenu.action.equals("dietetic_diary/expand")) {
                        openAndExpandDieteticDiary(activity);
                    } else if (enterMenu.action.contains("product/")) {
                        openProduct(activity, enterMenu.action);
                    }
                }
            }).create();
        }
    }

    private void openBodyData(FragmentActivity activity) {
        // Opens the logged user's body measurement list, titled with the user's full name.
        UIUtils.startActivityFade(activity, GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA, BodyDataListFragment.createBundle(User.getLoggedUser().id, BodyDataListFragment.BodyDataType.MEASUREMENTS), User.getLoggedUser().getAuthorFullName(), null));
    }

    protected void openBooking(FragmentActivity activity) {
        UIUtils.startActivityFade(activity, GenericActivity.newInstance(GenericActivity.GenericType.BOOKING_SCHEDULE, BookingScheduleFragment.createBundle(), activity.getString(R.string.club_schedule), null));
    }

    private void openNewPost(FragmentActivity activity) {
        UIUtils.startActivityFade(activity, NewsFeedPostActivity.newInstance(NewsFeedPostActivity.createBundle(User.getLoggedUser(), true, true, -1L)));
    }

    private void openTrainingDiary(FragmentActivity activity) {
        // Switches the main navigation through EventBus to the training diary page at the current
        // time; its third argument, 1, is the same tab position openAndExpandTrainingDiary passes
        // to extendDiaryFloatingButtons.
        EventBus.getDefault().post(new SelectMainNavItemEvent(getDiaryTrainingItemPageId(), DateTime.now().getMillis(), 1, 2));
    }

    /**
     * Protected so a subclass can send the training entry to a different page; here it and the
     * dietetic getter both return the diary page.
     */
    protected int getDiaryTrainingItemPageId() {
        return MainActivity.NAV_ITEM_DIARY;
    }

    private void openDieteticDiary(FragmentActivity activity) {
        // Same as the training case but with tab position 0, the value openAndExpandDieteticDiary
        // uses for its floating buttons.
        EventBus.getDefault().post(new SelectMainNavItemEvent(getDiaryDieteticItemPageId(), DateTime.now().getMillis(), 0, 2));
    }

    protected int getDiaryDieteticItemPageId() {
        return MainActivity.NAV_ITEM_DIARY;
    }

    private void openAndExpandTrainingDiary(FragmentActivity activity) {
        openTrainingDiary(activity);
        // The floating buttons are only requested after the navigation event has been posted.
        extendDiaryFloatingButtons(1);
    }

    private void openAndExpandDieteticDiary(FragmentActivity activity) {
        openDieteticDiary(activity);
        // The diary is opened in every case, but its floating buttons are only expanded when the
        // logged user has dietetic enabled.
        if (User.getLoggedUser().isDieteticEnabled()) {
            extendDiaryFloatingButtons(0);
        }
    }

    private void extendDiaryFloatingButtons(final int selectedTabPosition) {
        // Posted to the main looper with a 150 ms delay so that this event follows the
        // SelectMainNavItemEvent posted just before it.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new OpenDiaryFloatingButtonsEvent(selectedTabPosition));
            }
        }, 150);
    }

    private void openProduct(FragmentActivity activity, String action) {
        // Only reached when the action contains product/, so indexOf never returns -1 here.
        String idOrSlug = action.substring(action.indexOf("product/"), action.length());
        if (!TextUtils.isEmpty(idOrSlug)) {
            UIUtils.startActivityFade(activity, GenericActivity.newInstance(GenericActivity.GenericType.PRODUCT, ProductForm.createBundle(idOrSlug)));
        }
    }


    // Misc methods
    // -------------------------------------------------------------------------------------------------

    @Override
    public int getMinimumAgeToRegister() {
        // Fixed value returned by default; a subclass can override it.
        return 14;
    }

    @Override
    public void remoteSetupUpdated() {
    }
}
