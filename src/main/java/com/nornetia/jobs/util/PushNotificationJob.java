/*
 * Handles one incoming push payload, or marks one server notification as read, inside a background
 * job that the queue persists and runs only once a network is available. In the treat-new mode,
 * the payload's type entry selects a single handler. Some handlers fetch fresh reference data or
 * profile data over REST, store it and post an EventBus refresh event. Others check that the keys
 * they need are non-empty, raise the shared unseen-notification counter in the application data
 * holder, and then show a system notification, post a UI event, or both. Nearly every handler
 * first requires a logged-in user whose setup is done. In the read mode, the job calls the
 * notification API and posts a ReadNotificationEvent when it succeeds.
 */
package com.nornetia.jobs.util;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.BaseJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.Badge;
import com.nornetia.model.Reward;
import com.nornetia.model.RewardType;
import com.nornetia.model.Settings;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.activity.ActivityTypesRootList;
import com.nornetia.model.club.ClubMembership;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.model.exercise.ExerciseEquipmentFilterItems;
import com.nornetia.model.exercise.TypeFilterItems;
import com.nornetia.model.food.FoodCategoriesList;
import com.nornetia.model.food.FoodTypesList;
import com.nornetia.model.nutrition.DietParams;
import com.nornetia.model.program.EndOfProgram;
import com.nornetia.model.team.Team;
import com.nornetia.model.training.SetTypesDefList;
import com.nornetia.model.training.WodTimerTypesDefList;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserAccountType;
import com.nornetia.model.user.UserAccountTypeClub;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNotification;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.dao.DaoElasticBands;
import com.nornetia.provider.dao.DaoFoodCategory;
import com.nornetia.provider.dao.DaoFoodTypes;
import com.nornetia.provider.dao.DaoSetTypes;
import com.nornetia.provider.dao.DaoSettings;
import com.nornetia.provider.dao.DaoWodTimerTypes;
import com.nornetia.service.notification.SendAlertNotification;
import com.nornetia.service.notification.SendBodyMeasurementNotification;
import com.nornetia.service.notification.SendChatMessageNotification;
import com.nornetia.service.notification.SendClubBookingUpdateNotification;
import com.nornetia.service.notification.SendClubLiveUpdateNotification;
import com.nornetia.service.notification.SendClubNewsFeedNotification;
import com.nornetia.service.notification.SendClubNotification;
import com.nornetia.service.notification.SendCoachLiveUpdateNotification;
import com.nornetia.service.notification.SendFormNotification;
import com.nornetia.service.notification.SendGalleryNotification;
import com.nornetia.service.notification.SendJoinTeamNotification;
import com.nornetia.service.notification.SendNewContentCustomerNotification;
import com.nornetia.service.notification.SendNewMemberTeamNotification;
import com.nornetia.service.notification.SendNoteNotification;
import com.nornetia.service.notification.SendPushMessageNotification;
import com.nornetia.service.notification.SendRewardNotification;
import com.nornetia.service.notification.SendSponsorshipNotification;
import com.nornetia.service.notification.SendTrainingReminderNotification;
import com.nornetia.service.notification.SendUpdateProgramNotification;
import com.nornetia.service.notification.SendUpgradeAppNotification;
import com.nornetia.service.notification.SendUserNewsFeedNotification;
import com.nornetia.service.notification.SendUserNotification;
import com.nornetia.ui.event.CheckoutCartResultEvent;
import com.nornetia.ui.event.ClubAthleteActivatedEvent;
import com.nornetia.ui.event.ConnectorsDataUpdatedEvent;
import com.nornetia.ui.event.ConnectorsUpdatedEvent;
import com.nornetia.ui.event.EmailActivatedEvent;
import com.nornetia.ui.event.ExternalOrderEvent;
import com.nornetia.ui.event.NoteEvent;
import com.nornetia.ui.event.ReadNotificationEvent;
import com.nornetia.ui.event.RefreshActivityTypesEvent;
import com.nornetia.ui.event.RefreshBookingUpdatedEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.RefreshDiaryDieteticEvent;
import com.nornetia.ui.event.RefreshElasticBandsEvent;
import com.nornetia.ui.event.RefreshFoodCategoriesEvent;
import com.nornetia.ui.event.RefreshFoodTypesEvent;
import com.nornetia.ui.event.RefreshLiveUpdatedEvent;
import com.nornetia.ui.event.RefreshSetTypesEvent;
import com.nornetia.ui.event.RefreshTeamEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserAccountTypeEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.event.RefreshWodTimerTypesEvent;
import com.nornetia.ui.event.ShowBadgeEvent;
import com.nornetia.ui.event.ShowEndOfProgramEvent;
import com.nornetia.ui.event.ShowPushMessageEvent;
import com.nornetia.ui.event.ShowRewardEvent;
import com.nornetia.ui.event.SynchronizeProgramEvent;
import com.nornetia.ui.event.UpdateClubLiveEvent;
import com.nornetia.ui.event.UpdateCoachLiveEvent;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.util.GsonUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.birbit.android.jobqueue.Params;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.LOGW;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * One job class serves both modes, and mAction records which factory built it. The fields that
 * matter depend on that mode: mData and mFrom belong to a new payload, and mNotificationId belongs
 * to a read request.
 */
public class PushNotificationJob extends BaseJob {

	private static final String TAG = makeLogTag(PushNotificationJob.class);

	/**
	 * getRealRetryLimit returns this value, so a failed run of this job is retried at most this
	 * many times by the base job logic.
	 */
	private static final int DEFAULT_RETRY_LIMIT = 1;

	/**
	 * TYPE is the payload key that onRunTreatment reads to choose a handler. MESSAGE is the key
	 * that holds the user-facing text, which most handlers require.
	 */
	private static final String MESSAGE = "message";
	private static final String TYPE = "type";
	/**
	 * The constants from here through CHECKOUT_FAILED are the type values that onRunTreatment
	 * compares with the payload's type by exact string equality. The first matching branch wins,
	 * so two constants with the same text would leave the later branch unreachable.
	 */
	private static final String UPDATE_PROGRAM = "update_program";
	private static final String NEW_PROGRAM = "new_program";
	private static final String NEW_NUTRITION_PLAN = "new_nutrition_plan";
	private static final String NEW_WORKOUT = "new_workout";
	private static final String FORM = "new_form";
	private static final String NEW_NOTE = "new_note";
	private static final String UPDATE_NOTE = "update_note";
	private static final String REWARD = "reward_temp";
	private static final String GALLERY = "gallery-temp";
	private static final String CLUB_HAS_MANAGER = "club_has_manager";
	private static final String CLUB_UPDATE_LIVE = "club_update_live";
	private static final String CLUB_UPDATE_BOOKING = "update_booking";
	private static final String CLUB_MEMBERSHIP = "club_membership";
	private static final String FINISH_LIVE = "finish_live";
	private static final String FINISH_BOOKING = "finish_booking";
	private static final String COACH_UPDATE_LIVE = "coach_update_live";
	private static final String PROGRAM_FINISHED = "program_finished";
	private static final String TRAINING_REMINDER = "training";
	private static final String BADGE = "badge";
	private static final String BODY = "body";
	private static final String SPONSORSHIP = "sponsorship";
	private static final String ALERT = "alert";
	private static final String PREMIUM_ACCOUNT = "premium";
	private static final String FREE_ACCOUNT = "free";
	private static final String COACH_ACCOUNT = "coach";
	private static final String JOIN_TEAM = "join_team";
	private static final String NEW_MEMBER_TEAM = "new_member_team";
	private static final String LIKE_COMMENT = "like_comment";
	private static final String LIKE_POST = "like_post";
	private static final String MENTION_COMMENT_CLUB = "mention_comment_club";
	private static final String MENTION_POST_CLUB = "mention_post_club";
	private static final String COMMENT_POST_CLUB = "comment_post_club";
	private static final String MENTION_COMMENT_USER = "mention_comment_user";
	private static final String MENTION_POST_USER = "mention_post_user";
	private static final String COMMENT_POST_USER = "comment_post_user";
	private static final String NEW_POST_CLUB = "new_post_club";
	private static final String NEW_POST_USER = "new_post_user";
	private static final String ACTIVITY_TYPES = "activity_types";
	private static final String WOD_TIMER_TYPES = "timer_types";
	private static final String ELASTIC_BANDS = "bands";
	private static final String SET_TYPES = "set_types";
	private static final String FOOD_TYPES = "food_types";
	private static final String FOOD_CATEGORIES = "food_categories";
	private static final String PUSH_MESSAGE = "club_message_notification";
	private static final String EMAIL_ACTIVATED = "email_activated";
	private static final String REMOTE_SETUP = "setup";
	private static final String DIARY_PARAMS = "diary_params";
	private static final String PROFIL = "profil";
	private static final String UNSEEN_NOTIF_COUNT = "unseen_count";
	private static final String NEW_CHAT_MESSAGE = "new_chat_message";
	private static final String CHAT_UNSEEN_NOTIF_COUNT = "chat_unseen_count";
	private static final String SETTINGS = "settings";
	private static final String CLUB_ATHLETE_ACTIVATED = "club_athlete_activated";
	private static final String FACEBOOK_FRIEND = "facebook_friend_temp";
	private static final String PARTNER = "partner";
	private static final String FOLLOWER = "follower";
    private static final String CONNECTORS_UPDATED = "connectors_updated";
    private static final String CONNECTORS_DATA_UPDATED = "connectors_data_updated";
    private static final String ORDER = "order";
    private static final String CHECKOUT_SUCCESSFUL = "checkout_successful";
    private static final String CHECKOUT_FAILED = "checkout_failed";

