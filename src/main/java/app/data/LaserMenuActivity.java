/*
 * Builds a menu of five laser buttons whose images show a locked or unlocked state, taken from a
 * bitmask stored in default shared preferences under "laser_blocked". On launch, and again on each
 * later resume, the coin count from MainMenuActivity is compared with fixed thresholds. Every tier
 * whose threshold is met gets its bit set and committed, and then the icons are rebuilt. Tapping
 * tier 0 or an unlocked tier stores its index in static fields and opens the laser game. Tapping a
 * locked tier shows a dialog quoting its cost, with routes to SettingsActivity or SpecialActivity.
 * Static helpers can show a notice when a coin change crosses a threshold.
 */
package app.data;

import helper.ads.AdsHelper;

import laser.lasersimulator.vlaser.laserpointer.R;
import app.menu.SpecialActivity;
import app.screen.MainMenuActivity;
import app.screen.LaserGameActivity;
import app.image.BitmapLoader;
import laserapp.core.util.MiAnalyticsTracker;
import laserapp.core.util.ImpressionTracker;
import laserapp.core.util.Navigator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;

/**
 * Laser selection menu. Shows unlocked/locked laser buttons, handles unlock dialogs.
 */
public class LaserMenuActivity extends LaserBaseActivity {
    /**
     * Static, so the value outlives this activity instance; set to the tapped tier (0-4) just
     * before the game opens, together with laserTypeIndex and currentLaser.
     */
    public static int laserIndex = 0;
    /**
     * Set from unlockAffordableLasers on each tap of an unlocked tier: the number of thresholds
     * (0-4) met by the coins, with tier 0 never counted.
     */
    public static int unlockedLaserCount = 0;
    public static int laserTypeIndex = 0;
    public static int currentLaser = 0;

    // Laser bits in the unlock mask and unlock costs (in coins)
    private static final int[] LASER_BITS = {1, 2, 4, 8, 16};
    /**
     * Indexed by tier, parallel to LASER_BITS. Tier 0 is never checked because every loop over
     * this array starts at index 1.
     */
    private static final int[] UNLOCK_COSTS = {0, 150, 300, 750, 1500};
    /**
     * Bit LASER_BITS[i] set means tier i is unlocked. Tier 0's bit is never set here, but tier 0
     * is always treated as unlocked.
     */
    private int unlockedMask;
    /**
     * While true, all five laser buttons ignore taps.
     */
    private boolean inputBlocked = false;
    /**
     * Set at the end of initLaunchState so the first onResume after launch skips a reload that
     * initLaunchState has just done.
     */
    private boolean skipNextResume = false;
    private ImageView fifthLaserButton;
    /**
     * Laser button width is derived from its height using the 630:150 ratio in createLaserButtons.
     */
    private final int iconArtWidth = 630, iconArtHeight = 150, tallIconArtWidth = 630, tallIconArtHeight = 300;
    /**
     * Laser button height is screenWidth divided by this value.
     */
    private int sizeDivisor = 10;
    private int minTier = 1;
    private int maxTier = 3;
    private int pendingTier = -1;
    private int[] laserStates = new int[4];
    /**
     * One slot per tier 0-4, holding the drawable currently shown on that tier's button so
     * refreshLocks can release it when replacing it.
     */
    private BitmapDrawable[] laserIcons = new BitmapDrawable[5];
    private LinearLayout mainLayout;
    private LinearLayout upperLayout;
    private LinearLayout buttonsLayout;
    /**
     * Tiers 0-3 only; tier 4 lives in fifthLaserButton.
     */
    private ImageView[] laserButtons = new ImageView[4];

    /**
     * Counts the thresholds at indexes 1-4 that coins reach. For example, 300 coins meets 150 and
     * 300 and gives 2; zero or negative coins give 0; 1500 or more gives 4.
     */
    public static int countUnlockableLasers(int coins) {
        int unlockable = 0;
        for (int i = 1; i < UNLOCK_COSTS.length; i++) {
            if (coins >= UNLOCK_COSTS[i]) {
                unlockable++;
            }
        }
        return unlockable;
    }

