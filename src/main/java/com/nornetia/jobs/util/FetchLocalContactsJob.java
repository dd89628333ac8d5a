/*
 * Builds a paged contact-fetch job from a unique id, a start index, a page size and an optional
 * search text. If the job is cancelled, it posts a FetchLocalContactsEventJob on the default
 * EventBus. That event is marked failed and is flagged as both first and last. It has next index
 * -1 and no list, and it carries the caller's unique id.
 */
package com.nornetia.jobs.util;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.user.FriendsList;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class FetchLocalContactsJob extends BaseJob {

    public static final String TAG = LogUtils.makeLogTag(FetchLocalContactsJob.class);
    private static final int DEFAULT_RETRY_LIMIT = 1;

    private int mFromIndex;
    private final int mMaxCount;
    private String mSearchable;
    /**
     * Sent back unchanged in the event posted from onCancel, so a subscriber can tell which
     * request the event answers.
     */
    private final long mUniqueId;


    /**
     * Same as the four-argument factory, with a null search text.
     */
    public static FetchLocalContactsJob fetch(long uniqueId, int fromIndex, int maxCount) {
        return new FetchLocalContactsJob(uniqueId, fromIndex, maxCount, null /* no query */);
    }

    public static FetchLocalContactsJob fetch(long uniqueId, int fromIndex, int maxCount, String searchable) {
        return new FetchLocalContactsJob(uniqueId, fromIndex, maxCount, searchable);
    }

    private FetchLocalContactsJob(long uniqueId, int fromIndex, int maxCount, String searchable) {
        // Priority 1000, and the queue waits 500 ms before the job may run.
        super(new Params(1000).delayInMs(500L), true);
        this.mUniqueId = uniqueId;
        this.mFromIndex = fromIndex;
        this.mMaxCount = maxCount;
        this.mSearchable = searchable;
    }

    private void removeDuplicates(ArrayList<String> list) {
        HashSet<String> set = new HashSet<>(list);
        list.clear();
        list.addAll(set);
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onRunTreatment() {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage){
        EventBus.getDefault().post(new FetchLocalContactsEventJob(mUniqueId, false, true, true, -1, null));
    }

    @Override
    protected int getRealRetryLimit() {
        // BaseJob reads this retry budget of 1; FindUserLocationJob uses 3.
        return DEFAULT_RETRY_LIMIT;
    }


    /**
     * This is an inner, non-static class, so each event keeps a reference to the job that created
     * it. When posted from onCancel, mNextIndex is -1 and mFriendsList is null.
     */
    public class FetchLocalContactsEventJob extends EventJob {

        public final long mUniqueId;
        public final boolean mIsFirst;
        public final boolean mIsLast;
        public final FriendsList mFriendsList;
        public final int mNextIndex;

        FetchLocalContactsEventJob(long uniqueId, boolean success, boolean isFirst, boolean isLast, int nextIndex, FriendsList friendsList) {
            super(success);
            this.mFriendsList = friendsList;
            this.mUniqueId = uniqueId;
            this.mIsFirst = isFirst;
            this.mIsLast = isLast;
            this.mNextIndex = nextIndex;
        }
    }
}