	/**
	 * These are the payload keys read by sendAlertNotification. ALERT_TITLE has the same text as
	 * MESSAGE_TITLE, and ALERT_URL has the same text as MESSAGE_URL, so each pair reads the same
	 * map entry.
	 */
	private final static String ALERT_TITLE = "title";
	private final static String ALERT_IMAGES = "images";
	private final static String ALERT_URL = "url";
	private final static String ALERT_URL_TITLE = "url_title";
	private final static String ALERT_CONTENT = "content";
	private final static String ALERT_ACTION = "action";

	/**
	 * These are the payload keys read by the notification handlers. MESSAGE_MALE is not a key: it
	 * is the fallback value that getGender returns.
	 */
	private static final String MESSAGE_IMAGE = "image";
	private static final String MESSAGE_PICTURE_SMALL = "picture_small";
	private static final String MESSAGE_PICTURE_THUMBNAIL = "picture_thumbnail";
	private static final String MESSAGE_COUNT = "count";
	private static final String MESSAGE_DATE = "date";
	private static final String MESSAGE_DESCRIPTION = "description";
	private static final String MESSAGE_NAME = "name";
	private static final String MESSAGE_TITLE = "title";
	private static final String MESSAGE_ID = "id";
	private static final String MESSAGE_IS_DELETED = "is_deleted";
	private static final String MESSAGE_LANDING_MESSAGE = "landing_message";
	private static final String MESSAGE_LANDING_IMAGE = "landing_image";
	private static final String MESSAGE_COACH_ID = "coach_id";
	private static final String MESSAGE_CLUB_ID = "club_id";
	private static final String MESSAGE_JOINED_AT = "joined_at";
	private static final String MESSAGE_IMAGE_THUMBNAIL = "image_thumbnail";
	private static final String MESSAGE_IMAGE_SMALL = "image_small";
	private static final String MESSAGE_ACTION_ENABLED = "action_enabled";
	private static final String MESSAGE_WORKOUT_ID = "workout_id";
	private static final String MESSAGE_WORKOUT_LIVE_DATETIME = "workout_live_datetime";
	private static final String MESSAGE_WORKOUT_IMAGE = "workout_image";
	private static final String MESSAGE_BOOKING_IMAGE = "booking_image";
	private static final String MESSAGE_BOOKING_ID = "booking_id";
	private static final String MESSAGE_URL = "url";
	private static final String MESSAGE_URL_TITLE = "url_title";
	private static final String MESSAGE_DATETIME = "datetime";
	private static final String MESSAGE_FIRST_NAME = "first_name";
	private static final String MESSAGE_LAST_NAME = "last_name";
	private static final String MESSAGE_GENDER = "gender";
	private static final String MESSAGE_ACCOUNT_TYPE = "account_type";
	private static final String MESSAGE_NOTIFICATION_ID = "notification_id";
	private static final String MESSAGE_PROGRAM_ID = "program_id";
	private static final String MESSAGE_PROGRAM_NAME = "program_name";
	private static final String MESSAGE_PROGRAM_IMAGE = "program_image";
	private static final String MESSAGE_NUTRITION_PLAN_ID = "nutrition_plan_id";
	private static final String MESSAGE_NUTRITION_PLAN_NAME = "nutrition_plan_name";
	private static final String MESSAGE_NUTRITION_PLAN_IMAGE = "nutrition_plan_image";
	private static final String MESSAGE_WORKOUT_NAME = "workout_name";
	private static final String MESSAGE_NOTE_ID = "note_id";
	private static final String MESSAGE_FORM_ID = "form_id";
	private static final String MESSAGE_FORM_NAME = "form_name";
	private static final String MESSAGE_FORM_IMAGE = "form_image";
	private static final String MESSAGE_MALE = "male";
	private static final String MESSAGE_FEED_ID = "feed_id";
    private static final String MESSAGE_COMMENT_ID = "comment_id";
    private static final String MESSAGE_REWARD = "reward";

	/**
	 * The action fixes which branch onRunTreatment and onCancel take. It is set once by the
	 * constructor that the chosen factory calls.
	 */
	private enum Action {
		TREAT_NEW, READ
	}

	/**
	 * Builds a job that dispatches the given payload by its type entry. The map is copied, so
	 * later changes to the caller's map do not reach the job.
	 */
	public static PushNotificationJob treatNew(String from, Map data) {
		return new PushNotificationJob(from, data);
	}

	/**
	 * These fields are set only by the treat-new constructor. mFrom is used only in the debug log
	 * that onRunTreatment writes.
	 */
	private HashMap<String, String> mData;
	private String mFrom;
	private final Action mAction;

	/**
	 * Params(1000) gives this job priority 1000, requireNetwork holds it until a network is
	 * available, and persist keeps it in the queue across restarts. A persisted job is serialized
	 * with its fields, which is why the payload is held in a java.io.Serializable HashMap.
	 */
	private PushNotificationJob(String from, Map data) {
		super(new Params(1000).requireNetwork().persist());
		mAction = Action.TREAT_NEW;
		mFrom = from;
		mData = convertArrayMapToHashMap(data);
	}

	/**
	 * Builds a job that reports the notification with this id as read. An id of zero or below
	 * makes the run do nothing.
	 */
	public static PushNotificationJob read(long notificationId) {
		return new PushNotificationJob(notificationId);
	}

	/**
	 * Stays 0 for treat-new jobs. In read mode it is sent to the API and carried in the
	 * ReadNotificationEvent.
	 */
	private long mNotificationId;

	private PushNotificationJob(long notificationId) {
		// Uses the same priority, network requirement and persistence as the payload constructor.
		super(new Params(1000).requireNetwork().persist());
		mAction = Action.READ;
		mNotificationId = notificationId;
	}

	@Override
	public void onAdded() {

	}

	/**
	 * Copies every entry into a HashMap sized to the source map. A null argument throws at size(),
	 * and an empty map gives an empty HashMap, on which every type lookup later returns null.
	 */
	private HashMap convertArrayMapToHashMap(Map<String, String> arrayMap) {
		HashMap hashMap = new HashMap(arrayMap.size());
		for (Map.Entry entry : arrayMap.entrySet()) {
			hashMap.put(entry.getKey(), entry.getValue());
		}
		return hashMap;
	}

