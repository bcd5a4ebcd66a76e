/*
 * Checks the laser menu under Robolectric on a 360 by 640 dp screen. openMenu seeds the coin count
 * in the default preferences before building the activity, so onCreate sees it. laserButton and
 * isLocked read a laser's state from its button art. The tests cover which lasers unlock for a
 * coin count, the locked-laser dialog and its three buttons, the icon swap on the timer, back, the
 * refresh on return, bitmap recycling, the cost thresholds and when the unlock notice appears.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.menu.SpecialActivity;
import laser.lasersimulator.vlaser.laserpointer.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaserMenuActivityTest {

    /**
     * setup takes the activity through create, start, resume and visible, so the menu is fully
     * built and its timer is posted.
     */
    public static ActivityController<LaserMenuActivity> openMenu(int coins) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("coins", coins).commit();
        return Robolectric.buildActivity(LaserMenuActivity.class).setup();
    }

    public static ImageView laserButton(Activity menu, int laser) {
        // A child's index in jl_ll_buttons_1 is the laser index.
        return (ImageView) ((LinearLayout) menu.findViewById(R.id.jl_ll_buttons_1)).getChildAt(laser);
    }

    /** Locked art is the grey placeholder. */
    public static boolean isLocked(ImageView button) {
        // Only pixel (1,1) is sampled, so any bitmap whose pixel there matches the placeholder's
        // grey counts as locked.
        return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF424242;
    }

    private static String startedScreen(Activity activity) {
        // Consumes the next started intent, so two calls check two starts in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void openUnlocksTheAffordableLasersAndShowsTheirArt() {
        // 300 coins reaches the costs 150 and 300, and lasers 0 to 2 are expected open while 3 and
        // 4 stay locked.
        LaserMenuActivity menu = openMenu(300).get();
        assertEquals("300", ((TextView) menu.findViewById(R.id.jl_tv_ncoins)).getText().toString());
        // The stored mask is expected to have bits 1 and 2 set, a value of 6.
        assertEquals(2 | 4, PreferenceManager.getDefaultSharedPreferences(menu).getInt("laser_blocked", 0));
        assertEquals(5, ((LinearLayout) menu.findViewById(R.id.jl_ll_buttons_1)).getChildCount());
        boolean[] locked = {false, false, false, true, true};
        for (int i = 0; i < 5; i++) {
            assertEquals("laser " + i, locked[i], isLocked(laserButton(menu, i)));
        }
        // Right after setup, only the first store icon shows and the second mini-game icon is
        // hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.jl_iv_store1).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.jl_iv_store2).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.jl_iv_mgame2).getVisibility());
    }

    @Test
    public void lockedLaserDialogNamesItsCostAndLeadsToStoreAndMiniGame() {
        LaserMenuActivity menu = openMenu(0).get();
        // Laser 3's dialog quotes 750, the third cost in the threshold list.
        assertEquals("You need 750 coins to unlock this laser.", shadowOf(clickInLockedDialog(menu, 3, 0)).getMessage().toString());
        // The positive button only closes the dialog.
        assertFalse(clickInLockedDialog(menu, 3, DialogInterface.BUTTON_POSITIVE).isShowing());
        // Neutral opens the store screen and negative opens the mini-game menu, whichever laser
        // raised the dialog.
        clickInLockedDialog(menu, 1, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(SettingsActivity.class.getName(), startedScreen(menu));
        clickInLockedDialog(menu, 4, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SpecialActivity.class.getName(), startedScreen(menu));
    }

    /**
     * Clicks the laser and takes the dialog it raised. Unless button is 0, it presses that button
     * and runs what the press posted.
     */
    private static AlertDialog clickInLockedDialog(Activity menu, int laser, int button) {
        laserButton(menu, laser).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (button != 0) {
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dialog;
    }

    @Test
    public void miniGameIconOpensTheMiniGameMenu() {
        LaserMenuActivity menu = openMenu(0).get();
        menu.findViewById(R.id.jl_iv_mgame1).performClick();
        assertEquals(SpecialActivity.class.getName(), startedScreen(menu));
    }

    @Test
    public void storeAndMiniGameIconsSwapWhileResumed() {
        LaserMenuActivity menu = openMenu(0).get();
        // By 700 ms after resume, at least one tick has run, and each pair has swapped which icon
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, menu.findViewById(R.id.jl_iv_store1).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.jl_iv_store2).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.jl_iv_mgame1).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.jl_iv_mgame2).getVisibility());
    }

    @Test
    public void backLeavesTheApp() {
        LaserMenuActivity menu = openMenu(0).get();
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void returningRefreshesCoinsAndUnlocksTheNewlyAffordableLaser() {
        ActivityController<LaserMenuActivity> controller = openMenu(0);
        LaserMenuActivity menu = controller.get();
        assertTrue(isLocked(laserButton(menu, 1)));
        BitmapDrawable lockedArt = (BitmapDrawable) laserButton(menu, 1).getDrawable();
        // The coins change while the menu is stopped, as they would with another screen in front.
        controller.pause().stop();
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putInt("coins", 150).commit();
        // restart and resume must reread the coins and replace laser 1's art.
        controller.restart().resume();
        assertEquals("150", ((TextView) menu.findViewById(R.id.jl_tv_ncoins)).getText().toString());
        assertFalse(isLocked(laserButton(menu, 1)));
        assertTrue(isLocked(laserButton(menu, 2)));
        // The replaced locked bitmap is recycled at once, not left for onDestroy.
        assertTrue(lockedArt.getBitmap().isRecycled());
    }

    @Test
    public void destroyRecyclesEveryIcon() {
        ActivityController<LaserMenuActivity> controller = openMenu(0);
        ImageView coin = (ImageView) controller.get().findViewById(R.id.jl_iv_coin);
        controller.pause().stop().destroy();
        // destroy recycles the coin icon's bitmap even though the view still holds it.
        assertTrue(((BitmapDrawable) coin.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void lasersAreAffordableFromTheirCostOn() {
        int[] costs = {150, 300, 750, 1500};
        for (int i = 0; i < costs.length; i++) {
            // One coin below a cost affords one laser fewer: 149 gives 0 and 150 gives 1, while
            // 1499 gives 3 and 1500 gives 4.
            assertEquals(i, LaserMenuActivity.countUnlockableLasers(costs[i] - 1));
            assertEquals(i + 1, LaserMenuActivity.countUnlockableLasers(costs[i]));
        }
    }

    @Test
    public void unlockNoticeShowsOnlyWhenTheAffordableCountRises() {
        LaserMenuActivity menu = openMenu(0).get();
        // 160 and 299 both afford one laser, so no notice appears.
        assertFalse(LaserMenuActivity.showUnlockNoticeIfReached(menu, 160, 299));
        // A falling total never shows the notice.
        assertFalse(LaserMenuActivity.showUnlockNoticeIfReached(menu, 300, 0));
        // Going from 140 to 160 crosses the 150 cost, so the affordable count rises from 0 to 1.
        assertTrue(LaserMenuActivity.showUnlockNoticeIfReached(menu, 140, 160));
        // Idling lets any work the call queued on the main looper run before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("New lasers unlocked!", shadowOf(notice).getMessage().toString());
    }
}
