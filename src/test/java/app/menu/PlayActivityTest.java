/*
 * Checks the bubble game's rules directly on PlayActivity.Board, whose cells are a grid indexed
 * [row][column] with row 0 at the top and 0 meaning empty, and then one winning shot through the
 * activity's touch handling. Each board test empties the grid, places bubbles, sets board.next to
 * the kind of bubble to fire and calls shoot(column), which returns a state such as PLAYING or
 * LOST. The last test checks that a win pays COINS_PER_WIN, stores the next level and unlock level
 * in preferences, and unlocks a laser in LaserMenuActivity.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.LaserMenuActivity;
import app.data.LaserMenuActivityTest;
import app.screen.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest
{
	/**
	 * Zeroes every cell in place and returns the same board, so a call can be chained straight
	 * into a cell write.
	 */
	private static PlayActivity.Board emptied(PlayActivity.Board board)
	{
		for (int[] row : board.cells)
		{
			Arrays.fill(row, 0);
		}
		return board;
	}

	@Test
	public void threeTouchingBubblesBurstAndTwoDoNot()
	{
		PlayActivity.Board board = emptied(new PlayActivity.Board(0));
		board.cells[0][0] = 1;
		board.cells[0][5] = 2;
		board.next = 1;
		// The shot up column 0 stops under the 1 at [0][0], landing at [1][0]; two alike touching
		// is not enough to burst.
		assertEquals(PlayActivity.Board.PLAYING, board.shoot(0));
		assertEquals(1, board.cells[1][0]);
		board.next = 1;
		// The second 1 lands at [2][0], making three alike in a column, so all three clear; the 2
		// at [0][5] touches none of them and stays.
		assertEquals(PlayActivity.Board.PLAYING, board.shoot(0));
		assertEquals(0, board.cells[0][0] + board.cells[1][0] + board.cells[2][0]);
		assertEquals(2, board.cells[0][5]);
	}

	@Test
	public void bubblesNoLongerHangingFromTheTopFall()
	{
		PlayActivity.Board board = emptied(new PlayActivity.Board(0));
		board.cells[0][0] = 1;
		board.cells[1][0] = 1;
		board.cells[1][1] = 2;
		board.cells[0][5] = 2;
		board.next = 1;
		// The shot lands at [2][0] and bursts the three 1s; the 2 at [1][1] then has nothing
		// linking it to row 0 and falls, while the 2 at [0][5] hangs from the top and stays.
		board.shoot(0);
		assertEquals(0, board.cells[1][1]);
		assertEquals(2, board.cells[0][5]);
	}

	@Test
	public void aBubbleStuckInTheBottomRowLoses()
	{
		PlayActivity.Board board = emptied(new PlayActivity.Board(0));
		// Fills column 0 down to row ROWS - 2 with alternating 1, 2, 1, 2, so no three alike ever
		// touch; the 3 fired next stacks into the bottom row ROWS - 1 and the game is lost.
		for (int row = 0; row < PlayActivity.ROWS - 1; row++)
		{
			board.cells[row][0] = 1 + row % 2;
		}
		board.next = 3;
		assertEquals(PlayActivity.Board.LOST, board.shoot(0));
	}

	@Test
	public void clearingTheBoardWinsCoinsTheNextLevelAndALaser()
	{
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
		// Lets the activity finish what its setup posted before the board is changed under it.
		shadowOf(Looper.getMainLooper()).idle();
		// Leaves two 1s stacked in column 0 with a 1 to fire, so one shot that lands in that
		// column clears the whole board.
		emptied(play.board).cells[0][0] = 1;
		play.board.cells[1][0] = 1;
		play.board.next = 1;
		long now = SystemClock.uptimeMillis();
		// The test relies on a touch at (10, 10), near the left edge of the game view, firing into
		// column 0.
		SpecialActivityTest.child(play, 1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayActivity.COINS_PER_WIN, MainMenuActivity.getCoins());
		// The level is stored from 0: winning level 0 stores 1, which the title then shows as
		// "Level 2".
		assertEquals(1, SpecialActivityTest.prefs().getInt("level", 0));
		assertEquals(1, SpecialActivityTest.prefs().getInt("Unlock_level", 0));
		assertEquals("Level 2", ((TextView) SpecialActivityTest.child(play, 0)).getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		LaserMenuActivity menu = Robolectric.buildActivity(LaserMenuActivity.class).setup().get();
		assertFalse(LaserMenuActivityTest.isLocked(LaserMenuActivityTest.laserButton(menu, 1)));
	}
}
