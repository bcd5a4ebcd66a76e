/*
 * Drives the in-app store through Robolectric: the laser menu's store icon starts
 * SettingsActivity, and the tests check that an unpaid pack leaves the coin count alone while a
 * paid one adds its coins and unlocks a laser. Whether a purchase is paid comes from the static
 * flag behind BillingHelper.setPaid, so the paid test clears it again in a finally block to keep
 * it from reaching later tests.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.screen.MainMenuActivity;
import helper.billing.BillingHelper;
import laser.lasersimulator.vlaser.laserpointer.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    /** The store's column: coins, three packs, then the purchase status. */
    private static ViewGroup openStore(Activity menu) {
        // Robolectric records the intent the click starts instead of launching it, so the store is
        // then built by hand from that same intent.
        menu.findViewById(R.id.jl_iv_store1).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity store = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The content frame's first child is the store's own root column, whose children are
        // indexed as the Javadoc above lists.
        return (ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(ViewGroup store, int index) {
        return ((TextView) store.getChildAt(index)).getText().toString();
    }

    @Test
    public void storeIconOpensTheStoreWhereAnUnpaidPackChangesNothing() {
        ViewGroup store = openStore(LaserMenuActivityTest.openMenu(0).get());
        assertEquals("Coins: 0", text(store, 0));
        // Child 1 is the first pack; with the billing flag unpaid, the status text at index 4
        // reports the failure.
        store.getChildAt(1).performClick();
        assertEquals("The purchase was not completed.", text(store, 4));
        assertEquals("Coins: 0", text(store, 0));
        assertEquals(0, MainMenuActivity.getCoins());
    }

    @Test
    public void aPaidPackAddsItsCoinsAndUnlocksALaser() {
        ActivityController<LaserMenuActivity> menu = LaserMenuActivityTest.openMenu(0);
        ViewGroup store = openStore(menu.get());
        // The menu is paused and stopped, as when the store covers it, so that its restart and
        // resume afterwards rebuild its state after the purchase.
        menu.pause().stop();
        BillingHelper.setPaid(true);
        try {
            store.getChildAt(1).performClick();
        } finally {
            BillingHelper.setPaid(false);
        }
        // Runs whatever the purchase posted to the main thread before the text and dialog are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // From 0 coins the first pack brings the count to 150.
        assertEquals("Coins: 150", text(store, 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        menu.restart().resume();
        assertFalse(LaserMenuActivityTest.isLocked(LaserMenuActivityTest.laserButton(menu.get(), 1)));
    }
}
