package com.net.test.common.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The library's log, switched by TestSDK.switchLog, and its store of downloaded content. */
public class Log {
    /**
     * Public and checked on each call, so switching it affects later messages only. writeToFile
     * writes whether it is on or off.
     */
    public static boolean isLog = true;

    /** The folder of external storage that writeToFile writes into. */
    private static final String DIR_NAME = "NetTest";

    public static void e(String tag, String msg) {
        if (isLog) {
            android.util.Log.e(tag, msg);
        }
    }

    /**
     * Saves the bytes as fileName in the NetTest folder of external storage, replacing a file of
     * that name. Returns false when the file can't be written.
     */
    public static boolean writeToFile(byte[] data, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        // Creates the folder on first use. If it can't be made, nothing is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            e("Log", "can't create " + dir);
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            out.write(data);
            out.flush();
            return true;
        } catch (IOException ex) {
            e("Log", "can't save " + fileName + ": " + ex);
            return false;
        } finally {
            if (out != null) {
                try {
                    // A failed close after a successful write is ignored, and the call still
                    // returns true.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
