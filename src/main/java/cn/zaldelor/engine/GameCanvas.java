package cn.zaldelor.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws the game through android.graphics onto the Canvas it is given (GameView's 480x800
 * buffer). The clip is kept as one canvas save over the full canvas: setClip drops it and clips
 * anew, restore() drops it.
 */
public class GameCanvas implements ICanvas {
	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final int fullClip;
	private int color;

	public GameCanvas(Canvas canvas, int width, int height) {
		this.canvas = canvas;
		// The save count before any clip save. Restoring to it drops whatever setClip pushed.
		fullClip = canvas.getSaveCount();
		// Clipped without a save, so restoring to fullClip keeps this canvas-wide clip.
		canvas.clipRect(0, 0, width, height);
		setColor(0);
	}

	/** Moves x left by w for RIGHT and by w/2 for HCENTER. */
	static int anchorX(int x, int w, int anchor) {
		// HCENTER is checked first, so HCENTER|RIGHT centres. With x 100 and w 30: 85 when
		// centred, 70 for RIGHT.
		if ((anchor & HCENTER) != 0) return x - w / 2;
		if ((anchor & RIGHT) != 0) return x - w;
		return x;
	}

	/** Moves y up by h for BOTTOM and by h/2 for VCENTER. */
	static int anchorY(int y, int h, int anchor) {
		if ((anchor & VCENTER) != 0) return y - h / 2;
		if ((anchor & BOTTOM) != 0) return y - h;
		return y;
	}

	public void setFont(Font font) {
		paint.setTypeface(font.paint.getTypeface());
		paint.setTextSize(font.paint.getTextSize());
	}

	public void setColor(int rgb) {
		// The alpha byte is forced to FF, so high bits of rgb are overwritten: 0x00FF0000 draws as
		// 0xFFFF0000.
		color = 0xFF000000 | rgb;
		paint.setColor(color);
	}

	public void fillRect(int x, int y, int w, int h) {
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawRect(int x, int y, int w, int h) {
		// Set back to FILL so the fill calls keep filling.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + w, y + h, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		canvas.drawPath(path, paint);
	}

	/** J2ME angles run counter-clockwise, Android's clockwise. */
	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		// Both angles are negated. J2ME start 0, arc 90 (up to twelve o'clock) becomes Android
		// start 0, sweep -90. useCenter true draws a pie slice.
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, paint);
	}

	public void fillTransparentRect(int x, int y, int w, int h, int rgb, int opacity) {
		// Opacity 50 gives alpha 50 * 255 / 100 = 127. The opaque colour is set back afterwards,
		// so later draws are unaffected.
		paint.setColor((opacity * 255 / 100) << 24 | (rgb & 0xFFFFFF));
		canvas.drawRect(x, y, x + w, y + h, paint);
		paint.setColor(color);
	}

	public void drawString(String s, int x, int y, int anchor) {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		x = anchorX(x, (int) paint.measureText(s), anchor);
		// drawText takes the baseline. Subtracting the negative ascent moves from the text's top
		// down to it.
		canvas.drawText(s, x, anchorY(y, fm.descent - fm.ascent, anchor) - fm.ascent, paint);
	}

	public void drawImage(Bitmap image, int x, int y, int anchor) {
		canvas.drawBitmap(image, anchorX(x, image.getWidth(), anchor), anchorY(y, image.getHeight(), anchor), null);
	}

	public void drawRegion(Bitmap image, int sx, int sy, int w, int h, int x, int y, boolean flipX) {
		int save = canvas.save();
		// Mirrors about the destination's centre line, so the flipped region stays in the x..x+w
		// box.
		if (flipX) canvas.scale(-1, 1, x + w / 2f, 0);
		canvas.drawBitmap(image, new Rect(sx, sy, sx + w, sy + h), new Rect(x, y, x + w, y + h), null);
		// Undoes only the scale; a clip from setClip sits below this save and stays.
		canvas.restoreToCount(save);
	}

	public void setClip(int x, int y, int w, int h) {
		// The previous clip is dropped first, so clips replace each other instead of narrowing.
		canvas.restoreToCount(fullClip);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void restore() {
		canvas.restoreToCount(fullClip);
	}
}
