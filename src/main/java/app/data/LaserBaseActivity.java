/*
 * Sets up the shared full-screen laser menu and drives a repeating timer that subclasses fill in.
 * onCreate strips the title bar, goes full screen, records the display width, inflates the menu
 * layout, opens the coin store and then hands over to initLaunchState. onResume starts a
 * self-reposting runnable on the main looper and onPause cancels it, so the timer only ticks
 * between the two. Bitmaps that subclasses add to loadedDrawables are freed in onDestroy.
 */
package app.data;

import laser.lasersimulator.vlaser.laserpointer.R;
import app.screen.MainMenuActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the laser menu: a full screen window with the menu layout and its shared views. While the
 * screen is resumed, toggleStoreIcons runs every few seconds, first resumeDelayMillis after resume.
 */
public abstract class LaserBaseActivity extends Activity {
    /**
     * Gap between ticks after the first one; the ticks fall at resumeDelayMillis, then 3 s and 6 s
     * after that, and so on.
     */
    private static final long TOGGLE_PERIOD_MILLIS = 3000;

    protected SharedPreferences prefs;
    protected long resumeDelayMillis;
    protected int screenWidth;
    protected LinearLayout miniAdsLayout;
    protected LinearLayout bannerLayout;
    protected ImageView backButton;
    protected BitmapDrawable backDrawable;
    protected TextView coinsText;
    protected ImageView coinIcon;
    protected BitmapDrawable coinDrawable;
    protected ImageView[] storeButtons = new ImageView[2];
    protected BitmapDrawable[] storeDrawables = new BitmapDrawable[2];
    protected ImageView[] miniGameButtons = new ImageView[2];
    protected BitmapDrawable[] miniGameDrawables = new BitmapDrawable[2];
    // Every bitmap loaded for this screen; onDestroy recycles them.
    protected ArrayList<BitmapDrawable> loadedDrawables = new ArrayList<BitmapDrawable>();

    /**
     * Bound to the main looper, so toggleStoreIcons always runs on the UI thread and may touch
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long resumedAt;
    private final Runnable toggleTask = new Runnable() {
        public void run() {
            // Seconds are measured from the last onResume; for example, a tick 4500 ms after
            // resume passes 4.5.
            toggleStoreIcons((SystemClock.uptimeMillis() - resumedAt) / 1000f);
            // Reposting itself keeps the timer going; only removeCallbacks in onPause ends the
            // chain.
            handler.postDelayed(this, TOGGLE_PERIOD_MILLIS);
        }
    };

    protected abstract void initLaunchState();

    protected abstract int getColumnCount();

    protected abstract boolean hasBackGuard();

    /** Called on the timer with the seconds since the screen was resumed. */
    protected abstract void toggleStoreIcons(float secondsResumed);

    public abstract void onDimensionsChanged(int width, int height);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width of the default display in pixels, kept for subclasses to size their views.
        screenWidth = metrics.widthPixels;
        setContentView(R.layout.laser_menu);
        // Opens the coin preferences before initLaunchState, because getCoins reads a static field
        // that stays null until load has run.
        MainMenuActivity.load(this);
        initLaunchState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stamped before posting, so the first tick's elapsed time counts from this resume and not
        // from an earlier one.
        resumedAt = SystemClock.uptimeMillis();
        // resumeDelayMillis is 0 unless a subclass sets it, and then the first tick runs as soon
        // as the main looper is free.
        handler.postDelayed(toggleTask, resumeDelayMillis);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so that no tick reaches a paused screen.
        handler.removeCallbacks(toggleTask);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (BitmapDrawable drawable : loadedDrawables) {
            // Recycling frees the pixel memory at once, and a recycled bitmap can no longer be
            // drawn, so this waits until the views are being torn down.
            drawable.getBitmap().recycle();
        }
        // Emptied so that the same bitmaps are not recycled twice.
        loadedDrawables.clear();
        super.onDestroy();
    }

    /**
     * An image view of the given size placed through its left and top margins. A null drawable or a
     * null parent is skipped, and the view is still returned.
     */
    protected ImageView createIconView(int left, int top, int width, int height, BitmapDrawable drawable, ViewGroup parent) {
        ImageView view = new ImageView(this);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // The params and their margins only take effect through addView; without a parent, the
        // view comes back with no layout params at all.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
        if (parent != null) {
            parent.addView(view, params);
        }
        return view;
    }

    /** The index of view in views, or -1. */
    protected int indexOfView(View view, View[] views) {
        for (int i = 0; i < views.length; i++) {
            // Compares references, not equals, so only the very same view object matches.
            if (views[i] == view) {
                return i;
            }
        }
        return -1;
    }
}