	/**
	 * Runs on the job queue's worker. In treat-new mode, it reads type and message once for
	 * logging, then walks the if-else chain to exactly one handler. In read mode, it calls the
	 * notification API. No branch throws for unknown or empty input: the run just logs and
	 * finishes.
	 */
	@Override
	protected void onRunTreatment() {
		switch (mAction) {
			case TREAT_NEW:
				String type = mData.get(TYPE);
				String message = mData.get(MESSAGE);
				LOGD(TAG, "[FCM] push notification received from [" + mFrom + "] with:\ntype [" + type + "]\nmessage [" + message + "]");

				// A payload with no type entry, or an empty one, reaches the error log below and
				// no handler runs.
				if (!TextUtils.isEmpty(type)) {
					if (StringUtils.equals(type, FOOD_CATEGORIES)) {
						LOGD(TAG, "FCM: update food categories");
						updateFoodCategories();
					} else if (StringUtils.equals(type, FOOD_TYPES)) {
						LOGD(TAG, "FCM: update food types");
						updateFoodTypes();
					} else if (StringUtils.equals(type, SET_TYPES)) {
						LOGD(TAG, "FCM: update set types");
						updateSetTypes();
					} else if (StringUtils.equals(type, ELASTIC_BANDS)) {
						LOGD(TAG, "FCM: update elastic bands");
						updateElasticBands();
					} else if (StringUtils.equals(type, WOD_TIMER_TYPES)) {
						LOGD(TAG, "FCM: update wod timer types");
						updateWodTimerTypes();
					} else if (StringUtils.equals(type, ACTIVITY_TYPES)) {
						LOGD(TAG, "FCM: update activity types");
						updateActivityTypes();
					} else if (StringUtils.equals(type, ALERT)) {
						LOGD(TAG, "FCM: alert");
						sendAlertNotification(mData);
					} else if (StringUtils.equals(type, PREMIUM_ACCOUNT)) {
						LOGD(TAG, "FCM: premium account");
						sendAlertNotification(mData);
					} else if (StringUtils.equals(type, FREE_ACCOUNT)) {
						LOGD(TAG, "FCM: free account");
						sendAlertNotification(mData);
					} else if (StringUtils.equals(type, COACH_ACCOUNT)) {
						LOGD(TAG, "FCM: coach account");
						sendAlertNotification(mData);
					} else if (StringUtils.equals(type, UNSEEN_NOTIF_COUNT)) {
						LOGD(TAG, "FCM: unseen count");
						updateUnseenNotifsCount();
					} else if (StringUtils.equals(type, NEW_CHAT_MESSAGE)) {
						LOGD(TAG, "FCM: new chat message");
						newChatMessage(mData);
					} else if (StringUtils.equals(type, CHAT_UNSEEN_NOTIF_COUNT)) {
						LOGD(TAG, "FCM: chat unseen count");
						updateUnseenChatNotifsCount();
					} else if (StringUtils.equals(type, PROFIL)) {
						LOGD(TAG, "FCM: update user logged profile");
						updateUserProfile();
					} else if (StringUtils.equals(type, REMOTE_SETUP)) {
						LOGD(TAG, "FCM: update remote setup");
						updateRemoteSetup();
					} else if (StringUtils.equals(type, EMAIL_ACTIVATED)) {
						LOGD(TAG, "FCM: user logged email activated");
						sendUserEmailActivated();
					} else if (StringUtils.equals(type, CLUB_ATHLETE_ACTIVATED)) {
						LOGD(TAG, "FCM: club athlete activated");
						sendClubAthleteActivated();
					} else if (StringUtils.equals(type, CONNECTORS_UPDATED)) {
						LOGD(TAG, "FCM: connectors updated");
						sendConnectorsUpdated();
					} else if (StringUtils.equals(type, CONNECTORS_DATA_UPDATED)) {
						LOGD(TAG, "FCM: connectors data updated");
						sendConnectorsDataUpdated();
					} else if (StringUtils.equals(type, FOLLOWER)) {
						LOGD(TAG, "FCM: new follower user #" + mData.get(MESSAGE_ID));
						sendNewUserNotification(mData);
					} else if (StringUtils.equals(type, PARTNER)) {
						LOGD(TAG, "FCM: new partner contact #" + mData.get(MESSAGE_ID));
						sendNewUserNotification(mData);
					} else if (StringUtils.equals(type, CLUB_MEMBERSHIP)) {
						LOGD(TAG, "FCM: new club membership #" + mData.get(MESSAGE_ID));
						sendNewClubNotification(mData, true);
					} else if (StringUtils.equals(type, BODY)) {
						LOGD(TAG, "FCM: body measurements");
						sendBodyMeasurementNotification(mData);
					} else if (StringUtils.equals(type, GALLERY)) {
						LOGD(TAG, "FCM: gallery");
						sendGalleryNotification(mData);
					} else if (StringUtils.equals(type, SPONSORSHIP)) {
						LOGD(TAG, "FCM: sponsorship");
						sendSponsorshipNotification(mData);
					} else if (StringUtils.equals(type, BADGE)) {
						LOGD(TAG, "FCM: badge");
						sendBadgeNotification(mData);
					} else if (StringUtils.equals(type, PROGRAM_FINISHED)) {
						LOGD(TAG, "FCM: program_finished");
						sendEndOfProgramNotification(mData);
					} else if (StringUtils.equals(type, UPDATE_PROGRAM)) {
						LOGD(TAG, "FCM: update_program");
						sendUpdateProgramNotification(mData);
					} else if (StringUtils.equals(type, CLUB_HAS_MANAGER)) {
						LOGD(TAG, "FCM: club has manager");
						sendClubHasManagerNotification(mData);
					} else if (StringUtils.equals(type, SETTINGS)) {
						LOGD(TAG, "FCM: update user settings");
						updateUserSettings();
					} else if (StringUtils.equals(type, DIARY_PARAMS)) {
						LOGD(TAG, "FCM: update diary params");
						updateDiaryParams();
					} else if (StringUtils.equals(type, MENTION_POST_USER)) {
						LOGD(TAG, "FCM: user mention in post");
						mentionUserPost(mData);
					} else if (StringUtils.equals(type, MENTION_POST_CLUB)) {
						LOGD(TAG, "FCM: club mention in post");
						mentionClubPost(mData);
					} else if (StringUtils.equals(type, MENTION_COMMENT_USER)) {
						LOGD(TAG, "FCM: user mention in comment");
						mentionUserComment(mData);
					} else if (StringUtils.equals(type, MENTION_COMMENT_CLUB)) {
						LOGD(TAG, "FCM: club mention in comment");
						mentionClubComment(mData);
					} else if (StringUtils.equals(type, LIKE_COMMENT)) {
						LOGD(TAG, "FCM: like a comment");
						likeComment(mData);
					} else if (StringUtils.equals(type, COMMENT_POST_USER)) {
						LOGD(TAG, "FCM: user comment post");
						commentUserPost(mData);
					} else if (StringUtils.equals(type, COMMENT_POST_CLUB)) {
						LOGD(TAG, "FCM: club comment post");
						commentClubPost(mData);
					} else if (StringUtils.equals(type, LIKE_POST)) {
						LOGD(TAG, "FCM: like a post");
						likePost(mData);
					} else if (StringUtils.equals(type, NEW_POST_USER)) {
						LOGD(TAG, "FCM: user/nornetia new post");
						newUserPost(mData);
					} else if (StringUtils.equals(type, NEW_POST_CLUB)) {
						LOGD(TAG, "FCM: club new post");
						newClubPost(mData);
					} else if (StringUtils.equals(type, NEW_NUTRITION_PLAN)) {
						LOGD(TAG, "FCM: new nutrition plan");
						sendNewNutritionPlanNotification(mData);
					} else if (StringUtils.equals(type, NEW_PROGRAM)) {
						LOGD(TAG, "FCM: new program");
						sendNewProgramNotification(mData);
					} else if (StringUtils.equals(type, NEW_WORKOUT)) {
						LOGD(TAG, "FCM: new workout");
						sendNewWorkoutNotification(mData);
					} else if (StringUtils.equals(type, NEW_NOTE)) {
						LOGD(TAG, "FCM: new note");
						sendNoteNotification(mData);
					} else if (StringUtils.equals(type, UPDATE_NOTE)) {
						LOGD(TAG, "FCM: update note");
						sendNoteNotification(mData);
					} else if (StringUtils.equals(type, FORM)) {
						LOGD(TAG, "FCM: form");
						sendFormNotification(mData);
					} else if (StringUtils.equals(type, TRAINING_REMINDER)) {
						LOGD(TAG, "FCM: training reminder");
						sendTrainingReminderNotification(mData);
					} else if (StringUtils.equals(type, REWARD)) {
						LOGD(TAG, "FCM: reward");
						sendRewardNotification(mData);
					} else if (StringUtils.equals(type, JOIN_TEAM)) {
						LOGD(TAG, "FCM: join team");
						sendJoinTeamNotification(mData);
					} else if (StringUtils.equals(type, NEW_MEMBER_TEAM)) {
						LOGD(TAG, "FCM: new member team");
						sendNewMemberTeamNotification(mData);
					} else if (StringUtils.equals(type, PUSH_MESSAGE)) {
						LOGD(TAG, "FCM: " + PUSH_MESSAGE);
						sendPushMessageNotification(mData);
					} else if (StringUtils.equals(type, CLUB_UPDATE_LIVE)) {
						LOGD(TAG, "FCM: " + CLUB_UPDATE_LIVE);
						sendClubUpdateLiveNotification(mData);
					} else if (StringUtils.equals(type, FINISH_LIVE)) {
						LOGD(TAG, "FCM: " + FINISH_LIVE);
						sendFinishLiveNotification(mData);
					} else if (StringUtils.equals(type, COACH_UPDATE_LIVE)) {
						LOGD(TAG, "FCM: " + COACH_UPDATE_LIVE);
						sendCoachUpdateLiveNotification(mData);
					} else if (StringUtils.equals(type, CLUB_UPDATE_BOOKING)) {
						LOGD(TAG, "FCM: " + CLUB_UPDATE_BOOKING);
						sendClubUpdateBookingNotification(mData);
                        
                    } else if (StringUtils.equals(type, FINISH_BOOKING)) {
                        LOGD(TAG, "FCM: " + FINISH_BOOKING);
                        sendFinishBookingNotification(mData);
                        
                    } else if (StringUtils.equals(type, ORDER)) {
                        LOGD(TAG, "FCM: " + ORDER);
                        sendOrderNotification(mData);
                        
                    } else if (StringUtils.equals(type, CHECKOUT_SUCCESSFUL)) {
                        LOGD(TAG, "FCM: " + "Checkout successful");
                        sendCheckoutSuccessfulNotification(mData);
                        
                    } else if (StringUtils.equals(type, CHECKOUT_FAILED)) {
                        LOGD(TAG, "FCM: " + "Checkout failed");
                        sendCheckoutFailedNotification(mData);
                        
                    } else {
						LOGW(TAG, "FCM: downstream notification received unknown: type=" + type);
					}
				} else {
					LOGE(TAG, "FCM: downstream notification received with empty type field!");
				}
				break;

			case READ:
				// This guard makes ids of zero or below a no-op, which also covers treat-new jobs
				// where the field keeps its default of 0.
				if (mNotificationId > 0) {
					// The outcome arrives through the listener. A SUCCESS result code posts
					// ReadNotificationEvent with the id so screens can update. Any other result
					// code is only logged. A thrown GenericException is handed to the base job's
					// treatFailedException.
					getWebServicesModule().provideRestApiNotification().readNotification(new RestApiNotification.OnReadNotificationListener() {
						@Override
						public void onResult(RestApiBase.ResultCode resultCode) {
							if (resultCode == RestApiBase.ResultCode.SUCCESS) {
								LOGD(TAG, "Successful to readNotification() #" + mNotificationId);
								EventBus.getDefault().post(new ReadNotificationEvent(mNotificationId));
							} else {
								LOGE(TAG, "Failed to readNotification() #" + mNotificationId);
							}
						}

						@Override
						public void onFailure(GenericException e) {
							LOGE(TAG, "Failed to readNotification() #" + mNotificationId + " " + e.toString(), e);
							treatFailedException(e);
						}
					}, mNotificationId);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCancel(int reason, Throwable throwable) {
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
		switch (mAction) {
			case TREAT_NEW:
				break;
			case READ:
				break;
		}
	}

	/**
	 * Returns the constant 1 rather than any value from the job parameters.
	 */
	@Override
	protected int getRealRetryLimit() {
		return DEFAULT_RETRY_LIMIT;
	}

	/**
	 * Reads the unseen count from the shared data holder and writes it back plus one; for example,
	 * 3 becomes 4. Many handlers below call this before showing their notification.
	 */
	private void updateUnseenNotifsCount() {
		MyApplication.getInstance().getDataHolder().setNbUnseenNotifs(MyApplication.getInstance().getDataHolder().getNbUnseenNotifs() + 1);
	}

	/**
	 * Does the same read-plus-one update as updateUnseenNotifsCount, but on the separate chat
	 * counter, so chat pushes do not change the general unseen count.
	 */
	private void updateUnseenChatNotifsCount() {
		MyApplication.getInstance().getDataHolder().setNbUnseenChatNotifs(MyApplication.getInstance().getDataHolder().getNbUnseenChatNotifs() + 1);
	}

	/**
	 * The message, id, first name, gender and account type must be non-empty, while the last name
	 * and image may be missing. When the check passes, the chat counter goes up even if no system
	 * notification is shown. The final argument is always the literal -1.
	 */
	private void newChatMessage(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String message = data.get(MESSAGE);
			String image = data.get(MESSAGE_IMAGE);
			String firstName = data.get(MESSAGE_FIRST_NAME);
			String lastName = data.get(MESSAGE_LAST_NAME);
			String gender = getGender(data);
			String accountType = data.get(MESSAGE_ACCOUNT_TYPE);

			if (checkInputValidity(message, id, firstName, gender, accountType)) {
				MyApplication.getInstance().getDataHolder().setNbUnseenChatNotifs(MyApplication.getInstance().getDataHolder().getNbUnseenChatNotifs() + 1);

                // The system notification is suppressed only when the app is in the foreground and
                // MainActivity is the active activity. In every other case, including foreground
                // on another screen, it is shown.
                boolean active = HelpUtils.isAppOnForeground() && HelpUtils.isActiveActivity(MainActivity.class.getName());
                if (!active) {
                    new SendChatMessageNotification().execute(message, id, image, firstName, lastName, gender, accountType, "-1");
                }
			} else {
                LOGE(TAG, "SendChatMessageNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Falls back to "male" when the gender entry is null or empty. As a result, the gender
	 * argument never fails checkInputValidity in the handlers that call this.
	 */
	private String getGender(Map<String, String> data) {
		String gender = data.get(MESSAGE_GENDER);
		if (TextUtils.isEmpty(gender)) {
			gender = MESSAGE_MALE;
		}
		return gender;
	}

	/**
	 * Returns false at the first null or empty argument; for example, ("hi", "", "x") stops at the
	 * second and returns false. With no arguments at all it returns true.
	 */
	private boolean checkInputValidity(String... inputs) {
		boolean validity = true;
		for (String input : inputs) {
			if (TextUtils.isEmpty(input)) {
				validity = false;
				break;
			}
		}
		return validity;
	}

	/**
	 * All three conditions must hold. The && order checks getLoggedUser for null before its
	 * iSetupDone field is read, so a missing user returns false instead of throwing.
	 */
	protected boolean isUserLogged() {
		return MyApplication.getInstance().getDataHolder().isUserLogged() && User.getLoggedUser() != null && User.getLoggedUser().iSetupDone;
	}

	/**
	 * Fetches the logged user from the server, then compares the current local user with the
	 * fetched one before replacing it. It then stores the new user through a background UserJob
	 * and posts refresh events. Badge and foreground reward pushes also call this, so each of them
	 * causes one extra network request.
	 */
	private void updateUserProfile() {
		if (isUserLogged()) {
			final long userId = User.getLoggedUser().id;
			getWebServicesModule().provideRestApiUser().getUser(new RestApiUser.OnGetUserListener() {
				@Override
				public void onResult(final User user) {
					LOGD(TAG, "Successful to getUser() #" + userId);
					// Both comparisons must run before refreshUserLogged below. After it, the old
					// subscription and chat state are no longer the ones read through
					// getLoggedUser.
					boolean isSubscriptionChanged = User.getLoggedUser().isSubscriptionChanged(user);
					boolean isChatEnabled = User.getLoggedUser().isChatEnabled();
					boolean isChatEnabledNew = user.isChatEnabled();
                    boolean isChatChanged = isChatEnabled != isChatEnabledNew;

					User.refreshUserLogged(user);
					MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setUserToDb(user));

					// The event carries whether the chat flag flipped, computed as old != new; for
					// example, true before and false after gives true.
					EventBus.getDefault().post(new RefreshUserLoggedEvent(user, isChatChanged));

					// The account-type handling below runs after the refresh, so getLoggedUser
					// here is read once the new user has been applied. The welcome-premium flag is
					// set to whether that account type is PREMIUM.
					if (isSubscriptionChanged) {
						if (User.getLoggedUser().isFreemium(false)) {
							new ExerciseEquipmentFilterItems().clear();
						}

						MyApplication.getInstance().getDataHolder().setWelcomePremium(User.getLoggedUser().accountType == UserAccountType.PREMIUM);
						EventBus.getDefault().post(new RefreshUserAccountTypeEvent());
					}

					// The type filter is cleared on every successful fetch, whether or not the
					// subscription changed. The equipment filter is cleared only for a freemium
					// user after a subscription change.
					new TypeFilterItems().clear();
				}

				@Override
				public void onFailure(GenericException e) {
					LOGE(TAG, "Failed to getUser() #" + userId + " " + e.toString(), e);
					treatFailedException(e);
				}
			}, true);
		}
	}

	private void updateUserSettings() {
		// Besides login, this requires the switch exposed by SettingsActivity. When it is off, a
		// settings push is ignored without any request.
		if (isUserLogged() && SettingsActivity.isGetSettingsOrDiaryParamsTreatmentEnable()) {
			getWebServicesModule().provideRestApiUser().getSettings(new RestApiUser.OnGetSettingsListener() {
				@Override
				public void onResult(final Settings settings) {
					LOGD(TAG, "Successful to getSettings()");
					// unitChanged is evaluated before writeFile stores the fetched settings.
					// RefreshUnitsEvent is posted only when it returns true, and the settings are
					// written either way.
					boolean isUnitChanged = Settings.unitChanged(settings);

					ReadWriteFileJob.writeFile(new DaoSettings(), settings);
					if (isUnitChanged) {
						EventBus.getDefault().post(new RefreshUnitsEvent());
					}
				}

				@Override
				public void onFailure(GenericException e) {
					LOGE(TAG, "Failed to getSettings() " + e.toString(), e);
					treatFailedException(e);
				}
			}, true);
		}
	}

	/**
	 * Needs no login. It enqueues a RemoteSetupJob with a freshly generated integer, so each push
	 * queues its own setup job.
	 */
	private void updateRemoteSetup() {
		MyApplication.getInstance().getJobManager().addJobInBackground(
				RemoteSetupJob.getSetup(HelpUtils.generateUniqueInteger(), false));
	}

	/**
	 * Unlike the other catalogue refreshes, categories are stored through
	 * DaoFoodCategory.setFoodCategories rather than ReadWriteFileJob. RefreshFoodCategoriesEvent
	 * is posted after that store call returns.
	 */
	private void updateFoodCategories() {
		if (isUserLogged()) {
			getWebServicesModule().provideRestApiNutrition().getFoodCategories(new RestApiNutrition.OnGetFoodCategoriesListener() {
				@Override
				public void onResult(FoodCategoriesList result) {
					LOGD(TAG, "Successful to getFoodCategories()");
					DaoFoodCategory.setFoodCategories(result);
					EventBus.getDefault().post(new RefreshFoodCategoriesEvent());
				}

				@Override
				public void onFailure(GenericException e) {
					LOGE(TAG, "Failed to getFoodCategories() " + e.toString(), e);
					treatFailedException(e);
				}
			}, true);
		}
	}

	/**
	 * Writes the fetched food types to their file through ReadWriteFileJob, then posts
	 * RefreshFoodTypesEvent so listeners reload.
	 */
	private void updateFoodTypes() {
		if (isUserLogged()) {
			getWebServicesModule().provideRestApiNutrition().getFoodTypes(new RestApiNutrition.OnGetFoodTypesListener() {
				@Override
				public void onResult(FoodTypesList result) {
					LOGD(TAG, "Successful to getFoodTypes()");
					ReadWriteFileJob.writeFile(new DaoFoodTypes(), result);
					EventBus.getDefault().post(new RefreshFoodTypesEvent());
				}

				@Override
				public void onFailure(GenericException e) {
					LOGE(TAG, "Failed to getFoodTypes() " + e.toString(), e);
					treatFailedException(e);
				}
			}, true);
		}
	}

	/**
	 * Stores the fetched bands to file and also passes the same list inside the event, so
	 * listeners can use it without reading the file back.
	 */
	private void updateElasticBands() {
		if (isUserLogged()) {
			getWebServicesModule().provideRestApiTraining().getElasticBands(new RestApiTraining.OnGetElasticBandsListener() {
				@Override
				public void onResult(ElasticBandsList result) {
					LOGD(TAG, "Successful to getElasticBands()");
					ReadWriteFileJob.writeFile(new DaoElasticBands(), result);
					EventBus.getDefault().post(new RefreshElasticBandsEvent(result));
				}

				@Override
				public void onFailure(GenericException e) {
					LOGE(TAG, "Failed to getElasticBands() " + e.toString(), e);
					treatFailedException(e);
				}
			}, true);
		}
	}

	/**
	 * Writes the fetched set types through ReadWriteFileJob, then posts RefreshSetTypesEvent.
	 */
	private void updateSetTypes() {
		if (isUserLogged()) {
			getWebServicesModule().provideRestApiTraining().getSetTypes(new RestApiTraining.OnGetSetTypesListener() {
				@Override
				public void onResult(SetTypesDefList result) {
					LOGD(TAG, "Successful to getSetTypes()");
					ReadWriteFileJob.writeFile(new DaoSetTypes(), result);
					EventBus.getDefault().post(new RefreshSetTypesEvent());
				}

				@Override
				public void onFailure(GenericException e) {
					LOGE(TAG, "Failed to getSetTypes() " + e.toString(), e);
					treatFailedException(e);
				}
			}, true);
		}
	}

	private void updateWodTimerTypes() {
		// This gate is weaker than isUserLogged: it needs only a user returned by
		// getLoggedUser(false), without the data-holder login flag or iSetupDone.
		if (User.getLoggedUser(false) != null) {
			getWebServicesModule().provideRestApiTraining().getWodTimerTypes(new RestApiTraining.OnGetWodTimerTypesListener() {
				@Override
				public void onResult(WodTimerTypesDefList result) {
					LOGD(TAG, "Successful to getWodTimerTypes()");
					ReadWriteFileJob.writeFile(new DaoWodTimerTypes(), result);
					EventBus.getDefault().post(new RefreshWodTimerTypesEvent());
				}

				@Override
				public void onFailure(GenericException e) {
					LOGE(TAG, "Failed to getWodTimerTypes() " + e.toString(), e);
					treatFailedException(e);
				}
			}, true);
		}
	}

	/**
	 * The fetched list is not stored here. Only RefreshActivityTypesEvent is posted, so listeners
	 * must get the data on their own.
	 */
	private void updateActivityTypes() {
		if (isUserLogged()) {
			getWebServicesModule().provideRestApiTraining().getActivityTypes(new RestApiTraining.OnGetActivityTypesListener() {
				@Override
				public void onResult(ActivityTypesRootList result) {
					LOGD(TAG, "Successful to getActivityTypes()");
					EventBus.getDefault().post(new RefreshActivityTypesEvent());
				}

				@Override
				public void onFailure(GenericException e) {
					LOGE(TAG, "Failed to getActivityTypes() " + e.toString(), e);
					treatFailedException(e);
				}
			}, true);
		}
	}

	/**
	 * Uses the same two gates as updateUserSettings. A null result skips saving to local
	 * preferences, but RefreshDiaryDieteticEvent is still posted.
	 */
	private void updateDiaryParams() {
		if (isUserLogged() && SettingsActivity.isGetSettingsOrDiaryParamsTreatmentEnable()) {
			getWebServicesModule().provideRestApiNutrition().getParams(new RestApiNutrition.OnGetParamsListener() {
				@Override
				public void onResult(DietParams result) {
					LOGD(TAG, "Successful to getParams()");
					if (result != null) {
						result.saveIntoLocalPreferences();
					}
					EventBus.getDefault().post(new RefreshDiaryDieteticEvent());
				}

				@Override
				public void onFailure(GenericException e) {
					LOGE(TAG, "Failed to getParams() " + e.toString(), e);
					treatFailedException(e);
				}
			}, true);
		}
	}

	/**
	 * Needs both the title and the message body to be non-empty, and passes them in
	 * title-then-body order. Unlike the other handlers, it does not check login.
	 */
	private void sendUpgradeAppNotification(Map<String, String> data) {
		String body = data.get(MESSAGE);
		String title = data.get(MESSAGE_TITLE);
		if (checkInputValidity(title, body)) {
			new SendUpgradeAppNotification().execute(title, body);
		} else {
            LOGE(TAG, "sendUpgradeAppNotification() inputs validity failed");
        }
	}

	/**
	 * Only posts EmailActivatedEvent. Nothing from the payload is read.
	 */
	private void sendUserEmailActivated() {
		if (isUserLogged()) {
			EventBus.getDefault().post(new EmailActivatedEvent());
		}
	}

	/**
	 * Clears the club-athlete validation flag in the data holder before posting the event, so
	 * listeners that read the flag see it already cleared.
	 */
	private void sendClubAthleteActivated() {
		if (isUserLogged()) {
			MyApplication.getInstance().getDataHolder().setClubAthleteValidation(false);
			EventBus.getDefault().post(new ClubAthleteActivatedEvent());
		}
	}

	/**
	 * Like the connectors-data handler below, this only posts an event for a logged-in user and
	 * reads nothing from the payload.
	 */
	private void sendConnectorsUpdated() {
		if (isUserLogged()) {
			EventBus.getDefault().post(new ConnectorsUpdatedEvent());
		}
	}

	private void sendConnectorsDataUpdated() {
		if (isUserLogged()) {
			EventBus.getDefault().post(new ConnectorsDataUpdatedEvent());
		}
	}

	/**
	 * Message, id, first name, last name, gender, account type and notification id are all
	 * required. A missing image is sent as an empty string, and the unseen count goes up before
	 * the notification is shown.
	 */
	private void sendNewUserNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String message = data.get(MESSAGE);
			String image = data.get(MESSAGE_IMAGE);
			String firstName = data.get(MESSAGE_FIRST_NAME);
			String lastName = data.get(MESSAGE_LAST_NAME);
			String gender = getGender(data);
			String accountType = data.get(MESSAGE_ACCOUNT_TYPE);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, id, firstName, lastName, gender, accountType, notifId)) {
				updateUnseenNotifsCount();
				new SendUserNotification().execute(message, id, TextUtils.isEmpty(image) ? "" : image, firstName, lastName, gender, accountType, notifId);
			} else {
                LOGE(TAG, "sendNewUserNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Message, id, name and notification id are required. With registerFailed true, a
	 * RefreshClubRegisterEvent is posted with -1L, true, the club id parsed from the id string,
	 * ClubMembership.SUCCESS and null. The system notification is shown in both cases.
	 */
	private void sendNewClubNotification(Map<String, String> data, boolean registerFailed) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String message = data.get(MESSAGE);
			String image = data.get(MESSAGE_IMAGE);
			String name = data.get(MESSAGE_NAME);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, id, name, notifId)) {
				updateUnseenNotifsCount();
				if (registerFailed) {
                    EventBus.getDefault().post(new RefreshClubRegisterEvent(-1L, true, HelpUtils.toLong(id), ClubMembership.SUCCESS, null));
                }
				new SendClubNotification().execute(message, id, TextUtils.isEmpty(image) ? "" : image, name, notifId);
			} else {
                LOGE(TAG, "sendNewClubNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Message, id, name, datetime and notification id are required, while landing content, url and
	 * pictures may be missing. In the foreground, the landing content goes straight to a
	 * ShowPushMessageEvent and the unseen count stays unchanged. In the background, the count goes
	 * up and a system notification carries all the fields.
	 */
	private void sendPushMessageNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String message = data.get(MESSAGE);
			String landingMessage = data.get(MESSAGE_LANDING_MESSAGE);
			String url = data.get(MESSAGE_URL);
			String urlTitle = data.get(MESSAGE_URL_TITLE);
			String datetime = data.get(MESSAGE_DATETIME);
			String picture = data.get(MESSAGE_IMAGE);
			String landingPicture = data.get(MESSAGE_LANDING_IMAGE);
			String name = data.get(MESSAGE_NAME);
			String notificationId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, id, name, datetime, notificationId)) {
                ClubPreview club = new ClubPreview(HelpUtils.toLong(id), name, picture);
                boolean foreground = HelpUtils.isAppOnForeground();
                if (foreground) {
                    EventBus.getDefault().post(new ShowPushMessageEvent(club, landingMessage, landingPicture, datetime, url, urlTitle, HelpUtils.toLong(notificationId)));
                } else {
                    updateUnseenNotifsCount();
                    new SendPushMessageNotification().execute(message, landingMessage, landingPicture, url, urlTitle, id, picture, name, datetime, notificationId);
                }
			} else {
                LOGE(TAG, "SendClubMessagePushNotification() inputs validity failed");
            }
		}
	}

    /**
     * This and the two checkout handlers ignore the payload and only post an event when the user
     * is logged in. The checkout pair differs only in the boolean result it sends.
     */
    private void sendOrderNotification(Map<String, String> data) {
        if (isUserLogged()) {
            EventBus.getDefault().post(new ExternalOrderEvent());
        }
    }

    private void sendCheckoutSuccessfulNotification(Map<String, String> data) {
        if (isUserLogged()) {
            EventBus.getDefault().post(new CheckoutCartResultEvent(true));
        }
    }

    private void sendCheckoutFailedNotification(Map<String, String> data) {
        if (isUserLogged()) {
            EventBus.getDefault().post(new CheckoutCartResultEvent(false));
        }
    }

    /**
     * Only the booking id is required. The refresh is posted with delete set to false, which tells
     * listeners the booking still exists. No system notification or counter change happens.
     */
    private void sendFinishBookingNotification(Map<String, String> data) {
        if (isUserLogged()) {
            String bookingId = data.get(MESSAGE_BOOKING_ID);
            if (checkInputValidity(bookingId)) {
                boolean delete = false;
                refreshBookingUpdated(bookingId, delete, true);
            } else {
                LOGE(TAG, "sendFinishBookingNotification() inputs validity failed");
            }
        }
    }

    /**
     * Message, id, first name, last name, gender, workout id, the is-deleted flag and notification
     * id are required. The live datetime is optional, and without it the message is not extended.
     * updatedMillis is taken when the push is handled, not from the payload. The coach is always
     * built with the PERSONAL_TRAINER club type.
     */
    private void sendCoachUpdateLiveNotification(Map<String, String> data) {
        if (isUserLogged()) {
            String id = data.get(MESSAGE_ID);
            String workoutId = data.get(MESSAGE_WORKOUT_ID);
            String delete = data.get(MESSAGE_IS_DELETED);
            String message = data.get(MESSAGE);
            String image = data.get(MESSAGE_IMAGE);
            String workoutImage = data.get(MESSAGE_WORKOUT_IMAGE);
            String workoutLiveDatetime = data.get(MESSAGE_WORKOUT_LIVE_DATETIME);
            long updatedMillis = DateTime.now().getMillis();
            String firstName = data.get(MESSAGE_FIRST_NAME);
            String lastName = data.get(MESSAGE_LAST_NAME);
            String gender = getGender(data);
            String notifId = data.get(MESSAGE_NOTIFICATION_ID);

            if (checkInputValidity(message, id, firstName, lastName, gender, workoutId, delete, notifId)) {
                String messageLiveUpdated = formatLiveUpdatedMessage(message, workoutLiveDatetime, HelpUtils.toBoolean(delete));
                UserPreview coach = new UserPreview(HelpUtils.toLong(id), firstName, lastName, image, Gender.fromString(gender), UserAccountTypeClub.PERSONAL_TRAINER);

                boolean foreground = HelpUtils.isAppOnForeground();
                // In the foreground, the event is posted without changing the unseen count. In the
                // background, the count goes up and the timestamp is passed as a decimal string.
                if (foreground) {
                    EventBus.getDefault().post(new UpdateCoachLiveEvent(coach, messageLiveUpdated, workoutImage, updatedMillis, HelpUtils.toLong(notifId)));
                } else {
                    updateUnseenNotifsCount();
                    new SendCoachLiveUpdateNotification().execute(messageLiveUpdated, workoutImage, id, image, firstName, lastName, gender, Long.toString(updatedMillis), notifId);
                }
                // The live refresh runs in both branches after the user-facing part. If the
                // current training comes from this workout, it is cleared.
                refreshLiveUpdated(HelpUtils.toLong(workoutId), HelpUtils.toBoolean(delete), true);
            } else {
                LOGE(TAG, "SendCoachUpdateLiveNotification() inputs validity failed");
            }
        }
    }

	/**
	 * This mirrors the coach handler, but for a club: message, id, name, workout id, the
	 * is-deleted flag and notification id are required. The club preview uses the payload image as
	 * its picture.
	 */
	private void sendClubUpdateLiveNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String workoutId = data.get(MESSAGE_WORKOUT_ID);
			String message = data.get(MESSAGE);
			String delete = data.get(MESSAGE_IS_DELETED);
			String image = data.get(MESSAGE_IMAGE);
			String workoutImage = data.get(MESSAGE_WORKOUT_IMAGE);
            String workoutLiveDatetime = data.get(MESSAGE_WORKOUT_LIVE_DATETIME);
            long updatedMillis = DateTime.now().getMillis();
			String name = data.get(MESSAGE_NAME);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, id, name, workoutId, delete, notifId)) {
                String messageLiveUpdated = formatLiveUpdatedMessage(message, workoutLiveDatetime, HelpUtils.toBoolean(delete));
                ClubPreview club = new ClubPreview(HelpUtils.toLong(id), name, image);

                boolean foreground = HelpUtils.isAppOnForeground();
                if (foreground) {
                    EventBus.getDefault().post(new UpdateClubLiveEvent(club, messageLiveUpdated, workoutImage, updatedMillis, HelpUtils.toLong(notifId)));
                } else {
                    updateUnseenNotifsCount();
                    new SendClubLiveUpdateNotification().execute(messageLiveUpdated, workoutImage, id, image, name, Long.toString(updatedMillis), notifId);
                }
                refreshLiveUpdated(HelpUtils.toLong(workoutId), HelpUtils.toBoolean(delete), true);
			} else {
                LOGE(TAG, "SendClubUpdateLiveNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Message, title, id, name, booking id, the is-deleted flag and notification id are required.
	 * There is no foreground branch, so the count goes up and the system notification shows every
	 * time, and then the booking refresh carries the parsed delete flag.
	 */
	private void sendClubUpdateBookingNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String title = data.get(MESSAGE_TITLE);
			String bookingId = data.get(MESSAGE_BOOKING_ID);
			String message = data.get(MESSAGE);
			String delete = data.get(MESSAGE_IS_DELETED);
			String icon = data.get(MESSAGE_IMAGE);
			String bookingImage = data.get(MESSAGE_BOOKING_IMAGE);
			String name = data.get(MESSAGE_NAME);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, title, id, name, bookingId, delete, notifId)) {
				updateUnseenNotifsCount();
				new SendClubBookingUpdateNotification().execute(title, message, bookingImage, id, icon, name, bookingId, delete, notifId);
                refreshBookingUpdated(bookingId, HelpUtils.toBoolean(delete), true);
			} else {
                LOGE(TAG, "sendUpdateBookingNotification() inputs validity failed");
            }
		}
	}

    private void sendFinishLiveNotification(Map<String, String> data) {

    }

	/**
	 * Parses the server datetime string through TimeUnits before formatting. If parsing yields
	 * null, the message comes back unchanged.
	 */
	private String formatLiveUpdatedMessage(String message, String dateTimeServer, boolean delete) {
		return formatLiveUpdatedMessage(message, TimeUnits.dateTimeServerToDateTime(dateTimeServer), delete);
	}

	/**
	 * Appends a space and the localized message_update_live text, filled with the date and the
	 * hour and minute, only when a date is present and the workout was not deleted. For example,
	 * "Session moved" with a date and delete false grows by the formatted suffix, while delete
	 * true returns "Session moved" as is. Callers in this class pass only messages already checked
	 * as non-empty.
	 */
	public static String formatLiveUpdatedMessage(String message, DateTime dateTime, boolean delete) {
		if (dateTime != null && !delete) {
			message += " ";
			message += MyApplication.getInstance().getString(R.string.message_update_live, TimeUnits.dateToMMMMDYYYY(dateTime), TimeUnits.dateTimeToHHMM(dateTime));
		}
		return message;
	}

    /**
     * The event is posted first. Then, if a training is in progress and its source id equals
     * sourceId, the current training is cleared. Every caller in this class passes postEvent true.
     */
    private void refreshLiveUpdated(long sourceId, boolean delete, boolean postEvent) {
        if (postEvent) {
            EventBus.getDefault().post(new RefreshLiveUpdatedEvent(sourceId, delete));
        }

        if (MyApplication.getInstance().getDataHolder().isTrainingInProgress() && MyApplication.getInstance().getDataHolder().getCurrentTrainingSourceId() == sourceId) {
            TrainingJob.clearCurrentTraining();
        }
    }

    /**
     * Posts RefreshBookingUpdatedEvent with the raw booking id string and the delete flag. It has
     * no training side effect, unlike refreshLiveUpdated.
     */
    private void refreshBookingUpdated(String bookingId, boolean delete, boolean postEvent) {
        if (postEvent) {
            EventBus.getDefault().post(new RefreshBookingUpdatedEvent(bookingId, delete));
		}
	}

	/**
	 * Uses the club-membership path with registerFailed false, so only the notification and the
	 * counter apply and no register event is posted.
	 */
	private void sendClubHasManagerNotification(Map<String, String> data) {
		sendNewClubNotification(data, false);
	}

	/**
	 * Only the message and notification id are required, and both are passed to the notification
	 * in that order. The gallery and sponsorship handlers below follow the same pattern.
	 */
	private void sendBodyMeasurementNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);
			String message = data.get(MESSAGE);

			if (checkInputValidity(message, notifId)) {
				updateUnseenNotifsCount();
				new SendBodyMeasurementNotification().execute(message, notifId);
			} else {
                LOGE(TAG, "sendBodyMeasurementNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Needs the message and notification id to be non-empty. It then raises the unseen count and
	 * shows the gallery notification.
	 */
	private void sendGalleryNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);
			String message = data.get(MESSAGE);

			if (checkInputValidity(message, notifId)) {
				updateUnseenNotifsCount();
				new SendGalleryNotification().execute(message, notifId);
			} else {
                LOGE(TAG, "SendGalleryNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Needs the message and notification id to be non-empty. It then raises the unseen count and
	 * shows the sponsorship notification.
	 */
	private void sendSponsorshipNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);
			String message = data.get(MESSAGE);

			if (checkInputValidity(message, notifId)) {
				updateUnseenNotifsCount();
				new SendSponsorshipNotification().execute(message, notifId);
			} else {
                LOGE(TAG, "sendSponsorshipNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Description and date may be missing, while message, id, name, count, both icon sizes and
	 * notification id are required. The badge is stored in the data holder before ShowBadgeEvent
	 * is posted, so a screen that starts later can still find it. Then a profile refetch follows.
	 */
	private void sendBadgeNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String badgeId = data.get(MESSAGE_ID);
			String message = data.get(MESSAGE);
			String title = data.get(MESSAGE_NAME);
			String description = data.get(MESSAGE_DESCRIPTION);
			String date = data.get(MESSAGE_DATE);
			String count = data.get(MESSAGE_COUNT);
			String iconThumbnail = data.get(MESSAGE_PICTURE_THUMBNAIL);
			String iconSmall = data.get(MESSAGE_PICTURE_SMALL);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, badgeId, title, count, iconThumbnail, iconSmall, notifId)) {
				updateUnseenNotifsCount();
				Badge badge = new Badge(badgeId, title, description, date, count, iconThumbnail, iconSmall);
				MyApplication.getInstance().getDataHolder().setBadge(badge);
				EventBus.getDefault().post(new ShowBadgeEvent(badge));
				updateUserProfile();
			} else {
                LOGE(TAG, "SendBadgeNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Message, title, description and notification id are required. No system notification is
	 * shown: the program end is stored in the data holder and announced only through
	 * ShowEndOfProgramEvent, although the unseen count still goes up.
	 */
	private void sendEndOfProgramNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String message = data.get(MESSAGE);
			String title = data.get(MESSAGE_TITLE);
			String description = data.get(MESSAGE_DESCRIPTION);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);
			String iconThumbnail = data.get(MESSAGE_PICTURE_THUMBNAIL);

			if (checkInputValidity(message, title, description, notifId)) {
				updateUnseenNotifsCount();
				EndOfProgram endOfProgram = new EndOfProgram(title, description);
				MyApplication.getInstance().getDataHolder().setEndOfProgram(endOfProgram);
				EventBus.getDefault().post(new ShowEndOfProgramEvent(endOfProgram));
			} else {
                LOGE(TAG, "sendEndOfProgramNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Only the program id and name are required. A SynchronizeProgramEvent is always posted for
	 * that id, and the system notification appears only when both title and message are non-empty.
	 * The unseen count is never changed here.
	 */
	private void sendUpdateProgramNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String message = data.get(MESSAGE);
			String title = data.get(MESSAGE_TITLE);
			String idProgram = data.get(MESSAGE_PROGRAM_ID);
			String titleProgram = data.get(MESSAGE_PROGRAM_NAME);
			String imageProgram = data.get(MESSAGE_PROGRAM_IMAGE);

			if (checkInputValidity(idProgram, titleProgram)) {
				EventBus.getDefault().post(new SynchronizeProgramEvent(HelpUtils.toLong(idProgram)));
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
					new SendUpdateProgramNotification().execute(message, title, idProgram, titleProgram, imageProgram);
				}
			} else {
                LOGE(TAG, "sendUpdateProgramNotification() inputs validity failed");
            }
		}
	}

	/**
	 * These news-feed wrappers pick a builder by owner, user or club. Only the comment-on-post
	 * variants pass textComment true, and every user variant passes postEvent true.
	 */
	private void mentionUserPost(Map<String, String> data) {
		treatUserNewsFeedNotif(data, false, true);
	}

	private void mentionClubPost(Map<String, String> data) {
		treatClubNewsFeedNotif(data, false);
	}

	private void mentionUserComment(Map<String, String> data) {
		treatUserNewsFeedNotif(data, false, true);
	}

	private void mentionClubComment(Map<String, String> data) {
		treatClubNewsFeedNotif(data, false);
	}

	private void likeComment(Map<String, String> data) {
		treatUserNewsFeedNotif(data, false, true);
	}

	private void commentUserPost(Map<String, String> data) {
		treatUserNewsFeedNotif(data, true, true);
	}

	private void commentClubPost(Map<String, String> data) {
		treatClubNewsFeedNotif(data, true);
	}

	private void likePost(Map<String, String> data) {
		treatUserNewsFeedNotif(data, false, true);
	}

	private void newUserPost(Map<String, String> data) {
		treatUserNewsFeedNotif(data, false, true);
	}

	private void newClubPost(Map<String, String> data) {
		treatClubNewsFeedNotif(data, false);
	}

	/**
	 * Because the two validity checks are joined by ||, the call passes whenever message, id,
	 * first name, gender, account type, notification id and feed id are non-empty, with or without
	 * a comment id. A null comment id and a missing image are both sent as empty strings. With
	 * postEvent false, only the counter would change.
	 */
	private void treatUserNewsFeedNotif(Map<String, String> data, boolean textComment, boolean postEvent) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String message = data.get(MESSAGE);
			String image = data.get(MESSAGE_IMAGE);
			String firstName = data.get(MESSAGE_FIRST_NAME);
			String lastName = data.get(MESSAGE_LAST_NAME);
			String gender = getGender(data);
			String accountType = data.get(MESSAGE_ACCOUNT_TYPE);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);
			String feedId = data.get(MESSAGE_FEED_ID);
			String commentId = data.get(MESSAGE_COMMENT_ID);

			if ((textComment && checkInputValidity(message, id, firstName, gender, accountType, notifId, feedId, commentId))
                    || checkInputValidity(message, id, firstName, gender, accountType, notifId, feedId)) {
				updateUnseenNotifsCount();
                if (postEvent) {
                    new SendUserNewsFeedNotification().execute(message, id, TextUtils.isEmpty(image) ? "" : image, firstName, lastName, gender, accountType, notifId, feedId, commentId == null ? "" : commentId);
                }
			} else {
                LOGE(TAG, "SendUserNewsFeedNotification() for inputs validity failed");
            }
		}
	}

	/**
	 * The club version of the news-feed handler needs message, id, name, notification id and feed
	 * id, with the same || shape. It always shows the notification, sending a null comment id and
	 * an empty image as empty strings.
	 */
	private void treatClubNewsFeedNotif(Map<String, String> data, boolean textComment) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String message = data.get(MESSAGE);
			String image = data.get(MESSAGE_IMAGE);
			String name = data.get(MESSAGE_NAME);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);
			String feedId = data.get(MESSAGE_FEED_ID);
			String commentId = data.get(MESSAGE_COMMENT_ID);

			if ((textComment && checkInputValidity(message, id, name, notifId, feedId, commentId)) || checkInputValidity(message, id, name, notifId, feedId)) {
				updateUnseenNotifsCount();
				new SendClubNewsFeedNotification().execute(message, id, TextUtils.isEmpty(image) ? "" : image, name, notifId, feedId, commentId == null ? "" : commentId);
			} else {
                LOGE(TAG, "SendClubNewsFeedNotification() for inputs validity failed");
            }
		}
	}

	/**
	 * The content kind is the literal "workout", and the workout-specific keys supply the id, name
	 * and image. The title and the general image may be missing.
	 */
	private void sendNewWorkoutNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_WORKOUT_ID);
			String name = data.get(MESSAGE_WORKOUT_NAME);
			String nameImage = data.get(MESSAGE_WORKOUT_IMAGE);
			String title = data.get(MESSAGE_TITLE);
			String message = data.get(MESSAGE);
			String picture = data.get(MESSAGE_IMAGE);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, name, id, notifId)) {
				updateUnseenNotifsCount();
				new SendNewContentCustomerNotification().execute(title, message, "workout", picture, id, name, nameImage, notifId);
			} else {
                LOGE(TAG, "sendNewWorkoutNotification() inputs validity failed");
            }
		}
	}

	/**
	 * This is the same flow as the workout handler, with the kind "nutrition_plan" and the
	 * nutrition-plan keys for the id, name and image.
	 */
	private void sendNewNutritionPlanNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_NUTRITION_PLAN_ID);
			String name = data.get(MESSAGE_NUTRITION_PLAN_NAME);
			String nameImage = data.get(MESSAGE_NUTRITION_PLAN_IMAGE);
			String title = data.get(MESSAGE_TITLE);
			String message = data.get(MESSAGE);
			String picture = data.get(MESSAGE_IMAGE);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, name, id, notifId)) {
				updateUnseenNotifsCount();
				new SendNewContentCustomerNotification().execute(title, message, "nutrition_plan", picture, id, name, nameImage, notifId);
			} else {
                LOGE(TAG, "sendNewNutritionPlanNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Message, form name, form id and notification id are required, and the title and form image
	 * are passed through even when missing.
	 */
	private void sendFormNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_FORM_ID);
			String name = data.get(MESSAGE_FORM_NAME);
			String nameImage = data.get(MESSAGE_FORM_IMAGE);
			String title = data.get(MESSAGE_TITLE);
			String message = data.get(MESSAGE);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, name, id, notifId)) {
				updateUnseenNotifsCount();
				new SendFormNotification().execute(title, message, id, name, nameImage, notifId);
			} else {
                LOGE(TAG, "sendNewProgramNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Message, note id and notification id are required. NoteEvent is posted with the parsed id
	 * before the system notification is shown.
	 */
	private void sendNoteNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_NOTE_ID);
			String image = data.get(MESSAGE_IMAGE);
			String title = data.get(MESSAGE_TITLE);
			String message = data.get(MESSAGE);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, id, notifId)) {
				updateUnseenNotifsCount();
				EventBus.getDefault().post(new NoteEvent(HelpUtils.toLong(id)));
				new SendNoteNotification().execute(title, message, id, image, notifId);
			} else {
                LOGE(TAG, "sendNoteNotification() inputs validity failed");
            }
		}
	}

	/**
	 * This is the same flow as the workout handler, with the kind "program" and the program keys
	 * for the id, name and image.
	 */
	private void sendNewProgramNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_PROGRAM_ID);
			String name = data.get(MESSAGE_PROGRAM_NAME);
			String nameImage = data.get(MESSAGE_PROGRAM_IMAGE);
			String title = data.get(MESSAGE_TITLE);
			String message = data.get(MESSAGE);
			String picture = data.get(MESSAGE_IMAGE);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, name, id, notifId)) {
				updateUnseenNotifsCount();
				new SendNewContentCustomerNotification().execute(title, message, "program", picture, id, name, nameImage, notifId);
			} else {
                LOGE(TAG, "sendNewProgramNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Needs the message and date to be non-empty, and passes the date string on unparsed.
	 */
	private void sendTrainingReminderNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String message = data.get(MESSAGE);
			String date = data.get(MESSAGE_DATE);

			if (checkInputValidity(message, date)) {
				updateUnseenNotifsCount();
				new SendTrainingReminderNotification().execute(message, date);
			} else {
                LOGE(TAG, "sendTrainingReminderNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Only content and title are required. The images entry is parsed as a JSON string list, and
	 * its first element becomes the picture; for example, ["a.jpg","b.jpg"] gives "a.jpg", while
	 * an empty list gives none. The count goes up only when a notification id is present. The
	 * whole payload, converted by GsonUtils, is stored as the current alert.
	 */
	private void sendAlertNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String content = data.get(ALERT_CONTENT);
			String urlImageTitle = data.get(ALERT_URL_TITLE);
			String urlImages = data.get(ALERT_IMAGES);
			String url = data.get(ALERT_URL);
			String title = data.get(ALERT_TITLE);
			String action = data.get(ALERT_ACTION);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(content, title)) {
				String picture = null;
				if (!TextUtils.isEmpty(urlImages)) {
					List<String> list = GsonUtils.toStringList(urlImages);
					if (list != null && list.size() > 0) {
						picture = list.get(0);
					}
				}
				new SendAlertNotification().execute(title, content, url, picture);
				if (!TextUtils.isEmpty(notifId)) {
					updateUnseenNotifsCount();
				}
				MyApplication.getInstance().getDataHolder().setAlert(GsonUtils.convert(data));
			} else {
                LOGE(TAG, "sendAlertNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Title, message, id, name, joined-at, coach id, club id and notification id are required,
	 * while the image sizes and action flag may be missing. After the notification,
	 * RefreshTeamEvent carries -1L and a Team built from the parsed id and joined-at time.
	 */
	private void sendJoinTeamNotification(Map<String, String> data) {

		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String title = data.get(MESSAGE_TITLE);
			String message = data.get(MESSAGE);
			String name = data.get(MESSAGE_NAME);
			String joinedAt = data.get(MESSAGE_JOINED_AT);
			String imageThumbnail = data.get(MESSAGE_IMAGE_THUMBNAIL);
			String imageSmall = data.get(MESSAGE_IMAGE_SMALL);
			String coachId = data.get(MESSAGE_COACH_ID);
			String clubId = data.get(MESSAGE_CLUB_ID);
			String actionEnabled = data.get(MESSAGE_ACTION_ENABLED);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(title, message, id, name, joinedAt, coachId, clubId, notifId)) {
				updateUnseenNotifsCount();
				new SendJoinTeamNotification().execute(message, title, id, name, joinedAt, imageThumbnail, imageSmall, coachId, clubId, actionEnabled, notifId);
				EventBus.getDefault().post(new RefreshTeamEvent(-1L, new Team(HelpUtils.toLong(id), TimeUnits.dateTimeServerToDateTime(joinedAt))));
			} else {
                LOGE(TAG, "sendJoinTeamNotification() inputs validity failed");
            }
		}
	}

	/**
	 * Message, id, first name, gender, account type and notification id are required. The last
	 * name and picture are passed through even when missing.
	 */
	private void sendNewMemberTeamNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String id = data.get(MESSAGE_ID);
			String message = data.get(MESSAGE);
			String picture = data.get(MESSAGE_IMAGE);
			String firstName = data.get(MESSAGE_FIRST_NAME);
			String lastName = data.get(MESSAGE_LAST_NAME);
			String gender = getGender(data);
			String accountType = data.get(MESSAGE_ACCOUNT_TYPE);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);

			if (checkInputValidity(message, id, firstName, gender, accountType, notifId)) {
				updateUnseenNotifsCount();
				new SendNewMemberTeamNotification().execute(message, id, picture, firstName, lastName, gender, accountType, notifId);
			} else {
                LOGE(TAG, "sendNewMemberTeamNotification() for inputs validity failed");
            }
		}
	}

	/**
	 * Message, reward, title and notification id must be non-empty, and the reward text must also
	 * map to a RewardType, or nothing happens beyond an error log. Once it maps, the count goes
	 * up. Then the foreground path shows ShowRewardEvent and refetches the profile, while the
	 * background path shows a system notification instead.
	 */
	private void sendRewardNotification(Map<String, String> data) {
		if (isUserLogged()) {
			String message = data.get(MESSAGE);
			String notifId = data.get(MESSAGE_NOTIFICATION_ID);
			String reward = data.get(MESSAGE_REWARD);
			String title = data.get(MESSAGE_TITLE);

			if (checkInputValidity(message, reward, title, notifId)) {
                RewardType rewardType = RewardType.fromString(reward);
                if (rewardType != null) {
                    updateUnseenNotifsCount();
                    boolean foreground = HelpUtils.isAppOnForeground();
                    if (foreground) {
                        EventBus.getDefault().post(new ShowRewardEvent(new Reward(title, message, reward)));
                        updateUserProfile();
                    } else {
                        new SendRewardNotification().execute(reward, message, title, notifId);
                    }
                } else {
                    LOGE(TAG, "sendRewardNotification() inputs validity failed");
                }
            } else {
                LOGE(TAG, "sendRewardNotification() inputs validity failed");
            }
        }
    }

}
