/*
 * Keeps the app's session state in one object. Most values are read and written straight through a
 * SessionPreferences store obtained from Esperandro on every call, so they outlive the process. A
 * few live only in fields of this instance: signup details, the referrer decrypt value, two
 * timestamps, the badge and end-of-program to show, the login helper, in-flight training post ids
 * and a pending request. Getters often turn stored sentinels into defaults, such as -1 becoming a
 * fallback enum value or null, and an empty id becoming null. clearAll returns most stored and
 * in-memory values to logged-out defaults, including the static filter selections.
 */
package com.nornetia.provider;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.model.Badge;
import com.nornetia.model.Location;
import com.nornetia.model.Provider;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.exercise.ExerciseEquipmentFilterItems;
import com.nornetia.model.exercise.ExerciseMuscleFilterItems;
import com.nornetia.model.exercise.LevelFilterItems;
import com.nornetia.model.exercise.MentalPreparationTypeFilterItems;
import com.nornetia.model.exercise.MovementFilterItems;
import com.nornetia.model.exercise.TensionTypeFilterItems;
import com.nornetia.model.exercise.TypeFilterItems;
import com.nornetia.model.filter.GenericFilterItems;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutrition.DietType;
import com.nornetia.model.program.EndOfProgram;
import com.nornetia.model.program.ProgramMuscleFilterItems;
import com.nornetia.model.statistic.StatResumePeriod;
import com.nornetia.model.statistic.StatStandardPeriod;
import com.nornetia.model.workout.WorkoutMuscleFilterItems;
import com.nornetia.network.WebServicesModule;
import com.nornetia.ui.event.RefreshChatNotificationsCountEvent;
import com.nornetia.ui.event.RefreshNotificationsCountEvent;
import com.nornetia.util.BadgerUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.SessionPreferences;
import com.nornetia.util.StringUtils;
import com.nornetia.util.connector.signup.ConnectUtils;
import com.nornetia.util.connector.signup.ProviderHelper;

import de.devland.esperandro.Esperandro;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Fields of this class belong to the instance and last only as long as it does, while values
 * routed through getSessionPreferences are written to Esperandro preferences and are read back by
 * any later call.
 */
public class DataHolder {

    /**
     * WS
     */
    private WebServicesModule mWebServicesModule;
    /**
     * In-memory copy of the access token; getUserAccessToken refills it from preferences whenever
     * it is empty, and setUserAccessToken writes both copies together.
     */
    private String mUserAccessToken;
    /**
     * Login helper handed in through setPlatformConnect; it is held only in memory and clearAll
     * sets it back to null.
     */
    private ProviderHelper mLoginAndAuthHelper;
    /**
     * Request ids of training posts being sent; the list is created lazily on the first add, may
     * hold duplicates, and clearAll empties it without discarding it.
     */
    private ArrayList<String> mTrainingPostsInProgress;
    /**
     * Signup email, first name and last name are kept in memory only, so they are gone in a new
     * process; clearAll resets all three to null.
     */
    private String mSignupEmail;
    private String mSignupFirstName;
    private String mSignupLastName;
    /**
     * Value given to setDecryptFromReferrer; it stays in memory only, unlike the referrer string
     * itself, which is persisted.
     */
    private String mDecrypt;
    /**
     * Timestamps held as longs in memory, starting at 0; clearAll resets the HTTP header one and
     * the ERP one to 0 through their setters.
     */
    private long mHttpHeaderLastActionTreatmentDateTime = 0;
    private long mEmailOrPolicyValidationLastDateTime = 0;
    private long mLastERPValidationTreatmentDateTime = 0;
    /**
     * Created on the first getTrainingHolder call and reused afterwards; clearAll does not replace
     * it.
     */
    private TrainingHolder mTrainingHolder;
    /**
     * Cache of the stored coordinates, filled lazily by getCurrentUserLocation and replaced by
     * setCurrentUserLocation.
     */
    private Location mCurrentUserLocation;
    /**
     * The badge and the end-of-program to show are in-memory only; clearAll sets both to null.
     */
    private Badge mBadgeToShow;
    private EndOfProgram mEndOfProgramToShow;

    /**
     * Untyped slot for one saved request; callers must cast it back to the type they stored, and
     * clearAll does not reset it.
     */
    private Object mNetworkPendingGetRequest;

    /**
     * Overwrites any request saved earlier, so only the most recent one can be fetched.
     */
    public void saveNetworkPendingGetRequest(Object networkPendingRequest) {
        mNetworkPendingGetRequest = networkPendingRequest;
    }

    public Object getNetworkPendingGetRequest() {
        return mNetworkPendingGetRequest;
    }

    public DataHolder() {
    }

