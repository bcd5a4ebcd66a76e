package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics tracker, which is not served: it writes the screen starts and stops to
 * the Android log.
 */
public final class EasyTracker
{
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context)
	{
		return instance;
	}

	public void activityStart(Activity activity)
	{
		// Only logs; the real EasyTracker can send screen hits to Google Analytics.
		Log.i("EasyTracker", "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity)
	{
		Log.i("EasyTracker", "stop " + activity.getClass().getSimpleName());
	}
}
