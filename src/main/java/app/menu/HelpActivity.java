/*
 * Shows the help_text string resource in one padded TextView that fills the screen, with no other
 * views or actions.
 */
package app.menu;

import laser.lasersimulator.vlaser.laserpointer.R;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * How to play the bubble game.
 */
public class HelpActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView help = new TextView(this);
		help.setPadding(32, 32, 32, 32);
		help.setText(R.string.help_text);
		setContentView(help);
	}
}
