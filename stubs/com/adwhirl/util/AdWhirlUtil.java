// Stand-in for the ad SDK's utility class: only its non-fatal error reporter, which logs the report.
package com.adwhirl.util;

import android.util.Log;

public class AdWhirlUtil {
    public static class NonFatalError {
        public static void collectReport(Throwable t) {
            Log.w("NonFatalError", "non-fatal error", t);
        }

        public static void collectReport(String message) {
            Log.w("NonFatalError", message);
        }
    }
}
