package cn.zaldelor.engine;

import android.graphics.Bitmap;

/**
 * A bitmap held by ResourceManager's cache, so that every window showing the same file shares one.
 */
public class BitmapRef {
	/**
	 * Final, so every window holding this reference draws the same bitmap.
	 */
	private final Bitmap bitmap;

	public BitmapRef(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
