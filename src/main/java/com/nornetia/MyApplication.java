/*
 * Application subclass that runs once per process start and wires up app-wide services. onCreate
 * records the singleton, then setupApplication installs the white-label service implementations,
 * lifecycle observers, third-party SDKs, a one-thread scheduler and the alarm service. Other code
 * reaches shared state through getInstance, which returns null until onCreate has run. The job
 * manager and data holder are built lazily under the instance lock, and the data holder can be
 * dropped and rebuilt. Memory callbacks from the system are forwarded to Glide.
 */
package com.nornetia;

import android.os.StrictMode;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.nornetia.network.NetworkLogWrapper;
import com.nornetia.provider.DataHolder;
import com.nornetia.service.alarm.AlarmService;
import com.nornetia.service.job.MyJobService;
import com.nornetia.ui.base.AppLifecycleObserver;
import com.nornetia.ui.chat.Chat;
import com.nornetia.ui.util.BaseActivityLifecycleCallbacks;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.Foreground;
import com.nornetia.util.GlideApp;
import com.nornetia.util.LogUtils;
import com.nornetia.whitelabel.DashboardDefaultServices;
import com.nornetia.whitelabel.DiaryDefaultServices;
import com.nornetia.whitelabel.LinkManagerDefaultServices;
import com.nornetia.whitelabel.MainDefaultServices;
import com.nornetia.whitelabel.SettingDefaultServices;
import com.nornetia.whitelabel.UserFormDefaultServices;
import com.nornetia.whitelabel.WhiteLabelDashboardServices;
import com.nornetia.whitelabel.WhiteLabelDiaryServices;
import com.nornetia.whitelabel.WhiteLabelLinkManagerServices;
import com.nornetia.whitelabel.WhiteLabelMainServices;
import com.nornetia.whitelabel.WhiteLabelSettingServices;
import com.nornetia.whitelabel.WhiteLabelUserFormServices;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Custom Application class.
 */
public class MyApplication extends MultiDexApplication {
    private static final String TAG = LogUtils.makeLogTag(MyApplication.class);

    private JobManager mJobManager;
    private DataHolder mDataHolder;
    /**
     * Set in onCreate before any setup step, so code run during setupApplication can already call
     * getInstance.
     */
    private static MyApplication sInstance;

    /**
     * Single-thread scheduled pool created in setupApplication; the getter returns null before
     * that.
     */
    private ScheduledExecutorService mExecutorServiceScheduler;

    private BaseActivityLifecycleCallbacks mBaseActivityLifecycleCallbacks;

    /**
     * Filled only by the six-argument setupWhiteLabelWrapper, which never leaves them null; before
     * that call the getters below return null.
     */
    private WhiteLabelMainServices mWhiteLabelMainServices;
    private WhiteLabelDashboardServices mWhiteLabelDashboardServices;
    private WhiteLabelUserFormServices mWhiteLabelUserFormServices;
    private WhiteLabelDiaryServices mWhiteLabelDiaryServices;
    private WhiteLabelLinkManagerServices mWhiteLabelLinkManagerServices;
    private WhiteLabelSettingServices mWhiteLabelSettingServices;

    public WhiteLabelMainServices getWhiteLabelMainServices() {
        return mWhiteLabelMainServices;
    }

    public WhiteLabelDashboardServices getWhiteLabelDashboardServices() {
        return mWhiteLabelDashboardServices;
    }

    public WhiteLabelUserFormServices getWhiteLabelUserFormServices() {
        return mWhiteLabelUserFormServices;
    }

    public WhiteLabelDiaryServices getWhiteLabelDiaryServices() {
        return mWhiteLabelDiaryServices;
    }

    public WhiteLabelLinkManagerServices getWhiteLabelLinkManagerServices() {
        return mWhiteLabelLinkManagerServices;
    }

    public WhiteLabelSettingServices getWhiteLabelSettingServices() {
        return mWhiteLabelSettingServices;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
        setupApplication();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Lets Glide release cached images in proportion to the trim level the system reports.
        GlideApp.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Drops Glide's whole in-memory cache, rather than trimming part of it as onTrimMemory
        // does.
        GlideApp.get(this).clearMemory();
    }

    public static synchronized MyApplication getInstance() {
        return sInstance;
    }

    public synchronized ScheduledExecutorService getExecutorServiceScheduler() {
        return mExecutorServiceScheduler;
    }

    public BaseActivityLifecycleCallbacks getBaseActivityLifecycleCallbacks() {
        return mBaseActivityLifecycleCallbacks;
    }

    /**
     * Each shorter overload passes null for its missing trailing arguments, and the six-argument
     * form swaps every null for the matching default implementation.
     */
    public void setupWhiteLabelWrapper(WhiteLabelMainServices whiteLabelMainServices) {
        setupWhiteLabelWrapper(whiteLabelMainServices, null, null);
    }

    public void setupWhiteLabelWrapper() {
        setupWhiteLabelWrapper(null, null, null);
    }

    public void setupWhiteLabelWrapper(WhiteLabelMainServices whiteLabelMainServices, WhiteLabelDashboardServices whiteLabelDashboardServices, WhiteLabelUserFormServices whiteLabelUserFormServices) {
        setupWhiteLabelWrapper(whiteLabelMainServices, whiteLabelDashboardServices, whiteLabelUserFormServices, null);
    }

    public void setupWhiteLabelWrapper(WhiteLabelMainServices whiteLabelMainServices, WhiteLabelDashboardServices whiteLabelDashboardServices, WhiteLabelUserFormServices whiteLabelUserFormServices, WhiteLabelDiaryServices whiteLabelDiaryServices) {
        setupWhiteLabelWrapper(whiteLabelMainServices, whiteLabelDashboardServices, whiteLabelUserFormServices, whiteLabelDiaryServices, null);
    }