    /**
     * Returns the session to logged-out defaults. Counters, in-flight post ids, filters, the
     * running training and chat push entries are cleared first. After that, each preference is
     * written to its default through its own setter. The access token, language, app version,
     * first-launch flag, linked club id and rating counters are left as they are.
     */
    public void clearAll() {
        clearAllFilterIds();
        clearAllFilters();
        clearNbPostsInProgress();
        clearNbUserPhotosInProgress();
        clearTrainingPostInProgress();
        clearUnseenNotifs();
        // Passing false resets the chat count without posting RefreshChatNotificationsCountEvent,
        // whereas clearUnseenNotifs just above may post its own event and always sets the launcher
        // badge to 0.
        clearUnseenChatNotifs(false);
        clearCurrentTraining();
        clearChatMessagePush();

        // From here each stored value gets its default: true for most display flags, null for
        // optional strings, and -1 or null for the enum-backed stats and meal type, which the
        // getters read back as their fallbacks.
        setUserLogged(false);
        setUserProvider(Provider.NONE);
        setPlatformConnect(null);
        setCurrentUserBodyDataStats(null);
        setCurrentUserDietTypeStats(null);
        // The default diary view is fetched from the white-label diary services of MyApplication,
        // so it is not a constant of this class.
        setDiaryCurrentView(MyApplication.getInstance().getWhiteLabelDiaryServices().getDefaultView());
        setIsSoundVolumeEnabled(true);
        setShowTrainingForceEdit(true);
        setShowTrainingWeightEditor(true);
        setShowTrainingDiscoveryNbSetsRestTime(true);
        setShowTrainingDiscoveryDropSet(true);
        setShowExerciseThumbnailVideo(true);
        setShowTrainingPost(true);
        setShowRecipePost(true);
        setShowDiscoveryClubSuggestion(true);
        setUserBodyWeight("");
        setUserBodyHeight("");
        setDisplayDiaryDietMealProximates(true);
        setDisplayBeginningAdvices(true);
        setDisplayCoachPresentation(true);
        setDisplayDiaryDietBreakfast(true);
        setDisplayDiaryDietMorningSnacks(true);
        setDisplayDiaryDietLunch(true);
        setDisplayDiaryDietAfternoonSnacks(true);
        setDisplayDiaryDietDinner(true);
        setDisplayDiaryDietTraining(true);
        setDisplayDiaryDietPreTraining(true);
        setDisplayDiaryDietPostTraining(true);
        // Periods are stored as the ints returned by getValue(), so getStatResumePeriod and
        // getStatStandardPeriod return ints, not enum constants.
        setStatResumePeriod(StatResumePeriod.MONTH.getValue());
        setStatStandardPeriod(StatStandardPeriod.THREE_MONTHS.getValue());
        setBookingClubId(-1);
        setShopClubId(-1);
        setShowNewClubMembership(true);
        // Storing 0 makes isGFitMode false, since that check compares the stored mode with 1.
        setAppMode(0);
        setLoginMaleDrawable(false);
        setShowGallerySetsCompareMode(true);
        setAlert(null);
        setWelcomePremium(false);
        setBadge(null);
        setEndOfProgram(null);
        setLastMealType(null);
        setLastUserLocationUpdate(0);
        setBodybuildingDefaultFreeTraining(false);
        setStartNextPartAutomatically(true);
        setAppOnNominalMode(false);
        setHttpHeaderLastActionTreatmentDateTime(0);
        setNotificationPermissionLastActionTreatmentDateTime(0);
        setLastERPValidationTreatmentDateTime(0);
        setReferrer(null);
        setDecryptFromReferrer(null);
        setSignupEmail(null);
        setSignupFirstName(null);
        setSignupLastName(null);
        setCurrentTrainingIdToShowResume(null);
        setPartnerOffersFilterId(null);
        setLastGoogleFitUpdate(0);
        setLastGoogleFitDataSignature(null);
        setLastHealthConnectUpdate(0);
        setLastHealthConnectDataSignature(null);
        setHealthConnectProposalEnabled(true);
        setClubAthleteValidation(false);
        setShoppingListFromDate(null);
        setShoppingListEndDate(null);
        setNotificationPermissionEnabled(true);
        // The data range is stored as the plain string "week"; getUserDataRange returns whatever
        // string was stored, with no check.
        setUserDataRange("week");
    }

    /*******************************************
     * FILTERS
     /*******************************************/


    private void clearAllFilterIds() {
        // Resets every per-screen filter id to null; clearAll calls this before clearing the
        // filter item sets themselves.
        setNewsFeedFilterId(null);
        setGenericFilterId(null);
        setDashboardFilterId(null);
        setShopFilterId(null);
        setNotificationsFilterId(null);
        setNotesFilterId(null);
        setPartnerOffersFilterId(null);
    }

    /**
     * Drops a filter wherever it is selected: each stored filter id for which
     * StringUtils.contains(storedId, filterId) holds is set to null. Every slot is checked, so one
     * call can clear several screens. For example, if the news feed and dashboard slots both match
     * filterId, both become null and the other slots keep their values.
     */
    public void removeFilterId(String filterId) {
        if (StringUtils.contains(getNewsFeedFilterId(), filterId)) {
            setNewsFeedFilterId(null);
        }
        if (StringUtils.contains(getGenericFilterId(), filterId)) {
            setGenericFilterId(null);
        }
        if (StringUtils.contains(getDashboardFilterId(), filterId)) {
            setDashboardFilterId(null);
        }
        if (StringUtils.contains(getShopFilterId(), filterId)) {
            setShopFilterId(null);
        }
        if (StringUtils.contains(getNotificationsFilterId(), filterId)) {
            setNotificationsFilterId(null);
        }
        if (StringUtils.contains(getNotesFilterId(), filterId)) {
            setNotesFilterId(null);
        }
        if (StringUtils.contains(getPartnerOffersFilterId(), filterId)) {
            setPartnerOffersFilterId(null);
        }
    }

    /*******************************************
     * GETTER / SETTER
     /*******************************************/

    public WebServicesModule getWebServicesModule() {
        // Built on first use and then reused by this instance; nothing in this class resets it,
        // clearAll included.
        if (mWebServicesModule == null) {
            mWebServicesModule = new WebServicesModule();
        }
        return mWebServicesModule;
    }

    /**
     * Looks up the Esperandro SessionPreferences bound to the application context on every call.
     * All persisted getters and setters go through it, so MyApplication.getInstance() must already
     * return the application whenever any of them runs.
     */
    private SessionPreferences getSessionPreferences() {
        return Esperandro.getPreferences(SessionPreferences.class, MyApplication.getInstance().getApplicationContext());
    }

    public boolean getConflictSession() {
        return getSessionPreferences().conflictSession();
    }

    /**
     * The conflict-session and mandatory-upgrade flags are persisted and are not reset by
     * clearAll, so they survive a logout.
     */
    public void setConflictSession(boolean conflictSession) {
        getSessionPreferences().conflictSession(conflictSession);
    }

    public boolean getMandatoryUpgradeApp() {
        return getSessionPreferences().mandatoryUpgradeApp();
    }

    public void setMandatoryUpgradeApp(boolean mandatoryUpgradeApp) {
        getSessionPreferences().mandatoryUpgradeApp(mandatoryUpgradeApp);
    }

