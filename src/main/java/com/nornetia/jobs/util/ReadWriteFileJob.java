package com.nornetia.jobs.util;

import com.nornetia.jobs.BaseJob;
import com.nornetia.provider.dao.DaoJsonFileBase;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

/**
 * Background job that reads, writes or deletes one JSON-backed file; each public static method
 * either builds a queued job (with a unique ID) or runs the same operation synchronously on the
 * caller's thread.
 */
public class ReadWriteFileJob extends BaseJob {
    private static final String TAG = LogUtils.makeLogTag(ReadWriteFileJob.class);
    private static final int DEFAULT_RETRY_LIMIT = 1;

    protected enum Action {
        READ, WRITE, DELETE
    }

    // The File to read/write/delete within a background job
    private final DaoJsonFileBase               mDaoFileBase;
    private final Object                        mContentToWrite;
    private final long                          mUniqueId;
    private       Action                        mAction;

    /**
     * Creates a job reading the given file
     *
     * @param uniqueId Unique ID to send back with the event
     * @param daoFile  The file to read
     */
    public static ReadWriteFileJob readFile(long uniqueId, DaoJsonFileBase daoFile) {
        return new ReadWriteFileJob(uniqueId, daoFile, null, Action.READ);
    }

    /**
     * Runs the read on the calling thread and returns null on any exception, so callers cannot
     * tell a failed read from a file whose content is null.
     */
    public static Object readFile(DaoJsonFileBase daoFile) {
        try {
            return daoFile.read();
        }
        catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to read file (synchronous)", e);
        }
        return null;
    }

    /**
     * Creates a job writing the given content into the given file
     *
     * @param uniqueId Unique ID to send back with the event
     * @param daoFile  The file to write
     * @param toWrite  The content to write. Can be Null
     */
    public static ReadWriteFileJob writeFile(long uniqueId, DaoJsonFileBase daoFile, Object toWrite) {
        return new ReadWriteFileJob(uniqueId, daoFile, toWrite, Action.WRITE);
    }

    /**
     * Runs the write on the calling thread; any exception is logged and reported as false, never
     * rethrown.
     */
    public static boolean writeFile(DaoJsonFileBase daoFile, Object toWrite) {
        try {
            return daoFile.write(toWrite);
        }
        catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to write file (synchronous)", e);
        }
        return false;
    }

    /**
     * Creates a job deleting the given file
     *
     * @param uniqueId Unique ID of the job
     * @param daoFile  The file to delete
     */
    public static ReadWriteFileJob deleteFile(long uniqueId, DaoJsonFileBase daoFile) {
        return new ReadWriteFileJob(uniqueId, daoFile, null, Action.DELETE);
    }

    /**
     * Runs the delete on the calling thread; any exception is logged and reported as false.
     */
    public static boolean deleteFile(DaoJsonFileBase daoFile) {
        try {
            return daoFile.delete();
        }
        catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to delete file (synchronous)", e);
        }
        return false;
    }

    /**
     * Unique constructor
     *
     * @param uniqueId Unique ID to send back with the event
     * @param daoFile  The file to read, write or delete
     * @param toWrite  The content to write. Can be Null
     * @param action   The action to proceed
     */
    private ReadWriteFileJob(long uniqueId, DaoJsonFileBase daoFile, Object toWrite,
                             Action action) {
        // Priority 1000; the second argument to the base class is passed for every action, unlike
        // the network jobs in this package, which require network instead.
        super(new Params(1000), true);
        mDaoFileBase = daoFile;
        mContentToWrite = toWrite;
        mUniqueId = uniqueId;
        mAction = action;
    }

    /**
     * Reads, writes or deletes the file and posts the result event (read and write only)
     */
    @Override
    protected void onRunTreatment() {
        try {
            switch (mAction) {
                case READ:
                    Object read = mDaoFileBase.read();
                    // Success is derived from the content, so a file that legitimately reads as
                    // null is reported as a failed read.
                    EventBus.getDefault().post(new ReadFileEvent(mUniqueId, read != null, read));
                    break;
                case WRITE:
                    EventBus.getDefault().post(new WriteFileEvent(mUniqueId, mDaoFileBase.write(mContentToWrite)));
                    break;
                case DELETE:
                    // Delete posts no event, so callers get no completion signal; its boolean
                    // result is ignored.
                    mDaoFileBase.delete();
                    break;
            }
        }
        catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to treat file", e);
            // Exceptions from read, write or delete go to the base class failure handling, which
            // may retry up to the limit below.
            treatFailedException(e);
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable,
                            int statusCode, String errMsg) {
        // Do nothing
    }

    @Override
    protected int getRealRetryLimit() {
        // Caps file operations at one retry.
        return DEFAULT_RETRY_LIMIT;
    }

    // -----------------------------------------------------------------------------------
    // EVENTS
    // -----------------------------------------------------------------------------------

    class WriteFileEvent extends EventJob {
        final long mUniqueId;

        WriteFileEvent(long uniqueId, final boolean success) {
            super(success);
            mUniqueId = uniqueId;
        }
    }

    public class ReadFileEvent extends EventJob {
        public final Object mReadContent;
        public final long   mUniqueId;

        ReadFileEvent(long uniqueId, final boolean success, Object readContent) {
            super(success);
            mReadContent = readContent;
            mUniqueId = uniqueId;
        }
    }

    @Override
    public void onAdded() {
        // Do nothing
    }

}
