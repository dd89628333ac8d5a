/*
 * Starts a batch of asynchronous REST requests for the remote setup and the user. Depending on the
 * chosen Action, it also fetches settings, food, training, body, diet and notification data, and
 * stores most results locally. onRunTreatment starts every request without waiting for the others.
 * Each successful callback calls checkSetupDone, which increments a shared counter. When the
 * counter reaches the Action's count, the job posts a successful InitAppEvent and, for full or
 * partial init, queues an FcmJob. A failed request goes to treatFailedException, a local storage
 * error posts a failed InitAppEvent directly, and cancellation also posts a failed InitAppEvent.
 */
package com.nornetia.jobs.util;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.Settings;
import com.nornetia.model.activity.ActivityTypesRootList;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.model.food.FoodCategoriesList;
import com.nornetia.model.food.FoodTypesList;
import com.nornetia.model.nutrition.DietParams;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.training.SetTypesDefList;
import com.nornetia.model.training.WodTimerTypesDefList;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiNotification;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.RestApiRemoteSetup;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.DataHolder;
import com.nornetia.provider.dao.DaoElasticBands;
import com.nornetia.provider.dao.DaoFoodCategory;
import com.nornetia.provider.dao.DaoFoodTypes;
import com.nornetia.provider.dao.DaoRemoteSetup;
import com.nornetia.provider.dao.DaoSetTypes;
import com.nornetia.provider.dao.DaoSettings;
import com.nornetia.provider.dao.DaoUser;
import com.nornetia.provider.dao.DaoWodTimerTypes;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.event.RefreshActivityTypesEvent;
import com.nornetia.ui.event.RefreshElasticBandsEvent;
import com.nornetia.ui.event.RefreshFoodCategoriesEvent;
import com.nornetia.ui.event.RefreshFoodTypesEvent;
import com.nornetia.ui.event.RefreshSetTypesEvent;
import com.nornetia.ui.event.RefreshWodTemplateFiltersEvent;
import com.nornetia.ui.event.RefreshWodTimerTypesEvent;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

/**
 * Load all WebServices data.
 *
 */
public class InitJob extends BaseJob {

    /**
     * Also the tag added in the constructor and the message returned by getOnCancelMessage.
     */
    private static final String TAG = LogUtils.makeLogTag(InitJob.class);
    /**
     * Set at construction. It selects both which requests onRunTreatment starts and the count that
     * checkSetupDone waits for.
     */
    private Action mAction;
    /**
     * Successful callbacks counted in the current run, compared against mAction's count.
     */
    private int mCounterActionsDone = 0;

    /**
     * Each count must equal the number of requests its branch in onRunTreatment starts, since
     * completion fires only when the counter hits it exactly. FULL_INIT has 12 requests.
     * PARTIAL_INIT has 10, the same minus user body and diet params. LIGHT_INIT has 3: setup, user
     * and unseen notification count.
     */
    public enum Action {
        FULL_INIT(12), PARTIAL_INIT(10), LIGHT_INIT(3);

        private final int mCount;

        Action(int count) {
            this.mCount = count;
        }

        int getCount() {
            return mCount;
        }
    }

    private InitJob(Action action) {
        // Priority 1000; the job runs only with network, is persisted by the job queue and is
        // tagged with TAG.
        super(new Params(1000).requireNetwork().persist().addTags(TAG));
        mAction = action;
    }

    /**
     * The only way to build the job, since the constructor is private.
     */
    public static InitJob init(Action action) {
        return new InitJob(action);
    }

    @Override
    protected void onRunTreatment() {
        // Reset so that a retried run starts from zero rather than adding to callbacks counted
        // during an earlier attempt.
        mCounterActionsDone = 0;
        // Requests are fired back to back, and completion is decided by counting callbacks, not by
        // the order in which the calls were made.
        if (mAction == Action.FULL_INIT) {
            getSetup();
            getUser();
            getUserSettings();
            getFoodTypes();
            getFoodCategories();
            getActivityTypes();
            getSetTypes();
            getElasticBands();
            getWodTimerTypes();
            getUserBody();
            getDietParams();
            getUnseenNotificationsCount();
        } else if (mAction == Action.PARTIAL_INIT) {
            getSetup();
            getUser();
            getUserSettings();
            getFoodTypes();
            getFoodCategories();
            getActivityTypes();
            getSetTypes();
            getElasticBands();
            getWodTimerTypes();

            getUnseenNotificationsCount();
        } else if (mAction == Action.LIGHT_INIT) {
            getSetup();
            getUser();

            getUnseenNotificationsCount();
        }
    }

