package cn.zaldelor.game.realcorpseisland;

import java.util.Vector;

import cn.zaldelor.engine.ICanvas;

/**
 * Maths and drawing helpers shared by the actors and effects. Rectangles are int[]{left, top,
 * right, bottom} with right and bottom outside the rectangle.
 */
public class TMFunctions {
	private static final java.util.Random random = new java.util.Random();

	/** -(n-1)..n-1, 0 when n <= 0. */
	public static int Random(int n) {
		// % keeps the dividend's sign, so the result can be negative. For example, nextInt() = -7
		// with n = 5 gives -2.
		return n <= 0 ? 0 : random.nextInt() % n;
	}

	/** 0..n-1, 0 when n <= 0. */
	public static int RandomPositive(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** sin of an angle in degrees, scaled by 1024 (10 fraction bits). */
	public static int sin(int degrees) {
		// sin(30) = 512 and sin(90) = 1024. Multiply by the result, then shift right by 10 to
		// scale back.
		return (int) Math.round(Math.sin(Math.toRadians(degrees)) * 1024);
	}

	public static int cos(int degrees) {
		return (int) Math.round(Math.cos(Math.toRadians(degrees)) * 1024);
	}

	/** The integer square root, rounded down. */
	public static int sqrt(int n) {
		// A negative n gives NaN, which the cast turns into 0.
		return (int) Math.sqrt(n);
	}

	/** False when either rectangle is null or they only touch. */
	public static boolean intersectRect(int[] a, int[] b) {
		// Edges are compared with <, so rectangles that only share an edge (a's right 10, b's left
		// 10) don't intersect.
		return a != null && b != null && a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	/**
	 * The pieces of box outside cutter: the band above and below it across box's width, then the
	 * parts left and right of it between those bands. {box} itself when they don't overlap.
	 */
	public static Vector cutRect(int[] box, int[] cutter) {
		Vector pieces = new Vector();
		if (!intersectRect(box, cutter)) {
			// The same array is returned, not a copy.
			pieces.addElement(box);
			return pieces;
		}
		// top..bottom is the overlap's vertical span, and the side pieces use it so no two pieces
		// overlap. For box {0,0,10,10} and cutter {5,5,20,20} this gives {0,0,10,5} and
		// {0,5,5,10}. A cutter covering the whole box gives none.
		int top = Math.max(box[1], cutter[1]);
		int bottom = Math.min(box[3], cutter[3]);
		if (box[1] < top) pieces.addElement(new int[] { box[0], box[1], box[2], top });
		if (bottom < box[3]) pieces.addElement(new int[] { box[0], bottom, box[2], box[3] });
		if (box[0] < cutter[0]) pieces.addElement(new int[] { box[0], top, cutter[0], bottom });
		if (cutter[2] < box[2]) pieces.addElement(new int[] { cutter[2], top, box[2], bottom });
		return pieces;
	}

	/** A line width pixels thick: parallel one-pixel lines side by side across its direction. */
	public static void drawLine(ICanvas g, int x1, int y1, int x2, int y2, int rgb, int width) {
		g.setColor(rgb);
		boolean flat = Math.abs(x2 - x1) >= Math.abs(y2 - y1);
		for (int i = 0; i < width; i++) {
			// Offsets start at -width/2: width 3 gives -1..1 and width 4 gives -2..1. Width <= 0
			// draws nothing.
			int d = i - width / 2;
			if (flat) g.drawLine(x1, y1 + d, x2, y2 + d);
			else g.drawLine(x1 + d, y1, x2 + d, y2);
		}
	}
}
