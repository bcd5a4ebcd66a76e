/*
 * Opens "name.png" from the app's assets, decodes it and returns a filtered copy scaled to the
 * requested width and height.
 */
package app.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the art from the assets (name plus ".png"), scaled to the size asked for.
 */
public final class BitmapLoader
{
	private BitmapLoader()
	{
	}

	public static Bitmap load(Resources res, String name, int width, int height)
	{
		// try-with-resources closes the asset stream whether decoding succeeds or not.
		try (InputStream in = res.getAssets().open(name + ".png"))
		{
			return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, true);
		}
		catch (IOException e)
		{
			// A missing asset becomes an unchecked exception, so callers need no try block.
			throw new IllegalStateException("No art " + name, e);
		}
	}
}
