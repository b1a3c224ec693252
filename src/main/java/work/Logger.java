/*
 * Provides a process-wide logging facade: callers get the shared Logger from getInstance, which
 * builds a LogcatLogger at level 3 on first use unless setInstance has already installed another.
 * The static tag helper builds log tags. Each LogcatLogger method forwards to android.util.Log
 * only when the configured level is at or below that method's priority.
 */
package work;

import android.util.Log;

public abstract class Logger {

    public abstract void logDebug(String tag, String message);
    public abstract void logDebugWithError(String tag, String message, Throwable throwable);
    public abstract void logError(String tag, String message);
    public abstract void logErrorWithError(String tag, String message, Throwable throwable);
    public abstract void logInfo(String tag, String message);
    public abstract void logInfoWithError(String tag, String message, Throwable throwable);
    public abstract void logVerbose(String tag, String message);
    public abstract void logWarn(String tag, String message);
    public abstract void logWarnWithError(String tag, String message, Throwable throwable);

    private static final int MAX_TAG_LENGTH = 20;
    private static final Object LOCK = new Object();
    /**
     * Shared logger. Every read and write happens inside LOCK, so concurrent getInstance and
     * setInstance calls are serialized.
     */
    private static volatile Logger instance;

    /**
     * Creates the default logger lazily. A later setInstance replaces it, and later calls return
     * the replacement.
     */
    public static Logger getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LogcatLogger(3);
            }

            return instance;
        }
    }

    public static void setInstance(Logger logger) {
        synchronized(LOCK) {
            instance = logger;
        }
    }

    // prefixes the name with "WM-" and caps its length
    public static String tag(String name) {
        // Capacity 23 fits the three-character prefix plus the 20-character cap. For example, a
        // 25-character name yields "WM-" plus its first 20 characters, 23 in all. A null name
        // throws NullPointerException at length().
        StringBuilder builder = new StringBuilder(23);
        builder.append("WM-");
        if (name.length() >= MAX_TAG_LENGTH) {
            builder.append(name.substring(0, MAX_TAG_LENGTH));
        } else {
            builder.append(name);
        }

        return builder.toString();
    }

    /**
     * The base constructor ignores loggingLevel, so LogcatLogger keeps its own copy in its level
     * field.
     */
    public Logger(int loggingLevel) {
    }

    public static class LogcatLogger extends Logger {
        /**
         * Minimum priority to emit, on the android.util.Log scale where VERBOSE is 2 and ERROR is
         * 6. With the default of 3, verbose calls are dropped and debug through error pass.
         */
        private final int level;

        public LogcatLogger(int level) {
            super(level);
            this.level = level;
        }

        @Override
        public void logDebug(String tag, String message) {
            if (this.level <= 3) {
                Log.d(tag, message);
            }

        }

        @Override
        public void logDebugWithError(String tag, String message, Throwable throwable) {
            if (this.level <= 3) {
                Log.d(tag, message, throwable);
            }

        }

        @Override
        public void logError(String tag, String message) {
            if (this.level <= 6) {
                Log.e(tag, message);
            }

        }

        @Override
        public void logErrorWithError(String tag, String message, Throwable throwable) {
            if (this.level <= 6) {
                Log.e(tag, message, throwable);
            }

        }

        @Override
        public void logInfo(String tag, String message) {
            if (this.level <= 4) {
                Log.i(tag, message);
            }

        }

        @Override
        public void logInfoWithError(String tag, String message, Throwable throwable) {
            if (this.level <= 4) {
                Log.i(tag, message, throwable);
            }

        }

        @Override
        public void logVerbose(String tag, String message) {
            if (this.level <= 2) {
                Log.v(tag, message);
            }

        }

        @Override
        public void logWarn(String tag, String message) {
            if (this.level <= 5) {
                Log.w(tag, message);
            }

        }

        @Override
        public void logWarnWithError(String tag, String message, Throwable throwable) {
            if (this.level <= 5) {
                Log.w(tag, message, throwable);
            }

        }
    }
}
