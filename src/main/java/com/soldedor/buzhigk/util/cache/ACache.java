/*
 * Stores strings in files, one per key, with the expiry written ahead of the value. put writes the
 * file and getAsString reads it, deleting it once it has expired. Every read and write locks on
 * the ACache class, so file access is serialized across all instances in the process. Keys are
 * URL-encoded into file names; for example, a/b becomes a%2Fb.
 */
package com.soldedor.buzhigk.util.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * 字符串缓存：每个 key 一个文件，放在应用的缓存目录 ACache 下，应用重启后仍在。
 * 文件的第一行是过期时刻（毫秒，0 表示不过期），其后是值。
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        // A deadline of 0 is the never-expires marker that getAsString checks for.
        write(key, 0, value);
    }

    public void put(String key, String value, int saveTimeSeconds) {
        // The long multiply avoids int overflow; for example, 3600 seconds stored at time T gives
        // a deadline of T + 3600000.
        write(key, System.currentTimeMillis() + saveTimeSeconds * 1000L, value);
    }

    /**
     * 没有或已过期时返回 null（过期的文件随即删除）。
     */
    public String getAsString(String key) {
        // The lock is on the class, not this instance, because get returns a new instance on every
        // call.
        synchronized (ACache.class) {
            File file = file(key);
            if (!file.exists()) {
                return null;
            }
            try {
                String text = new String(read(file), "UTF-8");
                // The value is everything after the first newline, so values may contain newlines;
                // a file with no newline makes substring throw, which is caught and returned as
                // null.
                int n = text.indexOf('\n');
                long deadline = Long.parseLong(text.substring(0, n));
                // An entry counts as expired once the current time reaches the deadline or passes
                // it.
                if (deadline != 0 && System.currentTimeMillis() >= deadline) {
                    file.delete();
                    return null;
                }
                return text.substring(n + 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private void write(String key, long deadline, String value) {
        synchronized (ACache.class) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file(key));
                // The deadline and value are encoded together as one UTF-8 string, and an earlier
                // file for the key is overwritten.
                out.write((deadline + "\n" + value).getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(out);
            }
        }
    }

    private File file(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (IOException e) {
            // UTF-8 is always supported, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The length is read once and sizes the buffer; if the file ends early, the remaining
            // bytes stay zero.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) break;
                off += n;
            }
            return bytes;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
