/*
 * Submits a user's answers to a form, or deletes the form, as a queued job chosen by factory. Jobs
 * are persisted and grouped under one tag, so the job queue keeps them across restarts and runs
 * them one at a time. For a reply, onRunTreatment flattens the steps into a list of answer strings
 * by position and sends it. Results are posted as UpdateFormEvent or DeleteFormEvent. A 404
 * becomes FormNotFoundEvent, and a 421 on reply becomes an update-required event. onCancel posts
 * the failure form of the same event.
 */
package com.nornetia.jobs.form;

import android.text.TextUtils;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.form.Choice;
import com.nornetia.model.form.Form;
import com.nornetia.model.form.FormStep;
import com.nornetia.model.form.FormStepType;
import com.nornetia.model.form.ReplyFormRequestParams;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiForm;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.FormNotFoundEvent;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

public class FormJob extends BaseJob {
    public static final String TAG = LogUtils.makeLogTag(FormJob.class);

    private final Action mAction;
    private final Form mForm;

    public static FormJob replyForm(Form form) {
        LOGD(TAG, ">> REPLY FORM");
        return new FormJob(form, Action.REPLY_FORM);
    }

    public static FormJob deleteForm(Form form) {
        LOGD(TAG, ">> DELETE FORM");
        return new FormJob(form, Action.DELETE_FORM);
    }

    private FormJob(Form form, Action action) {
        // groupBy(TAG) puts every form job in one group, so a delete queued after a reply runs
        // only after that reply has finished.
        super(new Params(1000).requireNetwork().persist().groupBy(TAG).addTags(TAG));
        mAction = action;
        mForm = form;
    }

    @Override
    protected void onRunTreatment() {
        switch (mAction) {
            case REPLY_FORM:
                // With no form or no steps, no request is sent and success is posted at once.
                if (mForm != null && mForm.steps != null) {
                    ReplyFormRequestParams requestParams = new ReplyFormRequestParams();
                    requestParams.responses = new ArrayList<>();

                    // The responses list matches the steps by position: one entry per step except
                    // WELCOME and ENDING. MULTI and SINGLE steps always add an entry, even an
                    // empty one, so later answers keep their positions.
                    for (FormStep step : mForm.steps) {
                        if (step.type == FormStepType.MULTI || step.type == FormStepType.SINGLE) {
                            String ids = "";

                            // A skipped choice step sends "" while a skipped free-value step sends
                            // null; the two cases produce different empty markers.
                            if (!step.skipped) {
                                for (Choice choice : step.choices) {
                                    if (choice.selected) {
                                        // The separator goes only before the second and later ids:
                                        // selected choices 3 and 8 give "3;8", and a single choice
                                        // 3 gives "3".
                                        if (!TextUtils.isEmpty(ids)) {
                                            ids += ";";
                                        }
                                        ids += choice.id;
                                    }
                                }
                            }

                            // On prépare quand même un champ vide
                            requestParams.responses.add(ids);
                        } else if (step.type != FormStepType.WELCOME && step.type != FormStepType.ENDING) {
                            requestParams.responses.add(!step.skipped ? step.value : null);
                        }
                    }

                    getWebServicesModule().provideRestApiForm().replyForm(new RestApiForm.OnReplyFormListener() {
                        @Override
                        public void onResult(RestApiBase.ResultCode resultCode) {
                            LOGD(TAG, "Successful to replyForm() #" + mForm.id);
                            // Reaching onResult posts success only for a SUCCESS code; any other
                            // code posts a failed UpdateFormEvent.
                            EventBus.getDefault().post(new UpdateFormEvent(resultCode == RestApiBase.ResultCode.SUCCESS, mForm, false));
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            LOGE(TAG, "Failed to replyForm() #" + mForm.id + " " + exception.toString(), exception);

                            // Status 404 and 421 are handled here and posted directly, and are
                            // never passed to treatFailedException.
                            if (exception.getStatusCode() == 404) {
                                // Form n'est plus disponible
                                EventBus.getDefault().post(new FormNotFoundEvent(-1, mForm.id));
                            } else if (exception.getStatusCode() == 421) {
                                // Form déjà répond (update)
                                EventBus.getDefault().post(new UpdateFormEvent(false, mForm, true));
                            } else {
                                treatFailedException(exception);
                            }
                        }
                    }, mForm.id, requestParams);
                } else {
                    // mForm may be null here, so listeners must handle a successful event with no
                    // form.
                    EventBus.getDefault().post(new UpdateFormEvent(true, mForm, false));
                }
                break;
            case DELETE_FORM:
                getWebServicesModule().provideRestApiForm().deleteForm(new RestApiForm.OnDeleteFormListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        LOGD(TAG, "Successful to deleteForm() #" + mForm.id);
                        EventBus.getDefault().post(new DeleteFormEvent(resultCode == RestApiBase.ResultCode.SUCCESS, mForm));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to deleteForm() #" + mForm.id + " " + exception.toString(), exception);

                        // Delete treats only 404 specially; a 421 here falls through to
                        // treatFailedException like any other error.
                        if (exception.getStatusCode() == 404) {
                            // Form n'est plus disponible
                            EventBus.getDefault().post(new FormNotFoundEvent(-1, mForm.id));
                        } else {
                            treatFailedException(exception);
                        }
                    }
                }, mForm.id);
                break;
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String error) {
        switch (mAction) {
            case REPLY_FORM:
                // Cancelling a reply always posts update-required as false, even though a 421
                // during the run would have set it.
                EventBus.getDefault().post(new UpdateFormEvent(false, mForm, false));
                break;
            case DELETE_FORM:
                EventBus.getDefault().post(new DeleteFormEvent(false, mForm));
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    public void onAdded() {

    }

    public class UpdateFormEvent extends EventJob {
        public final Form mForm;
        /**
         * True only on the 421 path in replyForm; every other UpdateFormEvent passes false.
         */
        public final boolean mMustUpdated;

        UpdateFormEvent(boolean isSuccess, Form form, boolean mustUpdated) {
            super(isSuccess);
            mForm = form;
            mMustUpdated = mustUpdated;
        }
    }

    public class DeleteFormEvent extends EventJob {
        public final Form mForm;
        DeleteFormEvent(boolean isSuccess, Form form) {
            super(isSuccess);
            mForm = form;
        }
    }

    private enum Action {
        REPLY_FORM, DELETE_FORM
    }
}
