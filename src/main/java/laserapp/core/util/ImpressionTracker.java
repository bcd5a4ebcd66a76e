/*
 * Keeps a per-key counter in a static map. Both methods lock the class, so an increment's read and
 * write cannot interleave with another thread's.
 */
package laserapp.core.util;

import java.util.HashMap;

/**
 * Counts how often each thing was shown, for as long as the process lives.
 */
public final class ImpressionTracker {
    private static final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    private ImpressionTracker() {
    }

    public static synchronized void track(String key) {
        counts.put(key, count(key) + 1);
    }

    public static synchronized int count(String key) {
        Integer count = counts.get(key);
        // An unseen key counts as 0, so the first track stores 1.
        return count == null ? 0 : count;
    }
}
