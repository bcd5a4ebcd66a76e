/*
 * Joins the five arguments with single spaces in the order given, such as "menu open laser 0 1",
 * and logs that line at info level.
 */
package laserapp.core.util;

import android.util.Log;

/**
 * Analytics events. The analytics service is not part of this app: each event is written to the
 * Android log under the tag "Analytics".
 */
public final class MiAnalyticsTracker {
    private MiAnalyticsTracker() {
    }

    public static void logEvent(String category, String action, String label, long value, long count) {
        Log.i("Analytics", category + " " + action + " " + label + " " + value + " " + count);
    }
}
