/*
 * Stores the coin total under the key "coins" in the default SharedPreferences, through one static
 * field. load must run before getCoins. addCoins calls load itself, then reads the total, writes
 * the sum and passes the old and new totals on to LaserMenuActivity.showUnlockNoticeIfReached.
 */
package app.screen;

import app.data.LaserMenuActivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the player's coins in the default SharedPreferences, so they survive a restart.
 */
public final class MainMenuActivity {
    private static SharedPreferences prefs;

    private MainMenuActivity() {
    }

    /** Opens the coins of the context's app. The laser menu calls it before it reads them. */
    public static void load(Context context) {
        // The application context lets the static field outlive any single activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static int getCoins() {
        return prefs.getInt("coins", 0);
    }

    /** Adds coins. The activity shows the unlock notice when they make another laser affordable. */
    public static void addCoins(Activity activity, int amount) {
        load(activity);
        int coins = getCoins();
        // commit writes synchronously: 140 plus 150 stores 290, and the notice check gets 140 and
        // 290.
        prefs.edit().putInt("coins", coins + amount).commit();
        LaserMenuActivity.showUnlockNoticeIfReached(activity, coins, coins + amount);
    }
}
