package cp.ads;

import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Stand-in for the ad loader, which is not part of this app: it has no banners.
 */
public final class AdLoader
{
	private AdLoader()
	{
	}

	/** There is no ad service here to apply the settings to. */
	public static void applySettings(Bundle settings)
	{
	}

	public static ArrayList<ImageView> getBannerImages()
	{
		return new ArrayList<ImageView>();
	}
}
