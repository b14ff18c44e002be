package cn.zaldelor.engine;

import android.graphics.Bitmap;

/**
 * What the game draws through. Colours are 0xRRGGBB and always drawn opaque; anchors are those of
 * J2ME: 1 h-centre, 2 v-centre, 4 left, 8 right, 16 top, 32 bottom, 0 top-left.
 */
public interface ICanvas {
	/**
	 * Bit flags combined with '|', for example HCENTER|TOP = 17. LEFT and TOP move nothing, so 0
	 * and LEFT|TOP place alike.
	 */
	int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32;

	void setFont(Font font);

	/**
	 * Stays in effect for later strings, lines and fills until changed.
	 */
	void setColor(int rgb);

	void fillRect(int x, int y, int w, int h);

	void drawRect(int x, int y, int w, int h);

	void drawLine(int x1, int y1, int x2, int y2);

	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	/** Start and arc in degrees, counter-clockwise from three o'clock as in J2ME. */
	void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle);

	/** opacity runs from 0 (invisible) to 100 (opaque). */
	void fillTransparentRect(int x, int y, int w, int h, int rgb, int opacity);

	/** y is the top of the text for a TOP anchor. */
	void drawString(String s, int x, int y, int anchor);

	/**
	 * Drawn at full size, placed by anchor as drawString is.
	 */
	void drawImage(Bitmap image, int x, int y, int anchor);

	/** Draws the w*h region at sx,sy of the image with its top-left at x,y, mirrored left-right when flipX. */
	void drawRegion(Bitmap image, int sx, int sy, int w, int h, int x, int y, boolean flipX);

	/** Replaces the clip. */
	void setClip(int x, int y, int w, int h);

	/** Back to the full canvas. */
	void restore();
}
