/*
 * Holds the list of set type definitions in one static cache, loaded lazily from a file through
 * ReadWriteFileJob and DaoSetTypes. get loads on first use, refresh rereads, and clearCache drops
 * the list so the next get rereads it. Instances filter the list and find positions in it, and the
 * static toString maps a SetType to its defined name.
 */
package com.nornetia.model.training;

import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.DataList;
import com.nornetia.provider.dao.DaoSetTypes;

import java.util.ArrayList;

public class SetTypesDefList extends ArrayList<SetTypeDef> {

    private static SetTypesDefList sSetTypesList;

    /**
     * Returns the SetTypes list
     */
    public static SetTypesDefList get() {
        // If the read leaves the cache null, every later get tries the read again.
        if (sSetTypesList == null) {
            refresh();
        }
        return sSetTypesList;
    }

    /**
     * Refreshes the SetTypes list
     */
    public static void refresh() {
        sSetTypesList = (SetTypesDefList) ReadWriteFileJob.readFile(new DaoSetTypes());
    }

    /**
     * Clears the cached SetTypes list
     */
    public static void clearCache() {
        sSetTypesList = null;
    }

    public DataList<SetTypeDef> toDataList(boolean isDrop) {
        DataList<SetTypeDef> result = new DataList<>();
        result.items = new ArrayList<>();

        for (SetTypeDef trainingSetType : this) {
            // Drops DROP definitions unless isDrop; total counts only the kept items.
            if (isDrop || trainingSetType.id != SetType.DROP) {
                result.items.add(trainingSetType);
            }
        }

        result.total = result.items.size();

        return result;
    }

    public int getSetTypeIndex(SetType type) {
        for (int i=0; i<size(); i++) {
            SetTypeDef setTypeDef = get(i);
            if (setTypeDef.id == type) {
                return i;
            }
        }

        // No match returns 0, the same index as the first entry.
        return 0;
    }

    public static String toString(SetType type) {
        SetTypesDefList setTypesDefList = SetTypesDefList.get();
        if(null != setTypesDefList){
            for (SetTypeDef setTypeDef : setTypesDefList) {
                if (setTypeDef.id == type) {
                    return setTypeDef.name;
                }
            }
        }
        return "";
    }

    public static String toAbbrString(SetType type) {
        return toString(type);
    }
}
