/*
 * Declares the values of the shared preferences file named session as getter and setter pairs.
 * Esperandro generates the class that reads and writes them, so a new value needs only a getter
 * and a setter of the same name and type here. A getter marked @Default returns that value until
 * its setter stores another. The values cover the logged user (token, login flag, body figures,
 * location), the training in progress, the filter chosen on each list, counters of unseen and
 * pending items, and flags that show or hide parts of screens. Each setter writes one key on its
 * own.
 */
package com.nornetia.util;

import de.devland.esperandro.annotations.Default;
import de.devland.esperandro.annotations.SharedPreferences;

/**
 * Session values kept across launches, read and written through esperandro: each pair is the
 * getter and the setter of one preference. Defaults are the values {@code DataHolder.clearAll()}
 * restores on logout.
 */
@SharedPreferences(name = "session")
public interface SessionPreferences {

    String alert();

    void alert(String alert);

    int appMode();

    void appMode(int appMode);

    boolean appOnNominalMode();

    void appOnNominalMode(boolean appOnNominalMode);

    String appVersion();

    void appVersion(String appVersion);

    boolean bodybuildingDefaultFreeTraining();

    void bodybuildingDefaultFreeTraining(boolean bodybuildingDefaultFreeTraining);

    /**
     * Club ids read -1 until one is stored, which keeps a stored id of 0 distinct from none;
     * shopClubId, currentTrainingSourceId and currentTrainingUserTargetId start at -1 the same
     * way.
     */
    @Default(ofLong = -1L)
    long bookingClubId();

    void bookingClubId(long bookingClubId);

    String chatMessagePush();

    void chatMessagePush(String chatMessagePush);

    boolean clubAthleteValidation();

    void clubAthleteValidation(boolean clubAthleteValidation);

    boolean conflictSession();

    void conflictSession(boolean conflictSession);

    /**
     * Stats choices read -1 before one is saved, so a saved 0 stays a real choice;
     * currentUserDietTypeStats and lastMealType work alike.
     */
    @Default(ofInt = -1)
    int currentBodyDataStats();

    void currentBodyDataStats(int currentBodyDataStats);

    long currentClubIdLinked();

    void currentClubIdLinked(long currentClubIdLinked);

    /**
     * The training in progress spans separate keys (id, name, start time, timer, source and target
     * ids, notification flag); each setter writes one key, so code starting or ending a training
     * sets every key it relies on.
     */
    String currentTrainingId();

    void currentTrainingId(String currentTrainingId);

    String currentTrainingIdToShowResume();

    void currentTrainingIdToShowResume(String currentTrainingIdToShowResume);

    String currentTrainingName();

    void currentTrainingName(String currentTrainingName);

    boolean currentTrainingNotificationDisabled();

    void currentTrainingNotificationDisabled(boolean currentTrainingNotificationDisabled);

    @Default(ofLong = -1L)
    long currentTrainingSourceId();

    void currentTrainingSourceId(long currentTrainingSourceId);

    /**
     * Start time and timer are bare longs: no unit is fixed here, so all readers and writers must
     * use the same one.
     */
    long currentTrainingStartedAt();

    void currentTrainingStartedAt(long currentTrainingStartedAt);

    long currentTrainingTimer();

    void currentTrainingTimer(long currentTrainingTimer);

    @Default(ofLong = -1L)
    long currentTrainingUserTargetId();

    void currentTrainingUserTargetId(long currentTrainingUserTargetId);

    @Default(ofInt = -1)
    int currentUserDietTypeStats();

    void currentUserDietTypeStats(int currentUserDietTypeStats);

    /**
     * Each list keeps its own chosen filter id as a string, so picking a filter on one list leaves
     * the others as they were.
     */
    String dashboardFilterId();

    void dashboardFilterId(String dashboardFilterId);

    int diaryCurrentView();

    void diaryCurrentView(int diaryCurrentView);

    /**
     * Every display flag starts true, so each hint or diary meal section shows until its setter
     * turns it off.
     */
    @Default(ofBoolean = true)
    boolean displayBeginningAdvices();

    void displayBeginningAdvices(boolean displayBeginningAdvices);

    @Default(ofBoolean = true)
    boolean displayCoachPresentation();

    void displayCoachPresentation(boolean displayCoachPresentation);

