/*
 * Contract for main-screen behaviour: legal page URLs, the rating switch, building the bottom
 * navigation pages, mapping page IDs to pager indexes and the badge page, page selection and the
 * minimum registration age. setupPages, getPageIdForNotificationsBadge, convertPageIdToPageIndex
 * and selectPage each come in pairs; in MainDefaultServices the longer overload handles the remote
 * navBar or the special IDs and falls back to the shorter one, so a subclass overriding only the
 * shorter overload keeps the dynamic behaviour.
 */
package com.nornetia.whitelabel;

import android.view.Menu;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.widget.NoSwipePager;

import java.lang.ref.WeakReference;

public interface WhiteLabelMainServices {

    String getTermsOfUseUrl();

    String getPrivacyPolicyUrl();

    boolean isRatingEnabled();

    void setupPages(MainActivity mainActivity, Menu bottomNav, NoSwipePager viewPager, MainActivity.BottomBarAdapter adapter, long fromNewsFeedPostId, long fromMessageUserId);

    void setupPages(MainActivity compatAppCompatActivity, NoSwipePager viewPager, MainActivity.BottomBarAdapter adapter, long fromNewsFeedPostId, long fromMessageUserId);

    int getPageIdForNotificationsBadge(boolean isLoggedInstructor);

    int getPageIdForNotificationsBadge();

    int convertPageIdToPageIndex(int pageId, boolean isLoggedInstructor);

    int convertPageIdToPageIndex(int pageId);

    int getDefaultPageIndex();

    int getDefaultPageId();

    boolean isPageSelectable(int pageId);

    boolean selectPage(FragmentActivity compatAppCompatActivity, WeakReference<AppCompatDialogFragment> errorDialog, int pageId, long fromMessageUserId, boolean isLoggedInstructor);

    boolean selectPage(FragmentActivity compatAppCompatActivity, WeakReference<AppCompatDialogFragment> errorDialog, int pageId, long fromMessageUserId);

    int getMinimumAgeToRegister();

    void remoteSetupUpdated();
}
