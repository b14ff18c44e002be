package cn.zaldelor.engine;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text size over the machine's default typeface (which carries the Chinese glyphs). Style takes
 * the J2ME bits 1 bold and 2 italic; the face is not used.
 */
public class Font {
	final Paint paint = new Paint();

	/**
	 * size is in pixels on a screen screenWidth wide; the game's canvas is 480 wide, so the size is
	 * scaled by 480 / screenWidth.
	 */
	public static Font getFont(int face, int style, int size, int screenWidth) {
		Font font = new Font();
		// style & 3 keeps J2ME bold (1) and italic (2), which equal Typeface.BOLD and ITALIC.
		// Other bits are dropped.
		font.paint.setTypeface(Typeface.create(Typeface.DEFAULT, style & 3));
		// Multiplies before dividing so integer maths keeps precision: size 24 on a 720-wide
		// screen gives 24 * 480 / 720 = 16.
		font.paint.setTextSize(size * 480 / screenWidth);
		return font;
	}

	/** Line height: ascent plus descent. */
	public int getHeight() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// ascent is negative: ascent -20 and descent 5 give 25.
		return fm.descent - fm.ascent;
	}

	public int stringWidth(String s) {
		// Rounded up so the width covers the whole text.
		return (int) Math.ceil(paint.measureText(s));
	}

	public int substringWidth(String s, int offset, int len) {
		return (int) Math.ceil(paint.measureText(s, offset, offset + len));
	}
}
