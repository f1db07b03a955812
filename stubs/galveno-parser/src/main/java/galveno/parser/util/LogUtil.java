/*
 * Stand-in for the maker's SMS-parser library (galveno.parser), which is not to be had.
 */
package galveno.parser.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    /** Logs only when enabled. */
    public static void LOGI(String tag, String msg, boolean enabled) {
        if (enabled) Log.i(tag, msg);
    }
}
