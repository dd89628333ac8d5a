/*
 * Shows the signed-in user's profile as a preference screen and lets each entry be edited through
 * a dialog or another activity. onCreate first fills every summary from User.getLoggedUser()
 * through refresh, then attaches click listeners. Each dialog callback compares the picked value
 * with the current one. Only when they differ does it rewrite that entry's summary and send the
 * settings listener a SetUserRequestParams holding just the changed field. Quotes and location
 * edits are handled by the two EventBus handlers at the end, which follow the same
 * summary-then-save path, and the private update methods only write preference summaries.
 */
package com.nornetia.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Goal;
import com.nornetia.model.Location;
import com.nornetia.model.Permission;
import com.nornetia.model.PermissionData;
import com.nornetia.model.PhysicalLevel;
import com.nornetia.model.Settings;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.User;
import com.nornetia.ui.author.user.location.UserLocationEditorFragment;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.BaseNumberPickerDialogFragment;
import com.nornetia.ui.dialog.DateDialogFragment;
import com.nornetia.ui.dialog.IdentityDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.event.RefreshNoteEditionEvent;
import com.nornetia.ui.event.UpdateUserLocationEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.search.SearchActivity;
import com.nornetia.ui.widget.editor.NoteEditorFragment;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LocationUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.TimeUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.signup.ConnectUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

/**
 * The members used below without a declaration in this class (mMultiClicksFilter,
 * mCurrentDialogFragment, mOnSettingsListener, mUniqueId, setTitle and showPermissionPopup) come
 * from the superclass chain.
 */
public class ProfilePreferenceFragment extends BasePreferenceFragment {

    public final static String NAME = ProfilePreferenceFragment.class.getSimpleName();

    private static final String TAG = LogUtils.makeLogTag(ProfilePreferenceFragment.class);

    /**
     * Key of the boolean argument that newInstance writes and onCreate reads back.
     */
    private static final String BUNDLE_KEY_IS_FROM_USER_PROFILE = "is_from_user_profile";

