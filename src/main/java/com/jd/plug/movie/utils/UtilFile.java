package com.jd.plug.movie.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cached texts, one file per key in the plug-in's folder on external storage.
 */
public class UtilFile {

    private static File getDir() {
        return new File(Environment.getExternalStorageDirectory(), "jdmovie");
    }

    /**
     * The stored text, "" when there is none.
     */
    public static String readSDFile(String key) {
        File file = new File(getDir(), key);
        if (!file.exists())
            return "";
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1)
                    out.write(buf, 0, n);
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.log_error("read " + key, e);
            return "";
        }
    }

    /**
     * As readSDFile(key), but "" once the file is older than the given number of days.
     */
    public static String readSDFile(String key, int days) {
        File file = new File(getDir(), key);
        if (System.currentTimeMillis() - file.lastModified() > days * 24L * 60 * 60 * 1000)
            return "";
        return readSDFile(key);
    }

    /**
     * A failed write only loses the cached copy, so it is logged, not thrown.
     */
    public static void writeSDFile(String key, String text) {
        File dir = getDir();
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, key));
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtil.log_error("write " + key, e);
        }
    }
}
