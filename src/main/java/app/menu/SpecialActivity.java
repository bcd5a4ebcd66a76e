/*
 * Builds a full-screen main menu entirely in code: a background scaled to cover the screen, a
 * title, and five stacked image buttons sized from the display metrics, plus a banner strip added
 * after them so it is drawn over them. Each button gets a pressed/normal state list and a click
 * handler that opens another activity, shows offers, or tries a more-apps screen with a developer
 * store page as fallback. Every bitmap drawable created is kept in the drawables list so onDestroy
 * can recycle them together. AdsHelper hooks run in each lifecycle method, and banners are removed
 * in onPause and added again in onResume.
 */
package app.menu;

import helper.ads.AdsHelper;
import app.data.LayoutParamsFactory;
import app.data.VolumeHelper;
import app.core.ManagerRegistry;
import app.image.BitmapLoader;
import cp.ads.AdLoader;
import miutil.util.BannerUtil;
import miutil.util.LayoutUtil;
import miutil.util.MarketLinks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashSet;

public class SpecialActivity extends Activity implements AdsHelper.SoundListener
{
	/**
	 * Holds every BitmapDrawable built in onCreate; recycleDrawables recycles their bitmaps and
	 * empties the list, so a drawable added here must not be used anywhere after this activity is
	 * destroyed.
	 */
	protected ArrayList<BitmapDrawable> drawables;

	private int screenWidth;
	private int screenHeight;

	private ArrayList<ImageView> bannerImages;
	private LinearLayout bannerLayout;
	private RelativeLayout rootLayout;
	public boolean adLoaded = false;

	private SharedPreferences prefs;
	/**
	 * Highest unlocked level; onCreate raises it to the saved current level when that is greater.
	 */
	private int unlockLevel;

