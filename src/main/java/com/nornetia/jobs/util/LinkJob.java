/*
 * Resolves a link or code into content, or decrypts a deep link, as a job that waits for network
 * and reports through the EventBus. A static factory picks the Action and builds the job.
 * onRunTreatment then switches on it. A deep link containing "/actions/" is answered locally,
 * while other deep links and codes go to getContentFromLink. Decryption goes to
 * decryptDataFromLink, and its result is saved in the application's data holder. Content outcomes,
 * including cancellation, are posted as GetContentResultEvent tagged with the caller's id. The
 * decrypt action posts only an AutoLoginEvent, and only when an access token comes back.
 */
package com.nornetia.jobs.util;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.DecryptResult;
import com.nornetia.model.LinkResult;
import com.nornetia.network.RestApiMiscellaneous;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.AutoLoginEvent;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public class LinkJob extends BaseJob {

    public static final String TAG = LogUtils.makeLogTag(LinkJob.class);

    /**
     * Fixed for the life of the job; it selects the branch in both onRunTreatment and onCancel.
     */
    private enum Action {
        GET_CONTENT_FROM_CODE,
        GET_CONTENT_FROM_DEEPLINK,
        DECRYPT_CONTENT_FROM_DEEPLINK
    }

    /**
     * Copied into every GetContentResultEvent so subscribers can match a result to their request;
     * for decryption it is generated rather than supplied.
     */
    private final long mUniqueId;
    private String mInput;
    /**
     * Non-null only through the three-argument getContentFromCode, and passed as the last argument
     * of getContentFromLink.
     */
    private String mContext;
    private final Action mAction;

    public static LinkJob getContentFromCode(long uniqueId, String input) {
        return new LinkJob(uniqueId, input, null, Action.GET_CONTENT_FROM_CODE);
    }

    public static LinkJob getContentFromCode(long uniqueId, String input, String context) {
        return new LinkJob(uniqueId, input, context, Action.GET_CONTENT_FROM_CODE);
    }

    public static LinkJob getContentFromDeepLink(long uniqueId, String input) {
        return new LinkJob(uniqueId, input, null, Action.GET_CONTENT_FROM_DEEPLINK);
    }

    public static LinkJob decryptContentFromDeepLink(String input) {
        return new LinkJob(HelpUtils.generateUniqueInteger(), input, null, Action.DECRYPT_CONTENT_FROM_DEEPLINK);
    }

    private LinkJob(long uniqueId, String input, String context, Action action) {
        // Priority 1000 and the job waits for a connection; unlike PurchaseJob, it is not
        // persisted.
        super(new Params(1000).requireNetwork());
        mUniqueId = uniqueId;
        mInput = input;
        mContext = context;
        mAction = action;
    }

    @Override
    protected void onRunTreatment() {
        switch (mAction) {
            case GET_CONTENT_FROM_DEEPLINK:
                // mInput must be non-null here, or contains throws a NullPointerException.
                if (mInput.contains("/actions/")) {
                    //Keep the part of the url after "/actions/"
                    int startIndex = mInput.indexOf("/actions/") + 9;
                    // Only the first "/actions/" counts, and the query is kept: for
                    // "a/actions/x?y=1" the start is 1 + 9 = 10, giving "x?y=1".
                    String actions = mInput.substring(startIndex, mInput.length());

                    LinkResult result = new LinkResult();
                    result.actions = actions;

                    // Answered without any request; the LinkResult holds only the actions string.
                    EventBus.getDefault().post(new GetContentResultEvent(mUniqueId, result, true, null));
                    break;
                }
                //Without actions, fall through and request the content from the link
            case GET_CONTENT_FROM_CODE:
                // Reached by codes and by deep links without "/actions/"; the optional context is
                // sent along with the input.
                getWebServicesModule().provideRestApiMiscellaneous().getContentFromLink(new RestApiMiscellaneous.OnGetContentFromInputListener() {
                    @Override
                    public void onResult(LinkResult result) {
                        LogUtils.LOGD(TAG, "Successful to getContentFromLink()");
                        EventBus.getDefault().post(new GetContentResultEvent(mUniqueId, result, true, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LogUtils.LOGE(TAG, "Failed to getContentFromLink() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mInput, mContext);
                break;
            case DECRYPT_CONTENT_FROM_DEEPLINK:
                getWebServicesModule().provideRestApiMiscellaneous().decryptDataFromLink(new RestApiMiscellaneous.OnDecryptDataFromLinkListener() {
                    @Override
                    public void onResult(DecryptResult result) {
                        LogUtils.LOGD(TAG, "Successful to decryptDataFromLink() src=" + mInput);
                        // The decrypted result is not posted as an event; it only updates the data
                        // holder and may trigger automatic login.
                        doSpecificTreatment(result);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LogUtils.LOGE(TAG, "Failed to decryptDataFromLink() src=" + mInput + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mInput);
                break;
        }
    }

    /**
     * A null result is ignored. Otherwise the whole result is stored as JSON first. The signup
     * fields are copied even when they are null, which overwrites earlier values.
     */
    private void doSpecificTreatment(DecryptResult result) {
        if (result != null) {
            MyApplication.getInstance().getDataHolder().setDecryptFromReferrer(result.toJson());

            if (result.params != null) {
                //Keeping signup params (email, first and last name)
                MyApplication.getInstance().getDataHolder().setSignupEmail(result.params.email);
                MyApplication.getInstance().getDataHolder().setSignupFirstName(result.params.firstname);
                MyApplication.getInstance().getDataHolder().setSignupLastName(result.params.lastname);

                //Automatic connection with the link content
                if (!TextUtils.isEmpty(result.params.accessToken)) {
                    // Sent only for a non-empty access token; email and names alone do not log in.
                    EventBus.getDefault().post(new AutoLoginEvent(result.params));
                }
            }
        }
    }

    /**
     * Only the content actions report cancellation; a cancelled decrypt posts nothing.
     */
    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable, int statusCode, final String eventMessage) {
        switch (mAction) {
            case GET_CONTENT_FROM_CODE:
            case GET_CONTENT_FROM_DEEPLINK:
                EventBus.getDefault().post(new GetContentResultEvent(mUniqueId, null, false, eventMessage));
                break;
        }
    }

    @Override
    public void onAdded() {}

    /*********************** Event ***************************/
    public class GetContentResultEvent extends EventJob {
        public final long mUniqueId;
        public final LinkResult mContent;
        public final String mMessage;

        GetContentResultEvent(final long uniqueId, final LinkResult content, boolean success, String message) {
            // Error code is always -1. The base message is kept only on failure, while mMessage
            // keeps whatever was passed.
            super(success, -1, success ? null : message);
            mUniqueId = uniqueId;
            mContent = content;
            mMessage = message;
        }
    }

}