    public boolean getClubAthleteValidation() {
        return getSessionPreferences().clubAthleteValidation();
    }

    public void setClubAthleteValidation(boolean clubAthleteValidation) {
        getSessionPreferences().clubAthleteValidation(clubAthleteValidation);
    }

    /**
     * App version and language are stored exactly as given and are not reset by clearAll.
     */
    public String getAppVersion() {
        return getSessionPreferences().appVersion();
    }

    public void setAppVersion(String appVersion) {
        getSessionPreferences().appVersion(appVersion);
    }

    public String getLanguage() {
        return getSessionPreferences().language();
    }

    public void setLanguage(String language) {
        getSessionPreferences().language(language);
    }

    public ProviderHelper getPlateformConnect(boolean checkIfConnected) {
        return mLoginAndAuthHelper;
    }

    /**
     * Returns the held login helper. When none is held, it first calls
     * ConnectUtils.isProviderConnected() and ignores that call's result. It then returns the field
     * as it stands, so the result is null unless a helper has been stored through
     * setPlatformConnect.
     */
    public ProviderHelper getPlateformConnect() {
        if (mLoginAndAuthHelper == null) {
            ConnectUtils.isProviderConnected();
        }
        return mLoginAndAuthHelper;
    }

    public void setPlatformConnect(ProviderHelper helper) {
        mLoginAndAuthHelper = helper;
    }

    public boolean isAppOnNominalMode() {
        return getSessionPreferences().appOnNominalMode();
    }

    public void setAppOnNominalMode(boolean appOnNominalMode) {
        getSessionPreferences().appOnNominalMode(appOnNominalMode);
    }

    public boolean isVideoClassesEnable() {
        return getSessionPreferences().videoClassesEnable();
    }

    /**
     * Kept in memory only, so it reads 0 again in a new process, unlike the
     * notification-permission timestamp below, which is persisted.
     */
    public long getHttpHeaderLastActionTreatmentDateTime() {
        return mHttpHeaderLastActionTreatmentDateTime;
    }

    public void setHttpHeaderLastActionTreatmentDateTime(long httpHeaderLastActionTreatmentDateTime) {
        this.mHttpHeaderLastActionTreatmentDateTime = httpHeaderLastActionTreatmentDateTime;
    }

    public long getNotificationPermissionLastActionTreatmentDateTime() {
        return getSessionPreferences().notificationPermissionLastActionTreatmentDateTime();
    }

    public void setNotificationPermissionLastActionTreatmentDateTime(long dt) {
        getSessionPreferences().notificationPermissionLastActionTreatmentDateTime(dt);
    }

    /**
     * Persisted; clearAll stores true.
     */
    public void setNotificationPermissionEnabled(boolean enabled) {
        getSessionPreferences().notificationPermissionEnabled(enabled);
    }

    public boolean getNotificationPermissionEnabled() {
        return getSessionPreferences().notificationPermissionEnabled();
    }

    public long getLastERPValidationTreatmentDateTime() {
        return mLastERPValidationTreatmentDateTime;
    }

    public void setLastERPValidationTreatmentDateTime(long emailOrPolicyValidationLastDateTime) {
        this.mLastERPValidationTreatmentDateTime = emailOrPolicyValidationLastDateTime;
    }

    /**
     * The logged-in flag is persisted; clearAll stores false.
     */
    public boolean isUserLogged() {
        return getSessionPreferences().userLogged();
    }

    /**
     * The first-launch flag is persisted and not reset by clearAll.
     */
    public void setFirstLaunchApp(boolean value) {
        getSessionPreferences().firstLaunchApp(value);
    }

    public boolean isFirstLaunchApp() {
        return getSessionPreferences().firstLaunchApp();
    }

    public void setReferrer(String referrer) {
        getSessionPreferences().referrer(referrer);
    }

    public String getReferrer() {
        return getSessionPreferences().referrer();
    }

    /**
     * Returns only what was set on this instance; it is not computed from getReferrer.
     */
    public String getDecryptFromReferrer() {
        return mDecrypt;
    }

    public void setDecryptFromReferrer(String decrypt) {
        mDecrypt = decrypt;
    }

    public String getSignupEmail() {
        return mSignupEmail;
    }

    public void setSignupEmail(String signupEmail) {
        mSignupEmail = signupEmail;
    }

    public String getSignupFirstName() {
        return mSignupFirstName;
    }

    public void setSignupFirstName(String signupFirstName) {
        mSignupFirstName = signupFirstName;
    }

    public String getSignupLastName() {
        return mSignupLastName;
    }

    public void setSignupLastName(String signupLastName) {
        mSignupLastName = signupLastName;
    }

    public void setUserLogged(boolean userLogged) {
        getSessionPreferences().userLogged(userLogged);
    }

    /**
     * The provider is persisted as its int value and mapped back with Provider.fromInteger;
     * clearAll stores Provider.NONE.
     */
    public Provider getUserProvider() {
        return Provider.fromInteger(getSessionPreferences().userProvider());
    }

    /**
     * userProvider must not be null, because getValue() is called on it directly.
     */
    public void setUserProvider(Provider userProvider) {
        getSessionPreferences().userProvider(userProvider.getValue());
    }

    /**
     * Prefers the in-memory token and reads preferences only when the field is null or empty. The
     * value read is then cached, so later writes to the store that bypass setUserAccessToken are
     * not seen while the field holds a non-empty token.
     */
    public String getUserAccessToken() {
        if (TextUtils.isEmpty(mUserAccessToken)) {
            mUserAccessToken = getSessionPreferences().userAccessToken();
        }
        return mUserAccessToken;
    }

    /**
     * Writes the field and the store together, so after a null or empty token the next
     * getUserAccessToken reads the store again.
     */
    public void setUserAccessToken(String userAccessToken) {
        this.mUserAccessToken = userAccessToken;
        getSessionPreferences().userAccessToken(userAccessToken);
    }

