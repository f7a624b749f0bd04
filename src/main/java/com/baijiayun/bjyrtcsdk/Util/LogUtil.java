/*
 * Log lines go to logcat and, once setLogFile has been given a non-null file, are also appended to
 * that file with a millisecond timestamp, a level letter and the tag. Setting the file and writing
 * to it are both synchronized on the class, so lines from several threads don't interleave and the
 * file never changes in the middle of a write.
 */
package com.baijiayun.bjyrtcsdk.Util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The RTC log: to logcat and, once a file is set, appended to the AV log file.
 */
public class LogUtil {

    private static File logFile;

    public static synchronized void setLogFile(File file) {
        logFile = file;
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        // The file is opened in append mode and closed again for each line. An IOException is
        // reported to logcat only and that line is lost from the file, so logging never throws to
        // its caller.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(tag, "AV log not written: " + e.getMessage());
        }
    }
}