    public void setupWhiteLabelWrapper(WhiteLabelMainServices whiteLabelMainServices, WhiteLabelDashboardServices whiteLabelDashboardServices, WhiteLabelUserFormServices whiteLabelUserFormServices, WhiteLabelDiaryServices whiteLabelDiaryServices, WhiteLabelLinkManagerServices whiteLabelLinkManagerServices) {
        setupWhiteLabelWrapper(whiteLabelMainServices, whiteLabelDashboardServices, whiteLabelUserFormServices, whiteLabelDiaryServices, whiteLabelLinkManagerServices, null);
    }

    public void setupWhiteLabelWrapper(WhiteLabelMainServices whiteLabelMainServices, WhiteLabelDashboardServices whiteLabelDashboardServices, WhiteLabelUserFormServices whiteLabelUserFormServices, WhiteLabelDiaryServices whiteLabelDiaryServices, WhiteLabelLinkManagerServices whiteLabelLinkManagerServices, WhiteLabelSettingServices whiteLabelSettingServices) {
        // Example: WhiteLabelWrapper.setup supplies main and dashboard services plus two nulls,
        // which reach here with four nulls in total, so UserForm, Diary, LinkManager and Setting
        // all get their Default classes.
        mWhiteLabelMainServices = whiteLabelMainServices == null ? new MainDefaultServices() : whiteLabelMainServices;
        mWhiteLabelDashboardServices = whiteLabelDashboardServices == null ? new DashboardDefaultServices() : whiteLabelDashboardServices;
        mWhiteLabelUserFormServices = whiteLabelUserFormServices == null ? new UserFormDefaultServices() : whiteLabelUserFormServices;
        mWhiteLabelDiaryServices = whiteLabelDiaryServices == null ? new DiaryDefaultServices() : whiteLabelDiaryServices;
        mWhiteLabelLinkManagerServices = whiteLabelLinkManagerServices == null ? new LinkManagerDefaultServices() : whiteLabelLinkManagerServices;
        mWhiteLabelSettingServices = whiteLabelSettingServices == null ? new SettingDefaultServices() : whiteLabelSettingServices;
    }

    private void setupApplication() {
        // Runs first so the white-label getters are filled before the observers and SDKs below
        // start.
        WhiteLabelWrapper.setup(this);

        mBaseActivityLifecycleCallbacks = new BaseActivityLifecycleCallbacks();
        // Registered once per process; the same instance is exposed through
        // getBaseActivityLifecycleCallbacks.
        this.registerActivityLifecycleCallbacks(mBaseActivityLifecycleCallbacks);

        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver();
        // Observes process-wide foreground and background changes rather than single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);

        FacebookSdk.sdkInitialize(this);

        FirebaseApp.initializeApp(this);

        CrashlyticsUtils.setup();

        AndroidThreeTen.init(this);

        NetworkLogWrapper.initialize(this);

        Chat.setup(this);

        // A builder with nothing enabled sets a VM policy that detects and penalizes nothing,
        // replacing any VM policy set earlier in the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // One thread, so scheduled tasks never run in parallel with each other.
        mExecutorServiceScheduler = Executors.newScheduledThreadPool(1);

        Foreground.init(this);

        // Last step, after every SDK and helper above has been set up.
        startAlarmService();
    }

    private void startAlarmService() {
        AlarmService.createInstance(this);
    }

    /**
     * Builds the job queue once; called only from getJobManager, which holds the instance lock, so
     * two callers cannot create two managers.
     */
    private void configureJobManager() {
        // Discards debug and verbose output and sends only errors to the app log, formatting the
        // text with its arguments via String.format.
        CustomLogger customLogger = new CustomLogger() {
            private final String TAG = LogUtils.makeLogTag("JOBS QUEUES");

            @Override
            public boolean isDebugEnabled() {
                return false;
            }

            @Override
            public void d(String text, Object... args) {
            }

            @Override
            public void e(Throwable t, String text, Object... args) {
                LogUtils.LOGE(TAG, String.format(text, args), t);
            }

            @Override
            public void e(String text, Object... args) {
                LogUtils.LOGE(TAG, String.format(text, args));
            }

            @Override
            public void v(String text, Object... args) {
            }
        };

        // Keeps at least one consumer thread, adds more up to five while pending jobs exceed five
        // per consumer, and lets idle extra consumers stop after 120 seconds.
        Configuration.Builder builder = new Configuration.Builder(this)
                .customLogger(customLogger)
                .minConsumerCount(1)
                .maxConsumerCount(5)
                .loadFactor(5)
                .consumerKeepAlive(120);

        // Registers the framework JobScheduler, bound to MyJobService, so the system can wake the
        // app to run queued jobs; the second argument turns on batching of scheduler requests.
        builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(
                this,
                MyJobService.class),
                true
        );
        mJobManager = new JobManager(builder.build());
    }

    /**
     * Lazily builds the manager on first use; later calls return the same object.
     */
    public synchronized JobManager getJobManager() {
        if (mJobManager == null) {
            configureJobManager();
        }

        return mJobManager;
    }

    /**
     * Creates a DataHolder on demand, including after clearDataHolder has dropped the previous
     * one.
     */
    public synchronized DataHolder getDataHolder() {
        if (mDataHolder == null) {
            mDataHolder = new DataHolder();
        }

        return mDataHolder;
    }

    /**
     * Clears the DataHolder references for garbage collections
     */
    public synchronized void clearDataHolder() {
        if (mDataHolder != null) {
            mDataHolder.clearAll();
        }
        // Nulling the field makes the next getDataHolder call build a fresh instance instead of
        // reusing the cleared one.
        mDataHolder = null;
    }
}
