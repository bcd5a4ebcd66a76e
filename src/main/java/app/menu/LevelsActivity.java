/*
 * Lists the levels from 0 up to the stored Unlock_level as buttons inside a ScrollView. A tap
 * writes the chosen index under "level" and replaces this screen with PlayActivity.
 */
package app.menu;

import laser.lasersimulator.vlaser.laserpointer.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * One button for each level reached; a tap stores it as the level to play and opens the game.
 */
public class LevelsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This is the same preferences file that PlayActivity reads and writes.
		final SharedPreferences prefs = getSharedPreferences("frozenbubble", MODE_PRIVATE);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		int unlockLevel = prefs.getInt("Unlock_level", 0);
		// The bound is inclusive: with the default Unlock_level of 0 there is one button, for the
		// first level.
		for (int i = 0; i <= unlockLevel; i++)
		{
			final int level = i;
			Button button = new Button(this);
			// Shown one-based, so stored level 0 is labelled 1.
			button.setText(getString(R.string.level_number, level + 1));
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// commit writes synchronously, so the value is stored before PlayActivity
					// reads it in onCreate.
					prefs.edit().putInt("level", level).commit();
					startActivity(new Intent(LevelsActivity.this, PlayActivity.class));
					// Finishing keeps the list from staying under the game.
					finish();
				}
			});
			list.addView(button);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}
}
