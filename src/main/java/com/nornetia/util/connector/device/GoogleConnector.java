/*
 * Builds one upload request per import window. A subclass fills SetDataParams.data with
 * HealthDataPoint records, and clean() filters and merges them. The result is sent only when its
 * JSON MD5 differs from the last stored signature and the list is non-empty. clean() runs three
 * passes in order over the same list, removing in place: short activity segments with the walking
 * value, calorie points lacking an activity segment with identical bounds, and step-count points
 * folded into one per local calendar day. Field values are read and written as strings through
 * name-based private accessors.
 */
package com.nornetia.util.connector.device;

import static com.nornetia.util.LogUtils.LOGD;

import android.content.Context;

import com.nornetia.model.connector.SetDataParams;
import com.nornetia.model.connector.googlefit.HealthDataField;
import com.nornetia.model.connector.googlefit.HealthDataPoint;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class GoogleConnector extends DeviceConnector {
    public static final String TAG = LogUtils.makeLogTag(GoogleConnector.class);

    /**
     * Field names matched against HealthDataField.name by the accessors at the end of the class.
     */
    protected static final String DATA_POINT_HEIGHT_NAME = "height";
    protected static final String DATA_POINT_WEIGHT_NAME = "weight";
    protected static final String DATA_POINT_STEPS_NAME = "steps";
    protected static final String DATA_POINT_CALORIES_NAME = "calories";
    protected static final String DATA_POINT_ACTIVITY_NAME = "activity";
    protected static final String DATA_POINT_SLEEP_NAME = "sleep";

    /**
     * Type strings compared with HealthDataPoint.type in clean().
     */
    protected static final String DATA_POINT_ACTIVITY = "com.google.activity.segment";
    protected static final String DATA_POINT_CALORIES = "com.google.calories.expended";
    protected static final String DATA_POINT_STEP_COUNT = "com.google.step_count.delta";
    /**
     * Compared with the first field value of an activity point in the first pass of clean().
     */
    protected static final String DATA_ACTIVITY_WALKING = "7";

    @Override
    protected void getData(Context context, long pickerStartMs, long endInMillis) {

        LOGD(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        LOGD(TAG, "Start: " + new DateTime(pickerStartMs) + " end: " + new DateTime(endInMillis));
        SetDataParams request = new SetDataParams();

        // from and to carry the window bounds in epoch milliseconds.
        request.from = new DateTime(pickerStartMs)
                .withZone(DateTimeZone.UTC)
                .getMillis();

        request.to = new DateTime(endInMillis)
                .withZone(DateTimeZone.UTC)
                .getMillis();

        request.data = new ArrayList<>();
        // The subclass fill must run before clean() and before hashing, since both read
        // request.data.
        getData(context, pickerStartMs, endInMillis, request);

        clean(request);

        String json = request.toJson();
        // Hashed after clean(), so raw inputs that clean to the same list count as unchanged.
        String dataSignature = StringUtils.generateMD5String(json);
        LOGD(TAG, "Json data: " + json);
        LOGD(TAG, "Json MD5: " + dataSignature);

        if (!StringUtils.equals(dataSignature, getLastDataSignature())) {
            // Saved before the empty check and before sendData, so an identical payload is skipped
            // on later runs whatever sendData does, and an empty result also becomes the stored
            // signature.
            setLastDataSignature(dataSignature);

            if (!request.data.isEmpty()) {
                LOGD(TAG, "Send data to server...");
                sendData(request);
            } else {
                LOGD(TAG, "No data sent to the server");
            }
        } else {
            LOGD(TAG, "Same MD5 signature");
            LOGD(TAG, "No data sent to the server");
        }
    }

    /**
     * Subclass hook that appends points for the window to request.data, which is already an empty
     * list.
     */
    protected abstract void getData(Context context, long pickerStartMs, long endInMillis, SetDataParams request);

    protected abstract String getLastDataSignature();

    protected abstract void setLastDataSignature(String md5);

    /**
     * Called only with a non-empty cleaned request whose signature changed.
     */
    protected abstract void sendData(SetDataParams request);

    // Drops short walking segments and calorie points without a matching activity, and merges step counts per day
    private void clean(SetDataParams request) {
        if (request != null) {

            if ((request.data != null) && (request.data.size() > 0)) {

                List<HealthDataPoint> temp = new ArrayList<>();
                HealthDataPoint point;

                for (int i = 0; i < request.data.size(); i++) {
                    point = request.data.get(i);

                    if (StringUtils.equals(point.type, DATA_POINT_ACTIVITY)) {
                        if (null != point.fields) {
                            Iterator<HealthDataField> iterator = point.fields.iterator();
                            // Only the first field is examined; any further fields of the activity
                            // point are ignored.
                            if (iterator.hasNext()) {
                                HealthDataField field = iterator.next();
                                if (StringUtils.equals(field.value, DATA_ACTIVITY_WALKING)) {
                                    // 30 * 60 * 1000 = 1,800,000 ms, so a 20-minute walking
                                    // segment (1,200,000 ms) is removed and a 30-minute one stays.
                                    if ((point.end - point.start) < 30 * 60 * 1000) {
                                        LOGD(TAG, "Point not enabled, so remove it: [" + new DateTime(point.start) + "]"
                                                + " + [" + new DateTime(point.end) + "]"
                                                + " + (duration in ms= " + (point.end - point.start));
                                        request.data.remove(i);
                                        // Step back so the element shifted into slot i is examined
                                        // next.
                                        i--;
                                    }
                                }
                            }
                        }
                    }
                }

                // Runs after the first pass, so a calorie point whose activity segment was removed
                // there finds no match.
                for (int i = 0; i < request.data.size(); i++) {
                    point = request.data.get(i);

                    if (StringUtils.equals(point.type, DATA_POINT_CALORIES)) {
                        boolean found = false;

                        // 5 * 60 * 1000 = 300,000 ms; a 4-minute calorie point is removed without
                        // searching for an activity.
                        if ((point.end - point.start) >= 5 * 60 * 1000) {
                            for (int j = 0; j < request.data.size(); j++) {
                                if (j != i) {
                                    HealthDataPoint otherPoint = request.data.get(j);

                                    if (StringUtils.equals(otherPoint.type, DATA_POINT_ACTIVITY)) {
                                        // Exact millisecond equality is required; overlapping but
                                        // unequal intervals do not count.
                                        if ((point.start == otherPoint.start) && (point.end == otherPoint.end)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!found) {
                            LOGD(TAG, "Point not enabled, so remove it: [" + new DateTime(point.start) + "]" + " + ["
                                    + new DateTime(point.end) + "]" + " + (duration in ms= " + (point.end
                                    - point.start));
                            request.data.remove(i);
                            i--;
                        }
                        temp.add(point);
                    }
                }

                DateTime date = null;
                // stepsCount is reset to -1 after each step point, so each outer point starts from
                // its own count.
                int stepsCount = -1;
                for (int i = 0; i < request.data.size(); i++) {
                    point = request.data.get(i);

                    if (StringUtils.equals(point.type, DATA_POINT_STEP_COUNT)) {

                        date = new DateTime(point.start);
                        if (stepsCount == -1) {
                            stepsCount = getStepsCount(point);
                        }

                        boolean found = false;
                        for (int j = 0; j < request.data.size(); j++) {
                            if (j != i) {
                                HealthDataPoint otherPoint = request.data.get(j);

                                if (StringUtils.equals(otherPoint.type, DATA_POINT_STEP_COUNT)) {

                                    // Days are compared by midnight in the default time zone, so
                                    // points hours apart on the same calendar day merge.
                                    if (((date.withTimeAtStartOfDay().getMillis()) == (new DateTime(otherPoint.start)
                                            .withTimeAtStartOfDay()
                                            .getMillis()))) {
                                        // The running total moves into the first other same-day
                                        // step point, scanning from index 0, and the current point
                                        // is removed. For example, same-day points of 100, 200 and
                                        // 300 steps end up as one point of 600, kept on the last
                                        // point's bounds.
                                        stepsCount += getStepsCount(otherPoint);
                                        setStepsCount(otherPoint, stepsCount);
                                        stepsCount = -1;
                                        found = true;
                                        break;
                                    }

                                }
                            }
                        }

                        if (!found) {
                            LOGD(TAG, "Steps count consolidated, start: " + date + " count: " + stepsCount);
                            // No other step point shares the day, so the point keeps its own
                            // count, rewritten as an integer string.
                            setStepsCount(point, stepsCount);
                            stepsCount = -1;
                        } else {
                            LOGD(TAG, "Point not enabled, so remove it: [" + new DateTime(point.start) + "]"
                                    + " + [" + new DateTime(point.end) + "]" + " + (duration in ms= " + (point.end
                                    - point.start));
                            request.data.remove(i);
                            i--;
                        }
                    }

                }
            }
        }
    }

    private int getStepsCount(HealthDataPoint data) {
        // Narrows the float from getData back to int for summing.
        return (int) getData(data, DATA_POINT_STEPS_NAME);
    }

    private void setStepsCount(HealthDataPoint data, int stepsCount) {
        setData(data, DATA_POINT_STEPS_NAME, stepsCount);
    }

    private float getCalories(HealthDataPoint data) {
        return getData(data, DATA_POINT_CALORIES_NAME);
    }

    private void setCalories(HealthDataPoint data, float calories) {
        setData(data, DATA_POINT_CALORIES_NAME, calories);
    }

    /**
     * Returns the first field named type, converted by HelpUtils.toInt and widened to float, or 0
     * when no field matches.
     */
    private float getData(HealthDataPoint pointData, String type) {
        for (HealthDataField field : pointData.fields) {
            if (StringUtils.equals(field.name, type)) {
                return HelpUtils.toInt(field.value);
            }
        }
        return 0;
    }

    /**
     * Overwrites every field whose name matches, not only the first; Float.toString writes 12.5 as
     * "12.5".
     */
    private void setData(HealthDataPoint pointData, String type, float value) {
        for (HealthDataField field : pointData.fields) {
            if (StringUtils.equals(field.name, type)) {
                field.value = Float.toString(value);
            }
        }
    }

    /**
     * Integer variant used for step counts, so merged totals are stored without a decimal point,
     * for example "600".
     */
    private void setData(HealthDataPoint pointData, String type, int value) {
        for (HealthDataField field : pointData.fields) {
            if (StringUtils.equals(field.name, type)) {
                field.value = Integer.toString(value);
            }
        }
    }
}
