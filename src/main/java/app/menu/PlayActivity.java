/*
 * Runs the bubble game. onCreate builds a level label above a BoardView and starts the stored
 * level with a fresh Board. Every tap goes from BoardView.onTouchEvent to shoot and then
 * Board.shoot, and the result decides what follows. A win stores the next level, raises
 * Unlock_level if needed, pays coins and builds the next Board; a loss rebuilds the same level.
 * Board owns the grid and the next colour, and BoardView only reads them to draw.
 */
package app.menu;

import laser.lasersimulator.vlaser.laserpointer.R;
import app.screen.MainMenuActivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * The bubble game at the stored "level". A tap shoots the next bubble straight up the tapped column.
 * Clearing the board wins coins and moves on a level; a bubble stuck in the bottom row starts the
 * level again.
 */
public class PlayActivity extends Activity
{
	static final int COLUMNS = 8;
	static final int ROWS = 12;
	static final int COINS_PER_WIN = 150;
	/**
	 * Colour numbers 1 to 6 on the board index this array at number minus 1.
	 */
	private static final int[] COLORS = {Color.RED, Color.GREEN, Color.rgb(60, 140, 255), Color.YELLOW, Color.MAGENTA, Color.CYAN};

	/**
	 * Replaced on every level start; BoardView draws whichever Board is current.
	 */
	Board board;
	private int level;
	private SharedPreferences prefs;
	private TextView levelText;
	private View boardView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("frozenbubble", MODE_PRIVATE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		levelText = new TextView(this);
		boardView = new BoardView(this);
		layout.addView(levelText);
		layout.addView(boardView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		startLevel(prefs.getInt("level", 0));
	}

	private void startLevel(int newLevel)
	{
		level = newLevel;
		board = new Board(level);
		levelText.setText(getString(R.string.level_number, level + 1));
	}

	void shoot(int column)
	{
		int result = board.shoot(column);
		if (result == Board.WON)
		{
			// max keeps Unlock_level from dropping when an older level is replayed: winning level
			// 2 with Unlock_level 7 leaves it at 7.
			int unlockLevel = Math.max(prefs.getInt("Unlock_level", 0), level + 1);
			prefs.edit().putInt("level", level + 1).putInt("Unlock_level", unlockLevel).commit();
			MainMenuActivity.addCoins(this, COINS_PER_WIN);
			startLevel(level + 1);
		}
		else if (result == Board.LOST)
		{
			// A new Board for the same level has the same seed, so the starting layout repeats.
			startLevel(level);
		}
		boardView.invalidate();
	}

	/** The grid of bubbles: 0 is empty, any other number a colour. */
	static final class Board
	{
		static final int PLAYING = 0;
		static final int WON = 1;
		static final int LOST = 2;

		/**
		 * Row 0 is the top. Filled rows start there, and shots come up from the bottom.
		 */
		final int[][] cells = new int[ROWS][COLUMNS];
		int next;
		private final Random random;

		/** The same layout for the same level, with more rows and colours as the level rises. */
		Board(int level)
		{
			// Seeding with the level makes the layout, and the run of next colours for the same
			// taps, repeat each time the level is played.
			random = new Random(level);
			// Level 0 fills 3 rows and level 4 fills 5; the cap of 8 always leaves at least 4
			// empty rows.
			int rows = Math.min(3 + level / 2, ROWS - 4);
			// Level 0 uses 3 colours, level 3 uses 4, and level 9 and above use all 6.
			int colors = Math.min(3 + level / 3, COLORS.length);
			for (int row = 0; row < rows; row++)
			{
				for (int column = 0; column < COLUMNS; column++)
				{
					cells[row][column] = 1 + random.nextInt(colors);
				}
			}
			next = pickNext();
		}

		/** Shoots the next bubble up the column; returns PLAYING, WON or LOST. */
		int shoot(int column)
		{
			// Scans up from the bottom row while cells are empty, stopping on the column's lowest
			// bubble, or at -1 for an empty column.
			int row = ROWS - 1;
			while (row >= 0 && cells[row][column] == 0)
			{
				row--;
			}
			// It sticks under the lowest bubble of the column, or at the top of an empty one.
			row++;
			// The column is filled down to the bottom row, so there is nowhere to place the
			// bubble.
			if (row == ROWS)
			{
				return LOST;
			}
			cells[row][column] = next;
			boolean[][] group = new boolean[ROWS][COLUMNS];
			// Counts same-coloured bubbles joined to the new one; landing under two of its colour
			// gives 3, and the group is removed.
			if (mark(group, row, column, next) >= 3)
			{
				removeWhere(group, true);
				boolean[][] hanging = new boolean[ROWS][COLUMNS];
				// An any-colour flood from every top-row cell marks what is still joined to the
				// top, and everything left unmarked is cleared as hanging.
				for (int top = 0; top < COLUMNS; top++)
				{
					mark(hanging, 0, top, 0);
				}
				removeWhere(hanging, false);
			}
			// Picked after the removals, so it is always a colour still present; 0 means the board
			// is empty.
			next = pickNext();
			if (next == 0)
			{
				return WON;
			}
			// A loss needs the bubble placed in the bottom row and not cleared by a match.
			return row == ROWS - 1 && cells[row][column] != 0 ? LOST : PLAYING;
		}

		/** Marks the touching bubbles of the colour (any colour for 0) from a cell; returns how many. */
		private int mark(boolean[][] marks, int row, int column, int color)
		{
			// Stops off the grid, on a cell already marked, on an empty cell, or on another colour
			// when a colour is given.
			if (row < 0 || row >= ROWS || column < 0 || column >= COLUMNS || marks[row][column]
					|| cells[row][column] == 0 || (color != 0 && cells[row][column] != color))
			{
				return 0;
			}
			marks[row][column] = true;
			return 1 + mark(marks, row - 1, column, color) + mark(marks, row + 1, column, color)
					+ mark(marks, row, column - 1, color) + mark(marks, row, column + 1, color);
		}

		private void removeWhere(boolean[][] marks, boolean marked)
		{
			for (int row = 0; row < ROWS; row++)
			{
				for (int column = 0; column < COLUMNS; column++)
				{
					if (marks[row][column] == marked)
					{
						cells[row][column] = 0;
					}
				}
			}
		}

		/** A colour still on the board, or 0 when it is empty. */
		private int pickNext()
		{
			ArrayList<Integer> present = new ArrayList<Integer>();
			for (int[] row : cells)
			{
				for (int color : row)
				{
					if (color != 0 && !present.contains(color))
					{
						present.add(color);
					}
				}
			}
			return present.isEmpty() ? 0 : present.get(random.nextInt(present.size()));
		}
	}

	private class BoardView extends View
	{
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		BoardView(Context context)
		{
			super(context);
			setBackgroundColor(Color.rgb(13, 27, 62));
		}

		private float cellSize()
		{
			// One extra row of height leaves room under the grid for the next bubble; a 720 by
			// 1040 view gives min(90, 80) = 80.
			return Math.min(getWidth() / (float) COLUMNS, getHeight() / (float) (ROWS + 1));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			int column = (int) (event.getX() / cellSize());
			// Taps right of the drawn grid give column 8 or more and are dropped. Only ACTION_DOWN
			// shoots, so one tap shoots once.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN && column < COLUMNS)
			{
				shoot(column);
			}
			// Returning true keeps the gesture's later events coming to this view.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			float size = cellSize();
			for (int row = 0; row < ROWS; row++)
			{
				for (int column = 0; column < COLUMNS; column++)
				{
					drawBubble(canvas, board.cells[row][column], (column + 0.5f) * size, (row + 0.5f) * size, size);
				}
			}
			// The next bubble waits at the bottom centre.
			drawBubble(canvas, board.next, getWidth() / 2f, getHeight() - size / 2, size);
		}

		private void drawBubble(Canvas canvas, int color, float x, float y, float size)
		{
			if (color != 0)
			{
				paint.setColor(COLORS[color - 1]);
				// A radius 2 px under half a cell leaves a gap between neighbours.
				canvas.drawCircle(x, y, size / 2 - 2, paint);
			}
		}
	}
}
