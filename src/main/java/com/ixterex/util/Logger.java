/*
 * Wraps android.util.Log under the tag ADLOG, filtering by level and replacing null messages with
 * empty strings.
 */
package com.ixterex.util;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger
{

    /**
     * Levels follow android.util.Log priorities. Only INFO and above pass, so debug never logs
     * and returns -1, while warn and error always log.
     */
    public static boolean isEnabled(int level)
    {
        return level >= Log.INFO;
    }

    /**
     * Log.DEBUG (3) is below Log.INFO (4), so this returns -1 without logging.
     */
    public static int debug(String message)
    {
        return !isEnabled(Log.DEBUG) ? -1 : Log.d("ADLOG", message != null ? message : "");
    }

    /**
     * Both throwable variants pass the exception to Log, which appends its stack trace to the
     * entry.
     */
    public static int debug(Throwable throwable)
    {
        if (!isEnabled(Log.DEBUG)) return -1;
        writeStackTrace(throwable);
        return Log.d("ADLOG", "", throwable);
    }

    public static int warn(String s, Throwable throwable)
    {
        if (!isEnabled(Log.WARN)) return -1;
        String message = s != null ? s : "";
        writeStackTrace(throwable);
        return Log.w("ADLOG", message, throwable);
    }

    /**
     * A null message is logged as an empty string rather than passed to Log.
     */
    public static int error(String message)
    {
        return !isEnabled(Log.ERROR) ? -1 : Log.e("ADLOG", message != null ? message : "");
    }

    public static int error(Throwable throwable)
    {
        if (!isEnabled(Log.ERROR)) return -1;
        writeStackTrace(throwable);
        return Log.e("ADLOG", "", throwable);
    }

    // Renders the stack trace into a string buffer that is then discarded
    private static void writeStackTrace(Throwable throwable)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // A null throwable throws NullPointerException here, before Log is reached.
        throwable.printStackTrace(printWriter);
        printWriter.close();
        try {
            stringWriter.close();
        } catch (IOException e) {
            // Closing a StringWriter has no effect, so this catch exists only because close
            // declares IOException.
            Log.w("Log.debug", "", e);
        }
    }

}
