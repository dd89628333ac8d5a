/*
 * Runs a tick about once per second on the application's scheduled executor and turns the tick
 * count into training timers. It keeps a global elapsed timer plus at most one current timer:
 * chrono, countdown, GO lead-in, AMRAP, FOR TIME, EMOM or TABATA. Each timer's value is posted to
 * the UI as an EventBus event. Start intents built with createBundle and newInstance reach
 * onStartCommand, which rebuilds them as the same start events the @Subscribe handlers receive, so
 * both paths change one shared set of fields. Each timer stores the tick at which it started and
 * derives its time from the current tick minus that reference. Handlers and the tick body take
 * turns on a one-permit semaphore, and a GO timer holds a follow-up start event that it launches
 * when it reaches zero.
 */
package com.nornetia.service.training;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.training.TrainingPartDropSetJob;
import com.nornetia.jobs.training.TrainingPartExerciseJob;
import com.nornetia.jobs.training.TrainingPartJob;
import com.nornetia.jobs.training.TrainingPartSetJob;
import com.nornetia.model.Settings;
import com.nornetia.model.training.WodTimerType;
import com.nornetia.service.notification.SendTrainingNotification;
import com.nornetia.ui.event.BaseEvent;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

import static com.nornetia.util.HelpUtils.toInt;
import static com.nornetia.util.HelpUtils.toLong;
import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.LOGW;
import static com.nornetia.util.LogUtils.makeLogTag;

/**
 * Service in charge of controlling all timers of a training. It is only an accurate timer, not a clock!
 * For that purpose, messages will be sent regularly to base classes in UI.
 */
public class TrainingTimersService extends Service {
    private static final String TAG = makeLogTag(TrainingTimersService.class);

    /**
     * Public seconds threshold; inside this class it only serves as the base of
     * COUNT_DOWN_START_INDICATOR.
     */
    public static final int COUNT_DOWN_THRESHOLD = 2;
    /**
     * Countdown clips may start once 3 or fewer seconds remain (2 + 1). The countdown, TABATA,
     * EMOM, AMRAP and FOR TIME paths all use this bound.
     */
    private static final int COUNT_DOWN_START_INDICATOR = COUNT_DOWN_THRESHOLD + 1;
    /**
     * Length in seconds of the GO lead-in before a WOD timer. doTasks also uses it as the upper
     * bound for GO countdown sounds.
     */
    private static final int GO_START_INDICATOR = 5;
    private static final int GO_DURATION_LONG_BIP = 1;
    /**
     * Keys written by createBundle and read back by onStartCommand. Which optional keys are
     * present decides which start event is rebuilt there.
     */
    private static final String BUNDLE_KEY_TRAINING_ID = "training_id";
    private static final String BUNDLE_KEY_TRAINING_PART_ID = "training_part_id";
    private static final String BUNDLE_KEY_GLOBAL_STARTED_AT = "started_at";
    private static final String BUNDLE_KEY_TIMER_ID = "timer_id";
    private static final String BUNDLE_KEY_TIMER_DURATION = "timer_duration";
    private static final String BUNDLE_KEY_TIMER_STARTED_AT = "timer_started_at";
    private static final String BUNDLE_KEY_IS_REST_TIMER = "is_rest_timer";
    private static final String BUNDLE_KEY_TIMER_TYPE = "timer_type";
    private static final String BUNDLE_KEY_REST_DURATION = "rest_duration";
    private static final String BUNDLE_KEY_TOTAL_ROUNDS = "total_rounds";
    private static final String BUNDLE_KEY_EXERCISE_NAME = "exercise_name";
    private static final String BUNDLE_KEY_TIMER_GO_DURATION = "timer_go_duration";
    private static final String BUNDLE_KEY_EVERY_DURATION = "every_duration";
    /**
     * Very simple way the synchronized data. Suited for our needs!
     */
    private final Semaphore mDataSemaphoreLock;
    /**
     * Tick counter advanced by the scheduled task. Every reference value below is expressed in
     * these ticks, which are about one second each. It is an AtomicLong because the executor
     * thread and the event handlers both read it.
     */
    private AtomicLong mCurrentTimerValue;
    /**
     * Handle to the repeating tick task, cancelled with interruption in onDestroy.
     */
    private ScheduledFuture<?> mExecutorFuture;
    /**
     * Start event to run when the GO lead-in reaches zero. It is null when no GO timer is pending,
     * and once the follow-up has been launched or the GO timer stopped.
     */
    private StartTimerEvent mNextTimerToTriggerAfterGoTimer;

    private Vibrator mVibrator;
    /**
     * Partial wake lock taken in onStartCommand and released in onDestroy, or replaced when the
     * next start command arrives.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Used when trying to accurately decrement counter
     */
    private long mGlobalTimerFrom;
    /**
     * Tick count at the last start command that carried a global start. doTasks computes the
     * global time as tick minus this reference plus mGlobalTimerFrom.
     */
    private long mGlobalTimerRefValue;
    private String mTrainingId;
    private String mTrainingPartId;

    /**
     * Offset in seconds added to the ticks counted since mCurrentTimerRefValue for chrono and WOD
     * timers. Countdown and GO timers do not read it; they use mCurrentTimerDuration instead.
     */
    private long mCurrentTimerFrom;
    /**
     * Tick at which the current timer was started; ApplyDelayRestTimerEvent moves it forward to
     * extend a countdown.
     */
    private long mCurrentTimerRefValue;
    /**
     * Seconds for the current timer: remaining time for a countdown, lead-in length for GO, total
     * length for WOD timers, and TABATA work length.
     */
    private long mCurrentTimerDuration;
    /**
     * TABATA rest phase length in seconds, added to the work length to form one cycle.
     */
    private long mRestDuration;
    /**
     * EMOM interval in seconds; the round number and the per-interval countdown are derived from
     * it.
     */
    private long mEveryDuration;
    private int mTotalRounds;
    private String mCurrentTimerId;
    /**
     * Null means no current timer; doTasks then posts only the global timer.
     */
    private CounterType mCurrentCounterType;
    /**
     * Copied into CountDownTimerEvent so the UI can tell a rest countdown from a cardio countdown.
     */
    private boolean mIsRestTimer;

    //audio
    private MediaPlayer mMediaPlayer;
    private SoundThread mSoundThread;

    /**
     * Ensures the tick task is scheduled only once per service instance. onDestroy clears it so a
     * tick that is already running returns without work.
     */
    private boolean mIsServiceRunning = false;
    //keep track of the current title
    private String mCurrentTimerTitle;
    /**
     * Set by QuitTrainingEvent and cleared by each start command. While set, ticks still advance
     * but no timer events are posted.
     */
    private boolean mMuteDispatchTimer;
    //to send the countdown only once
    private int mTimerCountdownResId = -1;
    /**
     * Set when a GO timer ends so the next tick calls resetSound before running its timer logic.
     */
    private boolean mNextScheduleResetSound;

    /**
     * Time of the last edit to this training. doTasks compares it with the idle limit.
     */
    private DateTime mLastRefreshTraining = DateTime.now();
    /**
     * Cached current training id; it stays "" until the data holder returns a non-empty value.
     */
    private String mCurrentTrainingId = "";
    private boolean mInactivityTrainingDetected = false;

    public TrainingTimersService() {
        super();

        // One permit, so holders take turns. Semaphore is not reentrant, so code that already
        // holds it must not call a method that acquires it again.
        mDataSemaphoreLock = new Semaphore(1);
    }

    /**
     * it is important to note that the time elapsed for both startedAt and timestarted at must be in second. In this
     * contructor, it only one of the two variables passed as parameter.
     */
    public static Bundle createBundle(long startCardioAtSecond, String trainingId) {
        // Builds a bundle with only a training id and a global start. onStartCommand then finds no
        // timer keys and only updates the global offset. Passing -1 or an empty id leaves that key
        // out, and a missing id makes onStartCommand stop the service.
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(trainingId)) {
            b.putString(BUNDLE_KEY_TRAINING_ID, trainingId);
        }
        if (startCardioAtSecond != -1) {
            b.putLong(BUNDLE_KEY_GLOBAL_STARTED_AT, startCardioAtSecond);
        }

