/*
 * Checks that choosing an unlocked laser in LaserMenuActivity records its index in the menu's
 * static fields and starts LaserGameActivity, and that the game screen draws the beam for a touch.
 * After each touch event the screen is drawn into an ARGB bitmap and one pixel is compared; native
 * graphics mode is what makes that drawing put real pixels there. Every touch lands at (200, 400);
 * only the point read changes.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.data.LaserMenuActivity;
import app.data.LaserMenuActivityTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaserGameActivityTest {

    /**
     * Sends one event at the fixed point (200, 400), draws the whole view into a new bitmap of its
     * size and returns the colour at (readX, readY).
     */
    private static int touchAndRead(View screen, int action, int readX, int readY) {
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 200, 400, 0));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        return picture.getPixel(readX, readY);
    }

    @Test
    public void anUnlockedLaserOpensTheLaserScreenWithItsBeam() {
        LaserMenuActivity menu = LaserMenuActivityTest.openMenu(300).get();
        LaserMenuActivityTest.laserButton(menu, 2).performClick();
        assertEquals(2, LaserMenuActivity.laserIndex);
        assertEquals(2, LaserMenuActivity.laserTypeIndex);
        assertEquals(2, LaserMenuActivity.unlockedLaserCount);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(LaserGameActivity.class.getName(), intent.getComponent().getClassName());
        LaserGameActivity game = Robolectric.buildActivity(LaserGameActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // The beam runs from the bottom centre to the finger at (200, 400); this is its middle.
        int middleX = (screen.getWidth() / 2 + 200) / 2;
        // If the view is 720 px wide, as a 360dp xhdpi screen gives, middleX is (360 + 200) / 2 =
        // 280.
        int middleY = (screen.getHeight() + 400) / 2;
        // A press draws the beam in the third laser's colour, a move shows white at the finger,
        // and lifting the finger leaves black where the beam was.
        assertEquals(LaserGameActivity.BEAM_COLORS[2], touchAndRead(screen, MotionEvent.ACTION_DOWN, middleX, middleY));
        assertEquals(Color.WHITE, touchAndRead(screen, MotionEvent.ACTION_MOVE, 200, 400));
        assertEquals(Color.BLACK, touchAndRead(screen, MotionEvent.ACTION_UP, middleX, middleY));
    }

    @Test
    public void theFifthLaserHandsOnItsOwnIndex() {
        LaserMenuActivity menu = LaserMenuActivityTest.openMenu(1500).get();
        LaserMenuActivityTest.laserButton(menu, 4).performClick();
        assertEquals(4, LaserMenuActivity.laserIndex);
        assertEquals(4, LaserMenuActivity.laserTypeIndex);
        // The test passes only if the game screen builds with index 4 without throwing.
        Robolectric.buildActivity(LaserGameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
    }
}
