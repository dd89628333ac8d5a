/*
 * Reads the device's last known location through LocationUtils. A non-null result is stored as the
 * current user location in the application's data holder, and the outcome is posted as a
 * UserLocationEventJob on the default EventBus. A null location goes to treatFailedException and
 * also produces an event with success false. An exception is logged and sent to
 * treatFailedException in the same way. Cancellation posts a failed event with no location.
 */
package com.nornetia.jobs.util;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.model.Location;
import com.nornetia.util.LocationUtils;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

/**
 * Find the user location.
 *
 */
public class FindUserLocationJob extends BaseJob {

    public static final String TAG = LogUtils.makeLogTag(FindUserLocationJob.class);
    private static final int DEFAULT_RETRY_LIMIT = 3;

    public static FindUserLocationJob findLocation() {
        return new FindUserLocationJob();
    }

    private FindUserLocationJob() {
        // Priority 1000; unlike InitJob, these Params neither require network nor persist the job.
        super(new Params(1000));
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onRunTreatment() {
        try {
            final Location location = LocationUtils.getLastKnownLocation();
            if(location == null){
                treatFailedException(new Exception());
            } else {
                MyApplication.getInstance().getDataHolder().setCurrentUserLocation(location);
            }
            // Posted for both outcomes. Success comes from the null check, so a null location
            // gives a failed event whose mLocation is null.
            EventBus.getDefault().post(new UserLocationEventJob(location != null, location));
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to retrieve user location", e);
            treatFailedException(e);
        }
    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage) {
        EventBus.getDefault().post(new UserLocationEventJob(false, null));
    }

    @Override
    protected int getRealRetryLimit() {
        return DEFAULT_RETRY_LIMIT;
    }

    // ============================================================================================
    // ✩✩✩ EVENTS OBJECTS ✩✩✩
    // ============================================================================================

    public class UserLocationEventJob extends EventJob {

        public final Location mLocation;

        UserLocationEventJob(boolean success, Location location) {
            super(success);
            mLocation = location;
        }
    }
}
