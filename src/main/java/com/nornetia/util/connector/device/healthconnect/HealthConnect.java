/*
 * Reads health data from Health Connect and turns it into HealthDataPoint entries for upload:
 * weight, height, steps, exercise sessions, total calories burned and sleep. The class is a lazily
 * created singleton that fills in GoogleConnector's overridable steps: getData reads each
 * permitted record type over a time window, addDataSet converts each record into a SetDataParams
 * entry, and sendData queues that data as a background job. Last update time and data signature
 * are kept in the application's data holder. Below API 34, granted permissions are fetched by an
 * AsyncTask into static flags that gate each read, and poll can refresh those flags before
 * chaining a poll task. From API 34 on, permission checks go through BaseActivity and polling
 * calls the inherited getData directly. Every Health Connect call is a Kotlin suspend function run
 * to completion with runBlocking, so it blocks whichever thread runs it.
 */
package com.nornetia.util.connector.device.healthconnect;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.ExerciseSessionRecord;
import androidx.health.connect.client.request.ReadRecordsRequest;
import androidx.health.connect.client.response.ReadRecordsResponse;
import androidx.health.connect.client.time.TimeRangeFilter;

import com.nornetia.MyApplication;
import com.nornetia.jobs.util.ConnectorJob;
import com.nornetia.model.connector.SetDataParams;
import com.nornetia.model.connector.googlefit.HealthDataField;
import com.nornetia.model.connector.googlefit.HealthDataPoint;
import com.nornetia.model.connector.googlefit.HealthMetaData;
import com.nornetia.model.user.User;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.event.ChangeHealthConnectPermissionsEvent;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.connector.device.GoogleConnector;

import java.lang.ref.WeakReference;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import kotlinx.coroutines.BuildersKt;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Manager who provides access to Google HealthConnect
 *
 *
 */
public class HealthConnect extends GoogleConnector {
    public final static String TAG = LogUtils.makeLogTag(HealthConnect.class);

    /**
     * Package name of the Health Connect provider, used to query the SDK status and to launch the
     * provider app.
     */
    public final static String ID = "com.google.android.apps.healthdata";

