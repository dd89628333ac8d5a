/*
 * Base class for queued background jobs that turns failures into retry or cancel decisions for the
 * job queue. Each run, onRun clears the retry flags and calls the subclass's onRunTreatment, which
 * reports failures through treatFailedException. If that set the retry flag, onRun throws so the
 * queue reruns the job, bounded by getRetryLimit. Failures that must not be retried go straight to
 * the subclass's four-argument onCancel with the HTTP status and message. EventJob carries a run's
 * success flag, error details or typed response.
 */
package com.nornetia.jobs;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.jobs.club.ClubJob;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.jobs.nutrition.NutritionJob;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.BaseTrainingJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.jobs.workout.WorkoutJob;
import com.nornetia.network.WebServicesModule;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.BaseEvent;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.birbit.android.jobqueue.TagConstraint;

import java.io.InterruptedIOException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

public abstract class BaseJob<T> extends Job {
    private static final String TAG = LogUtils.makeLogTag(BaseJob.class);

    private static final int DEFAULT_RETRY_LIMIT = 10;
    /**
     * Used as the retry limit while infinite retry is on.
     */
    private static final int DEFAULT_INFINITY_RETRY_LIMIT = 65535;
    private static final int INITIAL_BACKOFF_TIME = 1250;
    /**
     * HTTP status codes that request a retry under the normal limit: too many requests, bad
     * gateway, service unavailable and gateway timeout.
     */
    private static final int ERROR_CODES_FOR_RETRY[] = new int[] {429, 502, 503, 504};

    /**
     * Last GenericException passed to treatFailedException; onCancel reads its status and message,
     * using -1 and null when none was stored.
     */
    private GenericException mGenericException;

    protected boolean mIsCanceled = false;
    private boolean mMuteOnRunProcess = false;
    private boolean mDoRetry = false;
    private boolean mIsInfiniteRetryEnable = false;
    private boolean mIsForceInfiniteRetry = false;

    /**
     * Non-static, so it is created from a job instance and its response is typed by the job's T.
     */
    public class EventJob extends BaseEvent {
        public final boolean mIsSuccessful;
        public int mErrorCode = -1;
        public String mErrorMessage = null;

        final T mResponse;

        public EventJob(boolean isSuccessful) {
            this(isSuccessful, -1, null);
        }

        public EventJob(boolean isSuccessful, int errorCode, String errorMessage) {
            this.mIsSuccessful = isSuccessful;
            this.mResponse = null;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
        }

        /**
         * The error fields keep their defaults of -1 and null here.
         */
        public EventJob(boolean isSuccessful, T response) {
            this.mIsSuccessful = isSuccessful;
            this.mResponse = response;
        }
    }

    /**
     * Adds BaseJob's tag, which cancelAllJobs matches.
     */
    protected BaseJob(Params params) {
        super(params.addTags(TAG));
    }

    /**
     * Passes params as given, so cancelAllJobs reaches this job only through tags the caller
     * already added.
     */
    protected BaseJob(Params params, boolean addTags) {
        super(params);
    }

    protected void setMuteOnRunProcess(boolean mute) {
        this.mMuteOnRunProcess = mute;
    }

    protected boolean isMuteOnRunProcess() {
        return this.mMuteOnRunProcess;
    }

    @Override
    protected int getRetryLimit() {
        // Example: a socket timeout in the current run makes this 65535, while a 503 leaves it at
        // getRealRetryLimit, 10 by default.
        return mIsInfiniteRetryEnable ? DEFAULT_INFINITY_RETRY_LIMIT : getRealRetryLimit();
    }

    protected void treatFailedException(Exception e) {
        // Any failure that is not a GenericException asks for a retry under the normal limit.
        mDoRetry = true;
    }

    protected void treatFailedException(GenericException e) {
        treatFailedException(e, ERROR_CODES_FOR_RETRY);
    }

    /**
     * Linear search; a null or empty list matches nothing.
     */
    private boolean findErrorCode(int errorCode, int[] errorsCodes) {
        if (errorsCodes == null || errorsCodes.length <= 0) {
            return false;
        }

        for (int errorCodeForRetry: errorsCodes) {
            if (errorCodeForRetry == errorCode) {
                return true;
            }
        }

        return false;
    }

