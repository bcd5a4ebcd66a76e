/*
 * Drives SpecialActivity, the bubble game's menu, with Robolectric: children of its root layout
 * are fetched by index (the background at 0, buttons at 2 to 6, the banner holder at 7) and clicks
 * are followed into the activities they start. Progress lives in the "frozenbubble" shared
 * preferences, where "level" is the level to play, counted from 0, and "Unlock_level" the highest
 * one reached; tests seed these before the menu is built. The package-level helpers prefs, child
 * and open are also used by PlayActivityTest.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import laser.lasersimulator.vlaser.laserpointer.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpecialActivityTest
{
	/**
	 * Indices into the menu's root layout; index 0 is the background image read in the last test.
	 */
	private static final int PLAY = 2, LEVELS = 3, OPTIONS = 4, CREDITS = 5, MORE = 6, BOTTOM = 7;

	static SharedPreferences prefs()
	{
		// Must name the same preferences file and mode the app uses, or the tests would seed and
		// read a different store.
		return RuntimeEnvironment.getApplication().getSharedPreferences("frozenbubble", Context.MODE_PRIVATE);
	}

	static View child(Activity activity, int index)
	{
		// Steps from the content frame to the screen's root layout and then to the child at the
		// given index.
		return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	/** Clicks the view and starts the screen it asks for. */
	static Activity open(Activity from, View view) throws Exception
	{
		// Robolectric records the started intent instead of launching it; open builds that
		// activity itself.
		view.performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Resolves the started class by name; an unknown name throws ClassNotFoundException and a
		// class that is not an Activity throws ClassCastException, which is why the method
		// declares Exception.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Activity menu()
	{
		return Robolectric.buildActivity(SpecialActivity.class).setup().get();
	}

	@Test
	public void openShowsFiveButtonsAndRaisesTheUnlockLevel()
	{
		// commit writes synchronously, so the values are in place before the menu reads them.
		prefs().edit().putInt("level", 3).putInt("Unlock_level", 1).commit();
		Activity menu = menu();
		for (int button = PLAY; button <= MORE; button++)
		{
			// Each of the five buttons carries a state list drawable, so it has separate pressed
			// and normal images.
			assertTrue(((ImageView) child(menu, button)).getDrawable() instanceof StateListDrawable);
		}
		RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) ((ViewGroup) child(menu, BOTTOM)).getChildAt(0).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, banner.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// Opening raises Unlock_level from 1 to the stored level 3.
		assertEquals(3, prefs().getInt("Unlock_level", 0));
	}

	@Test
	public void playNowPlaysTheStoredLevel() throws Exception
	{
		prefs().edit().putInt("level", 2).commit();
		Activity menu = menu();
		Activity play = open(menu, child(menu, PLAY));
		// Stored level 2, counted from 0, is shown as "Level 3".
		assertEquals("Level 3", ((TextView) child(play, 0)).getText().toString());
	}

	@Test
	public void levelsListsTheLevelsReachedAndOpensTheOneChosen() throws Exception
	{
		prefs().edit().putInt("Unlock_level", 2).commit();
		Activity menu = menu();
		Activity levels = open(menu, child(menu, LEVELS));
		ViewGroup list = (ViewGroup) child(levels, 0);
		// Unlock_level 2 lists three entries, levels 0, 1 and 2.
		assertEquals(3, list.getChildCount());
		// The second entry is level 1: it stores 1, finishes the list screen and opens the game
		// titled "Level 2".
		Activity play = open(levels, list.getChildAt(1));
		assertEquals(1, prefs().getInt("level", 0));
		assertTrue(levels.isFinishing());
		assertEquals("Level 2", ((TextView) child(play, 0)).getText().toString());
	}

	@Test
	public void optionsShowHowToPlay() throws Exception
	{
		Activity menu = menu();
		Activity help = open(menu, child(menu, OPTIONS));
		TextView text = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), text.getText().toString());
	}

	@Test
	public void creditsAskTheAdServiceForOffers()
	{
		child(menu(), CREDITS).performClick();
		// Reads the first log line under the "AdsHelper" tag, which names the placement the
		// credits button asked offers for.
		assertEquals("no offers to show for MenuBurbujas", ShadowLog.getLogsForTag("AdsHelper").get(0).msg);
	}

	@Test
	public void moreOpensTheDevelopersStorePage()
	{
		Activity menu = menu();
		child(menu, MORE).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:ExampleDeveloperss3", intent.getDataString());
	}

	@Test
	public void backFinishes()
	{
		Activity menu = menu();
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void volumeChangeSetsTheMusicStream()
	{
		SpecialActivity menu = (SpecialActivity) menu();
		// Expects the music stream at round(0.5 × its maximum); with a maximum of 15, for example,
		// Math.round(7.5f) gives 8.
		menu.onVolumeChanged(0, 0.5f, "music");
		AudioManager audio = (AudioManager) menu.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(Math.round(0.5f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pauseRemovesTheBannersAndDestroyRecyclesTheArt()
	{
		ActivityController<SpecialActivity> controller = Robolectric.buildActivity(SpecialActivity.class).setup();
		ViewGroup banner = (ViewGroup) ((ViewGroup) child(controller.get(), BOTTOM)).getChildAt(0);
		// An extra view makes the holder non-empty, so the check that pause empties it means
		// something.
		banner.addView(new View(controller.get()));
		controller.pause();
		assertEquals(0, banner.getChildCount());
		// The background bitmap is taken before destroy, since afterwards it is expected to be
		// recycled.
		Bitmap background = ((BitmapDrawable) ((ImageView) child(controller.get(), 0)).getDrawable()).getBitmap();
		// Walks the lifecycle from the paused state in Android's order so destroy runs as on a
		// device.
		controller.resume().pause().stop().destroy();
		assertTrue(background.isRecycled());
	}
}