    /**
     * True only when the stored app mode is exactly 1; every other value, including the 0 written
     * by clearAll, gives false.
     */
    public boolean isGFitMode() {
        return getSessionPreferences().appMode() == 1;
    }

    public void setAppMode(int appMode) {
        getSessionPreferences().appMode(appMode);
    }

    public int getAppMode() {
        return getSessionPreferences().appMode();
    }

    /**
     * The SSO flag is persisted and not reset by clearAll.
     */
    public void setSSOOneConciergerieEnabled(boolean ssoOneConciergerieEnabled) {
        getSessionPreferences().ssoOneConciergerieEnabled(ssoOneConciergerieEnabled);
    }

    public boolean isSSOOneConciergerieEnabled() {
        return getSessionPreferences().ssoOneConciergerieEnabled();
    }

    public boolean isLoginMaleDrawable() {
        return getSessionPreferences().loginMaleDrawable();
    }

    public void setLoginMaleDrawable(boolean maleDrawable) {
        getSessionPreferences().loginMaleDrawable(maleDrawable);
    }

    /**
     * Maps the stored index back to BodyData. A stored -1, or an index equal to or greater than
     * the number of constants, falls back to WEIGHT. For example, clearAll stores -1 through
     * setCurrentUserBodyDataStats(null), so the next call returns WEIGHT.
     */
    public BodyData getCurrentBodyDataStats() {
        int index = getSessionPreferences().currentBodyDataStats();
        if (index != -1 && index < BodyData.values().length) {
            return BodyData.fromInteger(getSessionPreferences().currentBodyDataStats());
        }
        return BodyData.WEIGHT;
    }

    /**
     * Stores the enum's ordinal, or -1 for null; the getter passes that number to
     * BodyData.fromInteger.
     */
    public void setCurrentUserBodyDataStats(BodyData bodyData) {
        getSessionPreferences().currentBodyDataStats(bodyData != null ? bodyData.ordinal() : -1);
    }

    /**
     * Same scheme as the body data stat: -1, or an index equal to or greater than
     * DietType.values().length, yields ENERGY; any other value is mapped with
     * DietType.fromInteger.
     */
    public DietType getCurrentUserDietTypeStats() {
        int index = getSessionPreferences().currentUserDietTypeStats();
        if (index != -1 && index < DietType.values().length) {
            return DietType.fromInteger(getSessionPreferences().currentUserDietTypeStats());
        }
        return DietType.ENERGY;
    }

    /**
     * Stores the diet type's getValue(), or -1 for null, which the getter reads back as ENERGY.
     */
    public void setCurrentUserDietTypeStats(DietType dietType) {
        getSessionPreferences().currentUserDietTypeStats(dietType != null ? dietType.getValue() : -1);
    }

    public int getDiaryCurrentView() {
        return getSessionPreferences().diaryCurrentView();
    }

    public void setDiaryCurrentView(int diaryView) {
        getSessionPreferences().diaryCurrentView(diaryView);
    }

    public boolean getIsSoundVolumeEnabled() {
        return getSessionPreferences().isSoundVolumeEnabled();
    }

    public void setIsSoundVolumeEnabled(boolean isSoundVolumeEnabled) {
        getSessionPreferences().isSoundVolumeEnabled(isSoundVolumeEnabled);
    }

    public int getNbPostsInProgress() {
        return getSessionPreferences().nbPostsInProgress();
    }

    private void clearNbPostsInProgress() {
        getSessionPreferences().nbPostsInProgress(0);
    }

    /**
     * Read-modify-write of the stored count: the value is read, increased by one and written back,
     * with no upper bound.
     */
    public void addPostInProgress() {
        getSessionPreferences().nbPostsInProgress(getSessionPreferences().nbPostsInProgress() + 1);
    }

    /**
     * Decrements the stored count but never below 0: with 0 stored, Math.max(0, -1) keeps it at 0,
     * so extra removals cannot make it negative.
     */
    public void removePostInProgress() {
        int nb = Math.max(0, getNbPostsInProgress() - 1);
        getSessionPreferences().nbPostsInProgress(nb);
    }

    public int getNbUserPhotosInProgress() {
        return getSessionPreferences().nbUserPhotosInProgress();
    }

    private void clearNbUserPhotosInProgress() {
        getSessionPreferences().nbUserPhotosInProgress(0);
    }

    /**
     * Same counter scheme as posts: add increments without limit, remove clamps at 0, and clearAll
     * resets the count to 0.
     */
    public void addUserPhotoInProgress() {
        getSessionPreferences().nbUserPhotosInProgress(getSessionPreferences().nbUserPhotosInProgress() + 1);
    }

    public void removeUserPhotoInProgress() {
        int nb = Math.max(0, getNbUserPhotosInProgress() - 1);
        getSessionPreferences().nbUserPhotosInProgress(nb);
    }

    /**
     * The avatar-in-progress flag is persisted and not reset by clearAll.
     */
    public boolean isUserAvatarInProgress() {
        return getSessionPreferences().userAvatarInProgress();
    }

    public void setUserAvatarInProgress(boolean avatarInProgress) {
        getSessionPreferences().userAvatarInProgress(avatarInProgress);
    }

    /**
     * The linked club id is persisted and not reset by clearAll.
     */
    public long getCurrentClubIdLinked() {
        return getSessionPreferences().currentClubIdLinked();
    }

    public void setCurrentClubIdLinked(long clubIdLinked) {
        getSessionPreferences().currentClubIdLinked(clubIdLinked);
    }

    /**
     * Returns the accumulated entries written by setChatMessagePush; it reads "" after
     * clearChatMessagePush or clearAll.
     */
    public String getChatMessagePush() {
        return getSessionPreferences().chatMessagePush();
    }

    public void setChatMessagePush(long trainingId, String users) {
        String chatMessagePush = getChatMessagePush();
        chatMessagePush = (TextUtils.isEmpty(chatMessagePush) ? "" : chatMessagePush) + "[@@E" + trainingId + "||" + users + "@@]";
        getSessionPreferences().chatMessagePush(chatMessagePush);
    }

