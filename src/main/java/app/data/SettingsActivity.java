/*
 * Builds the store screen in code: a coin line, one button per pack, then a status line. A tap
 * asks BillingHelper.purchase for the product "coins_" plus the pack size. Only on a true result
 * does it credit the coins through MainMenuActivity.addCoins. The coin line is redrawn after every
 * attempt, whether it succeeded or not.
 */
package app.data;

import laser.lasersimulator.vlaser.laserpointer.R;
import app.screen.MainMenuActivity;
import helper.billing.BillingHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The coin store: the player's coins and the coin packs. A pack that billing reports paid adds its coins.
 */
public class SettingsActivity extends Activity {
    /**
     * Pack sizes in coins; each one also names its product, so 300 gives "coins_300".
     */
    private static final int[] PACKS = {150, 300, 750};
    private TextView coinsText;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before showCoins, whose getCoins call needs the preferences that load opens.
        MainMenuActivity.load(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        coinsText = new TextView(this);
        layout.addView(coinsText);
        // The loop variable is final, so each button's listener captures its own pack size.
        for (final int coins : PACKS) {
            Button pack = new Button(this);
            pack.setText(getString(R.string.store_pack, coins));
            pack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buy(coins);
                }
            });
            layout.addView(pack);
        }
        statusText = new TextView(this);
        layout.addView(statusText);
        setContentView(layout);
        showCoins();
    }

    private void buy(int coins) {
        if (BillingHelper.purchase(this, "coins_" + coins)) {
            MainMenuActivity.addCoins(this, coins);
            statusText.setText(getString(R.string.store_bought, coins));
        } else {
            statusText.setText(R.string.store_not_completed);
        }
        showCoins();
    }

    private void showCoins() {
        coinsText.setText(getString(R.string.store_coins, MainMenuActivity.getCoins()));
    }
}
