package miutil.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Stand-in for the banner helper of the ad library: puts the banner images in the layout.
 */
public final class BannerUtil
{
	private BannerUtil()
	{
	}

	public static void showBanners(Activity activity, LinearLayout layout, ArrayList<ImageView> images, boolean centered)
	{
		layout.setGravity(centered ? Gravity.CENTER_HORIZONTAL : Gravity.START);
		for (ImageView image : images)
		{
			layout.addView(image);
		}
	}
}