    public void clearChatMessagePush() {
        getSessionPreferences().chatMessagePush("");
    }

    public int getNbUnseenNotifs() {
        return getSessionPreferences().nbUnseenNotifs();
    }

    /**
     * Goes through updateNbUnseenNotifs, so the event and the launcher badge follow the stored
     * count.
     */
    public void setNbUnseenNotifs(int count) {
        updateNbUnseenNotifs(count);
    }

    public void clearUnseenNotifs() {
        updateNbUnseenNotifs(0);
    }

    /**
     * Compares against the stored count before writing it, so RefreshNotificationsCountEvent is
     * posted only on a real change, while BadgerUtils.applyCount runs on every call. Example: with
     * 3 stored, count 3 posts no event but sets the badge to 3 again; count 5 posts an event
     * carrying 5.
     */
    private void updateNbUnseenNotifs(int count) {
        boolean changed = count != getNbUnseenNotifs();
        getSessionPreferences().nbUnseenNotifs(count);
        if (changed) {
            EventBus.getDefault().post(new RefreshNotificationsCountEvent(count));
        }
        // update badge
        BadgerUtils.applyCount(count);
    }


    public int getNbUnseenChatNotifs() {
        return getSessionPreferences().nbUnseenChatNotifs();
    }

    public void setNbUnseenChatNotifs(int count) {
        updateNbUnseenChatNotifs(count, true);
    }

    /**
     * sendEvent lets callers reset the count quietly; clearAll passes false.
     */
    public void clearUnseenChatNotifs(boolean sendEvent) {
        updateNbUnseenChatNotifs(0, sendEvent);
    }

    /**
     * Unlike the general notification count, this never touches the launcher badge. The event
     * needs both a changed count and sendEvent set to true; setNbUnseenChatNotifs always passes
     * true.
     */
    private void updateNbUnseenChatNotifs(int count, boolean sendEvent) {
        boolean changed = count != getNbUnseenChatNotifs();
        getSessionPreferences().nbUnseenChatNotifs(count);
        if (changed && sendEvent) {
            EventBus.getDefault().post(new RefreshChatNotificationsCountEvent(count));
        }
    }

    public boolean isShowDiscoveryClubSuggestion() {
        return getSessionPreferences().showDiscoveryClubSuggestion();
    }

    public void setShowDiscoveryClubSuggestion(boolean showDiscoveryClubSuggestion) {
        getSessionPreferences().showDiscoveryClubSuggestion(showDiscoveryClubSuggestion);
    }

    public String getUserDataRange() {
        return getSessionPreferences().userDataRange();
    }

    public void setUserDataRange(String range) {
        getSessionPreferences().userDataRange(range);
    }

    public boolean isBodybuildingDefaultFreeTraining() {
        return getSessionPreferences().bodybuildingDefaultFreeTraining();
    }

    public void setBodybuildingDefaultFreeTraining(boolean bodybuildingDefaultFreeTraining) {
        getSessionPreferences().bodybuildingDefaultFreeTraining(bodybuildingDefaultFreeTraining);
    }

    public boolean isStartNextPartAutomatically() {
        return getSessionPreferences().startNextPartAutomatically();
    }

    public void setStartNextPartAutomatically(boolean startNextPartAutomatically) {
        getSessionPreferences().startNextPartAutomatically(startNextPartAutomatically);
    }

    public boolean isShowTrainingWeightEditor() {
        return getSessionPreferences().showTrainingWeightEditor();
    }

    public void setShowTrainingWeightEditor(boolean show) {
        getSessionPreferences().showTrainingWeightEditor(show);
    }

    public boolean isShowTrainingForceEdit() {
        return getSessionPreferences().showTrainingForceEdit();
    }

    /**
     * Private, so inside this class only clearAll changes this flag, always to true.
     */
    private void setShowTrainingForceEdit(boolean show) {
        getSessionPreferences().showTrainingForceEdit(show);
    }

    public boolean isShowTrainingDiscoveryNbSetsRestTime() {
        return getSessionPreferences().showTrainingDiscoveryNbSetsRestTime();
    }

    public void setShowTrainingDiscoveryNbSetsRestTime(boolean show) {
        getSessionPreferences().showTrainingDiscoveryNbSetsRestTime(show);
    }

    public boolean isShowTrainingDiscoveryDropSet() {
        return getSessionPreferences().showTrainingDiscoveryDropSet();
    }

    public void setShowTrainingDiscoveryDropSet(boolean show) {
        getSessionPreferences().showTrainingDiscoveryDropSet(show);
    }

    public boolean isShowExerciseThumbnailVideo() {
        return getSessionPreferences().showExerciseThumbnailVideo();
    }

    public void setShowExerciseThumbnailVideo(boolean showExerciseThumbnailVideo) {
        getSessionPreferences().showExerciseThumbnailVideo(showExerciseThumbnailVideo);
    }

    public boolean isShowTrainingPost() {
        return getSessionPreferences().showTrainingPost();
    }

    public void setShowTrainingPost(boolean showTrainingPost) {
        getSessionPreferences().showTrainingPost(showTrainingPost);
    }

    public boolean isShowRecipePost() {
        return getSessionPreferences().showRecipePost();
    }

    public void setShowRecipePost(boolean showRecipePost) {
        getSessionPreferences().showRecipePost(showRecipePost);
    }

    /**
     * Each screen keeps its own persisted filter id; removeFilterId and clearAllFilterIds are the
     * bulk resets over these slots.
     */
    public void setNewsFeedFilterId(String filterId) {
        getSessionPreferences().newsfeedFilterId(filterId);
    }

    public String getNewsFeedFilterId() {
        return getSessionPreferences().newsfeedFilterId();
    }

    public void setGenericFilterId(String filterId) {
        getSessionPreferences().genericFilterId(filterId);
    }

    public String getGenericFilterId() {
        return getSessionPreferences().genericFilterId();
    }

