package helper.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;

/**
 * Stand-in for the ad service, which is not part of this app: it shows no ads, consumes no back
 * press and only logs the offers asked for.
 */
public final class AdsHelper
{
	public interface SoundListener
	{
		void onVolumeChanged(int event, float volume, String musicTitle);
	}

	private static SoundListener soundListener;

	private AdsHelper()
	{
	}

	public static void setSoundListener(SoundListener listener)
	{
		soundListener = listener;
	}

	public static void onActivityCreate(Activity activity)
	{
	}

	public static void onActivityStart(Activity activity)
	{
	}

	public static void onActivityResume(Activity activity)
	{
	}

	public static void onActivityPause(Activity activity)
	{
	}

	public static void onActivityStop(Activity activity)
	{
	}

	public static void onActivityDestroy(Activity activity)
	{
	}

	/** The ad settings; the stand-in has none. */
	public static Bundle getAdSettings(Activity activity)
	{
		return new Bundle();
	}

	public static void showOffers(Activity activity, String placement, HashSet tags)
	{
		Log.i("AdsHelper", "no offers to show for " + placement);
	}

	/** False: there is no ad service to show more apps. */
	public static boolean tryShowMoreApps(Activity activity)
	{
		return false;
	}

	/** False: no ad is showing to take the back press. */
	public static boolean handleBackPressed(Activity activity)
	{
		return false;
	}

	public static void showBanner(Activity activity, HashSet tags)
	{
	}

	public static boolean isAdShowing(Activity activity)
	{
		return false;
	}
}
