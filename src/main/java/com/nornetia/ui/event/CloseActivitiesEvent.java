package com.nornetia.ui.event;

/**
 * Asks the screens whose NAME is listed to close. A data id of -1 targets every screen of that
 * name; otherwise only the screens showing that data close. The sender (same unique id) stays.
 */
public class CloseActivitiesEvent extends BaseEvent {

    // unique id of the sender, -1 if none
    public final long mUniqueId;
    // numeric id of the data shown by the screens to close, -1 for all
    public final long mDataId;
    // string id of the data shown by the screens to close, null if none
    public final String mStrDataId;
    // names of the screens to close
    public final String[] mNames;


    public CloseActivitiesEvent(String name) {
        // Closes every screen of that name; with a unique id of -1, no sender is spared.
        this(-1, null, -1, new String[]{name});
    }


    public CloseActivitiesEvent(String[] names) {
        this(-1, null, -1, names);
    }


    public CloseActivitiesEvent(long uniqueId, String name) {
        this(uniqueId, null, -1, new String[]{name});
    }


    public CloseActivitiesEvent(long uniqueId, String[] names) {
        this(uniqueId, null, -1, names);
    }


    /**
     * A dataId of -1 here still targets every screen of that name.
     */
    public CloseActivitiesEvent(long uniqueId, long dataId, String name) {
        this(uniqueId, null, dataId, new String[]{name});
    }


    public CloseActivitiesEvent(long uniqueId, long dataId, String[] names) {
        this(uniqueId, null, dataId, names);
    }


    /**
     * Every constructor ends here; the names array is stored as given, not copied, so later
     * changes to it show through.
     */
    public CloseActivitiesEvent(long uniqueId, String strDataId, long dataId, String[] names) {
        mUniqueId = uniqueId;
        mStrDataId = strDataId;
        mDataId = dataId;
        mNames = names;
    }


    /**
     * @return true if the screen name is one of the screens to close
     */
    public boolean find(String name) {
        // A null list or a null name matches nothing; null entries in the list never match, since
        // equals returns false for null.
        if (mNames == null || name == null) {
            return false;
        }
        for (String item : mNames) {
            if (name.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