    public void setNotificationsFilterId(String filterId) {
        getSessionPreferences().notificationsFilterId(filterId);
    }

    public String getNotificationsFilterId() {
        return getSessionPreferences().notificationsFilterId();
    }

    public void setNotesFilterId(String filterId) {
        getSessionPreferences().notesFilterId(filterId);
    }

    public String getNotesFilterId() {
        return getSessionPreferences().notesFilterId();
    }

    public void setDashboardFilterId(String filterId) {
        getSessionPreferences().dashboardFilterId(filterId);
    }

    public String getDashboardFilterId() {
        return getSessionPreferences().dashboardFilterId();
    }

    public void setShopFilterId(String filterId) {
        getSessionPreferences().shopFilterId(filterId);
    }

    public String getShopFilterId() {
        return getSessionPreferences().shopFilterId();
    }

    public void setPartnerOffersFilterId(String filterId) {
        getSessionPreferences().genericFilterId(filterId);
    }

    public String getPartnerOffersFilterId() {
        return getSessionPreferences().genericFilterId();
    }

    /**
     * Lazily created and reused on later calls, giving one holder per DataHolder.
     */
    public TrainingHolder getTrainingHolder() {
        if (mTrainingHolder == null) {
            mTrainingHolder = new TrainingHolder();
        }
        return mTrainingHolder;
    }

