/*
 * Holds one process-wide registry object whose attach call overwrites the stored activity, so only
 * the latest attached activity is kept.
 */
package app.core;

import android.app.Activity;

/**
 * Keeps the activity that was attached last.
 */
public class ManagerRegistry
{
	private static final ManagerRegistry instance = new ManagerRegistry();
	private Activity activity;

	public static ManagerRegistry getInstance()
	{
		return instance;
	}

	public void attach(Activity activity)
	{
		this.activity = activity;
	}
}
