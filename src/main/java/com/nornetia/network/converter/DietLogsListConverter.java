/*
 * Reads a diet statistics payload into a DietLogsList of DietLogs series, each holding DataLog
 * points built from date, value and info. The first "items" entry picks the layout. If it has a
 * "date" key, the whole array is one flat series named by the root id and name. Otherwise, every
 * entry is its own named series with a nested "items" array. Any exception raised while parsing is
 * logged and turned into a null result.
 */
package com.nornetia.network.converter;

import static com.nornetia.util.LogUtils.LOGE;

import com.nornetia.model.DataLog;
import com.nornetia.model.statistic.DietLogs;
import com.nornetia.model.statistic.DietLogsList;
import com.nornetia.util.LogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DietLogsListConverter implements JsonDeserializer<DietLogsList> {

    public final static Type TYPE = new TypeToken<DietLogsList>() {
    }.getType();

    private static final String TAG = LogUtils.makeLogTag(DietLogsListConverter.class);

    @Override
    public DietLogsList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // Missing keys or wrong JSON kinds throw inside this block, and the catch below turns all
        // of them into a logged null, so failures reach callers only as null.
        try {

            JsonObject data = json.getAsJsonObject();

            JsonArray dataItems = data.get("items").getAsJsonArray();

            // A missing "items" key already threw a NullPointerException on the line above and
            // ends in the catch; an empty array returns null here directly.
            if (dataItems == null || dataItems.size() <= 0) {
                return null;
            }

            if (dataItems.size() > 0) {
                JsonObject firstItem = dataItems.get(0).getAsJsonObject();

                if (firstItem != null) {
                    // Only the first entry is inspected, and every later entry is parsed with the
                    // same layout without its own check.
                    if (firstItem.get("date") != null) {
                        return deserializeSimpleData(data, dataItems);
                    } else {
                        return deserializeAdvancedData(data, dataItems);
                    }
                }
            }

        } catch (Exception e) {
            LOGE(TAG, "Impossible to deserialize json stream received.", e);
        }

        // Reached only after an exception was caught, since every non-throwing path above returns
        // earlier.
        return null;
    }

    /**
     * Flat layout: builds exactly one DietLogs whose id and name come from the root object, with
     * one DataLog per array entry, so three dated points give one series of three logs.
     */
    private DietLogsList deserializeSimpleData(JsonObject data, JsonArray dataItems) {
        DietLogsList dietLogsList = new DietLogsList();
        dietLogsList.items = new ArrayList<DietLogs>();

        DietLogs dietLogs = new DietLogs();
        dietLogs.id = data.get("id").getAsString();
        dietLogs.name = data.get("name").getAsString();
        dietLogs.items = new ArrayList<DataLog>();

        dietLogsList.items.add(dietLogs);

        int size = dataItems.size();

        for (int i = 0; i < size; i++) {

            JsonObject dataItem = dataItems.get(i).getAsJsonObject();

            // date, value and info are each required and read as strings, and a missing key in any
            // one entry aborts the whole parse through the outer catch.
            DataLog dataLog = new DataLog(dataItem.get("date").getAsString(), dataItem.get("value").getAsString(), dataItem.get("info")
                    .getAsString());

            dietLogs.items.add(dataLog);
        }

        return dietLogsList;
    }

    /**
     * Nested layout: the root id and name go on the list itself, and each array entry becomes a
     * DietLogs with its own id, name and points; two entries holding 4 and 0 points give two
     * series of sizes 4 and 0.
     */
    private DietLogsList deserializeAdvancedData(JsonObject data, JsonArray dataItems) {
        DietLogsList dietLogsList = new DietLogsList();
        dietLogsList.items = new ArrayList<DietLogs>();

        dietLogsList.id = data.get("id").getAsString();
        dietLogsList.name = data.get("name").getAsString();

        int size = dataItems.size();

        for (int i = 0; i < size; i++) {
            JsonObject dataItem = dataItems.get(i).getAsJsonObject();

            DietLogs dietLogs = new DietLogs();
            dietLogs.items = new ArrayList<DataLog>();
            dietLogs.id = dataItem.get("id").getAsString();
            dietLogs.name = dataItem.get("name").getAsString();

            // A series without an "items" key is kept with an empty point list rather than
            // skipped.
            JsonElement itemsElement = dataItem.get("items");
            if (itemsElement != null) {
                JsonArray array = itemsElement.getAsJsonArray();
                if (array != null) {
                    int arraySize = array.size();

                    for (int j = 0; j < arraySize; j++) {

                        JsonObject arrayItem = array.get(j).getAsJsonObject();

                        // Nested points need the same date, value and info strings as the flat
                        // layout, with the same abort on a missing key.
                        DataLog dietLog = new DataLog(arrayItem.get("date").getAsString(), arrayItem.get("value").getAsString(), arrayItem.get(
                                "info").getAsString());

                        dietLogs.items.add(dietLog);
                    }
                }
            }

            dietLogsList.items.add(dietLogs);
        }

        return dietLogsList;
    }

}
