/*
 * Shows the laser play screen. onCreate goes full screen and installs a LaserView coloured by the
 * index the menu stored in LaserMenuActivity.laserIndex. The view's touch handler records whether
 * a finger is down and where, then calls invalidate. onDraw paints the beam and the dot only while
 * that flag is set.
 */
package app.screen;

import app.data.LaserMenuActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The laser screen: black, and while a finger is down the beam of the laser chosen in the menu runs
 * from the bottom centre of the screen to the finger, with a bright dot there.
 */
public class LaserGameActivity extends Activity {
    // One beam colour for each laser index that the menu hands on.
    static final int[] BEAM_COLORS = {Color.RED, Color.GREEN, Color.rgb(60, 140, 255), Color.YELLOW, Color.MAGENTA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // laserIndex must lie between 0 and 4, the range of BEAM_COLORS.
        setContentView(new LaserView(this, BEAM_COLORS[LaserMenuActivity.laserIndex]));
    }

    private static class LaserView extends View {
        private final Paint beam = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean touching;
        private float x;
        private float y;

        LaserView(Context context, int color) {
            super(context);
            setBackgroundColor(Color.BLACK);
            beam.setColor(color);
            // A 12 px stroke with round caps gives the beam rounded ends.
            beam.setStrokeWidth(12);
            beam.setStrokeCap(Paint.Cap.ROUND);
            dot.setColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Down and move events keep the beam on; a lift or a cancel hides it.
            touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            // The position is stored even on a lift, but onDraw ignores it while touching is
            // false.
            x = event.getX();
            y = event.getY();
            invalidate();
            // Returning true keeps the move and up events of the gesture coming here.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (touching) {
                // The beam starts at the middle of the bottom edge.
                canvas.drawLine(getWidth() / 2f, getHeight(), x, y, beam);
                canvas.drawCircle(x, y, 16, dot);
            }
        }
    }
}