    /**
     * Stores the isFromUserProfile flag in the arguments bundle. onCreate reads getArguments()
     * before its try block, so a fragment created without this factory has null arguments and
     * fails before any setup.
     */
    public static ProfilePreferenceFragment newInstance(boolean isFromUserProfile) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(BUNDLE_KEY_IS_FROM_USER_PROFILE, isFromUserProfile);
        ProfilePreferenceFragment fragment = new ProfilePreferenceFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is applied again each time the fragment returns to the foreground, for example
        // after the quotes editor or the location search started below.
        setTitle(getString(R.string.setting_my_profile));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_my_profile));

        // Only used at the end of onCreate, to decide whether the delete-account category stays on
        // screen.
        boolean isFromUserProfile = getArguments().getBoolean(BUNDLE_KEY_IS_FROM_USER_PROFILE);

        // Any exception during setup ends in the catch, which logs the user out; a likely source
        // is findPreference returning null for a key missing from preferences_profile. Exceptions
        // thrown later inside the click callbacks run outside this try and are not caught by it.
        try {
            // Summaries are filled before any listener is attached, so the screen shows the stored
            // values from the start.
            refresh(Settings.getSettings());

            findPreference("pref_key_name").setOnPreferenceClickListener(preference -> {
                // Each dialog is built only when isClickEnable() allows the click. The dialog is
                // then kept in mCurrentDialogFragment as a weak reference only, so that field
                // alone does not keep it alive.
                if (mMultiClicksFilter.isClickEnable()) {
                    IdentityDialogFragment.Builder identityDialogBuilder = new IdentityDialogFragment.Builder((BaseActivity) getActivity());
                    // The identity dialog opens prefilled with the current first and last name.
                    mCurrentDialogFragment = new WeakReference<>(identityDialogBuilder
                            .setFirstname(User.getLoggedUser().firstname)
                            .setLastname(User.getLoggedUser().lastname)
                            .setOnActionDialogSelectedListener(new IdentityDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick(String firstname, String lastname) {
                                    // Nothing happens unless at least one name changed; confirming
                                    // both names untouched sends no request. The summary is
                                    // rewritten here, but this callback does not change the User
                                    // object itself.
                                    if (!StringUtils.equals(User.getLoggedUser().firstname, firstname) ||
                                            !StringUtils.equals(User.getLoggedUser().lastname, lastname)) {
                                        updateUserName(firstname, lastname);

                                        // Update profile on WS
                                        if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                                            // Only firstname and lastname are set, so the request
                                            // carries just the name fields.
                                            SetUserRequestParams params = new SetUserRequestParams();
                                            params.firstname = firstname;
                                            params.lastname = lastname;
                                            mOnSettingsListener.get().saveUserProfileSettings(params);
                                        }
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }
                            })
                            .create());
                }

                // Returning false reports the click as not handled, which lets the preference's
                // default click handling run as well.
                return false;
            });

            // Gender preferences
            findPreference("pref_key_gender").setOnPreferenceClickListener(preference -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    ListDialogFragment.Builder listDialogBuilder = new ListDialogFragment.Builder((BaseActivity) getActivity());
                    mCurrentDialogFragment = new WeakReference<>(listDialogBuilder
                            .setTitle(getString(R.string.user_profile_bio_gender))
                            .setItems(Gender.toStringArray(), Gender.getValues())
                            .setCurrentSelection(User.getLoggedUserGender().getValue())
                            .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onChoiceSelected(int choice) {
                                    // The comparison uses the gender stored at the moment of the
                                    // choice, so picking the already stored gender sends nothing.
                                    if (User.getLoggedUserGender() != Gender.fromInteger(choice)) {
                                        updateUserGender(Gender.fromInteger(choice));

                                        // Update profile on WS
                                        if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                                            SetUserRequestParams params = new SetUserRequestParams();
                                            params.gender = Gender.fromInteger(choice);
                                            mOnSettingsListener.get().saveUserProfileSettings(params);
                                        }
                                    }
                                }

                                @Override
                                public void onClearClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }
                            })
                            .create());
                }

                return false;
            });

            // Goal preferences
            findPreference("pref_key_goal").setOnPreferenceClickListener(preference -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    // The goal list depends on gender: both the labels and the values come from
                    // Goal for the user's current gender.
                    Gender gender = User.getLoggedUserGender();
                    // currentSelection is -1 when the user has no goal or the goal holds no data,
                    // so any pick other than -1 is treated as a change.
                    int currentSelection = User.getLoggedUser().goal != null ?
                            User.getLoggedUser().goal.data != null ? User.getLoggedUser().goal.data.getValue() : -1 : -1;

                    ListDialogFragment.Builder listDialogBuilder = new ListDialogFragment.Builder((BaseActivity) getActivity());
                    mCurrentDialogFragment = new WeakReference<>(listDialogBuilder
                            .setTitle(getString(R.string.user_profile_goal))
                            .setItems(Goal.toStringArray(gender), Goal.getValues(gender))
                            .setCurrentSelection(currentSelection)
                            .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onChoiceSelected(int choice) {
                                    // Unlike the gender case, this compares with the value
                                    // captured when the dialog opened. For example, with a stored
                                    // goal value of 2, picking 2 sends nothing and picking 3
                                    // updates the summary and sends a request.
                                    if (currentSelection != choice) {
                                        updateUserGoal(Goal.fromInteger(choice));

                                        // Update profile on WS
                                        if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                                            SetUserRequestParams params = new SetUserRequestParams();
                                            // params.goal is a PermissionData wrapper, created
                                            // here when absent so that its data field can be set.
                                            if (params.goal == null) {
                                                params.goal = new PermissionData<Goal>();
                                            }
                                            params.goal.data = Goal.fromInteger(choice);
                                            mOnSettingsListener.get().saveUserProfileSettings(params);
                                        }
                                    }
                                }

                                @Override
                                public void onClearClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }
                            })
                            .create());
                }

                return false;
            });

            // Level preferences
            findPreference("pref_key_level").setOnPreferenceClickListener(preference -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    // A missing physical level gives -1, the same rule as the goal, so any real
                    // pick counts as a change.
                    int currentSelection = User.getLoggedUser().physicalLevel != null ?
                            User.getLoggedUser().physicalLevel.getValue() : -1;

                    ListDialogFragment.Builder listDialogBuilder = new ListDialogFragment.Builder((BaseActivity) getActivity());
                    mCurrentDialogFragment = new WeakReference<>(listDialogBuilder
                            .setTitle(getString(R.string.user_profile_bio_level))
                            .setItems(PhysicalLevel.toStringArray(), PhysicalLevel.getValues())
                            .setCurrentSelection(currentSelection)
                            .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onChoiceSelected(int choice) {
                                    if (currentSelection != choice) {
                                        updateUserLevel(PhysicalLevel.fromInteger(choice));

                                        // Update profile on WS
                                        if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                                            SetUserRequestParams params = new SetUserRequestParams();
                                            params.physicalLevel = PhysicalLevel.fromInteger(choice);
                                            mOnSettingsListener.get().saveUserProfileSettings(params);
                                        }
                                    }
                                }

                                @Override
                                public void onClearClick() {

                                }

                                @Override
                                public void onCancelClick() {

                                }
                            })
                            .create());
                }

                return false;
            });


            // Quotes preferences
            findPreference("pref_key_quotes").setOnPreferenceClickListener(preference -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    // The quotes are edited in a separate activity. The bundle carries mUniqueId,
                    // the same id that onEvent(RefreshNoteEditionEvent) checks before accepting a
                    // note, along with the title, the current quotes and the message text.
                    UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.NOTE_EDITION,
                            NoteEditorFragment.createBundle(mUniqueId, getString(R.string.user_profile_bio_quotes), "",
                                    User.getLoggedUser().quotes, getString(R.string.user_profile_bio_quotes_message), 140, true, false)));
                }

                return false;
            });

            // Birthday preferences
            findPreference("pref_key_birthday").setOnPreferenceClickListener(preference -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    DateTime now = DateTime.now();
                    // The earliest allowed birthday is today at 00:00, moved back 100 years.
                    DateTime minimumBirthdayDate = TimeUtils.toDateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0).minusYears(100);
                    // The latest allowed birthday is today at 23:59, moved back by the minimum
                    // registration age. With a minimum age of 13, the newest date allowed makes
                    // the user exactly 13 today.
                    DateTime maximumBirthdayDate = TimeUtils.toDateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 23, 59).minusYears(MyApplication.getInstance().getWhiteLabelMainServices().getMinimumAgeToRegister());

                    DateDialogFragment.Builder dateDialogBuilder = new DateDialogFragment.Builder((BaseActivity) getActivity());
                    mCurrentDialogFragment = new WeakReference<>(dateDialogBuilder
                            .setTitle(getString(User.getLoggedUserGender() == Gender.MALE ? R.string.born_male : R.string.born_female))
                            .setup(TimeUnits.dateServerToDateTime(User.getLoggedUser().birthday != null ? User.getLoggedUser().birthday.data : null), minimumBirthdayDate, maximumBirthdayDate)
                            .setOnActionDialogSelectedListener(new BaseNumberPickerDialogFragment.OnActionDialogSelectedListener() {
                                @Override
                                public void onPositiveClick(String dateStringResult, boolean hasBeenModified) {
                                    // split takes a regular expression, and a bare | there means
                                    // alternation of empty patterns, which would split between
                                    // every character; Pattern.quote makes it a literal bar. The
                                    // parts are read as year, month and day, the order
                                    // TimeUtils.toDateTime takes above.
                                    String[] splitedDate = dateStringResult.split(Pattern.quote("|"));
                                    // A result that does not split into exactly three parts is
                                    // ignored.
                                    if (splitedDate.length == 3) {
                                        // The chosen day is rebuilt at 23:59, the same time of day
                                        // as the maximum bound. It is then turned into the server
                                        // string, so it can be compared as text with the stored
                                        // birthday.
                                        String newBirthdayDate = TimeUnits.dateTimeToDateServer(TimeUtils.toDateTime(Integer.valueOf(splitedDate[0]),
                                                Integer.valueOf(splitedDate[1]), Integer.valueOf(splitedDate[2]), 23, 59));
                                        // A missing birthday always counts as a change.
                                        if (User.getLoggedUser().birthday == null || !StringUtils.equals(User.getLoggedUser().birthday.data, newBirthdayDate)) {
                                            updateUserBirthday(newBirthdayDate);

                                            // Update profile on WS
                                            if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                                                SetUserRequestParams params = new SetUserRequestParams();
                                                // Only data is set on this wrapper, while the
                                                // birthday visibility callback sets only permission
                                                // on its own. Date and visibility therefore travel
                                                // in separate requests.
                                                params.birthday = new PermissionData<>();
                                                params.birthday.data = newBirthdayDate;
                                                mOnSettingsListener.get().saveUserProfileSettings(params);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onClearClick(boolean hasBeenModified) {

                                }

                                @Override
                                public void onCancelClick() {

                                }
                            })
                            .create());
                }

                return false;
            });

            // Location preferences
            findPreference("pref_key_location").setOnPreferenceClickListener(preference -> {
                if (mMultiClicksFilter.isClickEnable()) {
                    // Location is chosen in SearchActivity, started with the current city (null
                    // when there is none) and the stored country code. A location update changes
                    // the summary and is saved in onEvent(UpdateUserLocationEvent) below.
                    UIUtils.startActivityFade(getActivity(), SearchActivity.newInstance(SearchActivity.SearchType.LOCATION,
                            UserLocationEditorFragment.createBundle(User.getLoggedUser().city != null ? User.getLoggedUser().city.data : null, User.getLoggedUser().countryCode)));
                }

                return false;
            });

            // Location visibility preferences
            findPreference("pref_key_location_visibility").setOnPreferenceClickListener(preference -> {
                // showPermissionPopup receives the current city permission's value, or -1 when the
                // city or its permission is missing, then the callback, then the three permissions
                // offered.
                showPermissionPopup(User.getLoggedUser().city != null && User.getLoggedUser().city.permission != null ? User.getLoggedUser().city.permission.getValue() : -1, new ListDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onChoiceSelected(int choice) {
                        Permission newPermission = Permission.fromInteger(choice);
                        // A missing city wrapper always counts as a change; otherwise the new
                        // permission is compared with the stored one.
                        if (User.getLoggedUser().city == null || User.getLoggedUser().city.permission != newPermission) {
                            updateUserLocationVisibility(newPermission);

                            // Update visibility on WS
                            if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                                SetUserRequestParams params = new SetUserRequestParams();
                                // Only permission is set on the city wrapper, so this request
                                // carries the visibility without a city name.
                                params.city = new PermissionData<>();
                                params.city.permission = newPermission;
                                mOnSettingsListener.get().saveUserProfileSettings(params);
                            }
                        }
                    }

                    @Override
                    public void onClearClick() {

                    }

                    @Override
                    public void onCancelClick() {

                    }
                }, Permission.COACH, Permission.PRIVATE, Permission.PUBLIC);

                return false;
            });

            // Birthday visibility preferences
            findPreference("pref_key_birthday_visibility").setOnPreferenceClickListener(preference -> {
                // Same flow as location visibility, applied to the birthday wrapper, with -1 when
                // the birthday or its permission is missing.
                showPermissionPopup(User.getLoggedUser().birthday != null && User.getLoggedUser().birthday.permission != null ? User.getLoggedUser().birthday.permission.getValue() : -1, new ListDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onChoiceSelected(int choice) {
                        Permission newPermission = Permission.fromInteger(choice);
                        if (User.getLoggedUser().birthday == null || User.getLoggedUser().birthday.permission != newPermission) {
                            updateUserBirthdayVisibility(newPermission);

                            // Update visibility on WS
                            if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                                SetUserRequestParams params = new SetUserRequestParams();
                                // Only permission is set here, so the stored date is not resent.
                                params.birthday = new PermissionData<>();
                                params.birthday.permission = newPermission;
                                mOnSettingsListener.get().saveUserProfileSettings(params);
                            }
                        }
                    }

                    @Override
                    public void onClearClick() {

                    }

                    @Override
                    public void onCancelClick() {

                    }
                }, Permission.COACH, Permission.PRIVATE, Permission.PUBLIC);

                return false;
            });

            // When the remote flag FEATURE_COMMUNITY_ENABLED is false, the pref_key_visibility
            // entry is removed from the root screen after the listeners above were attached.
            if (!RemoteSetup.getSetup().getBooleanParam("FEATURE_COMMUNITY_ENABLED")) {
                // Visibility preferences
                getPreferenceScreen().removePreference(findPreference("pref_key_visibility"));
            }

            // Delete account preference
            findPreference("pref_key_delete_account").setOnPreferenceClickListener(preference -> {
                // Account deletion is delegated entirely to the settings listener; with no live
                // listener the click does nothing.
                if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                    mOnSettingsListener.get().deleteAccount();
                }

                return false;
            });

            // Remove delete account section from user profile
            if (isFromUserProfile || !User.getLoggedUser().canDeleteAccount) {
                // The casts require profile_screen and pref_key_account to be a PreferenceScreen
                // and a CustomPreferenceCategory. Any other type throws ClassCastException, which
                // the catch turns into a logout.
                PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("profile_screen");
                CustomPreferenceCategory customPreferenceCategory =
                        (CustomPreferenceCategory) findPreference("pref_key_account");
                preferenceScreen.removePreference(customPreferenceCategory);
            }
        } catch (Exception e) {
            // Any setup failure is logged, reported through CrashlyticsUtils and followed by
            // ConnectUtils.logout with true, so a profile screen that cannot be built ends the
            // session instead of showing partly wired entries.
            LogUtils.LOGE(TAG, "Settings: impossible to create profile preference.", e);
            CrashlyticsUtils.log(TAG, e);
            ConnectUtils.logout((FragmentActivity) getActivity(), true);
        }
    }

    @Override
    protected int getPreferenceLayout() {
        // Every key passed to findPreference in this class must exist in this XML, or the lookup
        // returns null and the call made on it throws.
        return R.xml.preferences_profile;
    }

    @Override
    public void refresh(Settings mySettings) {
        updateUserName(User.getLoggedUser().firstname, User.getLoggedUser().lastname);
        updateUserGender(User.getLoggedUserGender());
        updateUserBirthday(User.getLoggedUser().birthday != null ? User.getLoggedUser().birthday.data : null);
        updateUserGoal(User.getLoggedUser().goal != null ? User.getLoggedUser().goal.data : null);
        updateUserLevel(User.getLoggedUser().physicalLevel);
        updateUserQuotes(User.getLoggedUser().quotes);
        updateUserBirthdayVisibility(User.getLoggedUser().birthday != null ? User.getLoggedUser().birthday.permission : null);
        updateUserLocation(User.getLoggedUser().city != null ? User.getLoggedUser().city.data : "", User.getLoggedUser().countryCode);
        updateUserLocationVisibility(User.getLoggedUser().city != null ? User.getLoggedUser().city.permission : null);
    }

    private void updateUserName(String firstname, String lastname) {
        findPreference("pref_key_name").setSummary(StringUtils.formatUserFullName(firstname, lastname));
    }

    /**
     * gender.toString() is called without a null check, so callers must pass a non-null Gender.
     */
    private void updateUserGender(Gender gender) {
        findPreference("pref_key_gender").setSummary(gender.toString());
    }

    private void updateUserGoal(Goal goal) {
        findPreference("pref_key_goal").setSummary(goal != null ? goal.toString() : "");
    }

    private void updateUserLevel(PhysicalLevel level) {
        findPreference("pref_key_level").setSummary(level != null ? level.toString() : "");
    }

    private void updateUserQuotes(String quotes) {
        findPreference("pref_key_quotes").setSummary(quotes);
    }

    private void updateUserBirthday(String birthday) {
        // The stored server date string is converted for display by TimeUnits.dateToLocalDate;
        // null leaves an empty summary.
        findPreference("pref_key_birthday").setSummary(birthday != null ? TimeUnits.dateToLocalDate(birthday) : "");
    }

    private void updateUserBirthdayVisibility(Permission permission) {
        findPreference("pref_key_birthday_visibility").setSummary(permission != null ? permission.toString() : "");
    }

    /**
     * Builds "city, country". An empty country code is first replaced by "-", so a country part
     * produced by LocationUtils.convertCountryCodeToCountryName is always appended. For example,
     * city "Oslo" with code "" gives "Oslo, " plus the converter's result for "-", and an empty
     * city with a code gives just the country name.
     */
    private void updateUserLocation(String city, String countryCode) {
        StringBuilder locationBuilder = new StringBuilder();

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "-";
        }

        if (!TextUtils.isEmpty(city)) {
            locationBuilder.append(city);
        }

        if (!TextUtils.isEmpty(countryCode)) {
            // The separator is added only after a city, so the summary never starts with a comma.
            if (!TextUtils.isEmpty(locationBuilder)) {
                locationBuilder.append(", ");
            }

            locationBuilder.append(LocationUtils.convertCountryCodeToCountryName(countryCode));
        }

        findPreference("pref_key_location").setSummary(locationBuilder.toString());
    }

    private void updateUserLocationVisibility(Permission permission) {
        findPreference("pref_key_location_visibility").setSummary(permission != null ? permission.toString() : "");
    }

    ///////////////////////////////////////////////////////////////////////////
    // EVENT BUS
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onEvent(UpdateUserLocationEvent event) {
        LogUtils.LOGD(TAG, "UpdateUserLocationEvent received:");
        // When the event carries no place, the summary drops the city and keeps the country code
        // already stored on the user.
        updateUserLocation(event.mDetailPlace != null ? event.mDetailPlace.mCity : null,
                event.mDetailPlace != null ? event.mDetailPlace.mCountryCode : User.getLoggedUser().countryCode);

        // Both the request and the local user update happen only when a settings listener is
        // alive; otherwise only the summary changes.
        if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
            SetUserRequestParams params = new SetUserRequestParams();
            params.city = new PermissionData<>();
            // A picked place sends city, country code and coordinates. It also writes the city and
            // country into the logged user, creating the city wrapper if missing, so later refresh
            // calls and the visibility popup read the new values.
            if (event.mDetailPlace != null) {
                params.location = new Location();
                params.city.data = event.mDetailPlace.mCity;
                params.countryCode = event.mDetailPlace.mCountryCode;
                params.location.lng = event.mDetailPlace.mLng;
                params.location.lat = event.mDetailPlace.mLat;
                if (User.getLoggedUser().city == null) {
                    User.getLoggedUser().city = new PermissionData<>();
                }
                User.getLoggedUser().city.data = params.city.data;
                User.getLoggedUser().countryCode = params.countryCode;
            } else {
                // A cleared place sends an empty city with the existing country code; this branch
                // does not modify the logged user.
                params.city.data = "";
                params.countryCode = User.getLoggedUser().countryCode;
            }
            mOnSettingsListener.get().saveUserProfileSettings(params);
        }
    }

    @Subscribe
    public void onEvent(RefreshNoteEditionEvent event) {
        LogUtils.LOGD(TAG, "RefreshNoteEditionEvent received");
        // A note is accepted only when its id equals this fragment's mUniqueId, the id handed to
        // the quotes editor. Events carrying any other id are ignored.
        if (event.mUniqueId == mUniqueId) {
            if (mOnSettingsListener != null && mOnSettingsListener.get() != null) {
                SetUserRequestParams params = new SetUserRequestParams();
                // Unlike the dialog callbacks, no comparison with the old quotes is made, so every
                // accepted note is sent. The summary also changes only when a listener is alive.
                params.quotes = event.mNote;
                updateUserQuotes(event.mNote);
                mOnSettingsListener.get().saveUserProfileSettings(params);
            }
        }
    }
}
