/*
 * UserJob queues one user-account action, chosen by the private constructor that built the job:
 * each factory stores an Action in mAction plus only the fields that action reads. onRunTreatment
 * switches on mAction, either calling a RestApiUser method with an anonymous listener or writing
 * straight to the database. The listener callbacks store server results through DAOs and post a
 * result event on the default EventBus. onCancel switches on the same action and, for most
 * actions, posts the matching failure event with the error code or message it receives. The inner
 * event classes carry these outcomes to subscribers.
 */
package com.nornetia.jobs.user;

import static com.nornetia.jobs.util.ReadWriteFileJob.writeFile;
import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.Settings;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.user.FriendsList;
import com.nornetia.model.user.ResponseStringMessage;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.RestApiBase.ResultCode;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.RestApiUser.OnBlockUserListener;
import com.nornetia.network.RestApiUser.OnSetEmailListener;
import com.nornetia.network.RestApiUser.OnSetPasswordListener;
import com.nornetia.network.RestApiUser.OnSetSettingsListener;
import com.nornetia.network.RestApiUser.OnSetUserBodyListener;
import com.nornetia.network.RestApiUser.OnSetUserListener;
import com.nornetia.network.RestApiUser.OnUnblockUserListener;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.dao.DaoSettings;
import com.nornetia.provider.dao.DaoUser;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * A job for various user actions.
 */
public class UserJob extends BaseJob<Settings> {

    /**
     * Used both as the log tag and as the queue tag every constructor adds, so jobs of this class
     * can be looked up by it.
     */
    public final static String TAG = LogUtils.makeLogTag(UserJob.class);
    // ACTIONS ---------------------------------------------------------------------------------------------------------
    private final Action mAction;
    /**
     * Read only by the SET_EMAIL branch, which sends it to setEmail.
     */
    private String mEmail;
    /**
     * Sent together with mPassword by the SET_PASSWORD branch.
     */
    private String mCurrentPassword;
    private String mPassword;
    private FriendsList mFriendsList;


    /**
     * Set by the database, block/unblock, policy, email and password constructors; the run
     * branches read its id for the block calls and for logging.
     */
    private User mUser;

    /**
     * Never sent to the server; it is echoed back in every SetUserEventJob so a subscriber can
     * match a result to the saveUser call that caused it.
     */
    private long mUniqueId;
    private SetUserRequestParams mSetUserRequestParams;
    private Settings mSettings;
    /**
     * Passed through unchanged into the success SetSettingEvent; the failure events always carry
     * false.
     */
    private boolean mIsAtLeastOneScaleChanged;

    private ArrayList<BodyDataElement> mUserBodyElements;
    /**
     * Echoed into SetUserBodyEvent on result and on cancel, so subscribers can tell device data
     * from other sources.
     */
    private boolean mFromDevice;

    /**
     * Save a user settings on the server and database. (valid data)
     *
     * @param settings
     * @param isAtLeastOneScaleChanged
     */
    public static UserJob setSettings(Settings settings, boolean isAtLeastOneScaleChanged) {
        return new UserJob(settings, isAtLeastOneScaleChanged);
    }

    /**
     * Save a user settings on the server and database. (valid data)
     *
     * @param settings
     * @param isAtLeastOneScaleChanged
     */
    private UserJob(Settings settings, boolean isAtLeastOneScaleChanged) {
        // Priority 1000 like the other constructors, but with no network requirement, so the queue
        // may run this job while offline; a failed request then goes to restoreSettings.
        super(new Params(1000).addTags(TAG));
        mAction = Action.SAVE_SETTINGS;
        mSettings = settings;
        mIsAtLeastOneScaleChanged = isAtLeastOneScaleChanged;
    }


    /**
     * Save user body on the server and database.
     *
     * @param bodyElements
     * @param fromDevice   to determine if these data comes from the device
     */
    public static UserJob setUserBody(ArrayList<BodyDataElement> bodyElements, boolean fromDevice) {
        return new UserJob(bodyElements, fromDevice);
    }

    /**
     * Save user body on the server and database.
     *
     * @param bodyElements
     * @param fromDevice   to determine if these data comes from the device
     */
    private UserJob(ArrayList<BodyDataElement> bodyElements, boolean fromDevice) {
        // Also has no network requirement, unlike the save-user, block, policy, email and password
        // jobs.
        super(new Params(1000).addTags(TAG));
        mAction = Action.SET_USER_BODY;
        mUserBodyElements = bodyElements;
        mFromDevice = fromDevice;
    }