    @Default(ofBoolean = true)
    boolean displayDiaryDietAfternoonSnacks();

    void displayDiaryDietAfternoonSnacks(boolean displayDiaryDietAfternoonSnacks);

    @Default(ofBoolean = true)
    boolean displayDiaryDietBreakfast();

    void displayDiaryDietBreakfast(boolean displayDiaryDietBreakfast);

    @Default(ofBoolean = true)
    boolean displayDiaryDietDinner();

    void displayDiaryDietDinner(boolean displayDiaryDietDinner);

    @Default(ofBoolean = true)
    boolean displayDiaryDietLunch();

    void displayDiaryDietLunch(boolean displayDiaryDietLunch);

    @Default(ofBoolean = true)
    boolean displayDiaryDietMealProximates();

    void displayDiaryDietMealProximates(boolean displayDiaryDietMealProximates);

    @Default(ofBoolean = true)
    boolean displayDiaryDietMorningSnacks();

    void displayDiaryDietMorningSnacks(boolean displayDiaryDietMorningSnacks);

    @Default(ofBoolean = true)
    boolean displayDiaryDietPostTraining();

    void displayDiaryDietPostTraining(boolean displayDiaryDietPostTraining);

    @Default(ofBoolean = true)
    boolean displayDiaryDietPreTraining();

    void displayDiaryDietPreTraining(boolean displayDiaryDietPreTraining);

    @Default(ofBoolean = true)
    boolean displayDiaryDietTraining();

    void displayDiaryDietTraining(boolean displayDiaryDietTraining);

    /**
     * Reads true on a device where nothing has been stored yet, until a setter writes false.
     */
    @Default(ofBoolean = true)
    boolean firstLaunchApp();

    void firstLaunchApp(boolean firstLaunchApp);

    String genericFilterId();

    void genericFilterId(String genericFilterId);

    String googleFitSessions();

    void googleFitSessions(String googleFitSessions);

    @Default(ofBoolean = true)
    boolean healthConnectProposalEnabled();

    void healthConnectProposalEnabled(boolean healthConnectProposalEnabled);

    @Default(ofBoolean = true)
    boolean isShowGallerySetsCompareMode();

    void isShowGallerySetsCompareMode(boolean isShowGallerySetsCompareMode);

    @Default(ofBoolean = true)
    boolean isSoundVolumeEnabled();

    void isSoundVolumeEnabled(boolean isSoundVolumeEnabled);

    String language();

    void language(String language);

    /**
     * Each sync source keeps its own last data signature and last update time, so one source's
     * sync state never overwrites the other's.
     */
    String lastGoogleFitDataSignature();

    void lastGoogleFitDataSignature(String lastGoogleFitDataSignature);

    long lastGoogleFitUpdate();

    void lastGoogleFitUpdate(long lastGoogleFitUpdate);

    String lastHealthConnectDataSignature();

    void lastHealthConnectDataSignature(String lastHealthConnectDataSignature);

    long lastHealthConnectUpdate();

    void lastHealthConnectUpdate(long lastHealthConnectUpdate);

    @Default(ofInt = -1)
    int lastMealType();

    void lastMealType(int lastMealType);

    long lastUserLocationUpdate();

    void lastUserLocationUpdate(long lastUserLocationUpdate);

    boolean loginMaleDrawable();

    void loginMaleDrawable(boolean loginMaleDrawable);

    boolean mandatoryUpgradeApp();

    void mandatoryUpgradeApp(boolean mandatoryUpgradeApp);

    /**
     * Counters are plain ints with only a getter and a setter, so a change is a read followed by a
     * separate write of the new total.
     */
    int nbPostsInProgress();

    void nbPostsInProgress(int nbPostsInProgress);

    int nbUnseenChatNotifs();

    void nbUnseenChatNotifs(int nbUnseenChatNotifs);

    int nbUnseenNotifs();

    void nbUnseenNotifs(int nbUnseenNotifs);

    int nbUserPhotosInProgress();

    void nbUserPhotosInProgress(int nbUserPhotosInProgress);

    String newsfeedFilterId();

    void newsfeedFilterId(String newsfeedFilterId);

    String notesFilterId();

    void notesFilterId(String notesFilterId);

