/*
 * Thin wrappers: open starts the given activity with an explicit intent from the caller, and exit
 * finishes the caller.
 */
package laserapp.core.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves between the app's screens.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void open(Activity activity, Class<? extends Activity> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    public static void exit(Activity activity) {
        activity.finish();
    }
}
