package com.nornetia.jobs.util;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiMiscellaneous;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Job that shares a link with a list of users through the web services and posts the outcome.
 */
public class ShareContentJob extends BaseJob {

    public static final  String TAG                = LogUtils.makeLogTag(ShareContentJob.class);

    // Unique id to send back with the event
    private final long                  mUniqueId;
    private ArrayList<UserPreview>      mUsers;
    private String                      mLink;

    /**
     * Creates a job sharing a link with users
     *
     * @param uniqueId      Unique id to send back with the event
     * @param link          The link to share
     * @param users         The list of users to share to
     * @return              A new instance of ShareContentJob
     */
    public static ShareContentJob shareContent(long uniqueId, String link, ArrayList<UserPreview> users) {
        return new ShareContentJob(uniqueId, link, users);
    }

    private ShareContentJob(long uniqueId, String link, ArrayList<UserPreview> users) {
        super(new Params(1000).requireNetwork());
        mUniqueId = uniqueId;
        mLink = link;
        mUsers = users;
    }

    /**
     * Shares the link with the users through the web services and posts the result event
     */
    @Override
    protected void onRunTreatment() {
        getWebServicesModule().provideRestApiMiscellaneous().shareContent(new RestApiMiscellaneous.OnShareContentListener() {
            @Override
            public void onResult(RestApiBase.ResultCode result) {
                // Check web services response and post actions
                if (result == RestApiBase.ResultCode.SUCCESS) {
                    LogUtils.LOGD(TAG, "Successful to shareContent()");

                    // Post event to the UI
                    EventBus.getDefault().post(new ShareContentResultEvent(mUniqueId, mLink, true, null));
                } else {
                    LogUtils.LOGE(TAG, "Failed to shareContent()");

                    EventBus.getDefault().post(new ShareContentResultEvent(mUniqueId, mLink, false, null));
                }
            }

            @Override
            public void onFailure(GenericException error) {
                LogUtils.LOGE(TAG, "Failed to shareContent() " + error.toString(), error);

                // Transport errors go to the base class retry handling; the UI event is posted
                // only once the job is finally cancelled.
                treatFailedException(error);
            }
        }, mLink, mUsers);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable,
                            int statusCode, String errMsg) {
        // Posted when the job gives up, for any cancel reason, carrying the recorded error message.
        EventBus.getDefault().post(new ShareContentResultEvent(mUniqueId, mLink, false, errMsg));
    }

    @Override
    public void onAdded() {
        // Do nothing
    }

    // -----------------------------------------------------------------------------------
    // EVENTS
    // -----------------------------------------------------------------------------------

    public class ShareContentResultEvent extends EventJob {
        public final long   mUniqueId;
        public final String mLink;
        public final String mFailedMessage;

        ShareContentResultEvent(long uniqueId, String link, final boolean success, String failedMessage) {
            super(success);
            mUniqueId = uniqueId;
            mLink = link;
            mFailedMessage = failedMessage;
        }
    }
}
