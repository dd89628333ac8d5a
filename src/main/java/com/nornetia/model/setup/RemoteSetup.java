/*
 * Holds the app's server-driven configuration (theme, menus, nav bar, more actions, images, intro
 * slides, texts, colors and params) and answers lookups against it, falling back to bundled
 * resources or built-in defaults when an entry is absent. One shared instance is cached in a
 * static field, loaded lazily from a file through DaoRemoteSetup or replaced directly. To detect
 * changes, the new setup's equals is called with the previous setup: it compares section by
 * section and writes the per-section updated flags, plus pending theme and accent values, onto
 * that previous object. getImpact then reads those flags to choose between a reboot and a nav-bar
 * recolor, and applyNewTheme / applyNewThemeAccentColor move the pending values into place.
 */
package com.nornetia.model.setup;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.Image;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.provider.dao.DaoRemoteSetup;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.bumptech.glide.Glide;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RemoteSetup implements Parcelable, Serializable {

    private static final String TAG = LogUtils.makeLogTag(RemoteSetup.class);

    /**
     * A null theme is read two ways: getTheme reports LIGHT, while isDarkMode reports true.
     */
    @SerializedName(value = "theme")
    public RemoteTheme theme;
    /**
     * Theme waiting to be applied.
     */
    @SerializedName(value = "theme_to_apply")
    public RemoteTheme themeToApply;
    /**
     * The updated flags are never part of the JSON; equals sets them on the previous setup it is
     * given, and getImpact reads them to decide what the app must redo.
     */
    public boolean themeUpdated;
    @SerializedName(value = "enter_menu")
    public ArrayList<EnterMenu> enterMenus;
    public boolean enterMenusUpdated;
    @SerializedName(value = "nav_bar")
    public ArrayList<NavBarItem> navBar;
    public boolean navBarUpdated;
    @SerializedName(value = "more_actions")
    public ArrayList<MoreActionItem> moreActions;
    public boolean moreActionsUpdated;
    @SerializedName(value = "images")
    public ArrayList<Image> images;
    public boolean imagesUpdated;
    @SerializedName(value = "intro_slides")
    public ArrayList<IntroSlide> introSlides;
    public boolean introSlidesUpdated;
    @SerializedName(value = "texts")
    public ArrayList<Text> texts;
    public boolean textsUpdated;
    @SerializedName(value = "colors")
    public ArrayList<Color> colors;
    public boolean colorsUpdated;
    /**
     * Set only when one of the nav_bar, nav_bar_selected_item or nav_bar_unselected_item colors
     * changes; in getImpact it leads to a nav-bar recolor instead of a reboot.
     */
    public boolean navBarColorsUpdated;
    /**
     * Theme accent color to apply (ui reboot concerns specifically this color and does not reboot for other colors).
     */
    @SerializedName(value = "theme_accent_color_to_apply")
    public Color themeAccentColorToApply;
    /**
     * Whether the accent color was updated, which requires a reboot.
     */
    public boolean themeAccentColorsUpdated;
    @SerializedName(value = "params")
    public ArrayList<Param> params;
    public boolean paramsUpdated;

    /**
     * Shared instance returned by getSetup; it is filled lazily from the file or replaced through
     * refreshRemoteSetup(RemoteSetup).
     */
    private static RemoteSetup sRemoteSetup;

    /**
     * Refresh static RemoteSetup object.
     */
    private static void refreshRemoteSetup() {
        // The cast assumes the DAO stored a RemoteSetup; if the read yields null, getSetup falls
        // back to an empty instance.
        sRemoteSetup = (RemoteSetup) ReadWriteFileJob.readFile(new DaoRemoteSetup());
    }

    /**
     * Replaces the cached instance outright, with no file read, so later getSetup calls return
     * exactly this object.
     */
    public static void refreshRemoteSetup(RemoteSetup remoteSetup) {
        sRemoteSetup = remoteSetup;
    }

    /**
     * Refresh all remote setup if not given.
     *
     * @return The RemoteSetup object instance.
     */
    public static RemoteSetup getSetup() {
        // The file is read only while nothing is cached; after a successful read, later calls
        // reuse the same object.
        if (sRemoteSetup == null) {
            refreshRemoteSetup();
        }
        // When the file read also gives null, an empty setup is cached, so callers never receive
        // null and every lookup uses its fallback.
        if (sRemoteSetup == null) {
            sRemoteSetup = new RemoteSetup();
        }
        return sRemoteSetup;
    }

    /**
     * @return RemoteTheme. Return LIGHT by default.
     */
    public RemoteTheme getTheme() {
        return theme != null ? theme : RemoteTheme.LIGHT;
    }

    /**
     * Apply theme.
     */
    public void applyNewTheme() {
        // Does nothing while no theme is pending; otherwise the pending theme becomes current and
        // the pending slot is cleared, so a second call has no effect.
        if (themeToApply != null) {
            theme = themeToApply;
            themeToApply = null;
        }
    }

    /**
     * Apply new theme accent color.
     */
    public void applyNewThemeAccentColor() {
        // Every color whose id is "main" takes the pending value; without a pending color or a
        // colors list, no color changes.
        if (themeAccentColorToApply != null && colors != null) {
            for (Color color : colors) {
                if (StringUtils.equals(color.id, "main")) {
                    color.value = themeAccentColorToApply.value;
                }
            }
        }
        // The pending color is cleared on every path, including when no list was present to
        // receive it.
        themeAccentColorToApply = null;
    }

    /**
     * Get impact of the setup updates on app.
     */
    public RemoteImpact getImpact(boolean noPlan) {
        // Only the first matching flag counts, in this order: params, nav bar, more actions,
        // theme, accent color, then nav-bar colors. Example: with navBarUpdated and
        // navBarColorsUpdated both true, the result is a reboot and no recolor. With noPlan true,
        // every branch is skipped and an empty impact is returned. The flags for enter menus,
        // images, texts, intro slides and plain colors never change the result.
        RemoteImpact remoteImpact = new RemoteImpact();
        if (paramsUpdated && !noPlan) {
            LogUtils.LOGD(TAG, "Reboot fired");
            remoteImpact.reboot();
        } else if (navBarUpdated && !noPlan) {
            LogUtils.LOGD(TAG, "Reboot fired");
            remoteImpact.reboot();
        } else if (moreActionsUpdated && !noPlan) {
            LogUtils.LOGD(TAG, "Reboot fired");
            remoteImpact.reboot();
        } else if (themeUpdated && !noPlan) {
            LogUtils.LOGD(TAG, "Reboot fired");
            remoteImpact.reboot(); // Always reboot
        } else if (themeAccentColorsUpdated && !noPlan) {
            LogUtils.LOGD(TAG, "Reboot fired");
            remoteImpact.reboot();
        } else if (navBarColorsUpdated && !noPlan) {
            LogUtils.LOGD(TAG, "Navbar colors fired");
            remoteImpact.navBarColors();
        }
        return remoteImpact;
    }

    public PresentationPageImages getIntroImageSlide(int index, Context pContext) {
        // A remote slide at this position wins even when it has no image; in that case the page is
        // built with a null URL rather than the bundled drawable.
        if (introSlides != null && introSlides.size() > index) {
            return new PresentationPageImages(introSlides.get(index).image != null ? introSlides.get(index).image.url : null);
        }
        // Fallback covers a missing list or an index past its end; indexes 0 to 3 get their own
        // drawable and every higher index shares the fifth. Example: two remote slides and index 2
        // give presentation_intro_3.
        return new PresentationPageImages(index == 0 ? R.drawable.presentation_intro
                : index == 1 ? R.drawable.presentation_intro_2
                : index == 2 ? R.drawable.presentation_intro_3
                : index == 3 ? R.drawable.presentation_intro_4
                : R.drawable.presentation_intro_5);
    }

    public String getIntroTitleSlide(int index, Context pContext) {
        // A remote slide's title is returned as is, so a null title yields null instead of the
        // bundled string.
        if (introSlides != null && introSlides.size() > index) {
            return introSlides.get(index).title;
        }
        // Same index-to-resource mapping as the image fallback: 0 to 3 each have their own string
        // and 4 or more use the fifth.
        return pContext.getString(index == 0 ? R.string.tour_title_screen_1
                : index == 1 ? R.string.tour_title_screen_2
                : index == 2 ? R.string.tour_title_screen_3
                : index == 3 ? R.string.tour_title_screen_4
                : R.string.tour_title_screen_5);
    }

    public String getIntroDescriptionSlide(int index, Context pContext) {
        if (introSlides != null && introSlides.size() > index) {
            // As with the title, a null remote caption is returned without falling back.
            return introSlides.get(index).caption;
        }
        return pContext.getString(index == 0 ? R.string.tour_desc_screen_1
                : index == 1 ? R.string.tour_desc_screen_2
                : index == 2 ? R.string.tour_desc_screen_3
                : index == 3 ? R.string.tour_desc_screen_4
                : R.string.tour_desc_screen_5);
    }

    /**
     * The result is either the remote URL (a String) or a bundled drawable id (an Integer), which
     * is why the return type is Serializable. Example: for "onboarding" with no remote image,
     * R.drawable.onboarding is returned; with one, its URL is returned.
     */
    public Serializable getImage(String id, Context pContext) {
        Image image = getImage(id);
        if (StringUtils.equals(id, "onboarding")) {
            return image != null ? image.url : R.drawable.onboarding;
        }
        if (StringUtils.equals(id, "splashscreen")) {
            return image != null ? image.url : R.drawable.company_splash_icon_screen;
        }
        if (StringUtils.equals(id, "program_resume_introduction_male")) {
            return image != null ? image.url : R.drawable.program_resume_introduction_male;
        }
        if (StringUtils.equals(id, "program_resume_introduction_female")) {
            return image != null ? image.url : R.drawable.program_resume_introduction_female;
        }
        if (StringUtils.equals(id, "presentation_upgrade_male")) {
            return image != null ? image.url : R.drawable.presentation_upgrade_male;
        }
        if (StringUtils.equals(id, "presentation_upgrade_female")) {
            return image != null ? image.url : R.drawable.presentation_upgrade_female;
        }
        if (StringUtils.equals(id, "presentation_sponsorship")) {
            return image != null ? image.url : R.drawable.presentation_sponsorship;
        }
        if (StringUtils.equals(id, "presentation_male_premium_welcome")) {
            return image != null ? image.url : R.drawable.presentation_male_premium_welcome;
        }
        if (StringUtils.equals(id, "presentation_female_premium_welcome")) {
            return image != null ? image.url : R.drawable.presentation_female_premium_welcome;
        }
        if (StringUtils.equals(id, "email_validation_male")) {
            return image != null ? image.url : R.drawable.email_validation_male;
        }
        if (StringUtils.equals(id, "email_validation_female")) {
            return image != null ? image.url : R.drawable.email_validation_female;
        }
        if (StringUtils.equals(id, "presentation_unauthorized_signup")) {
            return image != null ? image.url : R.drawable.presentation_unauthorized_signup;
        }
        // An id outside the known list yields null even if a remote image with that id exists.
        return null;
    }

    public boolean isDarkMode() {
        // The null check runs first, so a missing theme is reported as dark even though getTheme
        // would give LIGHT.
        return theme == null || getTheme() == RemoteTheme.DARK;
    }

    /**
     * @param id Image id to search.
     * @return Image or null if not found.
     */
    private Image getImage(String id) {
        // Linear scan that returns the first image whose id matches; with duplicate ids, later
        // entries are never reached.
        if (images != null) {
            for (Image image : images) {
                if (StringUtils.equals(image.id, id)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * @param id Color id to search.
     * @return Color or null if not found.
     */
    public Color getColor(String id) {
        // First match by id wins; "main" is the id that the accent-color handling in equals and
        // applyNewThemeAccentColor relies on.
        if (colors != null) {
            for (Color color : colors) {
                if (StringUtils.equals(color.id, id)) {
                    return color;
                }
            }
        }
        return null;
    }

    public boolean getBooleanParam(String key) {
        // A remote param with this id always wins and is converted by HelpUtils.toBoolean, even
        // when it disagrees with the built-in default below.
        if (params != null) {
            for (Param param : params) {
                if (StringUtils.equals(param.id, key)) {
                    return HelpUtils.toBoolean(param.value);
                }
            }
        }
        // Built-in defaults, used only when no remote param has this key; keys are tested top to
        // bottom and the first match decides. Any key not listed returns false. Example: with no
        // params, FEATURE_BOOKING_ENABLED gives true and PREMIUM_PURCHASE_ENABLED gives false.
        return StringUtils.equals(key, "SIGNUP_ENABLED") ? true
                : StringUtils.equals(key, "SSO_FACEBOOK_ENABLED") ? true
                : StringUtils.equals(key, "SIGNUP_VALIDATION_ENABLED") ? false
                : StringUtils.equals(key, "SIGNUP_ENABLED") ? true
                : StringUtils.equals(key, "SIGNUP_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_WITHOUT_PREMIUM_CREATE_EXERCISES_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_WITHOUT_PREMIUM_ALTERNATIVES_EXERCISES_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_WITHOUT_PREMIUM_STATS_6_MONTHS_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_WITHOUT_PREMIUM_STATS_YEAR_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_WITHOUT_PREMIUM_STATS_ALL_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_WITHOUT_PREMIUM_UPDATE_TRAINING_REPORT_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_WITHOUT_PREMIUM_FAVORITE_TRAININGS_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_WITHOUT_PREMIUM_EQUIPMENT_FILTERS_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_WITHOUT_PREMIUM_NORNETIA_CONTENT_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_BOOKING_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_ADD_FREE_TRAINING_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_ADD_ACTIVITY_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_UPDATE_TRAINING_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_COMMUNITY_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_NEWSFEED_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_BADGES_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_RANKING_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_STATS_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_STATS_EXERCISES_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_BODY_DATA_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_STEPS_COUNT_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_BODY_DATA_STRESS_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_BODY_DATA_SLEEP_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_CLUBS_LIST_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_CLUBS_LIST_AROUND_ME_ENABLED") ? false
                : StringUtils.equals(key, "PREMIUM_FEATURES_ENABLED") ? false
                : StringUtils.equals(key, "PREMIUM_PURCHASE_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_ESHOP_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_VIDEO_CLASSES_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_CREATE_PROGRAMS_DISABLED") ? false
                : StringUtils.equals(key, "FEATURE_CREATE_WORKOUTS_DISABLED") ? false
                : StringUtils.equals(key, "FEATURE_CREATE_EXERCISES_DISABLED") ? false
                : StringUtils.equals(key, "FEATURE_CREATE_VIDEO_CLASSES_DISABLED") ? false
                : StringUtils.equals(key, "FEATURE_EXERCISES_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_WORKOUTS_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_PROGRAMS_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_BARCODE_READER_FOOD_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_INVITE_FRIENDS_ENABLED") ? false
                : StringUtils.equals(key, "FEATURE_DIARY_DIET_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_DIARY_TRAINING_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_CALENDAR_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_PREMIUM_PLUS_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_PREMIUM_DASHBOARD_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_DIET_SETTINGS_GOAL_ENERGY_DAY_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_DIET_SETTINGS_GOAL_ENERGY_MEAL_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_DIET_SETTINGS_GOAL_NUTRIENTS_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_SETTINGS_PRIVACY_ENABLED") ? true
                : StringUtils.equals(key, "FEATURE_ADD_TRAINING_POST_ENABLED") ? true : false;
    }

    /**
     * Matches on the item's action string and returns the first match, or null when the nav bar or
     * the action is absent.
     */
    private NavBarItem getNavBarItem(String action) {
        if (navBar != null) {
            for (NavBarItem navBarItem : navBar) {
                if (StringUtils.equals(navBarItem.action, action)) {
                    return navBarItem;
                }
            }
        }
        return null;
    }

    /**
     * @return null if not present.
     */
    public EnterMenu getEnterMenu(int id) {
        // Enter menus are matched by their numeric id, first match wins.
        if (enterMenus != null) {
            for (EnterMenu enterMenu : enterMenus) {
                if (enterMenu.id == id) {
                    return enterMenu;
                }
            }
        }
        return null;
    }

    /**
     * Null both when no external_link item exists and when that item has no link.
     */
    public String getNavBarExternalLinkUrl() {
        NavBarItem navBarItem = getNavBarItem("external_link");
        return navBarItem != null ? navBarItem.link : null;
    }

    /**
     * The badge goes to the first nav-bar action present, in this order: notifications, exchange,
     * newsfeed, chat, dashboard. Example: a nav bar with chat and dashboard items gives chat's
     * resource id.
     */
    public int getNavBarNotificationsBadge() {
        NavBarItem navBarItem = getNavBarItem("notifications");
        if (navBarItem != null) {
            return navBarItem.toResId();
        }
        navBarItem = getNavBarItem("exchange");
        if (navBarItem != null) {
            return navBarItem.toResId();
        }
        navBarItem = getNavBarItem("newsfeed");
        if (navBarItem != null) {
            return navBarItem.toResId();
        }
        navBarItem = getNavBarItem("chat");
        if (navBarItem != null) {
            return navBarItem.toResId();
        }
        navBarItem = getNavBarItem("dashboard");
        if (navBarItem != null) {
            return navBarItem.toResId();
        }
        // -1 signals that no nav-bar item can carry the badge.
        return -1;
    }

    public boolean isNavBarMoreAvailable() {
        return getNavBarItem("more") != null;
    }

    public boolean isNavBarDashboardUsedForBadge() {
        // True when the item chosen by getNavBarNotificationsBadge maps to
        // R.id.navigation_dashboard.
        return getNavBarNotificationsBadge() == R.id.navigation_dashboard;
    }

    public boolean isMoreActionsEnabled() {
        // An empty list counts the same as a missing one.
        return moreActions != null && !moreActions.isEmpty();
    }

    /**
     * Preload all remote images.
     */
    public static void preload() {
        // Works on the shared setup from getSetup, so calling it may first trigger the file load;
        // each icon, image and slide image URL is handed to Glide for preloading into its cache.
        if (RemoteSetup.getSetup().introSlides != null) {
            for (IntroSlide introSlide : RemoteSetup.getSetup().introSlides) {
                if (introSlide.image != null) {
                    Glide.with(MyApplication.getInstance()).load(introSlide.image.url).preload();
                }
            }
        }
        if (RemoteSetup.getSetup().navBar != null) {
            for (NavBarItem navBarItem : RemoteSetup.getSetup().navBar) {
                if (navBarItem.icon != null) {
                    Glide.with(MyApplication.getInstance()).load(navBarItem.icon.url).preload();
                }
            }
        }
        if (RemoteSetup.getSetup().moreActions != null) {
            for (MoreActionItem moreActionItem : RemoteSetup.getSetup().moreActions) {
                if (moreActionItem.icon != null) {
                    Glide.with(MyApplication.getInstance()).load(moreActionItem.icon.url).preload();
                }
                if (moreActionItem.image != null) {
                    Glide.with(MyApplication.getInstance()).load(moreActionItem.image.url).preload();
                }
            }
        }
        if (RemoteSetup.getSetup().images != null) {
            for (Image image : RemoteSetup.getSetup().images) {
                // Every image in the list is preloaded, with no null check on the entry or its
                // URL, unlike the optional fields checked above.
                Glide.with(MyApplication.getInstance()).load(image.url).preload();
            }
        }
    }

    @Override
    public boolean equals(Object pObject) {
        // Called as newSetup.equals(previousSetup); the result is true only when no section
        // differs, and the argument is modified as a side effect.
        if (pObject != null) {
            // The cast assumes the argument is a RemoteSetup; any other type throws
            // ClassCastException.
            RemoteSetup previousRemoteSetup = (RemoteSetup) pObject;
            int count = 0;
            // All flags on the previous setup are reset first, so each comparison reports only the
            // differences found in this call.
            previousRemoteSetup.themeUpdated = false;
            previousRemoteSetup.enterMenusUpdated = false;
            previousRemoteSetup.navBarUpdated = false;
            previousRemoteSetup.moreActionsUpdated = false;
            previousRemoteSetup.imagesUpdated = false;
            previousRemoteSetup.textsUpdated = false;
            previousRemoteSetup.colorsUpdated = false;
            previousRemoteSetup.navBarColorsUpdated = false;
            previousRemoteSetup.themeAccentColorsUpdated = false;
            previousRemoteSetup.paramsUpdated = false;
            previousRemoteSetup.introSlidesUpdated = false;
            // Check theme
            if (!(theme == null && previousRemoteSetup.theme == null)) {
                // Enum values are compared by reference; a null on only one side counts as a
                // change.
                previousRemoteSetup.themeUpdated = theme != previousRemoteSetup.theme;
                if (previousRemoteSetup.themeUpdated) {
                    count++;
                }
                // The previous setup takes the new theme as both current and pending, even when
                // the two themes are equal.
                previousRemoteSetup.theme = theme;
                previousRemoteSetup.themeToApply = theme;
            }
            // Check intro slides
            if (!(introSlides == null && previousRemoteSetup.introSlides == null)) {
                // The outer test rules out both lists being null, so the size comparison is
                // reached only when both exist. A null on one side or a different size marks the
                // section changed without checking any entries.
                if (introSlides == null && previousRemoteSetup.introSlides != null || introSlides != null && previousRemoteSetup.introSlides == null || introSlides.size() != previousRemoteSetup.introSlides.size()) {
                    count++;
                    previousRemoteSetup.introSlidesUpdated = true;
                } else {
                    // Slides are compared by position, and the loop stops at the first difference.
                    for (int i = 0; i < introSlides.size(); i++) { // Searching if something has updated
                        if (!introSlides.get(i).equals(previousRemoteSetup.introSlides.get(i))) {
                            count++;
                            previousRemoteSetup.introSlidesUpdated = true;
                            break;
                        }
                    }
                }
            }
            // Check enter menus
            if (!(enterMenus == null && previousRemoteSetup.enterMenus == null)) {
                // Same rule as the intro slides: null on one side or a different size is a change;
                // otherwise entries are compared by position with their own equals, stopping at
                // the first difference.
                if (enterMenus == null && previousRemoteSetup.enterMenus != null || enterMenus != null && previousRemoteSetup.enterMenus == null || enterMenus.size() != previousRemoteSetup.enterMenus.size()) {
                    count++;
                    previousRemoteSetup.enterMenusUpdated = true;
                } else {
                    for (int i = 0; i < enterMenus.size(); i++) { // Searching if something has updated
                        if (!enterMenus.get(i).equals(previousRemoteSetup.enterMenus.get(i))) {
                            count++;
                            previousRemoteSetup.enterMenusUpdated = true;
                            break;
                        }
                    }
                }
            }
            // Check tab items
            if (!(navBar == null && previousRemoteSetup.navBar == null)) {
                // Nav bar items are compared by position too, so reordering identical items counts
                // as a change.
                if (navBar == null && previousRemoteSetup.navBar != null || navBar != null && previousRemoteSetup.navBar == null || navBar.size() != previousRemoteSetup.navBar.size()) {
                    count++;
                    previousRemoteSetup.navBarUpdated = true;
                } else {
                    for (int i = 0; i < this.navBar.size(); i++) { // Searching if something has updated
                        if (!this.navBar.get(i).equals(previousRemoteSetup.navBar.get(i))) {
                            count++;
                            previousRemoteSetup.navBarUpdated = true;
                            break;
                        }
                    }
                }
            }
            // Check more actions
            if (!(moreActions == null && previousRemoteSetup.moreActions == null)) {
                // More actions follow the same positional comparison, and any difference here
                // leads getImpact to a reboot.
                if (moreActions == null && previousRemoteSetup.moreActions != null || moreActions != null && previousRemoteSetup.moreActions == null || moreActions.size() != previousRemoteSetup.moreActions.size()) {
                    count++;
                    previousRemoteSetup.moreActionsUpdated = true;
                } else {
                    for (int i = 0; i < this.moreActions.size(); i++) { // Searching if something has updated
                        if (!this.moreActions.get(i).equals(previousRemoteSetup.moreActions.get(i))) {
                            count++;
                            previousRemoteSetup.moreActionsUpdated = true;
                            break;
                        }
                    }
                }
            }
            // Check images
            if (!(images == null && previousRemoteSetup.images == null)) {
                if (images == null && previousRemoteSetup.images != null || images != null && previousRemoteSetup.images == null || images.size() != previousRemoteSetup.images.size()) {
                    count++;
                    previousRemoteSetup.imagesUpdated = true;
                } else {
                    // Images are paired by id and only their URLs are compared. With equal sizes,
                    // an image whose id has no counterpart is not detected. The break leaves only
                    // the inner loop, so several changes can each raise count, which matters only
                    // for the final zero test.
                    for (Image image : images) { // Searching if something has updated
                        for (Image previousImage : previousRemoteSetup.images) {
                            if (StringUtils.equals(image.id, previousImage.id)) {
                                if (!StringUtils.equals(image.url, previousImage.url)) {
                                    count++;
                                    previousRemoteSetup.imagesUpdated = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Check texts
            if (!(texts == null && previousRemoteSetup.texts == null)) {
                if (texts == null && previousRemoteSetup.texts != null || texts != null && previousRemoteSetup.texts == null || texts.size() != previousRemoteSetup.texts.size()) {
                    count++;
                    previousRemoteSetup.textsUpdated = true;
                } else {
                    // Texts are paired by id and then compared with their own equals; texts
                    // changing alone never affects getImpact.
                    for (Text text : texts) { // Searching if something has updated
                        for (Text previousText : previousRemoteSetup.texts) {
                            if (StringUtils.equals(text.id, previousText.id)) {
                                if (!text.equals(previousText)) {
                                    count++;
                                    previousRemoteSetup.textsUpdated = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Check colors
            if (!(colors == null && previousRemoteSetup.colors == null)) {
                if (colors == null && previousRemoteSetup.colors != null || colors != null && previousRemoteSetup.colors == null || colors.size() != previousRemoteSetup.colors.size()) {
                    count++;
                    previousRemoteSetup.colorsUpdated = true;
                } else {
                    // Each new color is matched by id against the previous list by index, so that
                    // the matching slot can be replaced below.
                    for (Color color : colors) { // Searching if something has updated
                        for (int i = 0; i < previousRemoteSetup.colors.size(); i++) {
                            Color previousColor = previousRemoteSetup.colors.get(i);
                            if (StringUtils.equals(color.id, previousColor.id)) {
                                if (!color.equals(previousColor)) {
                                    count++;
                                    // A change to one of the three nav-bar colors only sets the
                                    // recolor flag; any other id apart from "main" sets just
                                    // colorsUpdated.
                                    if (StringUtils.equals(color.id, "nav_bar") || StringUtils.equals(color.id, "nav_bar_selected_item") || StringUtils.equals(color.id, "nav_bar_unselected_item")) { // This colors does not require to reboot
                                        previousRemoteSetup.navBarColorsUpdated = true;
                                    } else if (StringUtils.equals(color.id, "main")) { // main color concerns UI so it does require a reboot
                                        // For "main", the previous entry is kept as the pending
                                        // accent color and the new entry takes its slot in the
                                        // previous list; the break right after keeps the loop from
                                        // continuing over the list it has just changed.
                                        previousRemoteSetup.themeAccentColorsUpdated = true;
                                        previousRemoteSetup.themeAccentColorToApply = previousColor;
                                        previousRemoteSetup.colors.remove(i);
                                        previousRemoteSetup.colors.add(i, color);
                                    }
                                    previousRemoteSetup.colorsUpdated = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Check params
            if (!(params == null && previousRemoteSetup.params == null)) {
                if (params == null && previousRemoteSetup.params != null || params != null && previousRemoteSetup.params == null || params.size() != previousRemoteSetup.params.size()) {
                    count++;
                    previousRemoteSetup.paramsUpdated = true;
                } else {
                    // Params are paired by id and compared with their own equals; any change here
                    // makes getImpact request a reboot.
                    for (Param param : params) { // Searching if something has updated
                        for (Param previousParam : previousRemoteSetup.params) {
                            if (StringUtils.equals(param.id, previousParam.id)) {
                                if (!param.equals(previousParam)) {
                                    count++;
                                    previousRemoteSetup.paramsUpdated = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Example: if only one text differs, count is 1 and the result is false, with
            // textsUpdated set on the previous setup.
            return count == 0;
        }
        return false;
    }

    public RemoteSetup() {
    }

    /**
     * Read order must match writeToParcel exactly: a presence marker and theme ordinal, then the
     * eight lists. Pending values and updated flags are not written, so they come back as null and
     * false.
     */
    public RemoteSetup(Parcel in) {
        // 1 means a theme ordinal follows; 0 leaves theme null.
        if (in.readInt() == 1) {
            theme = RemoteTheme.fromInteger(in.readInt());
        }
        // Each list is allocated before it is read, so an unparceled setup always has non-null
        // lists, even where the written setup had null.
        enterMenus = new ArrayList<>();
        in.readList(enterMenus, EnterMenu.class.getClassLoader());
        navBar = new ArrayList<>();
        in.readList(navBar, NavBarAction.class.getClassLoader());
        moreActions = new ArrayList<>();
        in.readList(moreActions, MoreActionItem.class.getClassLoader());
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
        introSlides = new ArrayList<>();
        in.readList(introSlides, IntroSlide.class.getClassLoader());
        texts = new ArrayList<>();
        in.readList(texts, Text.class.getClassLoader());
        colors = new ArrayList<>();
        in.readList(colors, Color.class.getClassLoader());
        params = new ArrayList<>();
        in.readList(params, Param.class.getClassLoader());
    }

    public static void clearRemoteSetup() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Example: a theme with ordinal 1 is written as 1 then 1; no theme is written as a single
        // 0, which the constructor reads as "absent".
        if (theme != null) {
            out.writeInt(1);
            out.writeInt(theme.ordinal());
        } else {
            out.writeInt(0);
        }
        // List order here is the order the Parcel constructor reads them back in.
        out.writeList(enterMenus);
        out.writeList(navBar);
        out.writeList(moreActions);
        out.writeList(images);
        out.writeList(introSlides);
        out.writeList(texts);
        out.writeList(colors);
        out.writeList(params);
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<RemoteSetup> CREATOR = new Creator<RemoteSetup>() {

        @Override
        public RemoteSetup createFromParcel(Parcel in) {
            return new RemoteSetup(in);
        }

        @Override
        public RemoteSetup[] newArray(int size) {
            return new RemoteSetup[size];
        }
    };

}