    /**
     * Save user on the server with the uniqueId and the body parameters.<br>
     * Only the changed parameters in body are add to the request.
     *
     * @param uniqueId
     * @param body
     */
    public static UserJob saveUser(long uniqueId, SetUserRequestParams body) {
        return new UserJob(uniqueId, body);
    }

    /**
     * Save user on the server with the uniqueId and the body parameters.<br>
     * Only the changed parameters in body are add to the request.
     *
     * @param uniqueId
     * @param body
     */
    private UserJob(long uniqueId, SetUserRequestParams body) {
        // requireNetwork makes the queue hold the job until a connection is available before
        // onRunTreatment runs.
        super(new Params(1000).requireNetwork().addTags(TAG));
        mAction = Action.SAVE_USER;
        mUniqueId = uniqueId;
        mSetUserRequestParams = body;
    }


    /**
     * Save user to in the database. <br>
     * <b>Use with caution!</b>
     *
     * @param user
     */
    public static UserJob setUserToDb(User user) {
        return new UserJob(user);
    }

    /**
     * Save user to in the database. <br>
     * <b>Use with caution!</b>
     *
     * @param user
     */
    private UserJob(User user) {
        // Database-only action, so no network requirement is set.
        super(new Params(1000).addTags(TAG));
        mAction = Action.SET_USER_TO_DB;
        mUser = user;
    }


    /**
     * Block the user.
     *
     * @param user
     */
    public static UserJob blockUser(UserPreview user) {
        return new UserJob(user, Action.BLOCK);
    }

    /**
     * Unblock the user.
     *
     * @param user
     */
    public static UserJob unblockUser(UserPreview user) {
        return new UserJob(user, Action.UNBLOCK);
    }

    /**
     * Block/Unblock the user.
     *
     * @param user
     * @param action {@link com.nornetia.jobs.user.UserJob.Action#BLOCK} or
     *               {@link com.nornetia.jobs.user.UserJob.Action#UNBLOCK}
     */
    private UserJob(UserPreview user, Action action) {
        super(new Params(1000).requireNetwork().addTags(TAG));
        // Wraps the preview in a full User; the run branches read only its id, and the block and
        // unblock events return this wrapped object.
        mUser = new User(user);
        mAction = action;
    }


    public static UserJob acceptPolicy() {
        return new UserJob();
    }

    private UserJob() {
        super(new Params(1000).requireNetwork().addTags(TAG));
        // The logged user is captured when the job is built, not when it runs, so a change of
        // login in between is not seen by the run branch.
        mUser = User.getLoggedUser();
        mAction = Action.ACCEPT_POLICY;
    }


    public static UserJob setEmail(String newEmail) {
        return new UserJob(newEmail);
    }

    private UserJob(String newEmail) {
        super(new Params(1000).requireNetwork().addTags(TAG));
        mUser = User.getLoggedUser();
        mAction = Action.SET_EMAIL;
        mEmail = newEmail;
    }


    public static UserJob setPassword(String oldPassword, String newPassword) {
        return new UserJob(oldPassword, newPassword);
    }

    private UserJob(String oldPassword, String newPassword) {
        super(new Params(1000).requireNetwork().addTags(TAG));
        mUser = User.getLoggedUser();
        mAction = Action.SET_PASSWORD;
        mCurrentPassword = oldPassword;
        mPassword = newPassword;
    }


    /**
     * Non-static inner class, so each event holds a reference to the job that posted it; mResponse
     * is null when posted from onCancel.
     */
    public class SetEmailEventJob extends EventJob {
        public final ResponseStringMessage mResponse;

        SetEmailEventJob(boolean wasSuccessful, ResponseStringMessage response, int errorCode,
                         String errorMessage) {
            super(wasSuccessful, errorCode, errorMessage);
            mResponse = response;
        }
    }

    /**
     * Carries no payload; the result path passes -1 and null, and only onCancel supplies a real
     * error code and message.
     */
    public class SetPasswordEventJob extends EventJob {
        SetPasswordEventJob(boolean wasSuccessful, int errorCode,
                            String errorMessage) {
            super(wasSuccessful, errorCode, errorMessage);
        }
    }


