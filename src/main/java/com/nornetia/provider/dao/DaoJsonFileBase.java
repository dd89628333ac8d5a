package com.nornetia.provider.dao;

import android.util.AtomicFile;

import com.google.gson.Gson;
import com.nornetia.MyApplication;
import com.nornetia.util.GsonUtils;
import com.nornetia.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * One model kept as a JSON file in the app's cache directory, which the logout clears
 * (FileUtils.deleteCacheDisk). Subclasses give the file name and the type the JSON is read back
 * into. Reads and writes of all the files are serialized.
 */
public abstract class DaoJsonFileBase {
    private static final String TAG = LogUtils.makeLogTag(DaoJsonFileBase.class);

    private static final String DIRECTORY = "json";

    /**
     * Static, so one lock covers every DAO subclass and instance. Two instances of the same DAO
     * cannot interleave writes to one file.
     */
    private static final Object sLock = new Object();

    /**
     * @return the name of the file, unique among the DAOs
     */
    protected abstract String getFileName();

    /**
     * @return the type the stored JSON is read into
     */
    protected abstract Type getType();

    private AtomicFile getFile() {
        File directory = new File(MyApplication.getInstance().getCacheDir(), DIRECTORY);
        // The failure is only logged here.
        if (!directory.exists() && !directory.mkdirs()) {
            LogUtils.LOGE(TAG, "Failed to create directory " + directory);
        }
        return new AtomicFile(new File(directory, getFileName()));
    }

    private static Gson getGson() {
        return GsonUtils.createGsonBuilder(true);
    }

    /**
     * @return the stored content, or null when nothing is stored
     */
    public Object read() throws IOException {
        synchronized (sLock) {
            AtomicFile file = getFile();
            if (!file.getBaseFile().exists()) {
                return null;
            }
            String json = new String(file.readFully(), StandardCharsets.UTF_8);
            return getGson().fromJson(json, getType());
        }
    }

    /**
     * Stores the content in place of the previous one; a null content removes the file.
     *
     * @return true if the content is stored
     */
    public boolean write(Object content) throws IOException {
        if (content == null) {
            return delete();
        }
        // Serialized outside the lock to keep it short. finishWrite swaps the whole file in at
        // once, so a reader sees the old content or the new one, never half.
        String json = getGson().toJson(content, getType());
        synchronized (sLock) {
            AtomicFile file = getFile();
            FileOutputStream stream = file.startWrite();
            try {
                stream.write(json.getBytes(StandardCharsets.UTF_8));
                file.finishWrite(stream);
            } catch (IOException e) {
                // failWrite drops the partial file; the previous content stays and the error is
                // rethrown.
                file.failWrite(stream);
                throw e;
            }
        }
        return true;
    }

    /**
     * @return true if nothing is stored any more
     */
    public boolean delete() {
        synchronized (sLock) {
            AtomicFile file = getFile();
            file.delete();
            // Reports the state of the file, so an already missing file also gives true.
            return !file.getBaseFile().exists();
        }
    }
}
