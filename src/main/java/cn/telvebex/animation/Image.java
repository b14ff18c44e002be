package cn.telvebex.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image loaded from the assets, with the position it was last drawn at (Graphics records it,
 * the views hit-test touches against it).
 */
public class Image {

	/** The context whose assets createImage reads; the views set it before loading. */
	public static Context context;

	private Bitmap bitmap;
	private int x;
	private int y;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @param name asset path such as "/OpeningAnimation/g_yes.png"; the leading '/' is dropped
	 */
	public static Image createImage(String name) throws IOException {
		// Asset paths are relative to the assets root, so a leading '/' is cut off; other names
		// are opened as given.
		InputStream in = context.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		try {
			Bitmap b = BitmapFactory.decodeStream(in);
			// decodeStream gives null rather than throwing for data it cannot decode, so that case
			// is turned into an IOException here.
			if (b == null) {
				throw new IOException("Cannot decode " + name);
			}
			return new Image(b);
		} finally {
			in.close();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * 0 after recycle(), when the bitmap is gone.
	 */
	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * A second call does nothing. Afterwards getBitmap() returns null.
	 */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
