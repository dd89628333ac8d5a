package com.nornetia.model.training;

import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.DataList;
import com.nornetia.provider.dao.DaoWodTimerTypes;

import java.util.ArrayList;

/**
 * Process-wide cache of WOD timer type definitions, loaded from a file on first use.
 */
public class WodTimerTypesDefList extends ArrayList<WodTimerTypeDef> {

    /**
     * Null until first use and after clearCache(), so the next get() reads the file again.
     */
    private static WodTimerTypesDefList sWodTimerTypesList;

    /**
     * Can return null when the file read gives null. Each later call then retries the read.
     */
    public static WodTimerTypesDefList get() {
        if (sWodTimerTypesList == null) {
            refresh();
        }
        return sWodTimerTypesList;
    }

    public static void refresh() {
        // The file behind DaoWodTimerTypes must hold a WodTimerTypesDefList, or this cast throws.
        sWodTimerTypesList = (WodTimerTypesDefList) ReadWriteFileJob.readFile(new DaoWodTimerTypes());
    }

    public static void clearCache() {
        sWodTimerTypesList = null;
    }

    /**
     * NOTHING is left out: it is not a timer the user can pick. total equals the number of items
     * kept.
     */
    public DataList<WodTimerTypeDef> toDataList() {
        DataList<WodTimerTypeDef> result = new DataList<>();
        result.items = new ArrayList<>();
        for (WodTimerTypeDef def : this) {
            if (def.id != WodTimerType.NOTHING) {
                result.items.add(def);
            }
        }
        result.total = result.items.size();
        return result;
    }

    /**
     * Position of the type in toDataList(); falls back to 0 when there is no match.
     */
    public int getWodTimerTypeIndex(WodTimerType type) {
        // Counts only the non-NOTHING definitions, as toDataList() keeps them. E.g. [NOTHING,
        // FOR_TIME, AMRAP]: AMRAP gives 1.
        int index = 0;
        for (WodTimerTypeDef def : this) {
            if (def.id == WodTimerType.NOTHING) {
                continue;
            }
            if (def.id == type) {
                return index;
            }
            index++;
        }
        // NOTHING and unlisted types both map to the first entry.
        return 0;
    }

    private static WodTimerTypeDef find(WodTimerType type) {
        // The first lookup loads the definitions. With none loaded, every lookup gives null.
        WodTimerTypesDefList list = WodTimerTypesDefList.get();
        if (list != null) {
            for (WodTimerTypeDef def : list) {
                if (def.id == type) {
                    return def;
                }
            }
        }
        return null;
    }

    public static String toString(WodTimerType type) {
        WodTimerTypeDef def = find(type);
        return def != null && def.name != null ? def.name : "";
    }

    public static String getDescription(WodTimerType type) {
        WodTimerTypeDef def = find(type);
        return def != null && def.description != null ? def.description : "";
    }
}
