package com.brivovia.gamecenter.logger;

import android.webkit.ConsoleMessage;

import com.brivovia.gamecenter.util.LogUtils;

/**
 * Printf-style logger next to LogUtils, to which it hands every line. The format is applied only
 * when arguments are given, so a stray '%' in a plain message is printed as it is.
 */
public class L {

    public static void d(String format, Object... args) {
        LogUtils.d(format(format, args));
    }

    public static void i(String format, Object... args) {
        LogUtils.i(format(format, args));
    }

    public static void w(Throwable throwable) {
        LogUtils.w(android.util.Log.getStackTraceString(throwable));
    }

    public static void e(Throwable throwable) {
        LogUtils.e(String.valueOf(throwable), throwable);
    }

    /** Logs a WebView console line as "source:line message". */
    public static void handleConsoleMessage(ConsoleMessage message) {
        String line = message.sourceId() + ":" + message.lineNumber() + " " + message.message();
        if (message.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            LogUtils.e(line);
        } else {
            LogUtils.d(line);
        }
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
