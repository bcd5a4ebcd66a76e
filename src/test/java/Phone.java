/*
 * Drives the app like a user, in one JUnit test under Robolectric. run starts the launcher
 * activity, then calls play, settle and show for each step. play sends touches or back to the
 * dialog or the front activity. settle runs queued work and keeps the controller stack in line
 * with activities started and finished. show prints the visible texts and saves a picture. The
 * stack list is the shared state: its last entry is the screen in front, and an empty stack ends
 * the run.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stands in for the phone: starts the manifest's launcher activity under Robolectric and plays the
 * steps of -Dsteps (comma-separated): "X:Y" taps that pixel (in the dialog's window when a dialog
 * shows), "down:X:Y" and "up:X:Y" press and lift there, "back" presses back, "wait:MS" lets time pass.
 * After each step it prints the screen in front and writes its picture to target/screens/NN.png.
 * Run: mvn -q test -Dtest=Phone -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /**
     * Controllers in start order; the last one is in front.
     */
    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        settle();
        show(0, "start");
        // With no steps the property is empty, and the split gives one empty string, which the
        // loop skips.
        String[] steps = System.getProperty("steps", "").split(",");
        // Stops once every activity has finished, since there is then nothing left to touch.
        for (int i = 0; i < steps.length && !stack.isEmpty(); i++) {
            if (!steps[i].isEmpty()) {
                play(steps[i].trim().split(":"));
                settle();
                // Screens are numbered by step position, so an empty step still uses up a number.
                show(i + 1, steps[i]);
            }
        }
    }

    private Activity front() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts; when the latest dialog is dismissed this gives null, and
        // touches go to the activity.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void play(String[] step) {
        Dialog dialog = dialog();
        Window.Callback target = dialog != null ? dialog : front();
        if (step[0].equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                front().onBackPressed();
            }
        } else if (step[0].equals("wait")) {
            // Moves the looper clock ahead, running every task that falls due on the way, such as
            // timer ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step[1])));
        } else if (step.length == 2) {
            // A two-part step is a tap: down, 50 ms of idle time, then up at the same point.
            touch(target, MotionEvent.ACTION_DOWN, step[0], step[1]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            touch(target, MotionEvent.ACTION_UP, step[0], step[1]);
        } else {
            // Any first word other than "down" sends an up.
            touch(target, step[0].equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, step[1], step[2]);
        }
    }

    private void touch(Window.Callback target, int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are both now, with meta state 0.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0));
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            // Mirrors a real launch: the old front pauses, setup takes the new one from create
            // through visible, and then the old one stops.
            below.pause();
        }
        stack.add(Robolectric.buildActivity(screen, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    /** Runs what is due, brings started activities to the front and drops finished ones. */
    private void settle() throws ClassNotFoundException {
        boolean moved = true;
        // Repeats until a pass starts nothing and finishes nothing, because each start or finish
        // can post more work.
        while (moved && !stack.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            moved = false;
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component, such as one aimed at another app, is only printed.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("   started " + intent.getAction() + " " + intent.getDataString());
                moved = true;
            } else if (intent != null) {
                start(intent);
                moved = true;
            }
            // Walks backwards, so a removal does not shift entries that are not yet checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean wasFront = i == stack.size() - 1;
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    (wasFront ? gone.pause().stop() : gone).destroy();
                    if (wasFront && !stack.isEmpty()) {
                        // The newly exposed activity goes back through restart, resume and
                        // visible.
                        stack.get(stack.size() - 1).restart().resume().visible();
                    }
                    moved = true;
                }
            }
        }
    }

    private void show(int number, String step) throws Exception {
        if (stack.isEmpty()) {
            System.out.printf("%02d %s -> the app has closed%n", number, step);
            return;
        }
        Dialog dialog = dialog();
        View root = (dialog != null ? dialog.getWindow() : front().getWindow()).getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.printf("%02d %s -> %s%s:%s%n", number, step, front().getClass().getSimpleName(),
                dialog != null ? " with a dialog (the picture is the dialog's window)" : "", texts);
        // At least 1 by 1, since a bitmap cannot have a zero side.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Names have two digits, so step 3 writes 03.png.
        File file = new File("target/screens/" + String.format("%02d.png", number));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void collectTexts(View view, StringBuilder texts) {
        // Hidden or gone views and all their children are left out of the text list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