    private void treatFailedException(GenericException e, int[] errorCodesForRetry) {
        mGenericException = e;

        if (mGenericException != null) {
            // Verify if is one of the error codes which need to do the retry
            if (findErrorCode(mGenericException.getStatusCode(), errorCodesForRetry)) {
                mDoRetry = true;
            } else {
                // Cancel without retry when it is not a throwable exception
                if (!mGenericException.isThrowableException()) {
                    int statusCode = mGenericException != null ? mGenericException.getStatusCode() : -1;
                    String message = mGenericException != null ? mGenericException.getMessage() : null;
                    // Cancels at once; mDoRetry stays false, so onRun returns normally and the
                    // queue does not rerun the job.
                    onCancel(3, null, statusCode, message);
                } else {
                    mDoRetry = true;
                    // Subclasses can opt into unbounded retries here; otherwise a network-level
                    // cause below forces it.
                    mIsInfiniteRetryEnable = isInfiniteRetryEnable();

                    // Force infinite retry if happen a network error
                    if (mGenericException.getCause() != null && !mIsInfiniteRetryEnable) {
                        // Connection, DNS, timeout and TLS failures point to a network problem
                        // rather than a bad request, so the job keeps retrying up to 65535 times.
                        if (mGenericException.getCause() instanceof InterruptedIOException ||
                                mGenericException.getCause() instanceof UnknownHostException ||
                                mGenericException.getCause() instanceof NoRouteToHostException ||
                                mGenericException.getCause() instanceof SocketTimeoutException ||
                                mGenericException.getCause() instanceof SSLPeerUnverifiedException ||
                                mGenericException.getCause() instanceof SSLProtocolException) {
                            mIsInfiniteRetryEnable = true;
                        }
                    }
                }
            }

            LogUtils.LOGE(TAG, "Failed response from server: " + mGenericException.getMessage());
        } else {
            // A null exception is treated as a retryable failure of unknown cause.
            mDoRetry = true;
            mIsInfiniteRetryEnable = isInfiniteRetryEnable();
        }
    }

    protected abstract void onRunTreatment();

    @Override
    public void onRun() throws Throwable {
        // Reset every run so a previous run's retry decision does not carry into this one.
        mDoRetry = false;
        mIsInfiniteRetryEnable = false;

        if (!mMuteOnRunProcess) {
            onRunTreatment();
        }

        if (mDoRetry) {
            // The throw hands control to the queue, which calls shouldReRunOnThrowable; that
            // always answers RETRY, leaving getRetryLimit as the only bound.
            throw new Exception("onRun error, try to retry it. " + this.toString() );
        }
    }

    protected WebServicesModule getWebServicesModule() {
        return MyApplication.getInstance().getDataHolder().getWebServicesModule();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.RETRY;
    }

    protected int getInitialBackoffTime() {
        return INITIAL_BACKOFF_TIME;
    }

    protected String getOnCancelMessage() {
        return null;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Logs and reports to Crashlytics only when a subclass supplies a non-empty message; the
        // default null skips both.
        String message = getOnCancelMessage();

        if (!TextUtils.isEmpty(message)) {
            LogUtils.LOGE(TAG, "onCancel Job [" + message + "] with reason=" + cancelReason);
            CrashlyticsUtils.log(TAG, new Exception("onCancel Job [" + message + "] with reason=" + cancelReason, throwable));
        }

        int statusCode = mGenericException != null ? mGenericException.getStatusCode() : -1;
        String errorMessage = mGenericException != null ? mGenericException.getMessage() : null;

        onCancel(cancelReason, throwable, statusCode, errorMessage);
    }

    protected abstract void onCancel(int cancelReason, Throwable throwable, int statusCode, String errorMessage);

    protected String getString(int stringId) {
        return MyApplication.getInstance().getString(stringId);
    }

    protected int getRealRetryLimit() {
        return DEFAULT_RETRY_LIMIT;
    }

    protected boolean isInfiniteRetryEnable() {
        return false;
    }

    public static void cancelAllJobs() {
        // TagConstraint.ANY cancels every job carrying at least one of these tags, in the
        // background and with no completion callback.
        MyApplication.getInstance().getJobManager().cancelJobsInBackground(null, TagConstraint.ANY,
                BaseJob.TAG,
                BaseTrainingJob.TAG,
                NewsFeedJob.TAG,
                UserJob.TAG,
                ClubJob.TAG,
                WorkoutJob.TAG,
                ProgramJob.TAG,
                NutritionJob.TAG,
                BookingJob.TAG);
    }
}
