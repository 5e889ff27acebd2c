package pl.tallatia.api.util;

import android.text.TextUtils;

/**
 * Log is responsible for keeping native android 'Log' accessible and use in first tallaTia.
 *
 */
public final class Log {

    /**
     * F - see {@link android.util.Log#ASSERT}
     */
    public static final int ASSERT = 7;
    /**
     * D - see {@link android.util.Log#DEBUG}
     */
    public static final int DEBUG = 3;
    /**
     * E - see {@link android.util.Log#ERROR}
     */
    public static final int ERROR = 6;
    /**
     * I - see {@link android.util.Log#INFO}
     */
    public static final int INFO = 4;
    // Switches all logging done through this class on or off
    public static boolean ON = true;
    /**
     * V - see {@link android.util.Log#VERBOSE}
     */
    public static final int VERBOSE = 2;
    /**
     * W - see {@link android.util.Log#WARN}
     */
    public static final int WARN = 5;

    /**
     * Unlike the level methods, this is not gated by ON and always returns the platform's
     * rendering of the trace.
     */
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * Not gated by ON, so callers that must respect the switch check it themselves; the
     * logCurrentMethodName overloads do.
     */
    public static int println(int priority, String tag, String msg) {
        return android.util.Log.println(priority, tag, msg);
    }

    /**
     * Log.d - see {@link android.util.Log#d(String, String)}
     */
    public static void d(String tag, String msg) {
        // ON is a mutable static, so turning it off at runtime silences every later call through
        // this class.
        if (ON) {
            android.util.Log.d(tag, msg);
        }
    }

    /**
     * Log.d - see {@link android.util.Log#d(String, String, Throwable)}
     */
    public static void d(String tag, String msg, Throwable throwable) {
        if (ON) {
            android.util.Log.d(tag, msg, throwable);
        }
    }

    /**
     * Log.e - see {@link android.util.Log#e(String, String)}
     */
    public static void e(String tag, String msg) {
        if (ON) {
            android.util.Log.e(tag, msg);
        }
    }

    /**
     * Log.e - see {@link android.util.Log#e(String, String, Throwable)}
     */
    public static void e(String tag, String msg, Throwable throwable) {
        if (ON) {
            android.util.Log.e(tag, msg, throwable);
        }
    }

    /**
     * Log.i - see {@link android.util.Log#i(String, String)}
     */
    public static void i(String tag, String msg) {
        if (ON) {
            android.util.Log.i(tag, msg);
        }
    }

    /**
     * Log.i - see {@link android.util.Log#i(String, String, Throwable)}
     */
    public static void i(String tag, String msg, Throwable throwable) {
        if (ON) {
            android.util.Log.i(tag, msg, throwable);
        }
    }

   /**
    * Verbose logging shares the same ON switch as the other levels.
    */
   public static void v(String tag, String msg) {
        if (ON) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable throwable) {
        if (ON) {
            android.util.Log.v(tag, msg, throwable);
        }
    }

    /**
     * Log.w - see {@link android.util.Log#w(String, String)}
     */
    public static void w(String tag, String msg) {
        if (ON) {
            android.util.Log.w(tag, msg);
        }
    }

    /**
     * Log.w - see {@link android.util.Log#w(String, String, Throwable)}
     */
    public static void w(String tag, String msg, Throwable throwable) {
        if (ON) {
            android.util.Log.w(tag, msg, throwable);
        }
    }

    /**
     * Log.w - see {@link android.util.Log#w(String, Throwable)}
     */
    public static void w(String tag, Throwable throwable) {
        if (ON) {
            android.util.Log.w(tag, throwable);
        }
    }

    /**
     * returns actual method name
     *
     * @return method name with format "method_name()"
     */
    public static String getCurrentMethodName() {
        // Frame 0 is this method itself, so index 1 is the direct caller; wrapping this call in
        // another helper would report the helper instead.
        return new Throwable().getStackTrace()[1].getMethodName() + "()";
    }

    /**
     * prints the following log message {@code tag} method name()
     *
     * @param tag TAG used to do a log
     */
    public static void logCurrentMethodName(String tag) {
        if (ON) {
            // Index 1 is the caller of logCurrentMethodName, not this method, because the
            // Throwable is created here.
            v(tag, new Throwable().getStackTrace()[1].getMethodName() + "()");
        }
    }

    /**
     * prints the following log message {@code tag} method name()
     *
     * @param priority the priority of printed message
     * @param tag      TAG used to do a log
     */
    public static void logCurrentMethodName(int priority, String tag) {
        if (ON) {
            println(priority, tag, new Throwable().getStackTrace()[1].getMethodName() + "()");
        }
    }

    /**
     * prints the following log message {@code tag} method signature name()
     *
     * @param tag        TAG used to do a log
     * @param parameters list of parameters or empty table
     */
    public static void logCurrentMethodName(String tag,Object ... parameters) {
        if (ON) {
            // The Throwable is built here rather than inside formatMethodSignature so index 1
            // still points at the caller.
            v(tag, formatMethodSignature(new Throwable().getStackTrace()[1].getMethodName(), parameters));
        }
    }

    /**
     * prints the following log message {@code tag} method signature name()
     * @param priority the priority of printed message
     * @param tag      TAG used to do a log
     * @param parameters list of parameters or empty table
     */
    public static void logCurrentMethodName(int priority, String tag,Object ... parameters) {
        if (ON) {
            println(priority, tag, formatMethodSignature(new Throwable().getStackTrace()[1].getMethodName(), parameters));
        }
    }

    /**
     * Formats the method signature in style:
     *
     *  name(param1, param2, param3)
     *
     * @param method current method name
     * @param args   list of arguments of unknown type
     * @return formatted method signature
     */
    private static String formatMethodSignature(String method, Object... args) {
        // An empty varargs array gives "name()"; each argument is rendered with its toString,
        // joined by ", ".
        return String.format("%s(%s)", method, TextUtils.join(", ", args));
    }

}