    /**
     * The first call creates the instance, and its client is built from that call's context; later
     * calls return the same instance and ignore their context argument.
     */
    public static HealthConnect getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HealthConnect(context);
        }

        return sInstance;
    }

    /**
     * Launches the app whose package is ID through HelpUtils, using the given context.
     */
    public static void openHealthConnect(Fragment fragment, Context context) {
        HelpUtils.openExternalApp(ID, context);
    }

    /**
     * True only when the SDK status for the ID package is SDK_AVAILABLE; any other status returned
     * by getSdkStatus gives false.
     */
    public static boolean isAvailable(Context context) {
        if (HealthConnectClient.getSdkStatus(context, ID) == HealthConnectClient.SDK_AVAILABLE) {
            return true;
        }
        return false;
    }

    /**
     * Both conditions must hold; && short-circuits, so BaseActivity is not asked about health
     * access when the SDK is unavailable.
     */
    public static boolean isConnected(Context context) {
        return isAvailable(context) && BaseActivity.canAccessHealth(context);
    }

    /**
     * Returns -1 whenever isConnected is false, whatever time is stored, so a stored value is only
     * reported while the connection holds.
     */
    public static long getLastSynchronization(Context context) {
        if (isConnected(context)) {
            return MyApplication.getInstance().getDataHolder().getLastHealthConnectUpdate();
        }
        return -1;
    }

    /**
     * The proposal flag goes straight through the data holder on every read and write; this class
     * keeps no copy.
     */
    public static boolean isProposalEnabled() {
        return MyApplication.getInstance().getDataHolder().isHealthConnectProposalEnabled();
    }

    public static void setProposalEnabled(boolean enabled) {
        MyApplication.getInstance().getDataHolder().setHealthConnectProposalEnabled(enabled);
    }

    /**
     * Grant state cached per permission, used only below API 34:
     * getHealthConnectGrantedPermissionsTask rewrites all ten flags from the granted set, and
     * canAccessPermission reads them. All start false, so no record type is read before that task
     * has run once. Steps and sleep have read flags only.
     */
    public static boolean sHealthConnectGrantedReadHeightPermission = false;
    public static boolean sHealthConnectGrantedWriteHeightPermission = false;
    public static boolean sHealthConnectGrantedReadWeightPermission = false;
    public static boolean sHealthConnectGrantedWriteWeightPermission = false;
    public static boolean sHealthConnectGrantedReadTotalCaloriesBurnedPermission = false;
    public static boolean sHealthConnectGrantedWriteTotalCaloriesBurnedPermission = false;
    public static boolean sHealthConnectGrantedReadExercisePermission = false;
    public static boolean sHealthConnectGrantedWriteExercisePermission = false;
    public static boolean sHealthConnectGrantedReadSleepPermission = false;
    public static boolean sHealthConnectGrantedReadStepsPermission = false;

    /**
     * Created once in the constructor; readRecords uses it for reads, and the permission task
     * reaches it through getInstance to query granted permissions.
     */
    public HealthConnectClient mHealthConnectClient;

    private static HealthConnect sInstance;

    /**
     * Private, so instances come only from getInstance.
     */
    private HealthConnect(Context context) {
        mHealthConnectClient = HealthConnectClient.getOrCreate(context);
    }

    @Override
    public void saveLoggedUserSession(Context context) {
        LogUtils.LOGD(TAG, "Health Connect save logged user session...");
        // GoogleConnector does the actual session bookkeeping; this override only adds a log line.
        super.saveLoggedUserSession(context);
    }

    @Override
    public void removeLoggedUserSession(Context context, boolean dataSet) {
        LogUtils.LOGD(TAG, "Health Connect remove logged user session...");
        super.removeLoggedUserSession(context, dataSet);
    }

    /**
     * No sign-in flow is needed here: the session is saved and the result is always true.
     * Permission grants are checked separately, per record type, by canAccessPermission.
     */
    @Override
    public boolean connect(Activity activity) {
        saveLoggedUserSession(activity);
        return true;
    }

    @Override
    public void disconnect(Activity activity, boolean dataSet) {
        LogUtils.LOGD(TAG, "Health Connect disconnection...");
        // A last update of 0 means the next sync after reconnecting starts with no stored update
        // time; health access is then revoked through BaseActivity.
        setLastUpdate(0);
        BaseActivity.revokeAccessHealth();
    }

    /**
     * Refreshes the cached flags without polling afterwards. It does nothing from API 34 on, where
     * canAccessPermission asks BaseActivity directly, and nothing when the SDK is unavailable.
     */
    public static void checkPermissions(Context context) {
        if (Build.VERSION.SDK_INT < 34) {
            if (isAvailable(context)) {
                new getHealthConnectGrantedPermissionsTask(context, false).execute();
            }
        }
    }


    /**
     * Starts a sync, and only for a logged-in user. The route depends on the API level and, below
     * 34, on whether the cached flags should be refreshed first.
     */
    public static void poll(Context context, boolean checkPermissions) {
        if (User.isUserLogged()) {
            if (Build.VERSION.SDK_INT < 34) {
                // With a refresh, the task updates the flags and then starts onPollTask from
                // onPostExecute; this path does not test isConnected, so only onPollTask's
                // availability check applies.
                if (checkPermissions) {
                    new getHealthConnectGrantedPermissionsTask(context, true).execute();
                } else {
                    // Without a refresh, the cached flags are used as they stand and the poll runs
                    // in an AsyncTask.
                    if (isConnected(context)) {
                        LogUtils.LOGD(TAG, "Health Connect data polling...");
                        new onPollTask(context).execute();
                    }
                }
            } else {
                // From API 34 on there is no AsyncTask: the inherited getData(Context) is called
                // directly on the thread that called poll.
                if (isConnected(context)) {
                    LogUtils.LOGD(TAG, "Health Connect data polling...");
                    HealthConnect.getInstance(context).getData(context);
                }
            }
        }
    }

    /**
     * Stored in the data holder, so the value outlives this singleton; disconnect resets it to 0
     * and getLastSynchronization reads the same value.
     */
    @Override
    protected long getLastUpdate() {
        return MyApplication.getInstance().getDataHolder().getLastHealthConnectUpdate();
    }

    @Override
    protected void setLastUpdate(long lastUpdate) {
        MyApplication.getInstance().getDataHolder().setLastHealthConnectUpdate(lastUpdate);
    }

    /**
     * lastUpdate is ignored; the window depends only on days, clamped to 3..15.
     */
    @Override
    protected long adjustFrom(int days, long lastUpdate) {
        // Example: days 1 gives 3, days 7 stays 7 and days 30 gives 15; negative or zero days also
        // give 3.
        int bkDays  = days >= 3 ? Math.min(days, 15)  // 15 days maximum
                : 3; // 3 days minimum
        // Goes back bkDays from now in the default time zone and rounds down to local midnight.
        // Run at 14:00 with days 7, it returns 00:00 seven calendar days earlier, in epoch
        // milliseconds.
        return DateTime.now().minusDays(bkDays).withTimeAtStartOfDay().getMillis();
    }

    /**
     * Below API 34 the answer comes from the cached flags, matched by exact permission string. Any
     * string not listed returns false, including a write permission that has no flag, such as a
     * steps or sleep write.
     */
    private boolean canAccessPermission(Context context, String permission) {
        LogUtils.LOGD(TAG, "canAccessPermission(" + permission + ") in progress...");
        if (Build.VERSION.SDK_INT < 34) {
            if (StringUtils.equals(permission, "android.permission.health.READ_WEIGHT")) {
                return sHealthConnectGrantedReadWeightPermission;
            } else if (StringUtils.equals(permission, "android.permission.health.WRITE_WEIGHT")) {
                return sHealthConnectGrantedWriteWeightPermission;
            } else if (StringUtils.equals(permission, "android.permission.health.READ_HEIGHT")) {
                return sHealthConnectGrantedReadHeightPermission;
            } else if (StringUtils.equals(permission, "android.permission.health.WRITE_HEIGHT")) {
                return sHealthConnectGrantedWriteHeightPermission;
            } else if (StringUtils.equals(permission, "android.permission.health.READ_STEPS")) {
                return sHealthConnectGrantedReadStepsPermission;
            } else if (StringUtils.equals(permission, "android.permission.health.READ_EXERCISE")) {
                return sHealthConnectGrantedReadExercisePermission;
            } else if (StringUtils.equals(permission, "android.permission.health.WRITE_EXERCISE")) {
                return sHealthConnectGrantedWriteExercisePermission;
            } else if (StringUtils.equals(permission, "android.permission.health.READ_TOTAL_CALORIES_BURNED")) {
                return sHealthConnectGrantedReadTotalCaloriesBurnedPermission;
            } else if (StringUtils.equals(permission, "android.permission.health.WRITE_TOTAL_CALORIES_BURNED")) {
                return sHealthConnectGrantedWriteTotalCaloriesBurnedPermission;
            } else if (StringUtils.equals(permission, "android.permission.health.READ_SLEEP")) {
                return sHealthConnectGrantedReadSleepPermission;
            }
            // Reached for any permission string the chain above does not recognise.
            return false;
        } else {
            LogUtils.LOGD(TAG, "canAccessPermission(" + permission + ") done: " + BaseActivity.canAccessPermission(permission));
            // From API 34 on, the answer is whatever BaseActivity reports for the permission; it
            // is queried once for the log line above and again here.
            return BaseActivity.canAccessPermission(permission);
        }
    }


    /**
     * Gets a HealthDataSet from Health Connect API. This is the main method we use to retrieve data.
     *
     */
    @Override
    protected void getData(Context browseContext, long from, long to, SetDataParams data) {
        // Each record type is read only when its read permission is granted, and all results
        // append to the same data in a fixed order: weight, height, steps, exercise, calories,
        // sleep. readRecords handles interruption and permission errors itself.
        try {
            if (canAccessPermission(browseContext, "android.permission.health.READ_WEIGHT")) {
                LogUtils.LOGD(TAG, "getData() android.permission.health.READ_WEIGHT in progress...");
                readRecords("weight", from, to, data);
            }
            if (canAccessPermission(browseContext, "android.permission.health.READ_HEIGHT")) {
                LogUtils.LOGD(TAG, "getData() android.permission.health.READ_HEIGHT in progress...");
                readRecords("height", from, to, data);
            }
            if (canAccessPermission(browseContext, "android.permission.health.READ_STEPS")) {
                LogUtils.LOGD(TAG, "getData() android.permission.health.READ_STEPS in progress...");
                readRecords("steps", from, to, data);
            }
            if (canAccessPermission(browseContext, "android.permission.health.READ_EXERCISE")) {
                LogUtils.LOGD(TAG, "getData() android.permission.health.READ_EXERCISE in progress...");
                // The name "activity" selects ExerciseSessionRecord in dataTypeNameToClass, so
                // READ_EXERCISE gates it.
                readRecords("activity", from, to, data);
            }
            if (canAccessPermission(browseContext, "android.permission.health.READ_TOTAL_CALORIES_BURNED")) {
                LogUtils.LOGD(TAG, "getData() android.permission.health.READ_TOTAL_CALORIES_BURNED in progress...");
                readRecords("calories", from, to, data);
            }
            if (canAccessPermission(browseContext, "android.permission.health.READ_SLEEP")) {
                LogUtils.LOGD(TAG, "getData() android.permission.health.READ_SLEEP in progress...");
                readRecords("sleep", from, to, data);
            }
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "getData() exception to read health records", ex);
        }
   }

    @Override
    protected void sendData(SetDataParams data) {
        // The data is not sent here: a job built by ConnectorJob with the inherited mUniqueId is
        // added to the job manager in the background.
        MyApplication.getInstance().getJobManager().addJobInBackground(ConnectorJob.setHealthConnectData(mUniqueId, data));
    }

    /**
     * The signature of the last data set is kept in the data holder next to the last update time.
     */
    @Override
    protected String getLastDataSignature() {
        return MyApplication.getInstance().getDataHolder().getLastHealthConnectDataSignature();
    }

    @Override
    protected void setLastDataSignature(String signature) {
        MyApplication.getInstance().getDataHolder().setLastHealthConnectDataSignature(signature);
    }

    /**
     * Reads one record type between from and to, both epoch milliseconds, and passes each returned
     * record to addDataSet, which appends to data.
     */
    private void readRecords(String dataTypeName, long from, long to, SetDataParams data) {
        try {
            // Converts the millisecond bounds to Instants for Health Connect's time filter.
            TimeRangeFilter timeRangeFilter = TimeRangeFilter.between(
                    Instant.ofEpochMilli(from), Instant.ofEpochMilli(to));

            // Arguments in order: the record class, the time filter, an empty data origin set, so
            // records from any app match, descending time order, a page size of 1000 and no page
            // token. Only this one page is read; the response's next page token is not followed,
            // so at most the 1000 latest records of a type are returned.
            ReadRecordsRequest readRequest = new ReadRecordsRequest(
                    dataTypeNameToClass(dataTypeName),
                    timeRangeFilter,
                    new HashSet<>(),
                    false,
                    1000,
                    null);

            // readRecords is a suspend function; runBlocking runs it to completion on the current
            // thread, and the lambda passes on the continuation it receives.
            ReadRecordsResponse readResponse = BuildersKt.runBlocking(
                    EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> mHealthConnectClient.readRecords(readRequest, continuation));
            LogUtils.LOGD(TAG, "readRecords() from [" + dataTypeName + "] successful (nb de records=" + readResponse.getRecords().size() + ")");
            // The list is iterated as Object, so each element is checked and cast to Record before
            // conversion.
            for (Object obj : readResponse.getRecords()) {
                if (obj instanceof androidx.health.connect.client.records.Record) {
                    androidx.health.connect.client.records.Record record = (androidx.health.connect.client.records.Record) obj;
                    addDataSet(record, data);
                }
            }
        } catch (InterruptedException e) {
            LogUtils.LOGE(TAG, "readRecords() [" + dataTypeName + "] failed", e);
        }
        catch (SecurityException e) {
            LogUtils.LOGE(TAG, "readRecords() [" + dataTypeName + "] failed with permission error", e);
        }
    }

    /**
     * Converts one record into a HealthDataPoint with a single field and appends it to data.data.
     * A record of any type other than the six handled leaves data unchanged, because the point is
     * only added inside a matching branch.
     */
    private void addDataSet(androidx.health.connect.client.records.Record record, SetDataParams data) {
        LogUtils.LOGD(TAG, "addDataSet()...");

        HealthDataPoint dataPoint = new HealthDataPoint();
        if (record instanceof androidx.health.connect.client.records.StepsRecord) {
            androidx.health.connect.client.records.StepsRecord stepsRecord = (androidx.health.connect.client.records.StepsRecord) record;
            // Steps form an interval: start and end are cut to whole seconds, and the value is the
            // count as a decimal string, e.g. 1234 steps gives "1234".
            dataPoint.type = "com.google.step_count.delta";
            dataPoint.start = filterMilliseconds(stepsRecord.getStartTime().toEpochMilli());
            dataPoint.end = filterMilliseconds(stepsRecord.getEndTime().toEpochMilli());

            dataPoint.fields = new ArrayList<>();
            HealthDataField healthDataField = new HealthDataField();
            healthDataField.name = "steps";
            healthDataField.value = Long.toString(stepsRecord.getCount());
            healthDataField.metadata = new HealthMetaData(stepsRecord.getMetadata());
            dataPoint.fields.add(healthDataField);

            // The point goes into the shared list that getData fills for every record type.
            data.data.add(dataPoint);
            LogUtils.LOGD(TAG, "Record: [steps]: value= " + healthDataField.value +
                    " [" + new DateTime(dataPoint.start) + "]"
                    + " + [" + new DateTime(dataPoint.end) + "] + (duration in ms= " + (dataPoint.end - dataPoint.start));
        } else if (record instanceof androidx.health.connect.client.records.WeightRecord) {
            androidx.health.connect.client.records.WeightRecord weightRecord = (androidx.health.connect.client.records.WeightRecord) record;
            // Weight is an instant reading, so end is set equal to start and the logged duration
            // is 0.
            dataPoint.type = "weight";
            dataPoint.start = filterMilliseconds(weightRecord.getTime().toEpochMilli());
            dataPoint.end = dataPoint.start;

            dataPoint.fields = new ArrayList<>();
            HealthDataField healthDataField = new HealthDataField();
            healthDataField.name = "weight";
            // Sent in kilograms as a double string, e.g. 72.5 kg gives "72.5".
            healthDataField.value = Double.toString(weightRecord.getWeight().getKilograms());
            healthDataField.metadata = new HealthMetaData(weightRecord.getMetadata());
            dataPoint.fields.add(healthDataField);

            data.data.add(dataPoint);
            LogUtils.LOGD(TAG, "Record: [weight]: value= " + healthDataField.value +
                    " [" + new DateTime(dataPoint.start) + "]"
                    + " + [" + new DateTime(dataPoint.end) + "] + (duration in ms= " + (dataPoint.end - dataPoint.start));
        } else if (record instanceof androidx.health.connect.client.records.HeightRecord) {
            androidx.health.connect.client.records.HeightRecord heightRecord = (androidx.health.connect.client.records.HeightRecord) record;
            dataPoint.type = "height";
            dataPoint.start = filterMilliseconds(heightRecord.getTime().toEpochMilli());
            // Like weight, height is an instant reading, with start and end equal.
            dataPoint.end = dataPoint.start;

            dataPoint.fields = new ArrayList<>();
            HealthDataField healthDataField = new HealthDataField();
            healthDataField.name = "height";
            // Converted from metres to centimetres: 1.75 m gives "175.0".
            healthDataField.value = Double.toString(heightRecord.getHeight().getMeters() * 100);
            healthDataField.metadata = new HealthMetaData(heightRecord.getMetadata());
            dataPoint.fields.add(healthDataField);

            data.data.add(dataPoint);
            LogUtils.LOGD(TAG, "Record: [height]: value= " + healthDataField.value +
                    " [" + new DateTime(dataPoint.start) + "]"
                    + " + [" + new DateTime(dataPoint.end) + "] + (duration in ms= " + (dataPoint.end - dataPoint.start));
        } else if (record instanceof androidx.health.connect.client.records.ExerciseSessionRecord) {
            androidx.health.connect.client.records.ExerciseSessionRecord exerciseSessionRecord = (androidx.health.connect.client.records.ExerciseSessionRecord) record;
            // Exercise sessions are intervals that also carry the session title and notes from the
            // record.
            dataPoint.type = "com.google.activity.segment";
            dataPoint.start = filterMilliseconds(exerciseSessionRecord.getStartTime().toEpochMilli());
            dataPoint.end = filterMilliseconds(exerciseSessionRecord.getEndTime().toEpochMilli());

            dataPoint.fields = new ArrayList<>();
            HealthDataField healthDataField = new HealthDataField();
            healthDataField.name = "activity";
            healthDataField.title = exerciseSessionRecord.getTitle();
            // The value is the name returned by activityFromExerciseType, not the numeric type
            // constant.
            healthDataField.value = activityFromExerciseType(exerciseSessionRecord.getExerciseType());
            healthDataField.metadata = new HealthMetaData(exerciseSessionRecord.getMetadata());
            healthDataField.notes = exerciseSessionRecord.getNotes();
            dataPoint.fields.add(healthDataField);

            data.data.add(dataPoint);
            LogUtils.LOGD(TAG, "Record: [activity]: value= " + healthDataField.value +
                    " [" + new DateTime(dataPoint.start) + "]"
                    + " + [" + new DateTime(dataPoint.end) + "] + (duration in ms= " + (dataPoint.end - dataPoint.start));
        } else if (record instanceof androidx.health.connect.client.records.TotalCaloriesBurnedRecord) {
            androidx.health.connect.client.records.TotalCaloriesBurnedRecord totalCaloriesBurnedRecord = (androidx.health.connect.client.records.TotalCaloriesBurnedRecord) record;
            // Calories burned form an interval cut to whole seconds on both ends.
            dataPoint.type = "com.google.calories.expended";
            dataPoint.start = filterMilliseconds(totalCaloriesBurnedRecord.getStartTime().toEpochMilli());
            dataPoint.end = filterMilliseconds(totalCaloriesBurnedRecord.getEndTime().toEpochMilli());

            dataPoint.fields = new ArrayList<>();
            HealthDataField healthDataField = new HealthDataField();
            healthDataField.name = "calories";
            // Energy is sent in kilocalories as a double string.
            healthDataField.value = Double.toString(totalCaloriesBurnedRecord.getEnergy().getKilocalories());
            healthDataField.metadata = new HealthMetaData(totalCaloriesBurnedRecord.getMetadata());
            dataPoint.fields.add(healthDataField);

            data.data.add(dataPoint);
            LogUtils.LOGD(TAG, "Record: [calories]: value= " + healthDataField.value +
                    " [" + new DateTime(dataPoint.start) + "]"
                    + " + [" + new DateTime(dataPoint.end) + "] + (duration in ms= " + (dataPoint.end - dataPoint.start));
        }
        else if (record instanceof androidx.health.connect.client.records.SleepSessionRecord) {
            androidx.health.connect.client.records.SleepSessionRecord sleepSessionRecord = (androidx.health.connect.client.records.SleepSessionRecord) record;
            dataPoint.type = "sleep";
            // Unlike the other types, sleep start and end keep full millisecond precision and are
            // not passed through filterMilliseconds.
            dataPoint.start = sleepSessionRecord.getStartTime().toEpochMilli();
            dataPoint.end = sleepSessionRecord.getEndTime().toEpochMilli();

            dataPoint.fields = new ArrayList<>();
            HealthDataField healthDataField = new HealthDataField();
            healthDataField.name = "sleep";
            healthDataField.title = sleepSessionRecord.getTitle();
            // The value is the session length in milliseconds: a session from 23:00 to 06:30 gives
            // "27000000".
            healthDataField.value = Long.toString(dataPoint.end - dataPoint.start);
            healthDataField.metadata = new HealthMetaData(sleepSessionRecord.getMetadata());
            healthDataField.notes = sleepSessionRecord.getNotes();
            dataPoint.fields.add(healthDataField);

            data.data.add(dataPoint);
            LogUtils.LOGD(TAG, "Record: [sleep]: value= " + healthDataField.value +
                    " [" + new DateTime(dataPoint.start) + "]"
                    + " + [" + new DateTime(dataPoint.end) + "] + (duration in ms= " + (dataPoint.end - dataPoint.start));
        }
    }

    /**
     * Drops the milliseconds within the second: 1700000123456 becomes 1700000123000. Integer
     * division rounds toward zero, so a negative time such as -1500 becomes -1000.
     */
    private long filterMilliseconds(long time) {
        return (time / (1000)) * (1000);
    }

    /**
     * Maps the names getData passes to Kotlin record classes for ReadRecordsRequest, ignoring
     * case; "Steps" and "steps" both give StepsRecord.
     */
    private KClass<? extends androidx.health.connect.client.records.Record> dataTypeNameToClass(String dataTypeName) {
        if (dataTypeName.equalsIgnoreCase("steps")) {
            return JvmClassMappingKt.getKotlinClass(androidx.health.connect.client.records.StepsRecord.class);
        } else if (dataTypeName.equalsIgnoreCase("weight")) {
            return JvmClassMappingKt.getKotlinClass(androidx.health.connect.client.records.WeightRecord.class);
        } else if (dataTypeName.equalsIgnoreCase("activity")) {
            return JvmClassMappingKt.getKotlinClass(androidx.health.connect.client.records.ExerciseSessionRecord.class);
        } else if (dataTypeName.equalsIgnoreCase("calories")) {
            return JvmClassMappingKt.getKotlinClass(androidx.health.connect.client.records.TotalCaloriesBurnedRecord.class);
        } else if (dataTypeName.equalsIgnoreCase("height")) {
            return JvmClassMappingKt.getKotlinClass(androidx.health.connect.client.records.HeightRecord.class);
        } else if (dataTypeName.equalsIgnoreCase("sleep")) {
            return JvmClassMappingKt.getKotlinClass(androidx.health.connect.client.records.SleepSessionRecord.class);
        }
        // Any other name gives null; getData only passes the six names listed above.
        return null;
    }


    /**
     * Queries the granted permissions off the main thread and rewrites the static flags; when
     * built with pollEnabled, it starts a data poll once that is done.
     */
    private static class getHealthConnectGrantedPermissionsTask extends AsyncTask {
       /**
        * A weak reference, so a pending task does not keep the context alive; if the context has
        * been collected, doInBackground and onPostExecute do nothing.
        */
       private WeakReference<Context> mContextRef;

       private boolean mPollEnabled;

       public getHealthConnectGrantedPermissionsTask(Context context, boolean pollEnabled) {
           super();
           mContextRef = new WeakReference<>(context);
           mPollEnabled = pollEnabled;
       }

       /**
        * Each task is a new instance, so this starts null. It stays null when the SDK is
        * unavailable or the query throws, and every flag then becomes false.
        */
       private Set<String> grantedPermissions = null;

       protected Object doInBackground(Object[] params) {
           LogUtils.LOGD(TAG, "getGrantedPermissions() in progress...");
           Context context = mContextRef.get();
           if (context != null) {
                if (isAvailable(context)) {
                    try {
                        // getGrantedPermissions is a suspend call, run to completion with
                        // runBlocking on the AsyncTask's worker thread.
                        grantedPermissions = BuildersKt.runBlocking(
                                EmptyCoroutineContext.INSTANCE,
                                (scope, continuation) -> getInstance(context).mHealthConnectClient.getPermissionController().getGrantedPermissions(continuation));
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "getGrantedPermissions() failed", e);
                    }
                }

                // Each flag is saved, recomputed from the granted set, then compared with its
                // saved value; changed ends true if any flag flipped. Example: READ_STEPS newly
                // granted turns sHealthConnectGrantedReadStepsPermission from false to true and
                // sets changed.
                boolean changed = false;
                boolean healthConnectGrantedReadHeightPermission = sHealthConnectGrantedReadHeightPermission;
                sHealthConnectGrantedReadHeightPermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.READ_HEIGHT"));
                changed = changed || (healthConnectGrantedReadHeightPermission != sHealthConnectGrantedReadHeightPermission);

                boolean healthConnectGrantedWriteHeightPermission = sHealthConnectGrantedWriteHeightPermission;
                sHealthConnectGrantedWriteHeightPermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.WRITE_HEIGHT"));
                changed = changed || (healthConnectGrantedWriteHeightPermission != sHealthConnectGrantedWriteHeightPermission);

                boolean healthConnectGrantedReadWeightPermission = sHealthConnectGrantedReadWeightPermission;
                sHealthConnectGrantedReadWeightPermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.READ_WEIGHT"));
                changed = changed || (healthConnectGrantedReadWeightPermission != sHealthConnectGrantedReadWeightPermission);

                boolean healthConnectGrantedWriteWeightPermission = sHealthConnectGrantedWriteWeightPermission;
                sHealthConnectGrantedWriteWeightPermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.WRITE_WEIGHT"));
                changed = changed || (healthConnectGrantedWriteWeightPermission != sHealthConnectGrantedWriteWeightPermission);

                boolean healthConnectGrantedReadTotalCaloriesBurnedPermission = sHealthConnectGrantedReadTotalCaloriesBurnedPermission;
                sHealthConnectGrantedReadTotalCaloriesBurnedPermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.READ_TOTAL_CALORIES_BURNED"));
                changed = changed || (healthConnectGrantedReadTotalCaloriesBurnedPermission != sHealthConnectGrantedReadTotalCaloriesBurnedPermission);

                boolean healthConnectGrantedWriteTotalCaloriesBurnedPermission = sHealthConnectGrantedWriteTotalCaloriesBurnedPermission;
                sHealthConnectGrantedWriteTotalCaloriesBurnedPermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.WRITE_TOTAL_CALORIES_BURNED"));
                changed = changed || (healthConnectGrantedWriteTotalCaloriesBurnedPermission != sHealthConnectGrantedWriteTotalCaloriesBurnedPermission);

                boolean healthConnectGrantedReadExercisePermission = sHealthConnectGrantedReadExercisePermission;
                sHealthConnectGrantedReadExercisePermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.READ_EXERCISE"));
                changed = changed || (healthConnectGrantedReadExercisePermission != sHealthConnectGrantedReadExercisePermission);

                boolean healthConnectGrantedWriteExercisePermission = sHealthConnectGrantedWriteExercisePermission;
                sHealthConnectGrantedWriteExercisePermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.WRITE_EXERCISE"));
                changed = changed || (healthConnectGrantedWriteExercisePermission != sHealthConnectGrantedWriteExercisePermission);

                boolean healthConnectGrantedReadSleepPermission = sHealthConnectGrantedReadSleepPermission;
                sHealthConnectGrantedReadSleepPermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.READ_SLEEP"));
                changed = changed || (healthConnectGrantedReadSleepPermission != sHealthConnectGrantedReadSleepPermission);

                boolean healthConnectGrantedReadStepsPermission = sHealthConnectGrantedReadStepsPermission;
                sHealthConnectGrantedReadStepsPermission = (grantedPermissions != null && grantedPermissions.contains("android.permission.health.READ_STEPS"));
                changed = changed || (healthConnectGrantedReadStepsPermission != sHealthConnectGrantedReadStepsPermission);

               LogUtils.LOGD(TAG, "Health Connect permissions changed=" + changed);
                // The event is posted only when at least one flag changed, from the worker thread;
                // EventBus delivers it to subscribers according to their own thread mode.
                if (changed) {
                    LogUtils.LOGD(TAG, "Health Connect permissions changed");
                   EventBus.getDefault().post(new ChangeHealthConnectPermissionsEvent());
                }
           }

           return null;
       }

       @Override
       protected void onPostExecute(Object result) {
           // onPostExecute runs on the main thread after doInBackground, so the poll starts only
           // after the flags are rewritten, and only if the context is still alive.
           Context context = mContextRef.get();
           if (context != null) {
               if (mPollEnabled) {
                   new onPollTask(context).execute();
               }
           }
       }
    }

    /**
     * Runs the inherited getData(Context) in the background. It checks only SDK availability; the
     * reads inside are gated by the permission flags.
     */
    private static class onPollTask extends AsyncTask {
        private WeakReference<Context> mContextRef;

        public onPollTask(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        protected Object doInBackground(Object[] params) {
            Context context = mContextRef.get();
            if (context != null && isAvailable(context)) {
                HealthConnect.getInstance(context).getData(context);
            }
            return null;
        }
    }

    /**
     * Returns the name of the exercise type constant for the sent data; checks run in sequence and
     * the first equal constant wins. Any value not listed, including the library's own
     * other-workout type, gives "EXERCISE_SESSION_TYPE_OTHER_WORKOUT".
     */
    static String activityFromExerciseType(int exerciseType) {
        if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_BADMINTON) {
            return "EXERCISE_TYPE_BADMINTON";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_BASEBALL) {
            return "EXERCISE_TYPE_BASEBALL";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_BASKETBALL) {
            return "EXERCISE_TYPE_BASKETBALL";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_BIKING) {
            return "EXERCISE_TYPE_BIKING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_BOXING) {
            return "EXERCISE_TYPE_BOXING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_BIKING_STATIONARY) {
            return "EXERCISE_TYPE_BIKING_STATIONARY";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_BOOT_CAMP) {
            return "EXERCISE_TYPE_BOOT_CAMP";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_CALISTHENICS) {
            return "EXERCISE_TYPE_CALISTHENICS";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_CRICKET) {
            return "EXERCISE_TYPE_CRICKET";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_DANCING) {
            return "EXERCISE_TYPE_DANCING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_ELLIPTICAL) {
            return "EXERCISE_TYPE_ELLIPTICAL";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_EXERCISE_CLASS) {
            return "EXERCISE_TYPE_EXERCISE_CLASS";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_FENCING) {
            return "EXERCISE_TYPE_FENCING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_FOOTBALL_AMERICAN) {
            return "EXERCISE_TYPE_FOOTBALL_AMERICAN";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_FOOTBALL_AUSTRALIAN) {
            return "EXERCISE_TYPE_FOOTBALL_AUSTRALIAN";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_FRISBEE_DISC) {
            return "EXERCISE_TYPE_FRISBEE_DISC";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_GOLF) {
            return "EXERCISE_TYPE_GOLF";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_GUIDED_BREATHING) {
            return "EXERCISE_TYPE_GUIDED_BREATHING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_GYMNASTICS) {
            return "EXERCISE_TYPE_GYMNASTICS";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_HANDBALL) {
            return "EXERCISE_TYPE_HANDBALL";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_HIGH_INTENSITY_INTERVAL_TRAINING) {
            return "EXERCISE_TYPE_HIGH_INTENSITY_INTERVAL_TRAINING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_HIKING) {
            return "EXERCISE_TYPE_HIKING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_ICE_HOCKEY) {
            return "EXERCISE_TYPE_ICE_HOCKEY";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_ICE_SKATING) {
            return "EXERCISE_TYPE_ICE_SKATING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_MARTIAL_ARTS) {
            return "EXERCISE_TYPE_MARTIAL_ARTS";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_PADDLING) {
            return "EXERCISE_TYPE_PADDLING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_PARAGLIDING) {
            return "EXERCISE_TYPE_PARAGLIDING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_PILATES) {
            return "EXERCISE_TYPE_PILATES";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_RACQUETBALL) {
            return "EXERCISE_TYPE_RACQUETBALL";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_ROCK_CLIMBING) {
            return "EXERCISE_TYPE_ROCK_CLIMBING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_ROLLER_HOCKEY) {
            return "EXERCISE_TYPE_ROLLER_HOCKEY";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_ROWING) {
            return "EXERCISE_TYPE_ROWING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_ROWING_MACHINE) {
            return "EXERCISE_TYPE_ROWING_MACHINE";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_RUGBY) {
            return "EXERCISE_TYPE_RUGBY";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_RUNNING) {
            return "EXERCISE_TYPE_RUNNING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_RUNNING_TREADMILL) {
            return "EXERCISE_TYPE_RUNNING_TREADMILL";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SAILING) {
            return "EXERCISE_TYPE_SAILING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SCUBA_DIVING) {
            return "EXERCISE_TYPE_SCUBA_DIVING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SKATING) {
            return "EXERCISE_TYPE_SKATING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SKIING) {
            return "EXERCISE_TYPE_SKIING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SNOWBOARDING) {
            return "EXERCISE_TYPE_SNOWBOARDING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SNOWSHOEING) {
            return "EXERCISE_TYPE_SNOWSHOEING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SOCCER) {
            return "EXERCISE_TYPE_SOCCER";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SOFTBALL) {
            return "EXERCISE_TYPE_SOFTBALL";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SQUASH) {
            return "EXERCISE_TYPE_SQUASH";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_STAIR_CLIMBING) {
            return "EXERCISE_TYPE_STAIR_CLIMBING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_STAIR_CLIMBING_MACHINE) {
            return "EXERCISE_TYPE_STAIR_CLIMBING_MACHINE";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_STRENGTH_TRAINING) {
            return "EXERCISE_TYPE_STRENGTH_TRAINING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_STRETCHING) {
            return "EXERCISE_TYPE_STRETCHING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SURFING) {
            return "EXERCISE_TYPE_SURFING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SWIMMING_OPEN_WATER) {
            return "EXERCISE_TYPE_SWIMMING_OPEN_WATER";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_SWIMMING_POOL) {
            return "EXERCISE_TYPE_SWIMMING_POOL";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_TABLE_TENNIS) {
            return "EXERCISE_TYPE_TABLE_TENNIS";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_TENNIS) {
            return "EXERCISE_TYPE_TENNIS";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_VOLLEYBALL) {
            return "EXERCISE_TYPE_VOLLEYBALL";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_WALKING) {
            return "EXERCISE_TYPE_WALKING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_WATER_POLO) {
            return "EXERCISE_TYPE_WATER_POLO";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_WEIGHTLIFTING) {
            return "EXERCISE_TYPE_WEIGHTLIFTING";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_WHEELCHAIR) {
            return "EXERCISE_TYPE_WHEELCHAIR";
        } else if (exerciseType == ExerciseSessionRecord.EXERCISE_TYPE_YOGA) {
            return "EXERCISE_TYPE_YOGA";
        } else {
            // Fallback for every exercise type not matched above.
            return "EXERCISE_SESSION_TYPE_OTHER_WORKOUT";
        }
    }

}