    /**
     * Linear scan using equals. A null or empty id, or a list not yet created, answers false
     * without scanning.
     */
    public boolean isTrainingPostInProgress(String requestId) {
        if (TextUtils.isEmpty(requestId) || mTrainingPostsInProgress == null) {
            return false;
        }
        for (String n : mTrainingPostsInProgress) {
            if (n.equals(requestId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the list even when requestId is empty, but adds only non-empty ids; the same id can
     * be added more than once.
     */
    public void addTrainingPostInProgress(String requestId) {
        if (mTrainingPostsInProgress == null) {
            mTrainingPostsInProgress = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(requestId)) {
            mTrainingPostsInProgress.add(requestId);
        }
    }

    /**
     * Removes only the first matching entry, so an id added twice is still in progress after one
     * removal. Empty ids and a list not yet created are ignored.
     */
    public void removeTrainingPostInProgress(String requestId) {
        if (TextUtils.isEmpty(requestId) || mTrainingPostsInProgress == null) {
            return;
        }
        for (int n = 0; n < mTrainingPostsInProgress.size(); ++n) {
            if (mTrainingPostsInProgress.get(n).equals(requestId)) {
                mTrainingPostsInProgress.remove(n);
                // Stopping here also keeps the loop from running on after remove has shifted the
                // remaining items down by one place.
                break;
            }
        }
    }

    /**
     * Empties the list in place; the list itself stays allocated.
     */
    private void clearTrainingPostInProgress() {
        if (mTrainingPostsInProgress != null) mTrainingPostsInProgress.clear();
    }

    /**
     * A training counts as running only when both an id and a positive start time are stored.
     * clearCurrentTraining sets the id to null and the start time to 0, and either reset on its
     * own is enough to make this false.
     */
    public boolean isTrainingInProgress() {
        return !TextUtils.isEmpty(getCurrentTrainingId()) && getCurrentTrainingStartedAt() > 0;
    }

    public void setCurrentTrainingStartedAt(long timestamp) {
        getSessionPreferences().currentTrainingStartedAt(timestamp);
    }

    public long getCurrentTrainingStartedAt() {
        return getSessionPreferences().currentTrainingStartedAt();
    }

    public void setCurrentTrainingId(String trainingId) {
        getSessionPreferences().currentTrainingId(trainingId);
    }

    /**
     * Turns an empty stored id into null, so callers only need a null check.
     */
    public String getCurrentTrainingId() {
        String id = getSessionPreferences().currentTrainingId();
        return TextUtils.isEmpty(id) ? null : id;
    }

    public void setCurrentTrainingUserTargetId(long targetId) {
        getSessionPreferences().currentTrainingUserTargetId(targetId);
    }

    public long getCurrentTrainingUserTargetId() {
        return getSessionPreferences().currentTrainingUserTargetId();
    }

    public void setCurrentTrainingSourceId(long sourceId) {
        getSessionPreferences().currentTrainingSourceId(sourceId);
    }

    public long getCurrentTrainingSourceId() {
        return getSessionPreferences().currentTrainingSourceId();
    }

    public void setCurrentTrainingName(String trainingName) {
        getSessionPreferences().currentTrainingName(trainingName);
    }

    public String getCurrentTrainingName() {
        return getSessionPreferences().currentTrainingName();
    }

    public void setCurrentTrainingNotificationDisabled(boolean disabled) {
        getSessionPreferences().currentTrainingNotificationDisabled(disabled);
    }

    public boolean getCurrentTrainingNotificationDisabled() {
        return getSessionPreferences().currentTrainingNotificationDisabled();
    }

    public void setCurrentTrainingTimer(long timer) {
        getSessionPreferences().currentTrainingTimer(timer);
    }

    public long getCurrentTrainingTimer() {
        return getSessionPreferences().currentTrainingTimer();
    }

    public void setCurrentTrainingIdToShowResume(String trainingId) {
        getSessionPreferences().currentTrainingIdToShowResume(trainingId);
    }

    /**
     * Same normalization as getCurrentTrainingId: an empty stored id becomes null.
     */
    public String getCurrentTrainingIdToShowResume() {
        String id = getSessionPreferences().currentTrainingIdToShowResume();
        return TextUtils.isEmpty(id) ? null : id;
    }

    /**
     * Resets every stored field of the running training: target and source ids go to -1, start
     * time and timer to 0. The resume id is not touched here; clearAll resets it separately.
     */
    public void clearCurrentTraining() {
        setCurrentTrainingNotificationDisabled(false);
        setCurrentTrainingName(null);
        setCurrentTrainingId(null);
        setCurrentTrainingUserTargetId(-1);
        setCurrentTrainingSourceId(-1);
        setCurrentTrainingStartedAt(0);
        setCurrentTrainingTimer(0);
    }

    /**
     * Available means the stored string is non-empty; clearAll stores "", so this returns false
     * afterwards. The height check below works the same way.
     */
    public boolean isUserBodyWeightAvailable() {
        return !TextUtils.isEmpty(getSessionPreferences().userBodyWeight());
    }

    public String getUserBodyWeight() {
        return getSessionPreferences().userBodyWeight();
    }

    public void setUserBodyWeight(String weight) {
        getSessionPreferences().userBodyWeight(weight);
    }

    public boolean isUserBodyHeightAvailable() {
        return !TextUtils.isEmpty(getSessionPreferences().userBodyHeight());
    }

    public void setUserBodyHeight(String weight) {
        getSessionPreferences().userBodyHeight(weight);
    }

    public String getUserBodyHeight() {
        return getSessionPreferences().userBodyHeight();
    }

    public boolean isDisplayBeginningAdvices() {
        return getSessionPreferences().displayBeginningAdvices();
    }

    public void setDisplayBeginningAdvices(boolean display) {
        getSessionPreferences().displayBeginningAdvices(display);
    }

    public boolean isDisplayCoachPresentation() {
        return getSessionPreferences().displayCoachPresentation();
    }

    public void setDisplayCoachPresentation(boolean display) {
        getSessionPreferences().displayCoachPresentation(display);
    }

    public boolean isDisplayDiaryDietMealProximates() {
        return getSessionPreferences().displayDiaryDietMealProximates();
    }

    public void setDisplayDiaryDietMealProximates(boolean display) {
        getSessionPreferences().displayDiaryDietMealProximates(display);
    }

    public boolean isDisplayDiaryDietBreakfast() {
        return getSessionPreferences().displayDiaryDietBreakfast();
    }

    public void setDisplayDiaryDietBreakfast(boolean display) {
        getSessionPreferences().displayDiaryDietBreakfast(display);
    }

    public boolean isDisplayDiaryDietMorningSnacks() {
        return getSessionPreferences().displayDiaryDietMorningSnacks();
    }

    public void setDisplayDiaryDietMorningSnacks(boolean display) {
        getSessionPreferences().displayDiaryDietMorningSnacks(display);
    }

    public boolean isDisplayDiaryDietLunch() {
        return getSessionPreferences().displayDiaryDietLunch();
    }

    public void setDisplayDiaryDietLunch(boolean display) {
        getSessionPreferences().displayDiaryDietLunch(display);
    }

    public boolean isDisplayDiaryDietAfternoonSnacks() {
        return getSessionPreferences().displayDiaryDietAfternoonSnacks();
    }

    public void setDisplayDiaryDietAfternoonSnacks(boolean display) {
        getSessionPreferences().displayDiaryDietAfternoonSnacks(display);
    }

    public boolean isDisplayDiaryDietDinner() {
        return getSessionPreferences().displayDiaryDietDinner();
    }

    public void setDisplayDiaryDietDinner(boolean display) {
        getSessionPreferences().displayDiaryDietDinner(display);
    }

    public boolean isDisplayDiaryDietTraining() {
        return getSessionPreferences().displayDiaryDietTraining();
    }

    public void setDisplayDiaryDietTraining(boolean display) {
        getSessionPreferences().displayDiaryDietTraining(display);
    }

    public boolean isDisplayDiaryDietPreTraining() {
        return getSessionPreferences().displayDiaryDietPreTraining();
    }

    public void setDisplayDiaryDietPreTraining(boolean display) {
        getSessionPreferences().displayDiaryDietPreTraining(display);
    }

    public boolean isDisplayDiaryDietPostTraining() {
        return getSessionPreferences().displayDiaryDietPostTraining();
    }

    public void setDisplayDiaryDietPostTraining(boolean display) {
        getSessionPreferences().displayDiaryDietPostTraining(display);
    }

    public int getStatResumePeriod() {
        return getSessionPreferences().statResumePeriod();
    }

    public void setStatResumePeriod(int period) {
        getSessionPreferences().statResumePeriod(period);
    }

    public int getStatStandardPeriod() {
        return getSessionPreferences().statStandardPeriod();
    }

    public void setStatStandardPeriod(int period) {
        getSessionPreferences().statStandardPeriod(period);
    }

    public long getBookingClubId() {
        return getSessionPreferences().bookingClubId();
    }

    public void setBookingClubId(long clubId) {
        getSessionPreferences().bookingClubId(clubId);
    }

    public long getShopClubId() {
        return getSessionPreferences().shopClubId();
    }

    public void setShopClubId(long clubId) {
        getSessionPreferences().shopClubId(clubId);
    }

    public String getGoogleFitSessions() {
        return getSessionPreferences().googleFitSessions();
    }

    public void setGoogleFitSessions(String sessions) {
        getSessionPreferences().googleFitSessions(sessions);
    }

    public long getLastGoogleFitUpdate() {
        return getSessionPreferences().lastGoogleFitUpdate();
    }

    public void setLastGoogleFitUpdate(long LastGoogleFitUpdate) {
        getSessionPreferences().lastGoogleFitUpdate(LastGoogleFitUpdate);
    }

    public String getLastGoogleFitDataSignature() {
        return getSessionPreferences().lastGoogleFitDataSignature();
    }

    public void setLastGoogleFitDataSignature(String dataSignature) {
        getSessionPreferences().lastGoogleFitDataSignature(dataSignature);
    }

    /**
     * clearAll resets the Health Connect and Google Fit update times to 0 and their signatures to
     * null, but it leaves the stored Google Fit sessions string as it is.
     */
    public long getLastHealthConnectUpdate() {
        return getSessionPreferences().lastHealthConnectUpdate();
    }

    public void setLastHealthConnectUpdate(long lastUpdate) {
        getSessionPreferences().lastHealthConnectUpdate(lastUpdate);
    }

    public String getLastHealthConnectDataSignature() {
        return getSessionPreferences().lastHealthConnectDataSignature();
    }

    public void setLastHealthConnectDataSignature(String dataSignature) {
        getSessionPreferences().lastHealthConnectDataSignature(dataSignature);
    }

    public boolean isHealthConnectProposalEnabled() {
        return getSessionPreferences().healthConnectProposalEnabled();
    }

    public void setHealthConnectProposalEnabled(boolean enabled) {
        getSessionPreferences().healthConnectProposalEnabled(enabled);
    }

    public long getLastUserLocationUpdate() {
        return getSessionPreferences().lastUserLocationUpdate();
    }

    /**
     * Private, so only setCurrentUserLocation and clearAll set this timestamp.
     */
    private void setLastUserLocationUpdate(long lastLocationUpdate) {
        getSessionPreferences().lastUserLocationUpdate(lastLocationUpdate);
    }

    public Location getCurrentUserLocation() {
        if (mCurrentUserLocation == null
                && !TextUtils.isEmpty(getSessionPreferences().userLocationLat())
                && !TextUtils.isEmpty(getSessionPreferences().userLocationLng())) {
            mCurrentUserLocation = new Location();
            mCurrentUserLocation.lat = HelpUtils.toDouble(getSessionPreferences().userLocationLat());
            mCurrentUserLocation.lng = HelpUtils.toDouble(getSessionPreferences().userLocationLng());
        }
        return mCurrentUserLocation;
    }

    /**
     * A null location is ignored, leaving the cache and the store unchanged. Otherwise a new
     * Location is built from the argument and the update time is stamped in milliseconds from
     * Joda's DateTime.now(). Both coordinates are then persisted as strings, which
     * getCurrentUserLocation parses in a later process.
     */
    public void setCurrentUserLocation(Location location) {
        if (location != null) {
            mCurrentUserLocation = new Location(location);
            setLastUserLocationUpdate(DateTime.now().getMillis());
            getSessionPreferences().userLocationLat(String.valueOf(location.lat));
            getSessionPreferences().userLocationLng(String.valueOf(location.lng));
        }
    }

    private void setShowNewClubMembership(boolean show) {
        getSessionPreferences().showNewClubMembership(show);
    }

    public boolean getShowNewClubMembership() {
        return getSessionPreferences().showNewClubMembership();
    }

    public boolean isShowGallerySetsCompareMode() {
        return getSessionPreferences().isShowGallerySetsCompareMode();
    }

    public void setShowGallerySetsCompareMode(boolean showGallerySetsCompareMode) {
        getSessionPreferences().isShowGallerySetsCompareMode(showGallerySetsCompareMode);
    }

    /**
     * A stored -1, written for null and by clearAll, gives null; any other stored value is passed
     * to MealType.fromInteger.
     */
    public MealType getLastMealType() {
        int index = getSessionPreferences().lastMealType();
        return index != -1 ? MealType.fromInteger(index) : null;
    }

    /**
     * Stores the meal type's getValue(), or -1 for null.
     */
    public void setLastMealType(MealType mealType) {
        getSessionPreferences().lastMealType(mealType != null ? mealType.getValue() : -1);
    }

    /**
     * The rating retry count and last display time are persisted and not reset by clearAll.
     */
    public int getRatingNbRetry() {
        return getSessionPreferences().ratingNbRetry();
    }

    public void setRatingNbRetry(int nb) {
        getSessionPreferences().ratingNbRetry(nb);
    }

    public long getRatingLastDisplay() {
        return getSessionPreferences().ratingLastDisplay();
    }

    public void setRatingLastDisplay(long timestamp) {
        getSessionPreferences().ratingLastDisplay(timestamp);
    }

    /**
     * The alert string is persisted; clearAll stores null.
     */
    public String getAlert() {
        return getSessionPreferences().alert();
    }

    public void setAlert(String alert) {
        getSessionPreferences().alert(alert);
    }

    public boolean getWelcomePremium() {
        return getSessionPreferences().welcomePremium();
    }

    public void setWelcomePremium(boolean welcomePremium) {
        getSessionPreferences().welcomePremium(welcomePremium);
    }

    /**
     * In memory only, like the end-of-program value below, so both are gone in a new process;
     * clearAll sets both to null.
     */
    public Badge getBadge() {
        return mBadgeToShow;
    }

    public void setBadge(Badge badge) {
        mBadgeToShow = badge;
    }

    public EndOfProgram getEndOfProgram() {
        return mEndOfProgramToShow;
    }

    public void setEndOfProgram(EndOfProgram endOfProgram) {
        mEndOfProgramToShow = endOfProgram;
    }

    /**
     * Shopping list dates are stored as plain strings with no parsing here; clearAll sets both to
     * null.
     */
    public String getShoppingListFromDate() {
        return getSessionPreferences().shoppingListFromDate();
    }

    public void setShoppingListFromDate(String fromDate) {
        getSessionPreferences().shoppingListFromDate(fromDate);
    }

    public String getShoppingListEndDate() {
        return getSessionPreferences().shoppingListEndDate();
    }

    public void setShoppingListEndDate(String endDate) {
        getSessionPreferences().shoppingListEndDate(endDate);
    }

    /*******************************************
     * FILTERS
     /*******************************************/

    public static void clearAllFilters() {
        // Static, so it can run without an instance; clearAll calls it too. Each filter item type
        // is created fresh only to call clear() on it, and two GenericFilterItems instances are
        // cleared, built with the arguments 20 and 40.
        new LevelFilterItems().clear();
        new MovementFilterItems().clear();
        new TensionTypeFilterItems().clear();
        new MentalPreparationTypeFilterItems().clear();
        new TypeFilterItems().clear();
        new ExerciseMuscleFilterItems().clear();
        new ExerciseEquipmentFilterItems().clear();
        new WorkoutMuscleFilterItems().clear();
        new ProgramMuscleFilterItems().clear();
        // Generic filters
        new GenericFilterItems(20).clear();
        new GenericFilterItems(40).clear();
    }

}
