/*
 * Whole-stream helpers built on one loop pattern: read up to BUFFER_SIZE at a time until read
 * returns -1. The read-all and write-all methods always close their stream through safeClose, even
 * when the transfer fails. copyAllBytes, updateChecksum and the digests leave closing to the
 * caller. A transfer error is thrown as IOException, while a close failure is only logged.
 */
package com.nornetia.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Checksum;

/**
 * Stream helpers for {@link FileUtils}: whole reads and writes that close their stream, copies,
 * digests and checksums.
 */
public final class IoUtils {

    private static final String TAG = LogUtils.makeLogTag(IoUtils.class);

    /**
     * One buffer size, 4096, is used by every read loop here.
     */
    private static final int BUFFER_SIZE = 4096;

    private IoUtils() {
    }

    /**
     * The caller gives up the stream: it is closed whether the copy succeeds or throws, and a copy
     * error still reaches the caller.
     */
    public static byte[] readAllBytesAndClose(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyAllBytes(in, out);
            return out.toByteArray();
        } finally {
            safeClose(in);
        }
    }

    /**
     * Same ownership as readAllBytesAndClose: the reader is consumed to its end and always closed.
     */
    public static String readAllCharsAndClose(Reader reader) throws IOException {
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[BUFFER_SIZE];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, read);
            }
            return writer.toString();
        } finally {
            safeClose(reader);
        }
    }

    /**
     * The writer is closed inside the try, so an error raised while closing, such as a failed
     * flush, reaches the caller. The finally then closes it again in case append threw, and a
     * second close has no effect on a closed Writer.
     */
    public static void writeAllCharsAndClose(Writer writer, CharSequence text) throws IOException {
        try {
            // Writer.append writes the four characters "null" when text is null.
            writer.append(text);
            writer.close();
        } finally {
            safeClose(writer);
        }
    }

    /**
     * Copies the input to its end into the output; returns the number of bytes copied.
     */
    public static int copyAllBytes(InputStream in, OutputStream out) throws IOException {
        // The count is an int, so a stream longer than Integer.MAX_VALUE bytes wraps to a negative
        // total. The copy itself still completes.
        int total = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // Neither stream is closed or flushed here; the caller owns both.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * The checksum is not reset, so the stream's bytes are added to whatever state it already
     * holds. The stream is read to its end but not closed.
     */
    public static void updateChecksum(InputStream in, Checksum checksum) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            checksum.update(buffer, 0, read);
        }
    }

    /**
     * Reads the stream to its end without closing it. The result is 32 hex characters.
     */
    public static String getMd5(InputStream in) throws IOException {
        return getDigest(in, "MD5");
    }

    /**
     * Same as getMd5, but with 40 hex characters.
     */
    public static String getSha1(InputStream in) throws IOException {
        return getDigest(in, "SHA-1");
    }

    /**
     * The digest of the stream's bytes, as lower-case hexadecimal.
     */
    private static String getDigest(InputStream in, String algorithm) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Wrapping the lookup failure lets callers handle a single IOException type. MD5 and
            // SHA-1 are both algorithms every Java platform must provide.
            throw new IOException(e);
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking turns the signed byte into 0..255, and %02x pads to two digits. For example,
            // byte -1 becomes "ff" and byte 10 becomes "0a". Without the mask, a negative byte
            // would be written as eight hex digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Closes the stream; a failure to close is logged, not thrown.
     */
    public static void safeClose(Closeable closeable) {
        // A null argument is accepted and ignored, so callers can pass a stream that was never
        // opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.LOGW(TAG, "safeClose() failed", e);
            }
        }
    }
}
