package com.belvinor.school.util;

import android.util.Log;

/**
 * The Class Logger, used for logging purpose of the application.
 */
public class Logger {

    /**
     * The Constant DEBUG, so we know it's an debug log.
     */
    private static final int DEBUG = 3;

    /**
     * The Constant ERROR, so we know it's an error log.
     */
    private static final int ERROR = 6;

    /**
     * The Constant INFO, so we know it's an info log.
     */
    private static final int INFO = 4;

    /**
     * The log level.
     */
    private static final int LOG_LEVEL = 0;

    /**
     * The Constant VERBOSE, so we know it's a verbose log.
     */
    private static final int VERBOSE = 2;

    /**
     * The Constant WARN, so we know it's a warning log.
     */
    private static final int WARN = 5;

    /**
     * The Constant ALL, to enable all logs.
     */
    private static final int ALL = 1;

    /**
     * The Constant ASSERT.
     */
    private static final int ASSERT = 7;

    /**
     * The Constant OFF, to disable all logs.
     */
    private static final int OFF = 0;

    /**
     * The Constant TAG_DEFAULT, the default tag used for tagging log messages.
     */
    private static final String TAG_DEFAULT = "Spice Karaoke";

    /**
     * Verbose log with a predefined tag.
     *
     * @param msg
     *            the message to log
     */
    public static void verbose(String msg) {
        // The one-argument overloads tag every message with TAG_DEFAULT. The tag and message
        // overloads let the caller choose the tag.
        verbose(TAG_DEFAULT, msg);
    }

    /**
     * Verbose log with a predefined tag.
     *
     * @param msg
     *            the message to log
     * @param throwable
     *            the throwable
     */
    public static void verbose(String msg, Throwable throwable) {
        verbose(TAG_DEFAULT, msg, throwable);
    }

    public static void verbose(String tag, String msg) {
        // The check runs before Log.v, but the caller has already built the message string.
        if (isVerboseEnabled()) {
            Log.v(tag, msg);
        }
    }

    /**
     * The throwable's stack trace is logged with the message only when verbose is enabled.
     */
    public static void verbose(String tag, String msg, Throwable throwable) {
        if (isVerboseEnabled()) {
            Log.v(tag, msg, throwable);
        }
    }

    /**
     * LOG_LEVEL is 0, which equals OFF, so this and every other is*Enabled check returns false and
     * nothing reaches Logcat. Levels are matched exactly, not as a threshold: ALL (1) turns on
     * every kind, and any other single level turns on only that kind.
     */
    public static boolean isVerboseEnabled() {
        return LOG_LEVEL == ALL || LOG_LEVEL == VERBOSE;
    }

    /**
     * Debug log with a predefined tag.
     *
     * @param msg
     *            the message to log
     */
    public static void debug(String msg) {
        debug(TAG_DEFAULT, msg);
    }

    /**
     * Debug log with a predefined tag.
     *
     * @param msg
     *            the message to log
     * @param throwable
     *            the throwable
     */
    public static void debug(String msg, Throwable throwable) {
        debug(TAG_DEFAULT, msg, throwable);
    }

    /**
     * Setting LOG_LEVEL to DEBUG (3) enables debug output alone. Verbose, info, warn and error
     * stay silent.
     */
    public static boolean isDebugEnabled() {
        return LOG_LEVEL == ALL || LOG_LEVEL == DEBUG;
    }

    public static void debug(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable throwable) {
        if (isDebugEnabled()) {
            Log.d(tag, msg, throwable);
        }
    }

    /**
     * Info log with a predefined tag.
     *
     * @param msg
     *            the message to log
     */
    public static void info(String msg) {
        info(TAG_DEFAULT, msg);
    }

    /**
     * Info log with a predefined tag.
     *
     * @param msg
     *            the message to log
     * @param throwable
     *            the throwable
     */
    public static void info(String msg, Throwable throwable) {
        info(TAG_DEFAULT, msg, throwable);
    }

    /**
     * INFO is 4, the same number android.util.Log uses for its info priority, as are the other
     * level constants except ALL and OFF.
     */
    public static boolean isInfoEnabled() {
        return LOG_LEVEL == ALL || LOG_LEVEL == INFO;
    }

    public static void info(String tag, String msg) {
        if (isInfoEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable throwable) {
        if (isInfoEnabled()) {
            Log.i(tag, msg, throwable);
        }
    }

    /**
     * Warn log with a predefined tag.
     *
     * @param msg
     *            the message to log
     */
    public static void warn(String msg) {
        warn(TAG_DEFAULT, msg);
    }

    /**
     * Warn.
     *
     * @param msg
     *            the msg
     * @param throwable
     *            the throwable
     */
    public static void warn(String msg, Throwable throwable) {
        warn(TAG_DEFAULT, msg, throwable);
    }

    public static boolean isWarnEnabled() {
        return LOG_LEVEL == ALL || LOG_LEVEL == WARN;
    }

    /**
     * Warn.
     *
     * @param tag
     *            the tag
     * @param msg
     *            the msg
     */
    public static void warn(String tag, String msg) {
        if (isWarnEnabled()) {
            Log.w(tag, msg);
        }
    }

    /**
     * Warn.
     *
     * @param tag
     *            the tag
     * @param msg
     *            the msg
     * @param throwable
     *            the throwable
     */
    public static void warn(String tag, String msg, Throwable throwable) {
        if (isWarnEnabled()) {
            Log.w(tag, msg, throwable);
        }
    }

    /**
     * Error log with a predefined tag.
     *
     * @param msg
     *            the message to log
     */
    public static void error(String msg) {
        error(TAG_DEFAULT, msg);
    }

    /**
     * Error log with a predefined tag.
     *
     * @param msg
     *            the message to log
     * @param throwable
     *            the throwable
     */
    public static void error(String msg, Throwable throwable) {
        error(TAG_DEFAULT, msg, throwable);
    }

    /**
     * Errors stay silent unless LOG_LEVEL is ALL or ERROR. Setting it to WARN does not include
     * them.
     */
    public static boolean isErrorEnabled() {
        return LOG_LEVEL == ALL || LOG_LEVEL == ERROR;
    }

    public static void error(String tag, String msg) {
        if (isErrorEnabled()) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable throwable) {
        if (isErrorEnabled()) {
            Log.e(tag, msg, throwable);
        }
    }

}
