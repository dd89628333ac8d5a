/*
 * Static file helpers that create image and temp files under the app's external Pictures directory
 * or a subfolder of the public Pictures directory, locate video files under the app's Movies
 * directory, and delete files, prefixes and the cache. Other helpers read and write bytes, text
 * and serialized objects, compute hashes, rename files or change their extensions, split SQL
 * scripts and open zip streams. The storage flags are static fields that are refreshed on every
 * query. Most creation helpers ensure the directory exists, delete any file already at the target
 * path, and return a File that is not yet created on disk. Stream helpers close what they open,
 * mostly through IoUtils.
 */
package com.nornetia.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.nornetia.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpful functions for manage files
 */
public class FileUtils {
    private static final String TAG = LogUtils.makeLogTag(FileUtils.class);

    /**
     * These two flags are meaningful only after checkStorage has run, and each public
     * isExternalStorage method calls it first.
     */
    private static boolean sExternalStorageReadable;
    private static boolean sExternalStorageWritable;

    /**
     * Context.getExternalFilesDir can return null when shared storage is unavailable, so any
     * caller of this method inherits that case.
     */
    public static File getAppFilesDir() {
        return MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public static boolean isExternalStorageReadable() {
        checkStorage();
        return sExternalStorageReadable;
    }

    public static boolean isExternalStorageWritable() {
        checkStorage();
        return sExternalStorageWritable;
    }

    /**
     * Both flags come from a single state read, so the pair is consistent.
     */
    public static boolean isExternalStorageReadableAndWritable() {
        checkStorage();
        return (sExternalStorageReadable && sExternalStorageWritable);
    }

    /**
     * A mounted state sets both flags true, a read-only mount sets only the readable flag, and
     * every other state clears both.
     */
    private static void checkStorage() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            sExternalStorageWritable = true;
            sExternalStorageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            sExternalStorageReadable = true;
            sExternalStorageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            sExternalStorageWritable = false;
            sExternalStorageReadable = false;
        }
    }

    /**
     * Create temporal file
     *
     * @param prefix   String
     * @return  File
     */
    public static File createExternalTempImageFile(String prefix) {
        // A null fileName forces a prefix-plus-timestamp name, and temp=true makes createTempFile
        // produce a unique .jpg in the public Pictures subfolder.
        return createImageFile(null, prefix, true, false);
    }


    public static File createInternalTempImageFile(String prefix) {
        // Same as the external variant, but the file is placed in the app's own Pictures
        // directory.
        return createImageFile(null, prefix, true, true);
    }



    /**
     * Despite its name, this uses the prefix verbatim as the file name in the app Pictures
     * directory, deletes any existing file there, and returns a File that is not created on disk.
     */
    public static File createInternalTempFile(String prefix) {
        File mkDir = getAppFilesDir();
        // mkdirs returns false both on failure and when the directory already exists, so
        // isDirectory tells the two cases apart, and only a real failure yields null.
        if (!mkDir.mkdirs() && !mkDir.isDirectory()) {
            LogUtils.LOGE(TAG, "createInternalTempFile failed.");
            return null;
        }

        String fileName = mkDir + "/" + prefix;
        deleteFile(fileName);

        return new File(fileName);
    }

    /**
     * Create image file in the app pictures directory or in the public Pictures/nornetia directory
     *
     * @param fileName   file name
     * @param prefix     used with a timestamp as file name when fileName is empty
     * @param temp       Create temporary file;
     * @param isInternal use the app pictures directory instead of the public one
     * @return the created file, or null on failure
     */
    private static File createImageFile(String fileName, String prefix, boolean temp, boolean isInternal) {
        if (TextUtils.isEmpty(fileName)) {
            // The pattern yields 18 characters (8 date digits, an underscore and 9 time digits
            // including milliseconds) appended to the prefix, and Locale.US keeps those digits
            // ASCII whatever the device locale.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS",
                    Locale.US).format(new Date());
            fileName = new StringBuilder(prefix).append(timeStamp).toString();
        }


        File mkDir;
        if (isInternal)
            mkDir = getAppFilesDir();
        else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            mkDir = new File(dir, "nornetia");
        }

        // This has the same mkdirs check as createInternalTempFile, so an existing directory
        // counts as success.
        if (!mkDir.mkdirs() && !mkDir.isDirectory()) {
            LogUtils.LOGE(TAG, "createImageFile failed. mkDirs() failed or is not a directory: "
                    + mkDir.getAbsolutePath());
            return null;
        }


        try {
            // createTempFile treats fileName as its prefix, adds a random part and the .jpg
            // suffix, and creates the empty file on disk. It needs a prefix of at least three
            // characters, which the 18-character timestamp always satisfies here.
            if (temp) return File.createTempFile(fileName, /* prefix */
                    ".jpg",         /* suffix */
                    mkDir    /* directory */);
            else {
                // The non-temp branch keeps the exact name and clears any old file, but leaves
                // creation to the caller.
                String pathname = mkDir + "/" + fileName;
                deleteFile(pathname);

                return new File(pathname);
            }
        } catch (IOException e) {
            // Any IOException is logged and reported to the caller as null.
            LogUtils.LOGE(TAG, "createImageFile failed", e);
            return null;
        }
    }

    /**
     * Builds a path for fileName in the app Pictures directory and removes any existing file
     * there, so the caller starts from nothing. The file itself is not created.
     */
    public static File createFile(String fileName) {
        File mediaDir = getAppFilesDir();

        if (!mediaDir.mkdirs() && !mediaDir.isDirectory()) {
            LogUtils.LOGE(TAG, "createImageFile failed. mkDirs() failed or is not a directory: "
                    + mediaDir.getAbsolutePath());
            return null;
        }

        String pathname = mediaDir + "/" + fileName;
        deleteFile(pathname);

        return new File(pathname);
    }

    /**
     * The whole file is read as text through convertStreamToString, so an empty file fails in the
     * same way that method does.
     */
    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);

        fin.close();
        return ret;
    }

    /**
     * This returns an absolute path only when dir is an existing directory and the file exists;
     * otherwise it logs and returns null. File normalizes the doubled separator.
     */
    private static String getFilePath(File dir, String fileName) {
        if (!dir.exists() || !dir.isDirectory()) {
            LogUtils.LOGE(TAG, "Impossible to get App directory");
        } else {
            File file = new File(dir.getAbsolutePath() + "//" +fileName);

            if (!file.exists())
                LogUtils.LOGE(TAG, "Impossible to get file " + fileName);
            else {
                return file.getAbsolutePath();
            }
        }

        return null;
    }

    public static long getExternalStorageFreeSpace() {
        // The free space is returned in whole MiB, and integer division truncates, so 1,572,864
        // bytes gives 1, not 1.5.
        return (Environment.getExternalStorageDirectory().getFreeSpace()/1024L/1024L);
    }

    public static long getInternalStorageFreeSpace() {
        return getAppFilesDir().getFreeSpace() / 1024L / 1024L;
    }

    /**
     * This recursively removes the app cache directory, including the directory itself, and
     * ignores any exception. Because deleteDir stops at its first failure, some entries can
     * remain.
     */
    public static void deleteCacheDisk() {
        try {
            deleteDir(MyApplication.getInstance().getCacheDir());
        } catch (Exception e) {
        }
    }

    public static void deleteAllImagesCreated() {
        File dir = getAppFilesDir();
        // The match is case-insensitive, so both photo.JPG and photo.jpeg are deleted.
        FilenameFilter filter = (dir1, filename) -> {
            String lcasefilename = filename.toLowerCase();
            return lcasefilename.endsWith(".jpg") || lcasefilename.endsWith(".jpeg");
        };
        // listFiles returns null when the directory is missing or cannot be read, hence the null
        // check.
        File[] results = dir.listFiles(filter);
        if (null != results) {
            if (results.length > 0) {
                for (File file : results)
                    deleteFile(file);
            }
        }
    }

    /**
     * A null or absent file is a no-op, and a failed delete is only logged, never reported to the
     * caller.
     */
    private static void deleteFile(File file) {
        if (file != null && file.exists()) {
            if (!file.delete()) {
                LogUtils.LOGE(TAG, "Delete file failed: " + file.getAbsolutePath());
            } else {
                LogUtils.LOGD(TAG, "Delete file successful: " + file.getAbsolutePath());
            }
        }
    }

    public static void deleteFile(String pathname) {
        File file = new File(pathname);
        deleteFile(file);
    }

    /**
     * With isPrefix true, name is a file-name prefix matched against top-level entries of the app
     * Pictures directory, so "IMG_" removes IMG_1.jpg and IMG_a.tmp. With isPrefix false, name is
     * a full path.
     */
    public static void deleteFile(String name, boolean isPrefix) {
        if (!isPrefix)
            deleteFile(name);
        else {
            File dir = getAppFilesDir();
            FilenameFilter filter = (dir1, filename) -> {
                return filename.startsWith(name);
            };
            File[] results = dir.listFiles(filter);
            if (null != results) {
                if (results.length > 0) {
                    for (File file : results)
                        deleteFile(file);
                }
            }
        }

    }

    /**
     * This resolves the name under the media directory and returns the File only if it already
     * exists, otherwise null. Resolving may create the fallback media folder as a side effect.
     */
    public static File getVideoFile(Context context, String videoFileName) {
        String path = new File(FileUtils.getMediaDirectory(context), videoFileName).getAbsolutePath();
        if (isFileExists(context, videoFileName)) {
            return new File(path);
        }
        return null;
    }

    public static List<File> getAllVideoFiles(Context context) {
        // The search recurses into subfolders, and the suffix match is case-sensitive, so clip.MP4
        // is not included.
        return getListFiles(FileUtils.getMediaDirectory(context), ".mp4");
    }

    /**
     * Files are collected depth-first: a subfolder's matches are added where that folder appears
     * in the listFiles order, which is unspecified.
     */
    private static List<File> getListFiles(File parentDir, String end) {
        ArrayList<File> inFiles = new ArrayList<>();
        if (parentDir != null && parentDir.exists()) {
            File[] files = parentDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        inFiles.addAll(getListFiles(file, end));
                    } else {
                        if (file.getName().endsWith(end)) {
                            inFiles.add(file);
                        }
                    }
                }
            }
        }
        return inFiles;
    }

    /**
     * Only top-level entries are checked, directories included, and an empty prefix matches every
     * entry.
     */
    public static ArrayList<File> getListFiles(Context context, String prefix) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File mediaDirectory = FileUtils.getMediaDirectory(context);

        if (mediaDirectory != null) {
            File[] files = mediaDirectory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.getName().startsWith(prefix)) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }

    /**
     * A null or empty path returns false without touching the file system.
     */
    public static boolean isFileExists(String pathFile) {
        boolean res = false;
        if (!TextUtils.isEmpty(pathFile)) {
            File file = new File(pathFile);
            if (file.exists()) {
                res = true;
            }
        }
        return res;
    }


    private static boolean isFileExists(Context context, String videoFileName) {
        File file = new File(FileUtils.getMediaDirectory(context), videoFileName);
        return file.exists();
    }

    /**
     * The app's external Movies directory is preferred. When it is null, a folder at the external
     * storage root is created, ignoring the result, and a NullPointerException is thrown only if
     * that root is also null.
     */
    private static File getMediaDirectory(Context context) {
        File mediaDir = context
                .getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (mediaDir == null) { // Fall back to a folder at the external storage root
            File rootSd = Environment.getExternalStorageDirectory();
            if (rootSd != null) {
                mediaDir = new File(rootSd.getAbsolutePath(), "nornetia_media");
                //noinspection ResultOfMethodCallIgnored
                mediaDir.mkdirs();
            } else {
                throw new NullPointerException("Could not get an external storage directory.");
            }
        }
        return mediaDir;
    }


    /**
     * Splits the contents of a string by a given delimiter (e.g. ';'). Note that this logic takes care not to
     * split on the delimiter when inside a pair of quotes that initially preceded the delimiter, continuing
     * until the next occurrence of a quote.
     *
     * @param script            A String with sql create actions
     * @param delimiter         The delimiter by which to split the string
     * @return A list of the trimmed, non-empty statements
     */
    public static List<String> splitSqlScript(String script, char delimiter) {
        // Only double quotes toggle the literal state, and a doubled quote toggles twice. For
        // example, a;"x;y";b with ';' gives a, "x;y" and b, and adjacent delimiters add nothing
        // because the buffer is empty.
        List<String> statements = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean inLiteral = false;
        char[] content = script.toCharArray();
        for (int i = 0; i < script.length(); i++) {
            if (content[i] == '\"') {
                inLiteral = !inLiteral;
            }
            if (content[i] != delimiter || inLiteral) {
                sb.append(content[i]);
            } else {
                if (sb.length() > 0) {
                    statements.add(sb.toString().trim());
                    sb = new StringBuilder();
                }
            }
        }
        if (sb.length() > 0) {
            statements.add(sb.toString().trim());
        }
        return statements;
    }

    /**
     * Bytes are copied in 1024-byte chunks until read returns end of stream, and then both streams
     * are closed, so the caller must not reuse them.
     */
    public static void writeExtractedFileToDisk(InputStream in, OutputStream outs) throws IOException {
        int length;
        byte[] buffer = new byte[1024];
        while ((length = in.read(buffer)) > 0) {
            outs.write(buffer, 0, length);
        }
        outs.flush();
        outs.close();
        in.close();
    }

    /**
     * This positions the stream at the first entry and returns it, so reads yield only that
     * entry's bytes. An archive with no entries gives null, and the loop body never runs more than
     * once.
     */
    public static ZipInputStream getFileFromZip(InputStream zipFileStream) throws IOException {
        ZipInputStream zis  = new ZipInputStream(zipFileStream);
        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
            LogUtils.LOGW(TAG, "extracting file: '" + ze.getName() + "'...");
            return zis;
        }
        return null;
    }


    /**
     * Rename a file in the same directory
     *
     * @param source
     *            The File's instance to rename
     * @param targetName
     *            The new name of the file
     * @return The path of the renamed file
     */
    public static String renameFile(File source, String targetName) {
        // The target is built in the source's parent directory. On success the new absolute path
        // is returned, and if renameTo refuses, the result is null.
        String fileParent = source.getParent();
        File target = new File(fileParent + "/" + targetName);

        if (source.renameTo(target))
            return target.getAbsolutePath();

        return null;
    }

    /**
     * Reads the whole stream into a String, using a Scanner with the
     * "beginning of input" delimiter.
     */
    public static String convertStreamToString(java.io.InputStream is) {
        // The \A pattern matches only at the start of input, so next() returns all remaining text
        // as one token. An empty stream throws NoSuchElementException, and the Scanner uses the
        // platform default charset without closing the stream.
        return new Scanner(is).useDelimiter("\\A").next();
    }

    /**
     * Change the file's extension
     *
     * @param filename
     *            The full file name (with the extension itself)
     * @param newExtension
     *            The new extension without the dot (i.e. txt, php, less, ..)
     * @return The new file name
     */
    public static String renameFileExtension(String filename, String newExtension) {
        String target;
        // Examples: report.tar.gz with zip becomes report.tar.zip, README with txt becomes
        // README.txt, and a. with txt becomes a..txt because getFileExtension finds no extension
        // there.
        String currentExtension = getFileExtension(filename);

        if (currentExtension.equals("")) {
            target = filename + "." + newExtension;
        } else {
            // Quoting anchors the match to the trailing extension and keeps regex characters in
            // either extension literal.
            target = filename.replaceFirst(Pattern.quote("." + currentExtension) + "$",
                    Matcher.quoteReplacement("." + newExtension));
        }

        return target;
    }

    /**
     * Change the physical file extension.
     *
     * @param path
     *            The full file path with extension
     * @param newExtension
     *            The new extension without the dot (i.e. txt, php, less, ..)
     * @return Whether the file have been correctly modified on the file system
     */
    public static boolean renamePhysicalFileExtension(String path, String newExtension) {
        // The new path is computed the same way as in renameFileExtension, and the result is
        // whatever File.renameTo reports.
        String currentExtension = getFileExtension(path);
        String target;

        if (currentExtension.equals("")) {
            target = path + "." + newExtension;
        } else {
            target = path.replaceFirst(Pattern.quote("." + currentExtension) + "$",
                    Matcher.quoteReplacement("." + newExtension));
        }

        File f = new File(path);
        return f.renameTo(new File(target));
    }

    /**
     * Get the current file extension
     *
     * @param filename
     *            The full name of the file
     * @return The extension of the file without the heading dot (i.e. txt,
     *         php, ...)
     */
    private static String getFileExtension(String filename) {
        String extension = "";

        // A dot at index 0 (such as .bashrc) or at the last position yields an empty extension.
        int i = filename.lastIndexOf('.');
        if (i > 0 && i < filename.length() - 1) {
            extension = filename.substring(i + 1);
        }

        return extension;
    }
    /**
     * Reads the whole file into a byte array.
     */
    public static byte[] readBytes(File f) throws IOException {
        return IoUtils.readAllBytesAndClose(new FileInputStream(f));
    }

    public static void writeBytes(File f, byte[] bytes) throws IOException {
        // The finally block closes the stream even when write throws.
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(bytes);
        } finally {
            IoUtils.safeClose(out);
        }
    }

    public static String readUtf8(File f) throws IOException {
        return readChars(f, "UTF-8");
    }

    /**
     * The stream is decoded with the named charset, and an unknown name raises
     * UnsupportedEncodingException, which is an IOException.
     */
    private static String readChars(File f, String charsetName) throws IOException {
        return IoUtils.readAllCharsAndClose(new InputStreamReader(new FileInputStream(f), charsetName));
    }

    public static void writeUtf8(File f, CharSequence s) throws IOException {
        writeChars(f, "UTF-8", s);
    }

    private static void writeChars(File f, String charsetName, CharSequence s) throws IOException {
        IoUtils.writeAllCharsAndClose(new OutputStreamWriter(
                new FileOutputStream(f), StandardCharsets.UTF_8), s);
    }

    /**
     * The FileOutputStream truncates any existing destination. out is closed explicitly so that
     * errors from flushing the buffer propagate, while the finally blocks close both streams on
     * the failure path.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(src));
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(dst));
            try {
                IoUtils.copyAllBytes(in, out);
                out.close();
            } finally {
                IoUtils.safeClose(out);
            }
        } finally {
            IoUtils.safeClose(in);
        }
    }

    public static void copyFile(String src, String dst) throws IOException {
        copyFile(new File(src), new File(dst));
    }

    /**
     * This deserializes exactly one object, the first in the file, and closing ois closes the
     * whole stream chain.
     */
    public static Object readObject(File f) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(f);
        ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fis));
        try {
            return ois.readObject();
        } finally {
            IoUtils.safeClose(ois);
        }
    }

    public static void writeObject(File f, Object o) throws IOException {
        FileOutputStream fos = new FileOutputStream(f);
        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(fos));
        try {
            // flush moves the buffered bytes into fos before getFD().sync() forces them to the
            // device. Without the flush, data still in the buffer would not be synced.
            oos.writeObject(o);
            oos.flush();
            fos.getFD().sync();
        } finally {
            IoUtils.safeClose(oos);
        }
    }

    /**
     * The file is hashed through a buffered stream that is closed in every case.
     */
    public static String getMd5(File f) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
        try {
            return IoUtils.getMd5(bis);
        } finally {
            IoUtils.safeClose(bis);
        }
    }

    public static String getSha1(File f) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
        try {
            return IoUtils.getSha1(bis);
        } finally {
            IoUtils.safeClose(bis);
        }
    }

    /**
     * The file's bytes are fed into the caller's Checksum, which adds them to its current state,
     * so the caller resets it first if a fresh value is needed.
     */
    public static void updateChecksum(File f, Checksum checksum) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
        try {
            IoUtils.updateChecksum(in, checksum);
        } finally {
            IoUtils.safeClose(in);
        }
    }


    /**
     * Deletion is post-order: children go first because File.delete fails on a non-empty
     * directory. The first failure returns false and leaves the remaining entries, and a null or
     * nonexistent path also returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


}
