package miutil.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the market helper of the ad library: opens the app store's page of a developer.
 */
public final class MarketLinks
{
	private MarketLinks()
	{
	}

	public static void openDeveloper(Activity activity, String developer)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(developer))));
	}
}
