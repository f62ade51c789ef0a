package app.logging.util;

import android.util.Log;

public final class TraceLog {
    public static void logFormatted(Object arg, String tag, String format) {
        String fullTag = prefixTag(tag);
        // Level 3 is Log.DEBUG, so formatting runs only when the prefixed tag allows debug output.
        if (Log.isLoggable(fullTag, 3)) {
            // The formatted message is built but never written to the log.
            String.format(format, arg);
        }
    }

    public static String prefixTag(String name) {
        return "TRuntime.".concat(name);
    }
}