    @Override
    protected void onRunTreatment() {
        // Each case starts one request and ends with break; the outcome is posted later from the
        // listener callbacks, not returned from here. An action with no case does nothing.
        switch (mAction) {
            case SAVE_SETTINGS:
                getWebServicesModule().provideRestApiUser().setSettings(new OnSetSettingsListener() {
                    @Override
                    public void onResult(Settings settings) {
                        LOGD(TAG, "Successful to setSettings()");
                        // The server-returned settings are written to the settings store before
                        // the event is posted, in that order in the code.
                        writeFile(new DaoSettings(), settings);
                        EventBus.getDefault().post(
                                new SetSettingEvent(true, settings, mIsAtLeastOneScaleChanged));

                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to setSettings() " + e.toString(), e);
                        // After a failed save, the server's current settings are fetched and
                        // written locally, replacing the values this job tried to save.
                        restoreSettings();
                        // Failure carries null settings and false for the scale flag, whatever
                        // mIsAtLeastOneScaleChanged holds.
                        EventBus.getDefault().post(new SetSettingEvent(false, null, false));

                    }
                }, mSettings, true);
                break;
            case SET_USER_BODY:
                getWebServicesModule().provideRestApiUser().setUserBody(new OnSetUserBodyListener() {
                    @Override
                    public void onResult(ResultCode resultCode, BodyDataElementsList dataElementsList) {
                        // Only ERROR is logged as a failure, while the event's success flag needs
                        // exactly SUCCESS; any other result code logs success but posts
                        // wasSuccessful false.
                        if (resultCode == ResultCode.ERROR) {
                            LOGE(TAG, "Failed to setUserBody()");
                        } else {
                            LOGD(TAG, "Successful to setUserBody()");
                        }
                        EventBus.getDefault().post(
                                new SetUserBodyEvent(resultCode == ResultCode.SUCCESS, dataElementsList, mFromDevice, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to setUserBody()");
                        // The qualified call reaches the enclosing job's method from inside the
                        // anonymous listener; the other branches call the same method unqualified.
                        UserJob.this.treatFailedException(e);
                    }
                }, mUserBodyElements);
                break;
            case SET_USER_TO_DB:
                // The only action with no server call and no event; the user given to setUserToDb
                // goes straight to the user DAO.
                writeFile(new DaoUser(), mUser);
                break;
            case SAVE_USER:
                getWebServicesModule().provideRestApiUser().setUser(new OnSetUserListener() {
                    @Override
                    public void onResult(ResultCode resultCode, User user) {
                        if (resultCode == ResultCode.ERROR) {
                            // The result-path failure uses -1 and a null message; real error
                            // details reach subscribers only through onCancel.
                            LOGE(TAG, "Failed to setUser() #" + User.getLoggedUser().id);
                            EventBus.getDefault().post(new SetUserEventJob(false, false, mUniqueId, -1, null));
                        } else {
                            // Height and weight from the server's copy are pushed into the
                            // application's data holder before the user is stored.
                            MyApplication.getInstance().getDataHolder().setUserBodyHeight(user.height);
                            MyApplication.getInstance().getDataHolder().setUserBodyWeight(user.weight);
                            LOGD(TAG, "Successful to setUser() #" + User.getLoggedUser().id);
                            // Compared with the logged user before this response is written or
                            // refreshed. Example: logged iSetupDone false and response true gives
                            // true, and the success event carries it.
                            boolean isSetupDoneChanged = User.getLoggedUser().iSetupDone != user.iSetupDone;
                            // The returned user is stored first and then handed to
                            // refreshUserLogged, so both use the server's values and not the
                            // request parameters.
                            writeFile(new DaoUser(), user);
                            User.refreshUserLogged(user);
                            EventBus.getDefault()
                                    .post(new SetUserEventJob(true, isSetupDoneChanged, mUniqueId, -1, null));
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to setUser() #" + User.getLoggedUser().id + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mSetUserRequestParams, true);
                break;
            case BLOCK:
                getWebServicesModule().provideRestApiUser().blockUser(new OnBlockUserListener() {
                    @Override
                    public void onResult(ResultCode resultCode) {
                        if (resultCode == ResultCode.ERROR) {
                            // The same mUser object goes into both the failure and the success
                            // event, so subscribers see which user the request was for.
                            LOGE(TAG, "Failed to blockUser() #" + mUser.id);
                            EventBus.getDefault().post(new BlockUserEventJob(false, mUser));
                        } else {
                            LOGD(TAG, "Successful to blockUser() #" + mUser.id);
                            EventBus.getDefault().post(new BlockUserEventJob(true, mUser));
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to blockUser() #" + mUser.id + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mUser.id, true);
                break;
            case UNBLOCK:
                getWebServicesModule().provideRestApiUser().unblockUser(new OnUnblockUserListener() {
                    @Override
                    public void onResult(ResultCode resultCode) {
                        if (resultCode == ResultCode.ERROR) {
                            // Mirrors the block branch, using unblockUser and UnblockUserEventJob.
                            LOGE(TAG, "Failed to unblockUser() #" + mUser.id);
                            EventBus.getDefault().post(new UnblockUserEventJob(false, mUser));
                        } else {
                            LOGD(TAG, "Successful to unblockUser() #" + mUser.id);
                            EventBus.getDefault().post(new UnblockUserEventJob(true, mUser));
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to unblockUser() #" + mUser.id + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mUser.id, true);
                break;
            case ACCEPT_POLICY:
                // A fresh params object with only acceptance set, as the string "true", is sent
                // through the same setUser call used by SAVE_USER.
                SetUserRequestParams setUserRequestParams = new SetUserRequestParams();
                setUserRequestParams.acceptance = Boolean.toString(true);
                getWebServicesModule().provideRestApiUser().setUser(new OnSetUserListener() {
                    @Override
                    public void onResult(ResultCode resultCode, User user) {
                        if (resultCode == ResultCode.ERROR) {
                            LOGE(TAG, "Failed to setUserToDb() #" + mUser.id);
                            // On ERROR only the captured user's flag is cleared; this action posts
                            // no event on either outcome.
                            mUser.acceptance = false;
                        } else {
                            LOGD(TAG, "Successful to setUserToDb() #" + mUser.id);
                            // The server's user is stored, but unlike SAVE_USER the logged user is
                            // not refreshed here.
                            writeFile(new DaoUser(), user);
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to setUserToDb() #" + mUser.id + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, setUserRequestParams, true);
                break;
            case SET_EMAIL:
                getWebServicesModule().provideRestApiUser().setEmail(new OnSetEmailListener() {
                    @Override
                    public void onResult(ResponseStringMessage response, ResultCode resultCode) {
                        // Same pattern as the body branch: the success flag needs exactly SUCCESS,
                        // and error details are -1 and null on this path.
                        if (resultCode == ResultCode.ERROR) {
                            LOGE(TAG, "Failed to setEmail()");
                        } else {
                            LOGD(TAG, "Successful to setEmail()");
                        }
                        EventBus.getDefault().post(
                                new SetEmailEventJob(resultCode == ResultCode.SUCCESS, response, -1,
                                        null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to setEmail()");
                        treatFailedException(e);
                    }
                }, mEmail);
                break;
            case SET_PASSWORD:
                getWebServicesModule().provideRestApiUser().setPassword(new OnSetPasswordListener() {
                    @Override
                    public void onResult(ResultCode resultCode) {
                        // Neither password is kept in the event; only the outcome and, from
                        // onCancel, the error details are posted.
                        if (resultCode == ResultCode.ERROR) {
                            LOGE(TAG, "Failed to setPassword()");
                        } else {
                            LOGD(TAG, "Successful to setPassword()");
                        }
                        EventBus.getDefault().post(
                                new SetPasswordEventJob(resultCode == ResultCode.SUCCESS, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to setPassword()");
                        treatFailedException(e);
                    }
                }, mCurrentPassword, mPassword);
                break;
        }
    }


    /**
     * Called only from the failed settings save. A write error is caught and logged, so it does
     * not propagate out of the callback, and a failed fetch is only logged, leaving local settings
     * as they were.
     */
    private void restoreSettings() {
        getWebServicesModule().provideRestApiUser().getSettings(new RestApiUser.OnGetSettingsListener() {
            @Override
            public void onResult(Settings settings) {
                LOGD(TAG, "Successful to getSettings() during setting failed");
                try {
                    writeFile(new DaoSettings(), settings);
                } catch (Exception e) {
                    LOGE(TAG, "Failed to set user settings into database.", e);
                }
            }

            @Override
            public void onFailure(GenericException e) {
                LOGE(TAG, "Failed to getSettings() " + e.toString(), e);
            }
        }, true);
    }

    @Override
    protected String getOnCancelMessage() {
        // Adds the action name, e.g. TAG followed by " action=SAVE_USER", so cancel logs show
        // which kind of job stopped.
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int errorCode, String errorMessage) {
        // Failure counterpart of onRunTreatment: most actions post a failure event carrying the
        // given error details. SET_USER_TO_DB has no case, so nothing happens for it.
        switch (mAction) {
            case SAVE_SETTINGS:
                // SetSettingEvent has no error fields, so errorCode and errorMessage are not
                // passed on.
                EventBus.getDefault().post(new SetSettingEvent(false, null, false));
                break;
            case SAVE_USER:
                EventBus.getDefault().post(
                        new SetUserEventJob(false, false, mUniqueId, errorCode, errorMessage));
                break;
            case BLOCK:
                // Block and unblock failure events keep only the message; errorCode is not passed
                // on.
                EventBus.getDefault().post(new BlockUserEventJob(false, mUser, errorMessage));
                break;
            case UNBLOCK:
                EventBus.getDefault().post(new UnblockUserEventJob(false, mUser, errorMessage));
                break;
            case ACCEPT_POLICY:
                // Reads the logged user at cancel time, whereas the result-path failure clears the
                // user captured at construction.
                User.getLoggedUser().acceptance = false;
                break;
            case SET_EMAIL:
                EventBus.getDefault().post(new SetEmailEventJob(false, null, errorCode, errorMessage));
                break;
            case SET_PASSWORD:
                EventBus.getDefault().post(new SetPasswordEventJob(false, errorCode, errorMessage));
                break;
            case SET_USER_BODY:
                // Elements are null on cancel; the error message is the only detail subscribers
                // receive.
                EventBus.getDefault().post(new SetUserBodyEvent(false, null, mFromDevice, errorMessage));
                break;
        }
    }

    /**
     * Adding the job to the queue causes no side effect; all work happens in onRunTreatment.
     */
    @Override
    public void onAdded() {
        // Nothing to do
    }

    /**
     * mSettings is the server's copy on success and null on failure.
     */
    public class SetSettingEvent extends EventJob {
        public final Settings mSettings;
        public final boolean mIsAtLeastOneScaleChanged;

        SetSettingEvent(boolean wasSuccessful, Settings settings, boolean isAtLeastOneScaleChanged) {
            super(wasSuccessful);
            mSettings = settings;
            mIsAtLeastOneScaleChanged = isAtLeastOneScaleChanged;
        }

    }

    /**
     * mElements is what the server returned and may be present even when wasSuccessful is false;
     * it is null on cancel.
     */
    public class SetUserBodyEvent extends EventJob {
        public final BodyDataElementsList mElements;
        public final String mErrorMessage;
        public final boolean mFromDevice;

        SetUserBodyEvent(boolean wasSuccessful, BodyDataElementsList elements, boolean isFromDevice,
                         String errorMessage) {
            super(wasSuccessful);
            mElements = elements;
            mErrorMessage = errorMessage;
            mFromDevice = isFromDevice;
        }
    }

    /**
     * Unlike the other events, its fields are not final; mUniqueId comes from the saveUser call
     * that started the job.
     */
    public class SetUserEventJob extends EventJob {
        public long mUniqueId;
        public boolean mIsSetupDoneChanged;

        SetUserEventJob(boolean wasSuccessful, boolean isSetupDoneChanged, long uniqueId, int errorCode,
                        String errorMessage) {
            super(wasSuccessful, errorCode, errorMessage);
            mUniqueId = uniqueId;
            mIsSetupDoneChanged = isSetupDoneChanged;
        }
    }

    public class BlockUserEventJob extends EventJob {
        public final User mUser;
        public final String mErrorMessage;

        /**
         * The short form, used on the result path, passes a null error message.
         */
        BlockUserEventJob(boolean wasSuccessful, User user) {
            this(wasSuccessful, user, null);
        }

        BlockUserEventJob(boolean wasSuccessful, User user, String errorMessage) {
            super(wasSuccessful);
            mUser = user;
            mErrorMessage = errorMessage;
        }
    }

    public class UnblockUserEventJob extends EventJob {
        public final User mUser;
        public final String mErrorMessage;

        /**
         * Same two-constructor pattern as BlockUserEventJob: a null message on the result path,
         * the cancel message from onCancel.
         */
        UnblockUserEventJob(boolean wasSuccessful, User user) {
            this(wasSuccessful, user, null);
        }

        UnblockUserEventJob(boolean wasSuccessful, User user, String errorMessage) {
            super(wasSuccessful);
            mUser = user;
            mErrorMessage = errorMessage;
        }
    }


    /**
     * The actions to perform for this job.
     */
    protected static enum Action {
        /**
         * The constant stored in mAction selects both the onRunTreatment branch and the onCancel
         * branch; BLOCK and UNBLOCK share one constructor that takes the constant.
         */
        SAVE_SETTINGS,
        SAVE_USER, SET_USER_BODY, SET_USER_TO_DB, DO_SPONSORSHIP, BLOCK, UNBLOCK, ACCEPT_POLICY, SET_EMAIL, SET_PASSWORD

    }

}
