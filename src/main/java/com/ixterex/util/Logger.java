package com.ixterex.util;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger
{

    /**
     * Levels follow android.util.Log priorities. Only 4 and above pass, so debug (3) never logs
     * and returns -1, while warn (5) and error (6) always log.
     */
    public static boolean isEnabled(int level)
    {
        return level >= 4;
    }

    public static int debug(String s)
    {
        return !isEnabled(3) ? -1 : Log.d("ADLOG", s != null ? s : "");
    }

    public static int debug(Throwable throwable)
    {
        if (!isEnabled(3)) return -1;
        writeStackTrace(throwable);
        return Log.d("ADLOG", "", throwable);
    }

    public static int warn(String s, Throwable throwable)
    {
        if (!isEnabled(5)) return -1;
        String message = s != null ? s : "";
        writeStackTrace(throwable);
        return Log.w("ADLOG", message, throwable);
    }

    public static int error(String s)
    {
        return !isEnabled(6) ? -1 : Log.e("ADLOG", s != null ? s : "");
    }

    public static int error(Throwable throwable)
    {
        if (!isEnabled(6)) return -1;
        writeStackTrace(throwable);
        return Log.e("ADLOG", "", throwable);
    }

    // Renders the stack trace into a string buffer that is then discarded
    private static void writeStackTrace(Throwable throwable)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        try {
            stringWriter.close();
        } catch (IOException e) {
            Log.w("Log.debug", "", e);
        }
    }

}
