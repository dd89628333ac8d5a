/*
 * Sends a deep link or scanned code to the server as a background LinkJob tagged with the
 * activity's unique id. The job's result event comes back through treatResult, which acts only
 * when that id matches. A successful answer is applied in a fixed order: actions go to the
 * white-label link services, then the URL is opened, then the message is shown. Any of the three
 * may be absent.
 */
package com.nornetia.util;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.util.LinkJob;
import com.nornetia.model.LinkResult;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.codereader.CodeReaderActivity;
import com.nornetia.ui.event.CodeReaderEvent;

import java.lang.ref.WeakReference;

/**
 * Turns deep links and scanned codes of one activity into content: the server resolves them
 * (LinkJob), then the answer's actions go to the white label's link services, its URL is opened
 * and its message shown.
 */
public class LinkManager {

    private static final String TAG = LogUtils.makeLogTag(LinkManager.class);

    private static final String ACTIONS_SEPARATOR = "/";

    /**
     * The activity is held weakly so this manager does not keep a finished activity alive. Each
     * request method quits silently once it has been collected.
     */
    private final WeakReference<BaseActivity> mActivity;

    public LinkManager(BaseActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * A null or empty link, or a collected activity, starts no job.
     */
    public void treatDeepLink(String link) {
        BaseActivity activity = mActivity.get();
        if (activity == null || TextUtils.isEmpty(link)) {
            return;
        }
        LogUtils.LOGD(TAG, "treatDeepLink() " + link);
        // The job runs in the background, and its answer arrives later as a GetContentResultEvent
        // that is passed to treatResult.
        MyApplication.getInstance().getJobManager()
                .addJobInBackground(LinkJob.getContentFromDeepLink(activity.getUniqueId(), link));
    }

    /**
     * Only codes scanned for this activity and read as links are treated.
     */
    public void treatCode(CodeReaderEvent event) {
        BaseActivity activity = mActivity.get();
        // Codes scanned for another screen carry another source id and are dropped. So are scans
        // of any type other than CODE, and barcodes with empty content.
        if (activity == null || event == null || event.mUniqueIdSrc != activity.getUniqueId()
                || event.mScanType != CodeReaderActivity.ScanType.CODE || event.mBarcode == null
                || TextUtils.isEmpty(event.mBarcode.content)) {
            return;
        }
        LogUtils.LOGD(TAG, "treatCode() " + event.mBarcode.content);
        MyApplication.getInstance().getJobManager()
                .addJobInBackground(LinkJob.getContentFromCode(activity.getUniqueId(), event.mBarcode.content));
    }

    /**
     * Answers asked by another screen are left to it.
     */
    public void treatResult(LinkJob.GetContentResultEvent event, BaseActivity activity) {
        // The activity is passed in rather than read from the weak reference. A result is applied
        // only to the activity whose unique id started the job.
        if (event == null || activity == null || event.mUniqueId != activity.getUniqueId()) {
            return;
        }
        // A failure, or a success with no content, ends here. Its message is shown only when the
        // server sent one, and an empty message is only logged.
        if (!event.mIsSuccessful || event.mContent == null) {
            LogUtils.LOGE(TAG, "treatResult() failed: " + event.mMessage);
            if (!TextUtils.isEmpty(event.mMessage)) {
                activity.showTipMessage(event.mMessage);
            }
            return;
        }

        LinkResult content = event.mContent;
        if (!TextUtils.isEmpty(content.actions)) {
            // One leading separator is stripped so that split does not yield an empty first
            // action. For example, "/a/b" becomes ["a","b"]. split also drops trailing empty
            // parts, so "a/b/" gives ["a","b"]. "//a" still gives ["", "a"].
            String actions = content.actions.startsWith(ACTIONS_SEPARATOR) ? content.actions.substring(1) : content.actions;
            MyApplication.getInstance().getWhiteLabelLinkManagerServices()
                    .treatAction(content, actions.split(ACTIONS_SEPARATOR), activity);
        }
        // Not exclusive with the actions: one answer can run actions, open a URL and show a
        // message in turn.
        if (!TextUtils.isEmpty(content.url)) {
            HelpUtils.openUrl(activity, content.url);
        }
        if (!TextUtils.isEmpty(content.message)) {
            activity.showTipMessage(content.message);
        }
    }
}