    /**
     * Called once from each successful onResult and never from onFailure. As long as each listener
     * answers once, the success event appears only after every request of the chosen action has
     * succeeded within the same run.
     */
    private void checkSetupDone() {
        mCounterActionsDone++;
        // Uses == rather than >=, so the block runs on the exact callback that reaches the count;
        // for LIGHT_INIT that is the third one.
        if (mCounterActionsDone == mAction.getCount()) {
            if (mAction == Action.FULL_INIT) {
                // Only full init marks the user as logged in and clears the filters held by
                // DataHolder before queuing FCM setup.
                MyApplication.getInstance().getDataHolder().setUserLogged(true);
                DataHolder.clearAllFilters();

                // Both full and partial init queue FcmJob.setup() in the background once all their
                // requests are done.
                MyApplication.getInstance().getJobManager().addJobInBackground(FcmJob.setup());
            } else if (mAction == Action.PARTIAL_INIT) {
                MyApplication.getInstance().getJobManager().addJobInBackground(FcmJob.setup());
            }

            // Posted for every action, including LIGHT_INIT, which skips FCM setup.
            EventBus.getDefault().post(new InitAppEvent(true, mAction));
        }
    }

    /**
     * Started by all three actions.
     */
    private void getUnseenNotificationsCount() {
        getWebServicesModule().provideRestApiNotification()
                .getUnseenNotificationsCount(
                        new RestApiNotification.OnGetUnseenNotificationsCountListener() {
                            @Override
                            public void onResult(String count) {
                                LogUtils.LOGD(TAG, "Successful to getUnseenNotificationsCount() count=" + count);

                                // A null or empty count leaves the stored unseen count untouched,
                                // but the request still counts as done below.
                                if (!TextUtils.isEmpty(count)) {
                                    MyApplication.getInstance().getDataHolder()
                                            .setNbUnseenNotifs(HelpUtils.toInt(count));
                                }

                                checkSetupDone();
                            }

                            @Override
                            public void onFailure(GenericException e) {
                                LogUtils
                                        .LOGE(TAG, "Failed to getUnseenNotificationsCount() " + e.toString(), e);
                                CrashlyticsUtils.log(TAG, e);

                                // The failure is handed to BaseJob without counting, so this run
                                // cannot reach its count; every request's onFailure works this
                                // way.
                                treatFailedException(e);
                            }
                        });
    }

