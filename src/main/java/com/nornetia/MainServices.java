/*
 * Builds a five-page bottom bar pager and maps bottom navigation item ids to page positions.
 * setupPages adds pages in index order 0 to 4, and convertPageIdToPageIndex must return the same
 * positions: dashboard, booking, diary, communication, then a web view. For each position it first
 * asks the fragment manager for a fragment the pager already holds, and creates a new one only
 * when none is found.
 */
package com.nornetia;

import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.communication.CommunicationFragment;
import com.nornetia.ui.dashboard.DashboardListFragment;
import com.nornetia.ui.diary.DiaryFragment;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.ui.widget.NoSwipePager;
import com.nornetia.util.UIUtils;
import com.nornetia.whitelabel.MainDefaultServices;

/**
 * Main screen customization with a 5 tabs bottom bar.
 */
public class MainServices extends MainDefaultServices {

  /**
   * Adds the bottom bar pages, reusing the fragments the pager already holds.
   * Each page is a {@link com.nornetia.ui.base.BaseFragment}.
   *
   * @param activity  the main activity
   * @param pager     the no swipe pager
   * @param adapter   the bottom bar adapter
   */
  @Override
  public void setupPages(MainActivity activity, NoSwipePager pager, MainActivity.BottomBarAdapter adapter, long userId, long accountId) {
    // Reusing a fragment found at position 0 avoids adding a second instance for that page; the
    // order of the addFragments calls fixes each page's index.
    BaseFragment dashboardFragment = UIUtils.getFragmentFromViewPager(activity.getSupportFragmentManager(),
      pager, 0);
    adapter.addFragments(dashboardFragment == null ? DashboardListFragment.newInstance() : dashboardFragment);

    BaseFragment bookingScheduleFragment =
      UIUtils.getFragmentFromViewPager(activity.getSupportFragmentManager(),
        pager, 1);
    adapter.addFragments(bookingScheduleFragment == null ?
      BookingScheduleFragment.newInstance(BookingScheduleFragment.createBundle()) : bookingScheduleFragment);

    BaseFragment diaryFragment =
      UIUtils.getFragmentFromViewPager(activity.getSupportFragmentManager(),
        pager, 2);
    adapter.addFragments(diaryFragment == null ? DiaryFragment.newInstance(DiaryFragment.createBundle(userId)) :
      diaryFragment);

    BaseFragment communicationFragment =
      UIUtils.getFragmentFromViewPager(activity.getSupportFragmentManager(),
        pager, 3);
    adapter.addFragments(communicationFragment == null ? CommunicationFragment.newInstance() : communicationFragment);

    BaseFragment shopFragment =
      UIUtils.getFragmentFromViewPager(activity.getSupportFragmentManager(),
        pager, 4);
    // The fifth page is a web view of BuildConfig.WEB_VERSION_URL, created with the account id.
    adapter.addFragments(shopFragment == null ? WebViewFragment.newInstance(WebViewFragment.createBundle(BuildConfig.WEB_VERSION_URL,
      false, accountId)) : shopFragment);
  }

  @Override
  public int convertPageIdToPageIndex(int pageId) {
    if (pageId == R.id.navigation_dashboard) {
      return 0;
    } else if (pageId == R.id.navigation_booking) {
      return 1;
    } else if (pageId == R.id.navigation_diary) {
      return 2;
    } else if (pageId == R.id.navigation_exchange) {
      return 3;
    } else if (pageId == R.id.navigation_shop) {
      return 4;
    }

    // Any unknown id falls back to 0, the dashboard page; navigation_shop, for example, gives 4,
    // matching the web view added last in setupPages.
    return 0;
  }
}