    /**
     * Show the unlock notice if more lasers are affordable with the new coin amount than with the old one.
     * Returns true if a dialog was shown.
     */
    public static boolean showUnlockNoticeIfReached(final Activity activity, int oldCoins, int newCoins) {
        // Only an increase in the count shows the dialog. For example, going from 100 to 160 coins
        // moves the count from 0 to 1; a drop in coins never shows it.
        boolean showDialog = false;
        int unlockedBefore = countUnlockableLasers(oldCoins);
        int unlockedAfter = countUnlockableLasers(newCoins);
        if (unlockedAfter > unlockedBefore) {
            showDialog = true;
        }
        if (showDialog) {
            // The dialog is created and shown on the UI thread, so the caller may be on any
            // thread, and the return value is known before the dialog appears.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog dialog = createUnlockedDialog(activity);
                    dialog.show();
                }
            });
        }
        return showDialog;
    }

    /**
     * Returns an unshown dialog whose single OK button only dismisses it; the caller must call
     * show.
     */
    public static AlertDialog createUnlockedDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(miutil.util.zlibutil.R.string.app_name);
        builder.setMessage(R.string.asokdf_news_lasers_unlocked);
        builder.setNegativeButton(R.string.asokdf_text_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    protected int getColumnCount() {
        return 2;
    }

    @Override
    protected void initLaunchState() {
        // The stored mask is read before unlockAffordableLasers so that its OR-ing adds to the
        // saved bits instead of replacing them.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.unlockedMask = this.prefs.getInt("laser_blocked", 0);
        // Affordable lasers are unlocked before the views are built because createLaserIcon picks
        // the locked or unlocked image from unlockedMask. refreshLocks reloads them on later resumes.
        unlockAffordableLasers();
        initViews();
        this.resumeDelayMillis = 600;
        this.skipNextResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.skipNextResume) {
            // Preferences are fetched again because the mask is reread and rewritten on every
            // resume after the first.
            this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
            unlockAffordableLasers();
            // unlockAffordableLasers has already updated unlockedMask and committed it, so reading
            // it back afterwards keeps those new bits.
            this.unlockedMask = this.prefs.getInt("laser_blocked", 0);
            // All five icons are rebuilt on every such resume, even if no bit changed.
            refreshLocks();
        } else {
            // Clearing the flag makes every later resume, such as a return from the game, reload
            // the locks.
            this.skipNextResume = false;
        }
        AdsHelper.showBanner(this, (HashSet) null);
    }

    @Override
    protected boolean hasBackGuard() {
        return true;
    }

    @Override
    protected void toggleStoreIcons(float f) {
        // The float argument is not used. Work is posted to the UI thread, so callers on other
        // threads may use it. Because index 0 starts visible and index 1 starts hidden, each call
        // alternates which icon of each pair shows.
        runOnUiThread(new Runnable() {
            public void run() {
                // Each button flips independently, so the visible and hidden buttons swap places.
                miniGameButtons[0].setVisibility(miniGameButtons[0].getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                miniGameButtons[1].setVisibility(miniGameButtons[1].getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                storeButtons[0].setVisibility(storeButtons[0].getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                storeButtons[1].setVisibility(storeButtons[1].getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initViews() {
        reserveViewSlots();
        bindMenuViews();
    }

    private void reserveViewSlots() {
    }

    private void bindMenuViews() {
        // Relies on the inherited content view holding these ids; findViewById would otherwise
        // return null, and later calls on these views would fail.
        mainLayout = findViewById(R.id.jl_ll_main);
        upperLayout = findViewById(R.id.jl_ll_upper);
        miniAdsLayout = findViewById(R.id.jl_ll_miniads);
        buttonsLayout = findViewById(R.id.jl_ll_buttons_1);
        bannerLayout = findViewById(R.id.jl_ll_banner);
        Resources r = getResources();
        // Each small icon is a square of screenWidth/10 (108 px at width 1080) and is recorded in
        // the inherited loadedDrawables list.
        backDrawable = new BitmapDrawable(r, BitmapLoader.load(r, "nsxpm/fdcuqlemdl", screenWidth / 10, screenWidth / 10));
        loadedDrawables.add(backDrawable);
        backButton = findViewById(R.id.jl_iv_back);
        backButton.getLayoutParams().width = screenWidth / 10;
        backButton.getLayoutParams().height = screenWidth / 10;
        backButton.setImageDrawable(backDrawable);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        coinsText = findViewById(R.id.jl_tv_ncoins);
        // For example, screenWidth 1080 gives 1080/7/2 = 77 px.
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 7 / 2);
        // The coin text is also refreshed in onStart.
        coinsText.setText(MainMenuActivity.getCoins() + "");
        coinDrawable = new BitmapDrawable(r, BitmapLoader.load(r, "upuyzpj/kclr", screenWidth / 10, screenWidth / 10));
        loadedDrawables.add(coinDrawable);
        coinIcon = findViewById(R.id.jl_iv_coin);
        coinIcon.getLayoutParams().width = screenWidth / 10;
        coinIcon.getLayoutParams().height = screenWidth / 10;
        coinIcon.setImageDrawable(coinDrawable);

        // Two store icons are built, and both open SettingsActivity; the second starts hidden so
        // toggleStoreIcons can swap the pair.
        for (int i = 0; i < 2; i++) {
            String file = "";
            if (i == 0) {
                file = "vlrrosylc/lhbxbn";
            } else if (i == 1) {
                file = "vlrrosylc/bjwjgp";
            }
            storeDrawables[i] = new BitmapDrawable(r, BitmapLoader.load(r, file, screenWidth / 10, screenWidth / 10));
            loadedDrawables.add(storeDrawables[i]);
            if (i == 0) {
                storeButtons[i] = findViewById(R.id.jl_iv_store1);
            } else {
                storeButtons[i] = findViewById(R.id.jl_iv_store2);
            }
            storeButtons[i].getLayoutParams().width = screenWidth / 10;
            storeButtons[i].getLayoutParams().height = screenWidth / 10;
            storeButtons[i].setImageDrawable(storeDrawables[i]);
            storeButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                }
            });

            if (i == 1) {
                storeButtons[i].setVisibility(View.GONE);
            }
        }

        // Two mini-game icons are built, and both open SpecialActivity; the second starts hidden,
        // as with the store pair.
        for (int i = 0; i < 2; i++) {
            String file = "";
            if (i == 0) {
                file = "vmnqmoc/gzyq";
            } else if (i == 1) {
                file = "upuyzpj/vqvocjlrz";
            }
            miniGameDrawables[i] = new BitmapDrawable(r, BitmapLoader.load(r, file, screenWidth / 10, screenWidth / 10));
            loadedDrawables.add(miniGameDrawables[i]);
            if (i == 0) {
                miniGameButtons[i] = findViewById(R.id.jl_iv_mgame1);
            } else {
                miniGameButtons[i] = findViewById(R.id.jl_iv_mgame2);
            }
            miniGameButtons[i].getLayoutParams().width = screenWidth / 10;
            miniGameButtons[i].getLayoutParams().height = screenWidth / 10;
            miniGameButtons[i].setImageDrawable(miniGameDrawables[i]);
            miniGameButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SpecialActivity.class);
                    startActivity(intent);
                }
            });

            if (i == 1) {
                miniGameButtons[i].setVisibility(View.GONE);
            }
        }

        // Runs last, after initLaunchState has filled unlockedMask, so the first icons already
        // show the right lock state.
        createLaserButtons();
    }

    /**
     * Create laser buttons for each tier (0-4), setting initial lock state and click handlers.
     */
    private void createLaserButtons() {
        // For example, screenWidth 1080 gives height 108 and width 108*630/150 = 453 (453.6
        // truncated); multiplying before dividing keeps that precision.
        int buttonHeight = screenWidth / this.sizeDivisor;
        int buttonWidth = (buttonHeight * this.iconArtWidth) / this.iconArtHeight;

        // Create buttons for lasers 0-3
        for (int i = 0; i < 4; i++) {
            BitmapDrawable icon = createLaserIcon("" + i, buttonWidth, buttonHeight, i);
            this.laserButtons[i] = createIconView(0, 0, buttonWidth, buttonHeight, icon, null);
            this.buttonsLayout.addView(this.laserButtons[i], buttonWidth, buttonHeight);

            this.laserButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!inputBlocked) {
                        // indexOfView maps the tapped view to its position in laserButtons, giving
                        // a tier of 0-3.
                        currentLaser = indexOfView(v, laserButtons);
                        laserIndex = currentLaser;
                        laserTypeIndex = currentLaser;
                        // Tier 0 short-circuits past the mask check, so it can never be locked.
                        if (currentLaser > 0 && (unlockedMask & LASER_BITS[currentLaser]) == 0) {
                            MiAnalyticsTracker.logEvent("click_btn", "sc_menu_lasers", "laser_locked" + currentLaser, 1, 1);
                            // buildUnlockDialog reads currentLaser for its cost and analytics, so
                            // currentLaser must be set first.
                            buildUnlockDialog().show();
                        } else {
                            MiAnalyticsTracker.logEvent("click_btn", "sc_menu_lasers", "laser_unlocked" + currentLaser, 1, 1);
                            // The unlock pass runs again at tap time, so the mask and
                            // unlockedLaserCount reflect the coins as they are just before the
                            // game opens.
                            unlockedLaserCount = unlockAffordableLasers();
                            openLaserGame();
                        }
                    }
                }
            });
        }

        // Create button for laser tier 4 (taller, placed in buttonsLayout)
        this.fifthLaserButton = createIconView(0, 0, buttonWidth, buttonHeight * 2, createLaserIcon("4", buttonWidth, buttonHeight * 2, 4), null);
        // The tall tier-4 button gets its own handler because it is not in laserButtons, so
        // indexOfView cannot locate it.
        this.fifthLaserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!inputBlocked) {
                    currentLaser = 4;
                    laserIndex = 4;
                    laserTypeIndex = 4;
                    // currentLaser is 4 so the lock check and the unlock cost use the fifth tier,
                    // and the game receives index 4 for this button.
                    if (currentLaser > 0 && (unlockedMask & LASER_BITS[currentLaser]) == 0) {
                        MiAnalyticsTracker.logEvent("click_btn", "sc_menu_lasers", "laser_locked" + currentLaser, 1, 1);
                        buildUnlockDialog().show();
                    } else {
                        MiAnalyticsTracker.logEvent("click_btn", "sc_menu_lasers", "laser_unlocked" + currentLaser, 1, 1);
                        unlockedLaserCount = unlockAffordableLasers();
                        openLaserGame();
                    }
                }
            }
        });

        // Doubled height, 216 px at width 1080; added after the four short buttons, so it comes
        // last in buttonsLayout.
        this.buttonsLayout.addView(this.fifthLaserButton, buttonWidth, buttonHeight * 2);
    }

    private void refreshLocks() {
        // Requires createLaserButtons to have run, since it reads every button and every
        // laserIcons slot.
        for (int i = 0; i < 5; i++) {
            ImageView button = i < 4 ? this.laserButtons[i] : this.fifthLaserButton;
            // The old drawable must be captured here, because createLaserIcon overwrites
            // laserIcons[i].
            BitmapDrawable shown = this.laserIcons[i];
            // The new icon keeps the button's current layout size, so tier 4 stays double height.
            button.setImageDrawable(createLaserIcon("" + i, button.getLayoutParams().width, button.getLayoutParams().height, i));
            // The replaced icon is released now, so icons don't pile up until onDestroy.
            loadedDrawables.remove(shown);
            shown.getBitmap().recycle();
        }
    }

    /**
     * Every call here passes the same number as iconCode and tierIndex. The locked branch has no
     * entry for "0", but tier 0 always takes the unlocked branch. tierIndex must be 0-4 because it
     * indexes laserIcons and LASER_BITS.
     */
    private BitmapDrawable createLaserIcon(String iconCode, int width, int height, int tierIndex) {
        Resources res = getResources();

        String imageCode = iconCode;
        if (tierIndex == 0 || isLaserUnlocked(tierIndex)) {
            // Unlocked icons
            if (iconCode.equals("0")) {
                imageCode = "vlrrosylc/ftumewop";
            } else if (iconCode.equals("1")) {
                imageCode = "nsxpm/ykreicyd";
            } else if (iconCode.equals("2")) {
                imageCode = "vmnqmoc/hbwvtzkai";
            } else if (iconCode.equals("3")) {
                imageCode = "nsxpm/kamixcun";
            } else if (iconCode.equals("4")) {
                imageCode = "upuyzpj/qnywp";
            }
        } else {
            if (iconCode.equals("1")) {
                imageCode = "krrshtth/beiukpsl";
            } else if (iconCode.equals("2")) {
                imageCode = "vlrrosylc/rsqbo";
            } else if (iconCode.equals("3")) {
                imageCode = "vmnqmoc/chjztcfva";
            } else if (iconCode.equals("4")) {
                imageCode = "nsxpm/rjulomu";
            }
        }

        this.laserIcons[tierIndex] = new BitmapDrawable(res, BitmapLoader.load(res, imageCode, width, height));
        loadedDrawables.add(this.laserIcons[tierIndex]);
        return this.laserIcons[tierIndex];
    }

    /**
     * i must be 0-4; any other value throws ArrayIndexOutOfBoundsException.
     */
    private boolean isLaserUnlocked(int i) {
        return (this.unlockedMask & LASER_BITS[i]) != 0;
    }

    private void openLaserGame() {
        Navigator.open(this, LaserGameActivity.class);
    }

    /**
     * The OR makes repeat unlocks harmless. commit writes synchronously, so a getInt right
     * afterwards, as in onResume, sees the new mask.
     */
    private void unlockLaser(int i) {
        this.unlockedMask |= LASER_BITS[i];
        this.prefs.edit().putInt("laser_blocked", this.unlockedMask).commit();
    }

    /**
     * Unlock all lasers affordable with current coins.
     *
     * @return number of lasers affordable with the current coins
     */
    private int unlockAffordableLasers() {
        // Bits are only ever added, so a later drop in coins does not relock a tier. The return
        // value counts thresholds met, including tiers that were already unlocked; 750 coins sets
        // tiers 1-3 and returns 3.
        int coins = MainMenuActivity.getCoins();
        int unlocked = 0;
        for (int i = 1; i < UNLOCK_COSTS.length; i++) {
            if (coins >= UNLOCK_COSTS[i]) {
                unlocked++;
                unlockLaser(i);
            }
        }
        return unlocked;
    }

    /**
     * Build purchase dialog for the selected locked laser.
     * Offers: close, go to the store, or go to the mini-games.
     */
    private AlertDialog buildUnlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.asokdf_unlock);
        // The placeholder "gemas1" in the string becomes the current tier's cost, for example 750
        // for tier 3.
        String message = getString(R.string.asokdf_need_x_gems).replace("gemas1", UNLOCK_COSTS[currentLaser] + "");
        builder.setTitle(title);
        builder.setMessage(message);

        // Positive: close dialog
        builder.setPositiveButton(R.string.asokdf_text_button_video_not_complete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MiAnalyticsTracker.logEvent("dialog_share", "" + currentLaser, "click_close", 1, 1);
                dialog.dismiss();
            }
        });

        // Neutral: go to store
        builder.setNeutralButton(R.string.asokdf_text_button_virtual_shop, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MiAnalyticsTracker.logEvent("dialog_share", "" + currentLaser, "click_coin_zone", 1, 1);
                Navigator.open(LaserMenuActivity.this, SettingsActivity.class);
            }
        });

        // Negative: go to mini-games (birds)
        builder.setNegativeButton(R.string.asokdf_text_button_birds_game, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MiAnalyticsTracker.logEvent("dialog_share", "" + currentLaser, "click_mini_games", 1, 1);
                openMiniGame();
            }
        });

        // The impression is counted each time a dialog is built, and the running count is logged
        // with the tier.
        ImpressionTracker.track("IMPRES_LASER_LOCKED_THIS_SS");
        MiAnalyticsTracker.logEvent("dialog_laser_locked", "" + currentLaser, "" + ImpressionTracker.count("IMPRES_LASER_LOCKED_THIS_SS"), 1, 1);
        return builder.create();
    }

    /**
     * Does the same as the mini-game icons: starts SpecialActivity without closing this menu.
     */
    private void openMiniGame() {
        Intent intent = new Intent(getApplicationContext(), SpecialActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While an ad is showing, Back is consumed and only logged; otherwise the menu leaves
        // through Navigator.exit.
        if (AdsHelper.isAdShowing(this)) {
            MiAnalyticsTracker.logEvent("click_back_publi", "sc_menu_lasers", "sc_menu_lasers", 1, 1);
            return;
        }
        MiAnalyticsTracker.logEvent("click_back_finish", "sc_menu_lasers", "sc_menu_lasers", 1, 1);
        Navigator.exit(this);
    }

    @Override
    public void onDimensionsChanged(int width, int height) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // coinsText stays null until bindMenuViews has run, so the refresh is skipped before then.
        if (coinsText != null) {
            coinsText.setText(MainMenuActivity.getCoins() + "");
        }
    }

}