    private void getSetup() {
        // Requests the setup for the club id currently linked in DataHolder.
        getWebServicesModule().provideRestApiRemoteSetup().getRemoteSetup(
                new RestApiRemoteSetup.OnGetRemoteSetupListener() {
                    @Override
                    public void onResult(RemoteSetup remoteSetup) {
                        LogUtils.LOGD(TAG, "Successful to getRemoteSetup()");

                        RemoteSetup.refreshRemoteSetup(remoteSetup);
                        // The setup is applied in memory first, then written to the local file
                        // store through ReadWriteFileJob.
                        ReadWriteFileJob.writeFile(new DaoRemoteSetup(), remoteSetup);

                        checkSetupDone();
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getRemoteSetup() " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                },MyApplication.getInstance().getDataHolder().getCurrentClubIdLinked(),true);
    }

    private void getUser() {
        getWebServicesModule().provideRestApiUser().getUser(
                new RestApiUser.OnGetUserListener() {
                    @Override
                    public void onResult(User me) {
                        LogUtils.LOGD(TAG, "Successful to getUser()");

                        try {
                            // Outside full init, the fetched user is merged with the currently
                            // logged user before being saved; full init saves the server copy as
                            // returned.
                            if (mAction != Action.FULL_INIT) {
                                me.consolidate(User.getLoggedUser());
                            }

                            ReadWriteFileJob.writeFile(new DaoUser(), me);

                            MyApplication.getInstance().getDataHolder().setSSOOneConciergerieEnabled(me.ssoOneConciergerieEnabled);

                            checkSetupDone();
                        } catch (Exception e) {
                            LogUtils.LOGE(TAG, "Failed to set user (me) into database.", e);
                            CrashlyticsUtils.log(TAG, e);

                            // A local save error posts a failed event at once instead of going
                            // through treatFailedException. The counter is not advanced, so no
                            // success event follows in this run.
                            EventBus.getDefault().post(new InitAppEvent(false, mAction));
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getUser() (me)", e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, true);
    }

    private void getFoodCategories() {
        getWebServicesModule().provideRestApiNutrition().getFoodCategories(
                new RestApiNutrition.OnGetFoodCategoriesListener() {
                    @Override
                    public void onResult(FoodCategoriesList foodCategories) {
                        LogUtils.LOGD(TAG, "Successful to getFoodCategories()");

                        try {
                            // Stored through DaoFoodCategory directly, unlike most other results,
                            // which go through ReadWriteFileJob.writeFile; an exception here is
                            // handled like a failed user save.
                            DaoFoodCategory.setFoodCategories(foodCategories);

                            // Only partial init posts refresh events; full and light init post
                            // none for the same data.
                            if (mAction == Action.PARTIAL_INIT) {
                                EventBus.getDefault().post(new RefreshFoodCategoriesEvent());
                            }

                            checkSetupDone();
                        } catch (Exception e) {
                            LogUtils.LOGE(TAG, "Failed to set food categories into database.", e);

                            EventBus.getDefault()
                                    .post(new InitAppEvent(false, mAction));

                            CrashlyticsUtils.log(TAG, e);
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getFoodCategories() " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, true);
    }

    /**
     * Saved before the optional refresh event, so the save happens before anything the event
     * triggers.
     */
    private void getFoodTypes() {
        getWebServicesModule().provideRestApiNutrition().getFoodTypes(
                new RestApiNutrition.OnGetFoodTypesListener() {
                    @Override
                    public void onResult(FoodTypesList foodTypes) {
                        LogUtils.LOGD(TAG, "Successful to getFoodTypes()");

                        ReadWriteFileJob.writeFile(new DaoFoodTypes(), foodTypes);

                        if (mAction == Action.PARTIAL_INIT) {
                            EventBus.getDefault().post(new RefreshFoodTypesEvent());
                        }

                        checkSetupDone();
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getFoodTypes() " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, true);
    }

    private void getActivityTypes() {
        getWebServicesModule().provideRestApiTraining().getActivityTypes(
                new RestApiTraining.OnGetActivityTypesListener() {
                    @Override
                    public void onResult(ActivityTypesRootList activityTypes) {
                        LogUtils.LOGD(TAG, "Successful to getActivityTypes()");

                        if (mAction == Action.PARTIAL_INIT) {
                            EventBus.getDefault().post(new RefreshActivityTypesEvent());
                        }

                        checkSetupDone();
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getActivityTypes() " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, true);
    }

    /**
     * Same pattern as food types: write through ReadWriteFileJob, post a refresh only in partial
     * init, then count.
     */
    private void getSetTypes() {
        getWebServicesModule().provideRestApiTraining().getSetTypes(
                new RestApiTraining.OnGetSetTypesListener() {
                    @Override
                    public void onResult(SetTypesDefList setTypes) {
                        LogUtils.LOGD(TAG, "Successful to getSetTypes()");

                        ReadWriteFileJob.writeFile(new DaoSetTypes(), setTypes);

                        if (mAction == Action.PARTIAL_INIT) {
                            EventBus.getDefault().post(new RefreshSetTypesEvent());
                        }

                        checkSetupDone();
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getSetTypes() " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, true);
    }

    private void getElasticBands() {
        getWebServicesModule().provideRestApiTraining().getElasticBands(
                new RestApiTraining.OnGetElasticBandsListener() {
                    @Override
                    public void onResult(ElasticBandsList elasticBands) {
                        LogUtils.LOGD(TAG, "Successful to getElasticBands()");

                        ReadWriteFileJob.writeFile(new DaoElasticBands(), elasticBands);

                        if (mAction == Action.PARTIAL_INIT) {
                            // Unlike the other refresh events, this one carries the fetched list
                            // itself.
                            EventBus.getDefault().post(new RefreshElasticBandsEvent(elasticBands));
                        }

                        checkSetupDone();
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getElasticBands() " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, true);
    }

    private void getWodTimerTypes() {
        getWebServicesModule().provideRestApiTraining().getWodTimerTypes(
                new RestApiTraining.OnGetWodTimerTypesListener() {
                    @Override
                    public void onResult(WodTimerTypesDefList wodTimerTypes) {
                        LogUtils.LOGD(TAG, "Successful to getWodTimerTypes()");

                        ReadWriteFileJob.writeFile(new DaoWodTimerTypes(), wodTimerTypes);

                        // Partial init posts two refresh events after the timer types are saved.
                        if (mAction == Action.PARTIAL_INIT) {
                            EventBus.getDefault().post(new RefreshWodTimerTypesEvent());
                            EventBus.getDefault().post(new RefreshWodTemplateFiltersEvent());
                        }

                        checkSetupDone();
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getWodTimerTypes() " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, true);
    }

    /**
     * Runs in full and partial init; if saving the settings throws, a failed event is posted and
     * the request is not counted.
     */
    private void getUserSettings() {
        getWebServicesModule().provideRestApiUser().getSettings(
                new RestApiUser.OnGetSettingsListener() {
                    @Override
                    public void onResult(Settings settings) {
                        LogUtils.LOGD(TAG, "Successful to getSettings() during login step");

                        try {
                            ReadWriteFileJob.writeFile(new DaoSettings(), settings);

                            checkSetupDone();
                        } catch (Exception e) {
                            LogUtils.LOGE(TAG, "Failed to set user settings into database.", e);

                            EventBus.getDefault().post(new InitAppEvent(false, mAction));

                            CrashlyticsUtils.log(TAG, e);
                        }
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getSettings() during login step " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, true);
    }

    /**
     * The logged user's id is read while the request is being built, not after this run's getUser
     * callback, so a logged user must already exist when a full init starts. The failure log reads
     * it again.
     */
    private void getUserBody() {
        getWebServicesModule().provideRestApiUser().getUserBody(
                new RestApiUser.OnGetUserBodyListener() {
                    @Override
                    public void onResult(BodyDataElementsList bodyData) {
                        LogUtils.LOGD(TAG, "Successful to getUserBody() #" + User.getLoggedUser().id);


                        // A missing height or weight element, or one with null data, is stored as
                        // an empty string, replacing any previous value.
                        BodyDataElement heightElement = getBodyElement(bodyData, BodyData.HEIGHT);
                        MyApplication.getInstance().getDataHolder().setUserBodyHeight(
                                heightElement != null && heightElement.data != null ? heightElement.data : "");
                        BodyDataElement weightElement = getBodyElement(bodyData, BodyData.WEIGHT);
                        MyApplication.getInstance().getDataHolder().setUserBodyWeight(
                                weightElement != null && weightElement.data != null ? weightElement.data : "");

                        checkSetupDone();
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getUserBody()  #" + User.getLoggedUser().id + " " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, User.getLoggedUser().id, BodyDataListFragment.BodyDataType.MEASUREMENTS.getName(), true);
    }

    /**
     * Linear scan that returns the first element whose id equals the requested BodyData constant
     * (compared with ==), or null when the list is null or nothing matches.
     */
    private BodyDataElement getBodyElement(BodyDataElementsList bodyData, BodyData bodyDataElement) {
        if (bodyData != null) {
            for (BodyDataElement b : bodyData) {
                if (b.id == bodyDataElement) {
                    return b;
                }
            }
        }

        return null;
    }

    /**
     * Only full init starts this request.
     */
    private void getDietParams() {
        getWebServicesModule().provideRestApiNutrition().getParams(
                new RestApiNutrition.OnGetParamsListener() {
                    @Override
                    public void onResult(DietParams params) {
                        LogUtils.LOGD(TAG, "Successful to getParams()");

                        // A null result saves nothing but still counts as done.
                        if (params != null) {
                            params.saveIntoLocalPreferences();
                        }

                        checkSetupDone();
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LogUtils.LOGE(TAG, "Failed to getParams() " + e.toString(), e);
                        CrashlyticsUtils.log(TAG, e);

                        treatFailedException(e);
                    }
                }, true);
    }

    @Override
    protected String getOnCancelMessage(){
        return TAG;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage){
        // Reports a failed init for the same action, so subscribers waiting on InitAppEvent still
        // receive an answer.
        EventBus.getDefault().post(new InitAppEvent(false, mAction));
    }

    @Override
    public void onAdded() {
    }

    // ============================================================================================
    // ✩✩✩ EVENTS OBJECTS ✩✩✩
    // ============================================================================================

    public class InitAppEvent extends EventJob {
        /**
         * The action that produced the event, so subscribers can tell full, partial and light init
         * apart; like the job's other events, it is an inner class tied to its job.
         */
        public Action mAction;

        InitAppEvent(boolean success, Action action) {
            super(success);
            mAction = action;
        }
    }
}