    /**
     * Starts true; the long after it stores a time for the last action taken on it.
     */
    @Default(ofBoolean = true)
    boolean notificationPermissionEnabled();

    void notificationPermissionEnabled(boolean notificationPermissionEnabled);

    long notificationPermissionLastActionTreatmentDateTime();

    void notificationPermissionLastActionTreatmentDateTime(long notificationPermissionLastActionTreatmentDateTime);

    String notificationsFilterId();

    void notificationsFilterId(String notificationsFilterId);

    long ratingLastDisplay();

    void ratingLastDisplay(long ratingLastDisplay);

    int ratingNbRetry();

    void ratingNbRetry(int ratingNbRetry);

    String referrer();

    void referrer(String referrer);

    @Default(ofLong = -1L)
    long shopClubId();

    void shopClubId(long shopClubId);

    String shopFilterId();

    void shopFilterId(String shopFilterId);

    /**
     * Shopping list dates are strings; their format is whatever callers write, and a reader must
     * handle a value never set.
     */
    String shoppingListEndDate();

    void shoppingListEndDate(String shoppingListEndDate);

    String shoppingListFromDate();

    void shoppingListFromDate(String shoppingListFromDate);

    /**
     * Each show flag starts true, so the item it controls is shown until its setter stores false.
     */
    @Default(ofBoolean = true)
    boolean showDiscoveryClubSuggestion();

    void showDiscoveryClubSuggestion(boolean showDiscoveryClubSuggestion);

    @Default(ofBoolean = true)
    boolean showExerciseThumbnailVideo();

    void showExerciseThumbnailVideo(boolean showExerciseThumbnailVideo);

    @Default(ofBoolean = true)
    boolean showNewClubMembership();

    void showNewClubMembership(boolean showNewClubMembership);

    @Default(ofBoolean = true)
    boolean showRecipePost();

    void showRecipePost(boolean showRecipePost);

    @Default(ofBoolean = true)
    boolean showTrainingDiscoveryDropSet();

    void showTrainingDiscoveryDropSet(boolean showTrainingDiscoveryDropSet);

    @Default(ofBoolean = true)
    boolean showTrainingDiscoveryNbSetsRestTime();

    void showTrainingDiscoveryNbSetsRestTime(boolean showTrainingDiscoveryNbSetsRestTime);

    @Default(ofBoolean = true)
    boolean showTrainingForceEdit();

    void showTrainingForceEdit(boolean showTrainingForceEdit);

    @Default(ofBoolean = true)
    boolean showTrainingPost();

    void showTrainingPost(boolean showTrainingPost);

    @Default(ofBoolean = true)
    boolean showTrainingWeightEditor();

    void showTrainingWeightEditor(boolean showTrainingWeightEditor);

    boolean ssoOneConciergerieEnabled();

    void ssoOneConciergerieEnabled(boolean ssoOneConciergerieEnabled);

    @Default(ofBoolean = true)
    boolean startNextPartAutomatically();

    void startNextPartAutomatically(boolean startNextPartAutomatically);

    int statResumePeriod();

    void statResumePeriod(int statResumePeriod);

    int statStandardPeriod();

    void statStandardPeriod(int statStandardPeriod);

    String userAccessToken();

    void userAccessToken(String userAccessToken);

    boolean userAvatarInProgress();

    void userAvatarInProgress(boolean userAvatarInProgress);

    /**
     * Body figures and the location's coordinates are stored as strings, so readers parse them and
     * must allow for a value never set.
     */
    String userBodyHeight();

    void userBodyHeight(String userBodyHeight);

    String userBodyWeight();

    void userBodyWeight(String userBodyWeight);

    /**
     * The data range reads the string week until another range is stored.
     */
    @Default(ofString = "week")
    String userDataRange();

    void userDataRange(String userDataRange);

    String userLocationLat();

    void userLocationLat(String userLocationLat);

    String userLocationLng();

    void userLocationLng(String userLocationLng);

    boolean userLogged();

    void userLogged(boolean userLogged);

    /**
     * userProvider is an int code whose meaning is fixed by the callers, not by this interface.
     */
    int userProvider();

    void userProvider(int userProvider);

    boolean videoClassesEnable();

    boolean welcomePremium();

    void welcomePremium(boolean welcomePremium);
}
