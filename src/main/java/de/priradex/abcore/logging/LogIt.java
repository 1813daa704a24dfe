/*
 * Routes messages to android.util.Log only while a flag is on. Verbose, debug, info, warning and
 * throwError follow DEBUG_MODE, while error output follows ERROR_MODE, and both flags start from
 * Config.DEBUG. Overloads that take a caller use its runtime class's simple name as the tag. Each
 * log method returns Log's result when enabled and -1 when suppressed.
 */
package de.priradex.abcore.logging;

import android.util.Log;

import de.priradex.abcore.Config;

/**
 * Utility class to handle logging
 */
public class LogIt {

    /**
     * Public and non-final, so either flag can be switched at runtime, for example to silence
     * debug output while keeping errors.
     */
    public static boolean DEBUG_MODE = Config.DEBUG;
    public static boolean ERROR_MODE = Config.DEBUG;

    /**
     * The caller must be non-null while logging is enabled, since getClass() is called on it.
     */
    public static int v(Object caller, String message) {
        if (DEBUG_MODE) {
            return Log.v(caller.getClass().getSimpleName(), message);
        } else {
            return -1;
        }
    }

    public static int e(String tag, String message) {
        if (ERROR_MODE) {
            return Log.e(tag, message);
        } else {
            return -1;
        }
    }

    public static int e(Object caller, String message) {
        if (ERROR_MODE) {
            return Log.e(caller.getClass().getSimpleName(), message);
        } else {
            return -1;
        }
    }

    public static int e(Object caller, String message, Exception e) {
        if (ERROR_MODE) {
            return Log.e(caller.getClass().getSimpleName(), message, e);
        } else {
            return -1;
        }
    }

    public static int d(String tag, String message) {
        if (DEBUG_MODE) {
            return Log.d(tag, message);
        } else {
            return -1;
        }
    }

    public static int d(Object caller, String message) {
        if (DEBUG_MODE) {
            return Log.d(caller.getClass().getSimpleName(), message);
        } else {
            return -1;
        }
    }

    public static int i(Object caller, String message) {
        if (DEBUG_MODE) {
            return Log.i(caller.getClass().getSimpleName(), message);
        } else {
            return -1;
        }
    }

    public static int w(Object caller, String message) {
        if (DEBUG_MODE) {
            return Log.w(caller.getClass().getSimpleName(), message);
        } else {
            return -1;
        }
    }

    /**
     * Throw an exception during debug and discard the error during release
     *
     * @param exception The error which would normally be thrown
     */
    public static void throwError(String exception) {
        // Depends on DEBUG_MODE, not ERROR_MODE, so with debug off the message is dropped without
        // being thrown or logged.
        if (DEBUG_MODE) {
            throw new RuntimeException(exception);
        }
    }
}