	public SpecialActivity()
	{
		drawables = new ArrayList<BitmapDrawable>();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// No title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keep screen always on and go fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		AdsHelper.onActivityCreate(this);
		AdLoader.applySettings(AdsHelper.getAdSettings(this));

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		rootLayout = new RelativeLayout(this);
		ImageView img;
		Resources res = getResources();
		Bitmap src;

		// Margins are percentages of the screen; multiplying before dividing keeps integer
		// precision, e.g. 2 * 800 / 100 = 16.
		int marginTitleTop = 2 * screenHeight / 100;
		int marginTitleLeft = 1 * screenWidth / 100;
		int marginButtonTop = 2 * screenHeight / 100;

		int titleWidth = screenWidth - marginTitleLeft * 2;
		// Keeps the title at a 460:250 aspect ratio, e.g. width 472 gives 118000 / 460 = 256.
		int titleHeight = titleWidth * 250 / 460;

		// Height left for the buttons below the title
		int availableHeight = screenHeight - marginTitleTop - titleHeight - marginButtonTop - 12 * screenHeight / 100;

		// Optimizes sizes for size of screen
		int buttonWidth = screenWidth - marginTitleLeft * 2 - titleWidth * 30 / 100;
		int buttonHeight = buttonWidth * 48 / 204;
		int marginButtonVer = buttonHeight * 20 / 100;
		// Shrinks buttons 8 px at a time until five buttons and four gaps fit. Example on 480x800:
		// available height is 800-16-256-16-96 = 416; width 331 gives height 77, gap 15, total
		// 445, too tall; 323 gives 440; 315 gives 74 and 14, total 426; 307 gives 72 and 14, total
		// exactly 416, so the loop stops.
		while (buttonHeight * 5 + marginButtonVer * 4 > availableHeight)
		{
			buttonWidth -= 8;
			buttonHeight = buttonWidth * 48 / 204;
			marginButtonVer = buttonHeight * 20 / 100;
		}
		// Centres the buttons horizontally, e.g. (480 - 307) / 2 = 86.
		int marginButtonLeft = (screenWidth - buttonWidth) / 2;

		// Scale background image to mantain aspect ratio
		int bkgWidth = 480;
		int bkgHeight = 720;
		// The first loop shrinks while the 480x720 image overflows both dimensions; the second
		// then grows it until both cover the screen, so the result always fills the screen. Steps
		// of 32 keep the height an exact 1.5 multiple. On 480x800 the width stays 480, then grows
		// to 512x768 and 544x816.
		while (bkgWidth > screenWidth && bkgHeight > screenHeight)
		{
			bkgWidth -= 32;
			bkgHeight = bkgWidth * 720 / 480;
		}
		while (bkgWidth < screenWidth || bkgHeight < screenHeight)
		{
			bkgWidth += 32;
			bkgHeight = bkgWidth * 720 / 480;
		}

		// Set the background
		src = BitmapLoader.load(res, "krrshtth/fvbjhc", bkgWidth / 2, bkgHeight / 2);
		// The bitmap is requested at half the displayed size and the FIT_XY ImageView stretches
		// it; the negative offsets, e.g. -32 and -8, centre it so the overflow is cropped evenly
		// on both sides.
		BitmapDrawable bkgnd = new BitmapDrawable(res, src);
		drawables.add(bkgnd);
		img = addImage((screenWidth - bkgWidth) / 2, (screenHeight - bkgHeight) / 2, bkgWidth, bkgHeight, bkgnd, rootLayout);

		// Set the title
		BitmapDrawable title = null;
		src = BitmapLoader.load(res, "upuyzpj/wpiy", titleWidth, titleHeight);
		title = new BitmapDrawable(res, src);
		drawables.add(title);
		img = addImage(marginTitleLeft, marginTitleTop, titleWidth, titleHeight, title, rootLayout);

		// PLAY NOW button
		BitmapDrawable pressedPlay = null;
		BitmapDrawable normalPlay = null;
		BitmapDrawable disabledPlay = null;
		Bitmap src_pressed = null, src_normal = null;

		src_normal = BitmapLoader.load(res, "upuyzpj/bwnm", buttonWidth, buttonHeight);
		src_pressed = BitmapLoader.load(res, "vlrrosylc/nqoypeoioq", buttonWidth, buttonHeight);

		// Initialize Drawables
		pressedPlay = new BitmapDrawable(res, src_pressed);
		normalPlay = new BitmapDrawable(res, src_normal);
		// The disabled state reuses the normal drawable, so only normal and pressed are tracked
		// for recycling.
		disabledPlay = normalPlay;
		drawables.add(normalPlay);
		drawables.add(pressedPlay);

		// Button n (0 to 4) sits at title bottom + marginButtonTop + (buttonHeight +
		// marginButtonVer) * n; in the 480x800 example the tops are 288, 374, 460, 546 and 632,
		// and the last ends at 704, leaving the reserved 96 px below.
		img = addImage(marginButtonLeft, marginTitleTop + titleHeight + marginButtonTop, buttonWidth, buttonHeight, normalPlay, rootLayout);
		setButtonStates(img, normalPlay, pressedPlay, disabledPlay);
		img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SpecialActivity.this, PlayActivity.class);
				startActivity(intent);
			}
		});

		BitmapDrawable pressedLevels = null;
		BitmapDrawable normalLevels = null;
		BitmapDrawable disabledLevels = null;

		src_normal = BitmapLoader.load(res, "vmnqmoc/apti", buttonWidth, buttonHeight);
		src_pressed = BitmapLoader.load(res, "krrshtth/eivkk", buttonWidth, buttonHeight);

		pressedLevels = new BitmapDrawable(res, src_pressed);
		normalLevels = new BitmapDrawable(res, src_normal);
		disabledLevels = normalLevels;
		drawables.add(normalLevels);
		drawables.add(pressedLevels);

		img = addImage(marginButtonLeft, marginTitleTop + titleHeight + marginButtonTop + buttonHeight + marginButtonVer, buttonWidth, buttonHeight,
				normalLevels, rootLayout);
		setButtonStates(img, normalLevels, pressedLevels, disabledLevels);
		img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SpecialActivity.this, LevelsActivity.class);
				startActivity(intent);
			}
		});

		BitmapDrawable pressedOptions = null;
		BitmapDrawable normalOptions = null;
		BitmapDrawable disabledOptions = null;

		src_normal = BitmapLoader.load(res, "nsxpm/uetqd", buttonWidth, buttonHeight);
		src_pressed = BitmapLoader.load(res, "vlrrosylc/czeyqgge", buttonWidth, buttonHeight);

		pressedOptions = new BitmapDrawable(res, src_pressed);
		normalOptions = new BitmapDrawable(res, src_normal);
		disabledOptions = normalOptions;
		drawables.add(normalOptions);
		drawables.add(pressedOptions);

		img = addImage(marginButtonLeft, marginTitleTop + titleHeight + marginButtonTop + (buttonHeight + marginButtonVer) * 2, buttonWidth, buttonHeight,
				normalOptions, rootLayout);
		setButtonStates(img, normalOptions, pressedOptions, disabledOptions);
		img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SpecialActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});

		BitmapDrawable pressedCredits = null;
		BitmapDrawable normalCredits = null;
		BitmapDrawable disabledCredits = null;

		src_normal = BitmapLoader.load(res, "vlrrosylc/rvsoluv", buttonWidth, buttonHeight);
		src_pressed = BitmapLoader.load(res, "vlrrosylc/mglx", buttonWidth, buttonHeight);

		pressedCredits = new BitmapDrawable(res, src_pressed);
		normalCredits = new BitmapDrawable(res, src_normal);
		disabledCredits = normalCredits;
		drawables.add(normalCredits);
		drawables.add(pressedCredits);

		img = addImage(marginButtonLeft, marginTitleTop + titleHeight + marginButtonTop + (buttonHeight + marginButtonVer) * 3, buttonWidth, buttonHeight,
				normalCredits, rootLayout);
		setButtonStates(img, normalCredits, pressedCredits, disabledCredits);
		img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AdsHelper.showOffers(SpecialActivity.this, "MenuBurbujas", (HashSet) null);
			}
		});

		BitmapDrawable pressedMore = null;
		BitmapDrawable normalMore = null;
		BitmapDrawable disabledMore = null;

		src_normal = BitmapLoader.load(res, "krrshtth/zirr", buttonWidth, buttonHeight);
		src_pressed = BitmapLoader.load(res, "nsxpm/aegvtoppsx", buttonWidth, buttonHeight);

		pressedMore = new BitmapDrawable(res, src_pressed);
		normalMore = new BitmapDrawable(res, src_normal);
		disabledMore = normalMore;
		drawables.add(normalMore);
		drawables.add(pressedMore);

		img = addImage(marginButtonLeft, marginTitleTop + titleHeight + marginButtonTop + (buttonHeight + marginButtonVer) * 4, buttonWidth, buttonHeight,
				normalMore, rootLayout);
		setButtonStates(img, normalMore, pressedMore, disabledMore);

		img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Falls back to the developer store page only when AdsHelper reports it could not
				// show its own more-apps screen.
				if (!AdsHelper.tryShowMoreApps(SpecialActivity.this))
				{
					MarketLinks.openDeveloper(SpecialActivity.this, "ExampleDeveloperss3");
				}
			}
		});


		setContentView(rootLayout);

		// Missing keys read as 0. If the saved level is ahead of the unlock record, e.g.
		// Unlock_level 3 and level 5, 5 is written back with a synchronous commit.
		prefs = getSharedPreferences("frozenbubble", MODE_PRIVATE);
		unlockLevel = prefs.getInt("Unlock_level", 0);
		int level = prefs.getInt("level", 0);
		if (level > unlockLevel)
		{
			unlockLevel = level;
			prefs.edit().putInt("Unlock_level", unlockLevel).commit();
		}


		// Added last to rootLayout, so the banner strip is drawn above the menu images; its
		// content is filled in onResume.
		RelativeLayout bottomLayout = new RelativeLayout(this);
		bottomLayout.setLayoutParams(LayoutParamsFactory.create());

		bannerLayout = new LinearLayout(this);
		bannerLayout.setLayoutParams(LayoutUtil.bannerParams());

		bottomLayout.addView(bannerLayout);

		rootLayout.addView(bottomLayout);

		LifecycleHub.getInstance().attach(this);

		ManagerRegistry.getInstance().attach(this);
	}

	@Override
	public void onStart()
	{

		super.onStart();
		// Starts the Google Analytics activity tracking that onStop ends.
		EasyTracker.getInstance(this).activityStart(this);
		AdsHelper.onActivityStart(this);
	}

	@Override
	public void onResume()
	{

		super.onResume();

		// Ad settings are applied again on every resume, before the banner images are fetched and
		// shown.
		AdLoader.applySettings(AdsHelper.getAdSettings(this));

		if (rootLayout != null)
		{
			bannerImages = AdLoader.getBannerImages();
			BannerUtil.showBanners(this, bannerLayout, bannerImages, true);
		}

		// Registers this activity so AdsHelper can deliver onVolumeChanged callbacks.
		AdsHelper.setSoundListener(this);
		AdsHelper.onActivityResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (bannerLayout != null)
		{
			// Clears the banner strip on pause so each resume adds banners to an empty layout.
			bannerLayout.removeAllViews();
		}

		AdsHelper.onActivityPause(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

		AdsHelper.onActivityStop(this);
	}

	/**
	 * Places a FIT_XY ImageView at absolute coordinates using RelativeLayout margins; a null
	 * drawable leaves it empty, and a null parent returns it unattached.
	 */
	protected ImageView addImage(int left, int top, int width, int height, BitmapDrawable drawable, RelativeLayout parent)
	{
		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;

		if (drawable != null)
		{
			img.setImageDrawable(drawable);
		}

		if (parent != null)
		{
			parent.addView(img, params);
		}

		return img;
	}

	/**
	 * A StateListDrawable picks the first entry whose states match, so pressed must come before
	 * disabled and the empty catch-all array must be last or it would hide the others.
	 */
	protected void setButtonStates(ImageView img, Drawable normal, Drawable pressed, Drawable disabled)
	{
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
		states.addState(new int[]{}, normal);

		img.setImageDrawable(states);
	}

	/**
	 * Recycles every tracked bitmap, then empties the list; the views that still show these
	 * drawables must not be drawn again afterwards.
	 */
	protected void recycleDrawables()
	{
		int size = drawables.size();

		for (int i = 0; i < size; i++)
		{
			// Each bitmap is guarded on its own so one failure does not stop the rest from being
			// recycled.
			try
			{
				if (drawables.get(i) != null
						&& drawables.get(i).getBitmap() != null)
				{
					drawables.get(i).getBitmap().recycle();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Dropping the references also means a second call finds nothing to recycle.
		drawables.clear();
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	public void finish()
	{
		super.finish();
	}

	protected void onDestroy()
	{
		// Bitmaps are recycled before the framework and ad teardown run.
		recycleDrawables();
		super.onDestroy();

		AdsHelper.onActivityDestroy(this);
	}

	@Override
	public void onBackPressed()
	{
		// AdsHelper gets the back key first; the activity finishes only when it reports the event
		// unhandled.
		boolean handled = AdsHelper.handleBackPressed(this);
		if (!handled)
		{
			finish();
		}
	}

	@Override
	public void onVolumeChanged(int event, float volume, String musicTitle)
	{
		// Passes the volume reported through the AdsHelper sound callback on to VolumeHelper; the
		// event and title arguments are not used.
		VolumeHelper.applyVolume(this, volume);
	}
}
