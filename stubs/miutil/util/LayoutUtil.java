package miutil.util;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for the layout helper of the ad library: a banner row across the bottom of its parent.
 */
public final class LayoutUtil
{
	private LayoutUtil()
	{
	}

	public static RelativeLayout.LayoutParams bannerParams()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		return params;
	}
}