        return b;
    }

    /**
     * it is important to note that the time elapsed for both startedAt and timestarted at must be in second.
     */
    public static Bundle createBundle(long globalStartedAt, String trainingId, String trainingPartId, String timerId, String duration,
            long startCardioAt, boolean isRestTimer, String exerciseName) {
        // Cardio or rest form with no GO duration and no WOD type. onStartCommand picks the rest
        // or cardio branch from isRestTimer, provided timerId is non-empty.
        return createBundle(globalStartedAt, trainingId, trainingPartId, timerId, null, duration, startCardioAt, isRestTimer, null,
                exerciseName);

    }

    /**
     * it is important to note that the time elapsed for both startedAt and timestarted at must be in second.
     */
    private static Bundle createBundle(long globalStartedAt, String trainingId, String trainingPartId, String timerId, String goduration,
            String timerDuration, long timerStartedAt, boolean isRestTimer, WodTimerType timerType, String exerciseName) {
        // Passes null rest and every durations and zero rounds, which the full overload leaves out
        // of the bundle.
        return createBundle(globalStartedAt, trainingId, trainingPartId, timerId, goduration, timerDuration, timerStartedAt,
                isRestTimer, timerType, null, 0, null, exerciseName);
    }

    /**
     * it is important to note that the time elapsed for both startedAt and timestarted at must be in second.
     */
    public static Bundle createBundle(long globalStartedAt, String trainingId, String trainingPartId, String timerId, String goduration,
            String timerDuration, long timerStartedAt, boolean isRestTimer, WodTimerType timerType, String restDuration, int totalRounds,
            String everyDuration, String exerciseName) {
        // Training id, part id, global start, timer id, duration, start time and rest flag are
        // always written. The optional keys below are added only when they carry a value.
        Bundle b = new Bundle();

        b.putString(BUNDLE_KEY_TRAINING_ID, trainingId);
        b.putString(BUNDLE_KEY_TRAINING_PART_ID, trainingPartId);
        b.putLong(BUNDLE_KEY_GLOBAL_STARTED_AT, globalStartedAt);

        b.putString(BUNDLE_KEY_TIMER_ID, timerId);
        // The presence of this key alone sends onStartCommand to the GO lead-in, ahead of any
        // timer type, so it is written only when non-empty.
        if (!TextUtils.isEmpty(goduration)) {
            b.putString(BUNDLE_KEY_TIMER_GO_DURATION, goduration);
        }
        b.putString(BUNDLE_KEY_TIMER_DURATION, timerDuration);
        b.putString(BUNDLE_KEY_EXERCISE_NAME, exerciseName);
        b.putLong(BUNDLE_KEY_TIMER_STARTED_AT, timerStartedAt);
        b.putBoolean(BUNDLE_KEY_IS_REST_TIMER, isRestTimer);
        if (timerType != null) {
            // Stored as its int value; onStartCommand converts it back with
            // WodTimerType.fromInteger.
            b.putInt(BUNDLE_KEY_TIMER_TYPE, timerType.getValue());
        }
        if (!TextUtils.isEmpty(restDuration)) {
            b.putString(BUNDLE_KEY_REST_DURATION, restDuration);
        }
        if (!TextUtils.isEmpty(everyDuration)) {
            b.putString(BUNDLE_KEY_EVERY_DURATION, everyDuration);
        }
        // Only positive round counts are stored. Bundle.getInt returns 0 for a missing key, so the
        // reader sees 0 either way.
        if (totalRounds > 0) {
            b.putInt(BUNDLE_KEY_TOTAL_ROUNDS, totalRounds);
        }

        return b;
    }

    /**
     * Create intent for staring service with parameter
     */
    public static Intent newInstance(Bundle bundle) {
        // Built from the application context, so any caller can create the start intent.
        Intent i = new Intent(MyApplication.getInstance().getApplicationContext(), TrainingTimersService.class);
        i.putExtras(bundle);

        return i;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Shows the training notification as soon as the service exists, provided a training is in
        // progress.
        createOrUpdateNotification();

        // listens events
        EventBus.getDefault().register(this);

        // The counter is created here, before onStartCommand can read it.
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mCurrentTimerValue = new AtomicLong(0);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart by the system delivers a null intent. The method then returns 0 without
        // touching any state or scheduling ticks.
        if (intent == null) {
            return 0;
        }

        createOrUpdateNotification();

        //That's important to lock to CPU to avoid to stop task if the device goes in sleep mode
        lockCPU();

        // Extras are read without a null check, so callers are expected to build the intent with
        // newInstance and a bundle.
        Bundle args = intent.getExtras();

        mTrainingId = args.getString(BUNDLE_KEY_TRAINING_ID, null);

        // With no training id, no event can match this service, so it stops itself. The wake lock
        // taken above is released in onDestroy.
        if (TextUtils.isEmpty(mTrainingId)) {
            stopSelf();

            return 0;
        }

        mTrainingPartId = args.getString(BUNDLE_KEY_TRAINING_PART_ID, null);
        // never muted when creating new instance
        mMuteDispatchTimer = false;
        // -1 means the bundle carried no global start, and the previous global offset then stays
        // in place.
        long globalStartedAt = args.getLong(BUNDLE_KEY_GLOBAL_STARTED_AT, -1);
        if (globalStartedAt != -1) {
            // The difference to the current epoch milliseconds is divided with long division, so
            // it truncates: 2999 ms gives 2. With the reference below, a from of 300, a reference
            // of 40 and a tick of 45 give a global time of 305.
            mGlobalTimerFrom = Math.round((DateTime.now().getMillis() - globalStartedAt) / 1000);

            // record the current timer value at the moment of instantiating the service
            mGlobalTimerRefValue = mCurrentTimerValue != null ? mCurrentTimerValue.get() : 0;
        }

        // Only one branch runs: a GO duration wins over a WOD type, which wins over a plain timer
        // id. Each branch calls the matching @Subscribe handler directly, so intents and EventBus
        // posts share one code path.
        if (args.containsKey(BUNDLE_KEY_TIMER_GO_DURATION)) {
            onEvent(new StartGoTimerEvent(args.getString(BUNDLE_KEY_TIMER_GO_DURATION), args.getString(BUNDLE_KEY_TIMER_ID),
                    args.getString(BUNDLE_KEY_TIMER_DURATION), args.getLong(BUNDLE_KEY_TIMER_STARTED_AT), mTrainingId, mTrainingPartId));
        } else if (args.containsKey(BUNDLE_KEY_TIMER_TYPE)) {
            WodTimerType timerType = WodTimerType.fromInteger(args.getInt(BUNDLE_KEY_TIMER_TYPE));

            // If fromInteger returns null for the stored value, no timer starts.
            if (timerType != null) {
                switch (timerType) {
                    case AMRAP:
                        onEvent(new StartAmrapTimerEvent(args.getString(BUNDLE_KEY_TIMER_ID), args.getString(BUNDLE_KEY_TIMER_DURATION),
                                args.getLong(BUNDLE_KEY_TIMER_STARTED_AT), mTrainingId, mTrainingPartId));
                        break;
                    case FOR_TIME:
                        onEvent(new StartForTimeTimerEvent(args.getString(BUNDLE_KEY_TIMER_ID), args.getString(BUNDLE_KEY_TIMER_DURATION),
                                args.getInt(BUNDLE_KEY_TOTAL_ROUNDS), args.getLong(BUNDLE_KEY_TIMER_STARTED_AT), mTrainingId, mTrainingPartId));
                        break;
                    case EMOM:
                        // EMOM reads the every duration instead of a timer duration; its event
                        // constructor derives the total length from every times rounds.
                        onEvent(new StartEmomTimerEvent(args.getString(BUNDLE_KEY_TIMER_ID), args.getString(BUNDLE_KEY_EVERY_DURATION),
                                args.getInt(BUNDLE_KEY_TOTAL_ROUNDS), args.getLong(BUNDLE_KEY_TIMER_STARTED_AT), mTrainingId, mTrainingPartId));
                        break;
                    case TABATA:
                        onEvent(new StartTabataTimerEvent(args.getString(BUNDLE_KEY_TIMER_ID), args.getString(BUNDLE_KEY_TIMER_DURATION),
                                args.getString(BUNDLE_KEY_REST_DURATION), args.getInt(BUNDLE_KEY_TOTAL_ROUNDS),
                                args.getLong(BUNDLE_KEY_TIMER_STARTED_AT), mTrainingId, mTrainingPartId));
                        break;

                    default:
                        //Nothing to do
                }
            }
        } else if (!TextUtils.isEmpty(args.getString(BUNDLE_KEY_TIMER_ID, null))) {
            // A rest timer ignores the stored start time and counts down its full duration from
            // the current tick.
            if (args.getBoolean(BUNDLE_KEY_IS_REST_TIMER, false)) {
                onEvent(new StartRestTimerEvent(args.getString(BUNDLE_KEY_TIMER_ID), args.getString(BUNDLE_KEY_TIMER_DURATION), mTrainingId,
                        mTrainingPartId));
            } else {
                onEvent(new StartCardioTimerEvent(args.getString(BUNDLE_KEY_TIMER_ID), args.getString(BUNDLE_KEY_TIMER_DURATION),
                        args.getLong(BUNDLE_KEY_TIMER_STARTED_AT), mTrainingId, mTrainingPartId, args.getString(BUNDLE_KEY_EXERCISE_NAME,
                        null)));
            }
        }

        // The tick task is scheduled only on the first start command. Later commands only change
        // the fields it reads.
        if (!mIsServiceRunning) {
            mIsServiceRunning = true;
            // Zero marks that there is no previous tick, so the first run takes the normal
            // increment branch.
            MyApplication.getInstance().getDataHolder().setCurrentTrainingTimer(0);
            // Fixed delay means one second from the end of one run to the start of the next, so
            // runs drift slightly. The wall-clock gap check below makes up for larger gaps.
            mExecutorFuture = MyApplication.getInstance().getExecutorServiceScheduler().scheduleWithFixedDelay(() -> {

                if (mIsServiceRunning) {
                    long lastDoTaskTime = MyApplication.getInstance().getDataHolder().getCurrentTrainingTimer();
                    long currentTime = DateTime.now().getMillis();

                    long value;
                    // Seconds since the previous run, taken from the wall-clock time stored in the
                    // shared data holder on each run.
                    float delay = (currentTime - lastDoTaskTime) / (float) 1000;
                    if (lastDoTaskTime == 0 || delay <= 1.5f) {
                        // getAndIncrement returns the old count, so the very first run yields 0.
                        value = mCurrentTimerValue.getAndIncrement();
                    } else {
                        //This case arises when the device is on sleep mode, by example.
                        LOGW(TAG, "The time between 2 scheduling is greater than the limit");
                        // Skips ahead by the rounded gap: a 10.4 s gap adds 10 ticks. This branch
                        // hands doTasks the new count rather than the old one.
                        mCurrentTimerValue.set(mCurrentTimerValue.get() + (int) Math.round(delay));
                        value = mCurrentTimerValue.get();
                    }

                    // Stored before doTasks runs, so the next run measures its gap from the start
                    // of this one.
                    MyApplication.getInstance().getDataHolder().setCurrentTrainingTimer(currentTime);
                    createOrUpdateNotification();

                    // doTasks runs under the semaphore, so handler changes to the timer fields
                    // never interleave with a tick.
                    lockSemaphore();
                    doTasks(value);
                    unlockSemaphore();
                }
            }, 0, 1, TimeUnit.SECONDS);
        }

        return START_STICKY;
    }

    private void createOrUpdateNotification() {
        // Outside a training in progress, nothing is shown or updated.
        if (MyApplication.getInstance().getDataHolder().isTrainingInProgress()) {
            new SendTrainingNotification(this, MyApplication.getInstance().getDataHolder().getCurrentTrainingId(),
                    MyApplication.getInstance().getDataHolder().getCurrentTrainingName(),
                    MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(), getNotificationMessage(), true).execute();
        }
    }

    private Spanned getNotificationMessage() {
        int partPosition = MyApplication.getInstance().getDataHolder().getTrainingHolder().getCurrentPartPositionInProgress();
        String setPosition = MyApplication.getInstance().getDataHolder().getTrainingHolder().getCurrentSetPositionInProgress();

        // A part position of -1 or an empty set position falls back to the generic text. The part
        // is shown counting from one: position 0 displays as 1.
        if (partPosition != -1 && !TextUtils.isEmpty(setPosition)) {
            return CompatUtils.fromHtml(getString(R.string.training_inprogress_notification_indication, (partPosition + 1), setPosition));
        } else {
            return CompatUtils.fromHtml(getString(R.string.training_inprogress_notification));
        }
    }

    private void cancelNotification() {
        // Passing true removes the foreground notification along with the foreground state.
        stopForeground(true);

        SendTrainingNotification.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Audio is stopped first. The running flag then drops so that a tick already past
        // scheduling skips its work, before the listener, tick task, wake lock and notification
        // are released.
        resetSound();

        super.onDestroy();
        mIsServiceRunning = false;
        mSoundThread = null;

        // unregister from EventBus
        EventBus.getDefault().unregister(this);

        //Stops the scheduled task
        if (mExecutorFuture != null) {
            // true interrupts a tick that is currently executing.
            mExecutorFuture.cancel(true);
        }

        //Stops the CPU lock previously locked
        unlockCPU();

        //clear notifications
        cancelNotification();
    }

    private void resetSound() {
        // Frees the countdown latch so that the next qualifying tick can start a new clip.
        mTimerCountdownResId = -1;
        stopPlayer();
    }

    private void lockCPU() {
        //release a lock acquired by a previous start command before taking a new one
        unlockCPU();
        // A partial wake lock keeps the CPU running with the screen off. It is acquired without a
        // timeout, so it is held until unlockCPU.
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();
    }

    private void unlockCPU() {
        // Releases only a lock that is still held, and drops the reference so that lockCPU creates
        // a fresh one.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private void lockSemaphore() {
        try {
            // Blocks until the single permit is free.
            mDataSemaphoreLock.acquire();

        } catch (InterruptedException e) {
            LOGE(TAG, "Impossible to acquire semaphore!", e);
        }
    }

    private void unlockSemaphore() {
        // Every caller releases the permit in the same method that acquired it.
        mDataSemaphoreLock.release();
    }

    private void startPlayer(int resid) {
        // Stops and releases any current clip, so at most one player exists.
        if (mMediaPlayer != null) {
            stopPlayer();
        }

        // MediaPlayer.create returns null when the player cannot be created, hence the check
        // before use.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, resid);
        mMediaPlayer = mediaPlayer;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        }
    }

    private void stopPlayer() {
        if (mMediaPlayer != null) {
            // stop is only called while playing. release frees the native player, and the field is
            // nulled so later checks see no player.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Subscribe
    public void onEvent(QuitTrainingEvent event) {
        // get the corresponding training on that activity.
        if (!TextUtils.isEmpty(mTrainingId) && mTrainingId.equals(event.mTrainingId)) {
            lockSemaphore();

            LOGD(TAG, "QuitTrainingEvent received #");
            // Ticks keep advancing, and countdown sounds and end-of-countdown transitions still
            // run. WOD tasks sit inside the mute check in doTasks, so they are skipped entirely
            // until the next start command clears the flag.
            mMuteDispatchTimer = true;

            unlockSemaphore();
        }
    }

    /**
     * Trigger cardio counter
     */
    @Subscribe
    public void onEvent(StartCardioTimerEvent event) {
        // get the corresponding training on that activity.
        if (!TextUtils.isEmpty(mTrainingId) && mTrainingId.equals(event.mTrainingId)) {
            lockSemaphore();

            LOGD(TAG, "StartCardioTimerEvent received #");
            // -1 tells onStartCardio this start is not coming from a GO timer, so event.mFrom is
            // kept; true stops any playing clip.
            onStartCardio(event, -1, true);

            unlockSemaphore();
        }
    }

    private void onStartCardio(StartCardioTimerEvent event, long valueToAddToStartedAt, boolean resetSound) {
        // Shared by the cardio handler and the GO completion path, both of which already hold the
        // semaphore.
        long now = DateTime.now().getMillis();

        mTrainingPartId = event.mTrainingPartId;

        //A stopwatch (chrono) is only started if no timer value is provided.
        mCurrentCounterType = !TextUtils.isEmpty(event.mDuration) ? CounterType.COUNT_DOWN : CounterType.CHRONO;
        mCurrentTimerId = event.mTimerId;
        // For a countdown, the remaining time is the duration minus whole seconds since
        // event.mFrom, measured before mFrom is changed below. For example, 60 s with mFrom 15 s
        // ago gives 45.
        mCurrentTimerDuration = mCurrentCounterType == CounterType.CHRONO
                ? toLong(event.mDuration)
                : toLong(event.mDuration) - Math.max(0, Math.round((now - event.mFrom) / 1000));
        //When started after a GO timer, the timer is considered as started one second ago
        event.mFrom = valueToAddToStartedAt > -1 ? now - 1000 : event.mFrom;
        // A chrono starts from whole seconds since mFrom: 90 s ago gives 90, and 1 when it follows
        // a GO timer. For a countdown this holds the full duration, which the countdown path in
        // doTasks does not read.
        mCurrentTimerFrom = !TextUtils.isEmpty(event.mDuration)
                ? toLong(event.mDuration)
                : Math.max(0, Math.round((now - event.mFrom) / 1000));
        // Timer time is measured from this tick onward.
        mCurrentTimerRefValue = mCurrentTimerValue.get();
        mCurrentTimerTitle = event.mExerciseName;
        mIsRestTimer = false;

        // very useful when we go from timer -> timer
        if (resetSound) {
            resetSound();
        }
    }

    /**
     * Stop cardio counter.
     */
    @Subscribe
    public void onEvent(StopCardioTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "StopCardioTimerEvent received #");
            lockSemaphore();

            // very important to set our timer to null
            mCurrentCounterType = null;

            // Automatic stops leave the current clip playing. Manual stops cut it and free the
            // countdown latch.
            if (!event.mIsAutomatic) {
                resetSound();
            }

            unlockSemaphore();
        }
    }

    /**
     * Start countDown
     */
    @Subscribe
    public void onEvent(StartGoTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "StartGoTimerEvent received #");
            lockSemaphore();

            // Any running timer is replaced; doTasks now counts the lead-in down from the current
            // tick.
            mCurrentCounterType = CounterType.GO;
            mCurrentTimerRefValue = mCurrentTimerValue.get();
            mCurrentTimerDuration = toLong(event.mGoDuration);
            // WOD handlers pass themselves as the follow-up. Otherwise a cardio start is built
            // from this event's timer id, duration and start time.
            mNextTimerToTriggerAfterGoTimer = event.mNextTimerEventToTrigger != null
                    ? event.mNextTimerEventToTrigger
                    : new StartCardioTimerEvent(event.mTimerId, event.mDuration, event.mFrom, event.mTrainingId, event.mTrainingPartId, null);

            unlockSemaphore();
        }
    }

    /**
     * Stop count down
     */
    @Subscribe
    public void onEvent(StopGoTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "StopGoTimerEvent received #");
            lockSemaphore();

            mCurrentCounterType = null;
            // Dropping the pending follow-up means nothing starts once the lead-in would have
            // ended.
            mNextTimerToTriggerAfterGoTimer = null;
            resetSound();

            unlockSemaphore();
        }
    }

    /**
     * Trigger rest counter
     */
    @Subscribe
    public void onEvent(StartRestTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "StartRestTimerEvent received #");
            lockSemaphore();

            mTrainingPartId = event.mTrainingPartId;
            // Rest always counts down its full duration from the current tick; StartRestTimerEvent
            // sets from to 0 and that value is not read here.
            mCurrentCounterType = CounterType.COUNT_DOWN;
            mCurrentTimerDuration = toLong(event.mDuration);
            mCurrentTimerId = event.mTimerId;
            mCurrentTimerRefValue = mCurrentTimerValue.get();
            // Localised title sent with every CountDownTimerEvent for this timer.
            mCurrentTimerTitle = getString(R.string.rest_timer_indication);
            mIsRestTimer = true;
            resetSound();

            unlockSemaphore();
        }
    }

    /**
     * Stop rest counter
     */
    @Subscribe
    public void onEvent(StopRestTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "StopRestTimerEvent received #");
            lockSemaphore();

            // very important to set our timer to null
            mCurrentCounterType = null;

            if (!event.mIsAutomatic) {
                resetSound();
            }

            unlockSemaphore();
        }
    }

    /**
     * Postpone the RestTimer timer
     */
    @Subscribe
    public void onEvent(ApplyDelayRestTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "ApplyDelayRestTimerEvent received with value (ms) =" + event.mDelay);
            lockSemaphore();

            // Raising the reference by d adds d to the remaining time. With duration 60, reference
            // 100 and tick 130 the countdown shows 30; after a delay of 10 it shows 40. The delay
            // is added unchanged to the tick reference.
            mCurrentTimerRefValue = mCurrentTimerRefValue + event.mDelay;

            //We reset the sound to avoid to generate enexpected sounds of count down when a delay is applied.
            if (mTimerCountdownResId != -1) {
                resetSound();
            }

            unlockSemaphore();
        }
    }

    @Subscribe
    public void onEvent(StartAmrapTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "StartAmrapTimerEvent received #");

            // Seconds left in the GO window counted from event.mFrom; a timer started 2 s ago
            // gives 3.
            int remainingSeconds = computeGoTimerRest(event.mFrom, GO_START_INDICATOR);

            // Still inside the window: a GO timer runs for the rest and carries this event as its
            // follow-up. The nested handler takes the semaphore itself, so this branch must not
            // hold it.
            if (remainingSeconds > 0) {
                onEvent(new StartGoTimerEvent(Integer.toString(remainingSeconds), event.mTrainingPartId, null, event.mFrom, event
                        .mTrainingId, event.mTrainingPartId, event));
            } else {
                lockSemaphore();
                // The window is already over, so the timer starts directly, offset by the full GO
                // length so its time excludes the lead-in.
                onStartAmrap(event, GO_START_INDICATOR, false);
                unlockSemaphore();
            }
        }
    }

    @Subscribe
    public void onEvent(StartForTimeTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "StartForTimeTimerEvent received #");

            int remainingSeconds = computeGoTimerRest(event.mFrom, GO_START_INDICATOR);

            // Same GO window rule as the AMRAP handler: a lead-in for the remaining seconds, or a
            // direct start offset by GO_START_INDICATOR.
            if (remainingSeconds > 0) {
                onEvent(new StartGoTimerEvent(Integer.toString(remainingSeconds), event.mTrainingPartId, null, event.mFrom, event
                        .mTrainingId, event.mTrainingPartId, event));
            } else {
                lockSemaphore();
                onStartForTime(event, GO_START_INDICATOR, false);
                unlockSemaphore();
            }
        }
    }

    /**
     * Launch a tabata timer
     */
    @Subscribe
    public void onEvent(StartTabataTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "StartTabataTimerEvent received #");

            int remainingSeconds = computeGoTimerRest(event.mFrom, GO_START_INDICATOR);

            // Same GO window rule; when the window has passed, TABATA starts directly with the
            // full lead-in length as its offset.
            if (remainingSeconds > 0) {
                onEvent(new StartGoTimerEvent(Integer.toString(remainingSeconds), event.mTrainingPartId, null, event.mFrom, event
                        .mTrainingId, event.mTrainingPartId, event));
            } else {
                lockSemaphore();
                onStartTabata(event, GO_START_INDICATOR, false);
                unlockSemaphore();
            }
        }
    }

    /**
     * Launch an EMOM timer.
     */
    @Subscribe
    public void onEvent(StartEmomTimerEvent event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "StartEmomTimerEvent received #");

            int remainingSeconds = computeGoTimerRest(event.mFrom, GO_START_INDICATOR);

            // Same GO window rule; when the window has passed, EMOM starts directly with the full
            // lead-in length as its offset.
            if (remainingSeconds > 0) {
                onEvent(new StartGoTimerEvent(Integer.toString(remainingSeconds), event.mTrainingPartId, null, event.mFrom, event
                        .mTrainingId, event.mTrainingPartId, event));
            } else {
                lockSemaphore();
                onStartEmom(event, GO_START_INDICATOR, false);
                unlockSemaphore();
            }
        }
    }

    /**
     * Remaining seconds of a window of `start` seconds opened at timerFrom, rounded to the nearest
     * second and floored at 0. With start 5: opened 2 s ago gives 3, 4.6 s ago gives 0.4, which
     * rounds to 0, and 6 s ago gives a negative value, so 0.
     */
    private int computeGoTimerRest(long timerFrom, int start) {
        long now = DateTime.now().getMillis();
        return Math.max(0, Math.round(((start * 1000) - (now - timerFrom)) / 1000f));
    }

    private void onStartTabata(StartTabataTimerEvent event, long goDuration, boolean resetSound) {
        // The type, rounds and rest length are set before the shared setup, which then fills in
        // duration, offset and reference.
        mCurrentCounterType = CounterType.TABATA;
        mTotalRounds = event.mTotalRounds;
        mRestDuration = toLong(event.mRestDuration);
        onStartWodTimer(event.mTrainingId, event.mTrainingPartId, event.mDuration, event.mFrom, goDuration, resetSound);
    }

    private void onStartEmom(StartEmomTimerEvent event, long goDuration, boolean resetSound) {
        // The every duration must be set here, because doEmomTask divides by it on each tick.
        mCurrentCounterType = CounterType.EMOM;
        mTotalRounds = event.mTotalRounds;
        mEveryDuration = toLong(event.mEveryDuration);
        onStartWodTimer(event.mTrainingId, event.mTrainingPartId, event.mDuration, event.mFrom, goDuration, resetSound);
    }

    private void onStartForTime(StartForTimeTimerEvent event, long goDuration, boolean resetSound) {
        // FOR TIME only sets its type before the shared setup; its round count is not stored.
        mCurrentCounterType = CounterType.FORTIME;
        onStartWodTimer(event.mTrainingId, event.mTrainingPartId, event.mDuration, event.mFrom, goDuration, resetSound);

        //In case the timer has not been previously stopped, the fortime timer cannot be reset to 0.
        mCurrentTimerFrom = (mCurrentTimerFrom == 0) ? 1 : mCurrentTimerFrom;
    }

    private void onStartAmrap(StartAmrapTimerEvent event, long goDuration, boolean resetSound) {
        mCurrentCounterType = CounterType.AMRAP;
        onStartWodTimer(event.mTrainingId, event.mTrainingPartId, event.mDuration, event.mFrom, goDuration, resetSound);

        //In case the timer has not been previously stopped, the amrap timer cannot be reset to 0.
        mCurrentTimerFrom = (mCurrentTimerFrom == 0) ? 1 : mCurrentTimerFrom;
    }

    /**
     * Shared setup for all WOD timers. Callers hold the semaphore, either directly or through the
     * GO completion inside doTasks.
     */
    private void onStartWodTimer(String trainingId, String timerId, String duration, long from, long goDuration, boolean resetSound) {
        long now = DateTime.now().getMillis();

        mCurrentTimerDuration = toLong(duration);
        // Whole seconds since the GO window ended, cast toward zero. A timer started 12 s ago with
        // goDuration 5 gives 7. A result of 0 is turned into 1 by the AMRAP and FOR TIME callers.
        mCurrentTimerFrom = (int) ((now - (from + (goDuration * 1000))) / 1000f);

        mTrainingPartId = trainingId;
        mCurrentTimerId = timerId;
        // From this tick on, doTasks adds the ticks counted to mCurrentTimerFrom.
        mCurrentTimerRefValue = mCurrentTimerValue.get();

        // very useful when we go from timer -> timer
        if (resetSound) {
            resetSound();
        }
    }

    /**
     * Edits to the current training count as activity. This listener and the job listeners that
     * follow only reset the inactivity timer when the training id matches.
     */
    @Subscribe
    public void onEvent(TrainingPartDropSetJob.AddTrainingPartDropSetEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "AddTrainingPartDropSetEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartDropSetJob.DeleteTrainingPartDropSetEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "DeleteTrainingPartDropSetEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartDropSetJob.UpdateTrainingPartDropSetEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartDropSetEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartExerciseJob.AddTrainingPartExerciseEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "AddTrainingPartExerciseEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartExerciseJob.DeleteTrainingPartExerciseEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "DeleteTrainingPartExerciseEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartExerciseJob.ReorderTrainingPartExercisesEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "ReorderTrainingPartExercisesEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartExerciseJob.ReplaceTrainingPartExerciseEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "ReplaceTrainingPartExerciseEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.AddTrainingPartEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "AddTrainingPartEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.DeleteTrainingPartEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "DeleteTrainingPartEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.UpdateTrainingPartEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.ReorderTrainingPartsEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "ReorderTrainingPartsEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.UpdateTrainingPartScoreTypesEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartScoreTypesEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.UpdateTrainingPartTimerEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartTimerEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.UpdateTrainingPartScoreEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartScoreEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.UpdateTrainingPartNameEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartNameEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.UpdateTrainingPartLevelEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartLevelEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.UpdateTrainingPartFromWorkoutTemplateEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartFromWorkoutTemplateEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartJob.UpdateTrainingPartDescriptionEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartDescriptionEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    /**
     * Set additions, deletions and updates refresh the inactivity timer in the same way.
     */
    @Subscribe
    public void onEvent(TrainingPartSetJob.AddTrainingPartSetEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "AddTrainingPartSetEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartSetJob.DeleteTrainingPartSetEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "DeleteTrainingPartSetEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    @Subscribe
    public void onEvent(TrainingPartSetJob.UpdateTrainingPartSetEventJob event) {
        // get the corresponding training on that activity.
        if (StringUtils.equals(mTrainingId, event.mTrainingId)) {
            LOGD(TAG, "UpdateTrainingPartSetEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();
        }
    }

    /**
     * Ignores forced cancellations and other trainings. A rename also rebuilds the notification so
     * that it shows the new name.
     */
    @Subscribe
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        // get the corresponding training on that activity.
        if (!event.mForcedCancelTraining && !TextUtils.isEmpty(mTrainingId) && event.mTraining != null && mTrainingId.equals(
                event.mTraining.getId())) {
            LOGD(TAG, "UpdateTrainingEventJob received #" + mTrainingId);
            refreshRefreshInactivityDateTime();

            if (event.mIsRename) {
                createOrUpdateNotification();
            }
        }
    }

    /**
     * Also clears the detection flag, so a later idle stretch can post a new
     * InactivityTrainingEvent.
     */
    private void refreshRefreshInactivityDateTime() {
        mLastRefreshTraining = DateTime.now();
        mInactivityTrainingDetected = false;
    }

    /**
     * Skips -1 and the Integer.MAX_VALUE latch value, and plays nothing when the audio setting is
     * off.
     */
    private void playSound(int resSoundId) {
        if (resSoundId > -1 && resSoundId != Integer.MAX_VALUE && Settings.getSettings().audioSound) {
            startPlayer(resSoundId);
        }
    }

    /**
     * Main tasks to do!
     */
    private void doTasks(long value) {
        // Runs once per tick under the semaphore, with the tick count as value.
        LOGD("XXXX", "=========================");
        LOGD("XXXX", "value=" + value);

        // if no training is in progress, nothing is done
        if (!TextUtils.isEmpty(getCurrentTrainingId())) {

            // Elapsed seconds of the whole training, floored at 0.
            long globalTimerValue = Math.max(0, value - mGlobalTimerRefValue + mGlobalTimerFrom);

            if (!mMuteDispatchTimer) {
                // notify the global timer
                EventBus.getDefault().post(new GlobalTimerEvent(globalTimerValue, mTrainingId));
            }

            // Stops the clip left from a finished GO timer one tick after it ended, before this
            // tick picks any new sound.
            if (mNextScheduleResetSound) {
                mNextScheduleResetSound = false;
                resetSound();
            }

            // Elapsed-time timers, and also the case where no timer is set. With a null type, none
            // of the branches below matches and only the global timer is posted.
            if (mCurrentCounterType != CounterType.COUNT_DOWN && mCurrentCounterType != CounterType.GO) {
                if (!mMuteDispatchTimer) {
                    // For example, reference 200, offset 7 and tick 210 give 17; the result is
                    // floored at 0.
                    long time = Math.max(0, value - mCurrentTimerRefValue + mCurrentTimerFrom);

                    LOGD("XXXX", "=========================");
                    LOGD("XXXX", "mCurrentTimerRefValue=" + mCurrentTimerRefValue);
                    LOGD("XXXX", "mCurrentTimerFrom=" + mCurrentTimerFrom);
                    LOGD("XXXX", "time=" + time);
                    LOGD("XXXX", "=========================");

                    if (mCurrentCounterType == CounterType.CHRONO) {
                        /** stop watch, etc. */
                        EventBus.getDefault().post(new ChronoTimerEvent(time, mCurrentTimerId, mTrainingId, mCurrentTimerTitle));

                    } else if ((mCurrentCounterType == CounterType.TABATA)) {
                        doTabataTask(time);

                    } else if ((mCurrentCounterType == CounterType.AMRAP)) {
                        doAmrapTask(time);

                    } else if ((mCurrentCounterType == CounterType.FORTIME)) {
                        doForTimeTask(time);

                    } else if ((mCurrentCounterType == CounterType.EMOM)) {
                        doEmomTask(time);
                    }
                }

            } else {
                // countdown timer...
                //because we start at MAX, we decrement mCurrentTimerDuration by mCurrentTimerValue!
                long time = Math.max(0, mCurrentTimerDuration - (value - mCurrentTimerRefValue));
                // && binds tighter than ||, so this matches a GO timer with 1 to 5 seconds left,
                // or any countdown or GO timer at 3 seconds or less, including 0. The latch in
                // playCountDownSound means only the first matching tick starts a clip.
                if (time > 0 && time <= GO_START_INDICATOR && mCurrentCounterType == CounterType.GO || time <= COUNT_DOWN_START_INDICATOR) {
                    playCountDownSound(time, 0);
                }

                if (time >= 0 && !mMuteDispatchTimer) {
                    // Sent even at 0, so the UI gets the final value before the timer is cleared
                    // below.
                    switch (mCurrentCounterType) {
                        case GO:
                            EventBus.getDefault().post(new GoTimerEvent(time, mTrainingId));
                            break;

                        case COUNT_DOWN:
                            EventBus.getDefault().post(new CountDownTimerEvent(time, mCurrentTimerId, mTrainingId, mCurrentTimerTitle,
                                    mIsRestTimer));
                            break;

                        default:
                            //Nothing to do
                    }
                }

                //process to the end of the timer.
                if (time == 0) {
                    switch (mCurrentCounterType) {
                        case GO:
                            // The GO timer is cleared, then the held follow-up starts. The GO clip
                            // is stopped on the next tick through mNextScheduleResetSound.
                            mCurrentCounterType = null;

                            //Starts the timer that occurred after
                            if (mNextTimerToTriggerAfterGoTimer != null) {
                                mNextScheduleResetSound = true;
                                // For cardio, any value above -1 only means the timer follows a GO
                                // lead-in, and its start moves one second back. For WOD timers,
                                // this is the lead-in length subtracted from the time since their
                                // start.
                                long goValue = mCurrentTimerDuration;
                                if (mNextTimerToTriggerAfterGoTimer instanceof StartCardioTimerEvent) {
                                    onStartCardio(((StartCardioTimerEvent) mNextTimerToTriggerAfterGoTimer), goValue, false);
                                } else if (mNextTimerToTriggerAfterGoTimer instanceof StartTabataTimerEvent) {
                                    onStartTabata(((StartTabataTimerEvent) mNextTimerToTriggerAfterGoTimer), goValue, false);
                                } else if (mNextTimerToTriggerAfterGoTimer instanceof StartForTimeTimerEvent) {
                                    onStartForTime((StartForTimeTimerEvent) mNextTimerToTriggerAfterGoTimer, goValue, false);
                                } else if (mNextTimerToTriggerAfterGoTimer instanceof StartEmomTimerEvent) {
                                    onStartEmom((StartEmomTimerEvent) mNextTimerToTriggerAfterGoTimer, goValue, false);
                                } else if (mNextTimerToTriggerAfterGoTimer instanceof StartAmrapTimerEvent) {
                                    onStartAmrap((StartAmrapTimerEvent) mNextTimerToTriggerAfterGoTimer, goValue, false);
                                }

                                // Cleared so that a later GO timer without a follow-up cannot
                                // relaunch this one.
                                mNextTimerToTriggerAfterGoTimer = null;
                            }
                            break;

                        case COUNT_DOWN:
                            // Clears the countdown and queues a background job to stop the part's
                            // timers, passing the current timer id and true.
                            mCurrentCounterType = null;

                            MyApplication.getInstance().getJobManager().addJobInBackground(
                                    TrainingPartSetJob.stopTimers(mTrainingId, mCurrentTimerId, true));
                            break;

                        default:
                            //Nothing to do
                    }
                }
            }

            // check if the training isn't not inactive!
            if (!mInactivityTrainingDetected && DateTime.now().getMillis() - mLastRefreshTraining.getMillis() > ((1000 * 60 * 60) * 2.5f)
                    && HelpUtils.isAppOnForeground()) {
                // The idle limit is 2.5 hours (9,000,000 ms) since the last refresh, and it is
                // checked only while HelpUtils.isAppOnForeground returns true. The flag makes it
                // fire once until the next edit.
                mInactivityTrainingDetected = true;
                LOGW(TAG, "The current training is inactive! So inform user to resume it! #" + mTrainingId);

                EventBus.getDefault().post(new InactivityTrainingEvent(mTrainingId, (int) ((1000 * 60 * 60) * 2.5f)));
            }
        }
    }

    private void playCountDownSound(long time, int type) {
        // Latch: only the first call after a reset starts a clip. Integer.MAX_VALUE marks the
        // latch as taken until resetSound or a zero crossing sets it back to -1.
        if (mTimerCountdownResId == -1) {
            mTimerCountdownResId = Integer.MAX_VALUE;
            // Default clip, kept for any time outside 1 to 5, such as 0.
            int resid = R.raw.countdown_1s;

            // The clip is chosen by the remaining seconds at the first call. For 1 to 3, the type
            // picks one of five variants (0 to 4), while 4 and 5 ignore the type. A type outside 0
            // to 4 keeps countdown_1s for every time.
            switch ((int) time) {
                case 1:
                    if (type == 0) {
                        resid = R.raw.countdown_1s;
                    } else if (type == 1) {
                        resid = R.raw.countdown_1s_voice_stop;
                    } else if (type == 2) {
                        resid = R.raw.countdown_1s_voice_go;
                    } else if (type == 3) {
                        resid = R.raw.countdown_1s_voice_welldone;
                    } else if (type == 4) {
                        resid = R.raw.countdown_1s_welldone;
                    }
                    break;
                case 2:
                    if (type == 0) {
                        resid = R.raw.countdown_2s;
                    } else if (type == 1) {
                        resid = R.raw.countdown_2s_voice_stop;
                    } else if (type == 2) {
                        resid = R.raw.countdown_2s_voice_go;
                    } else if (type == 3) {
                        resid = R.raw.countdown_2s_voice_welldone;
                    } else if (type == 4) {
                        resid = R.raw.countdown_2s_welldone;
                    }
                    break;
                case 3:
                    if (type == 0) {
                        resid = R.raw.countdown_3s;
                    } else if (type == 1) {
                        resid = R.raw.countdown_3s_voice_stop;
                    } else if (type == 2) {
                        resid = R.raw.countdown_3s_voice_go;
                    } else if (type == 3) {
                        resid = R.raw.countdown_3s_voice_welldone;
                    } else if (type == 4) {
                        resid = R.raw.countdown_3s_welldone;
                    }
                    break;
                case 4:
                    resid = R.raw.countdown_4s;
                    break;

                case 5:
                    resid = R.raw.countdown_5s;
                    break;

            }

            playSound(resid);
        }
    }

    /**
     * Do TABATA task.
     */
    private void doTabataTask(long value) {
        //Which type of cycle is running (work or rest)
        boolean isWorkCycle = false;
        // value is the seconds since the TABATA start; the posted time is what remains of the
        // current work or rest phase.
        boolean complete;
        boolean showTimerMessageStateInfo = false;

        LOGD("XXXX", "====================");
        LOGD("XXXX", "time=" + value);

        //For TABATA, work + rest time take place in a cycle of time
        long cycleDuration = mCurrentTimerDuration + mRestDuration;
        // With work 20 and rest 10, the cycle is 30: value 25 is in round 1 at 25 s into the
        // cycle.
        int resultedCurrentNbRounds = (int) (value / cycleDuration);
        int currentNbRounds = resultedCurrentNbRounds + 1;
        long time = value % cycleDuration;

        isWorkCycle = time < mCurrentTimerDuration;
        // Continuing the example, 25 is not below 20, so it is rest and 5 s into the rest phase.
        time -= isWorkCycle ? 0 : mCurrentTimerDuration;
        // The -1 makes the display reach 0 on the last tick of a phase: rest 10 minus 5 minus 1
        // gives 4. At value 29, 10 - 9 - 1 gives 0.
        time = Math.max(0, (isWorkCycle ? mCurrentTimerDuration - time : mRestDuration - time) - 1);

        //A TABATA timer is counted down
        if (time > 0 && time <= COUNT_DOWN_START_INDICATOR) {
            // In a work phase the type is 1. In a rest phase it is 3 on the last round and 2
            // otherwise.
            playCountDownSound(time, !isWorkCycle ? currentNbRounds == mTotalRounds ? 3 : 2 : 1);

        } else if (time == 0) {
            // At 0 the latch is freed for the next phase's countdown, and the phase flag flips so
            // the event announces the phase that starts next.
            mTimerCountdownResId = -1;
            showTimerMessageStateInfo = true;
            isWorkCycle = !isWorkCycle;
        }

        // Finishes one tick before rounds × cycle: 8 rounds of 30 s end at value 239, which
        // matches the phase display reaching 0.
        if ((value) >= ((mCurrentTimerDuration + mRestDuration) * (mTotalRounds)) - 1) {
            // full finished
            mCurrentCounterType = null;
            complete = true;

        } else {
            complete = false;
        }

        EventBus.getDefault().post(
                new TabataTimerEvent(time, mCurrentTimerId, mTrainingId, isWorkCycle, showTimerMessageStateInfo, currentNbRounds,
                        complete));
    }

    /**
     * Do EMOM task.
     */
    private void doEmomTask(long value) {
        // With an interval of 60, value 125 is round 3.
        int currentNbRounds = (int) (value / mEveryDuration) + 1;
        boolean complete;

        LOGD("XXXX", "====================");
        LOGD("XXXX", "time=" + value);
        LOGD("XXXX", "currentNbRounds=" + currentNbRounds);

        // ---For the timer global
        //It's as if we are in chrono mode starting from 0 and concerning REMAINING TIME, we display a DESCENDANT timer.
        long time = Math.max(0, (mCurrentTimerDuration - value) - 1);
        LOGD("XXXX", "timeToDispatch=" + time);

        // The timer is cleared once the remaining time hits 0, so later ticks no longer reach this
        // task.
        if (time <= 0) {
            mCurrentCounterType = null;
            complete = true;

        } else {
            complete = false;
        }
        // ---

        // ---For every timer (every 1mn) and rounds
        //restTime can't be negative
        long restTime = value % mEveryDuration;
        // (-1 to avoid starting from 59s)
        long remainingTimeToTheMarkTime = mEveryDuration - restTime - 1;
        LOGD("XXXX", "restTime=" + restTime);
        LOGD("XXXX", "timeForSound=" + remainingTimeToTheMarkTime);

        if (remainingTimeToTheMarkTime > 0 && remainingTimeToTheMarkTime <= COUNT_DOWN_START_INDICATOR) {
            // Type 4 on the last round, plain type 0 otherwise.
            playCountDownSound(remainingTimeToTheMarkTime, currentNbRounds == mTotalRounds ? 4 : 0);

        } else if (remainingTimeToTheMarkTime == 0) {
            mTimerCountdownResId = -1;

            //Prevent exceed of the max number of rounds possible due to a countdown occurred
            //when the number of rounds performed reaches its max
            currentNbRounds = (int) Math.min(mCurrentTimerDuration / mEveryDuration, currentNbRounds + (complete ? 0 : 1));
        }
        // ---
        EventBus.getDefault().post(new EmomTimerEvent(time, mCurrentTimerId, mTrainingId, currentNbRounds, complete));
    }

    /**
     * Do AMRAP task
     */
    private void doAmrapTask(long value) {
        // Remaining seconds: a duration of 600 at value 598 gives 2, which starts the type 4 clip.
        long time = Math.max(0, mCurrentTimerDuration - value);
        boolean complete;

        LOGD("XXXX", "====================");
        LOGD("XXXX", "time=" + value);
        LOGD("XXXX", "timeToDispatch=" + time);

        if (time > 0 && time <= COUNT_DOWN_START_INDICATOR) {
            playCountDownSound(time, 4);

        } else if (time == 0) {
            mTimerCountdownResId = -1;
        }

        // Clearing the type stops further AMRAP ticks; the completing event still carries
        // remaining 0.
        if (value >= mCurrentTimerDuration) {
            // full finished
            mCurrentCounterType = null;
            complete = true;

        } else {
            complete = false;
        }

        EventBus.getDefault().post(new AmrapTimerEvent(time, mCurrentTimerId, mTrainingId, complete));
    }

    /**
     * Do FORTIME task
     * <em>Note:</em> comparison between value and {@link #mCurrentTimerDuration} to ensure that as long is not reached?
     * directly or indirectly (due to a previous problem), the counter continue to count.
     */
    private void doForTimeTask(long value) {
        // Used only for the sound; the event below carries the elapsed value.
        long time = Math.max(0, mCurrentTimerDuration - value);
        boolean complete;

        LOGD("XXXX", "====================");
        LOGD("XXXX", "time=" + value);
        LOGD("XXXX", "timeForSound=" + time);

        if (time > 0 && time <= COUNT_DOWN_START_INDICATOR) {
            playCountDownSound(time, 4);

        } else if (time == 0) {
            //mTimerCountdownResId is set to the default value to play correctly the sound when done.
            mTimerCountdownResId = -1;
        }

        // A duration of 0 or less never completes, so the timer keeps counting up.
        if (value >= mCurrentTimerDuration && mCurrentTimerDuration > 0) {
            // full finished
            mCurrentCounterType = null;
            complete = true;

        } else {
            complete = false;

        }

        // Unlike the other WOD events, this one carries elapsed seconds, not remaining seconds.
        EventBus.getDefault().post(new ForTimeTimerEvent(value, mCurrentTimerId, mTrainingId, complete));
    }

    /**
     * Get the current training identifier.
     */
    private String getCurrentTrainingId() {
        // The first non-empty id from the data holder is cached for the life of the service.
        if (TextUtils.isEmpty(mCurrentTrainingId)) {
            mCurrentTrainingId = MyApplication.getInstance().getDataHolder().getCurrentTrainingId();
        }

        return mCurrentTrainingId;
    }

    /**
     * COUNT_DOWN and GO count down from mCurrentTimerDuration in doTasks; the others count up from
     * mCurrentTimerFrom.
     */
    private enum CounterType {COUNT_DOWN, CHRONO, GO, AMRAP, FORTIME, EMOM, TABATA}

    class SoundThread extends Thread {
        final int mSoundId;

        SoundThread(int soundId) {
            mSoundId = soundId;
        }

        @Override
        public void run() {
            boolean audioSound = Settings.getSettings().audioSound;
        }
    }

    /**
     * Common start data. mFrom is an epoch-millisecond start time compared with
     * DateTime.now().getMillis(), and it stays mutable because onStartCardio rewrites it.
     */
    private static class StartTimerEvent extends BaseEvent {
        final String mTimerId;
        final String mDuration;
        long mFrom;
        final String mTrainingId;
        final String mTrainingPartId;

        StartTimerEvent(String timerId, String duration, long from, String trainingId, String trainingPartId) {
            mFrom = from;
            mTimerId = timerId;
            mTrainingId = trainingId;
            mDuration = duration;
            mTrainingPartId = trainingPartId;
        }
    }

    /**
     * mElapsedTime holds remaining seconds for GO, countdown, AMRAP, EMOM and TABATA events, and
     * elapsed seconds for global, chrono and FOR TIME events.
     */
    private static class TimerEvent extends BaseEvent {
        public final long mElapsedTime;

        TimerEvent(long elapsedTime) {
            mElapsedTime = elapsedTime;
        }
    }

    public static class StartCardioTimerEvent extends StartTimerEvent {
        public String mExerciseName;

        public StartCardioTimerEvent(String timerId, String duration, long from, String trainingId, String trainingPartId,
                String exerciseName) {
            super(timerId, duration, from, trainingId, trainingPartId);

            mExerciseName = exerciseName;
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to the posting service.
     */
    public class GlobalTimerEvent extends TimerEvent {
        public final String mTrainingId;

        GlobalTimerEvent(long elapsedTime, String trainingId) {
            super(elapsedTime);

            mTrainingId = trainingId;
        }
    }

    //Inform that a go_timer continues to run!
    public static class GoTimerEvent extends TimerEvent {
        /**
         * Remaining lead-in seconds are carried in mElapsedTime.
         */
        public final String mTrainingId;

        GoTimerEvent(long elapsedTime, String trainingId) {
            super(elapsedTime);

            mTrainingId = trainingId;
        }
    }

    public static class CountDownTimerEvent extends TimerEvent {
        public final String mTimerId;
        public final String mTrainingId;
        /**
         * True only for timers started through StartRestTimerEvent; cardio countdowns set it to
         * false.
         */
        public final boolean mIsRestTimer;
        public final String mCurrentTimerTitle;

        CountDownTimerEvent(long elapsedTime, String timerId, String trainingId, String currentTimerTitle, boolean isRestTimer) {
            super(elapsedTime);

            mTimerId = timerId;
            mTrainingId = trainingId;
            mCurrentTimerTitle = currentTimerTitle;
            mIsRestTimer = isRestTimer;
        }
    }

    /**
     * Non-static inner class, like GlobalTimerEvent; its title comes from the cardio start event's
     * exercise name.
     */
    public class ChronoTimerEvent extends TimerEvent {
        public final String mTimerId;
        public final String mTrainingId;
        public final String mCurrentTimerTitle;

        ChronoTimerEvent(long elapsedTime, String timerId, String trainingId, String currentTimerTitle) {
            super(elapsedTime);

            mTimerId = timerId;
            mTrainingId = trainingId;
            mCurrentTimerTitle = currentTimerTitle;
        }
    }

    public static class StopRestTimerEvent extends BaseEvent {
        final String mTrainingId;
        /**
         * Decides whether the stop handler also stops the current clip.
         */
        final boolean mIsAutomatic;

        /**
         * Constructor that build and event that the counter has been stopped always by hand by default.
         */
        public StopRestTimerEvent(String trainingId) {
            this(trainingId, false);
        }

        public StopRestTimerEvent(String trainingId, boolean isAutomatic) {
            mTrainingId = trainingId;
            mIsAutomatic = isAutomatic;
        }
    }

    /**
     * Rest timer postponement
     */
    public static class ApplyDelayRestTimerEvent extends BaseEvent {
        final String mTrainingId;
        final int mDelay;// in ms

        public ApplyDelayRestTimerEvent(String trainingId, int delay) {
            mTrainingId = trainingId;
            mDelay = delay;
        }
    }

    public static class StartRestTimerEvent extends StartTimerEvent {
        public StartRestTimerEvent(String timerId, String duration, String trainingId, String trainingPartId) {
            // from is fixed at 0 because the rest path starts at the current tick and never reads
            // it.
            super(timerId, duration, 0, trainingId, trainingPartId);
        }
    }

    public static class StopCardioTimerEvent extends BaseEvent {
        final String mTrainingId;
        /**
         * Decides whether the stop handler also stops the current clip.
         */
        final boolean mIsAutomatic;

        /**
         * Constructor that build and event that the counter has been stopped always by hand by default.
         */
        public StopCardioTimerEvent(String trainingId) {
            this(trainingId, false);
        }

        public StopCardioTimerEvent(String trainingId, boolean isAutomatic) {
            mTrainingId = trainingId;
            mIsAutomatic = isAutomatic;
        }
    }

    /**
     * Start go timer
     */
    public static class StartGoTimerEvent extends StartTimerEvent {
        /**
         * A null follow-up makes the GO handler build a cardio start from this event's own timer
         * fields.
         */
        final String mGoDuration;
        final StartTimerEvent mNextTimerEventToTrigger;

        public StartGoTimerEvent(String goDuration, String timerId, String duration, long from, String trainingId, String trainingPartId) {
            this(goDuration, timerId, duration, from, trainingId, trainingPartId, null);
        }

        /**
         * Package-private constructor used by the WOD handlers to attach themselves as the
         * follow-up.
         */
        StartGoTimerEvent(String goDuration, String timerId, String duration, long from, String trainingId, String trainingPartId,
                StartTimerEvent nextTimerEventToTrigger) {
            super(timerId, duration, from, trainingId, trainingPartId);

            mGoDuration = goDuration;
            mNextTimerEventToTrigger = nextTimerEventToTrigger;
        }
    }

    public static class StopGoTimerEvent extends BaseEvent {
        final String mTrainingId;

        public StopGoTimerEvent(String trainingId) {
            mTrainingId = trainingId;
        }
    }

    public static class AmrapTimerEvent extends TimerEvent {
        final String mTimerId;
        public final String mTrainingId;
        public final boolean mComplete;

        AmrapTimerEvent(long elapsedTime, String timerId, String trainingId, boolean complete) {
            super(elapsedTime);

            mTimerId = timerId;
            mTrainingId = trainingId;
            mComplete = complete;
        }
    }

    public static class StartAmrapTimerEvent extends StartTimerEvent {
        public StartAmrapTimerEvent(String timerId, String duration, long from, String trainingId, String trainingPartId) {
            super(timerId, duration, from, trainingId, trainingPartId);
        }
    }

    public static class ForTimeTimerEvent extends TimerEvent {
        final String mTimerId;
        public final String mTrainingId;
        public final boolean mComplete;

        ForTimeTimerEvent(long elapsedTime, String timerId, String trainingId, boolean complete) {
            super(elapsedTime);

            mTimerId = timerId;
            mTrainingId = trainingId;
            mComplete = complete;
        }
    }

    public static class StartForTimeTimerEvent extends StartTimerEvent {
        /**
         * Kept on the event but not copied into service state by onStartForTime.
         */
        final int mTotalRounds;

        public StartForTimeTimerEvent(String timerId, String duration, int totalRounds, long from, String trainingId, String trainingPartId) {
            super(timerId, duration, from, trainingId, trainingPartId);
            mTotalRounds = totalRounds;
        }
    }

    public static class EmomTimerEvent extends TimerEvent {
        final String mTimerId;
        public final String mTrainingId;
        public final int mCurrentNbRounds;
        public final boolean mComplete;

        EmomTimerEvent(long elapsedTime, String timerId, String trainingId, int currentNbRounds, boolean complete) {
            super(elapsedTime);

            mTimerId = timerId;
            mTrainingId = trainingId;
            mCurrentNbRounds = currentNbRounds;
            mComplete = complete;
        }
    }

    public static class StartEmomTimerEvent extends StartTimerEvent {
        final String mEveryDuration;
        final int mTotalRounds;

        public StartEmomTimerEvent(String timerId, String everyDuration, int totalRounds, long from, String trainingId, String trainingPartId) {
            // The base duration is every × rounds, for example 60 × 10 = 600 s, which doEmomTask
            // uses as the total length.
            super(timerId, Integer.toString(toInt(everyDuration) * totalRounds), from, trainingId, trainingPartId);

            mEveryDuration = everyDuration;
            mTotalRounds = totalRounds;
        }
    }

    public static class TabataTimerEvent extends TimerEvent {
        public final String mTimerId;
        public final String mTrainingId;
        public final int mCurrentNbRounds;
        /**
         * True on the tick where a phase reaches 0, when mIsWorkState already names the next
         * phase.
         */
        public final boolean mShowTimerMessageStateInfo;
        public final boolean mIsWorkState;
        public final boolean mComplete;

        TabataTimerEvent(long elapsedTime, String timerId, String trainingId, boolean isWorkState, boolean showTimerMessageStateInfo,
                int currentNbRounds, boolean complete) {
            super(elapsedTime);

            mTimerId = timerId;
            mTrainingId = trainingId;
            mCurrentNbRounds = currentNbRounds;
            mShowTimerMessageStateInfo = showTimerMessageStateInfo;
            mIsWorkState = isWorkState;
            mComplete = complete;
        }
    }

    public static class StartTabataTimerEvent extends StartTimerEvent {
        final String mRestDuration;
        final int mTotalRounds;

        public StartTabataTimerEvent(String timerId, String workDuration, String restDuration, int totalRounds, long from, String trainingId,
                String trainingPartId) {
            // The work length becomes the base duration; the rest length and rounds are kept
            // separately for onStartTabata.
            super(timerId, workDuration, from, trainingId, trainingPartId);

            mRestDuration = restDuration;
            mTotalRounds = totalRounds;
        }
    }

    public class InactivityTrainingEvent extends BaseEvent {
        final String mTrainingId;
        /**
         * Idle limit in milliseconds that triggered the event, 2.5 hours as posted by doTasks.
         */
        final int mDuration;

        InactivityTrainingEvent(String trainingId, int duration) {
            mTrainingId = trainingId;
            mDuration = duration;
        }
    }

    public static class QuitTrainingEvent extends BaseEvent {
        /**
         * Matched against the service's training id, so quitting another training leaves these
         * timers unmuted.
         */
        final String mTrainingId;

        public QuitTrainingEvent(String trainingId) {
            mTrainingId = trainingId;
        }
    }
}
