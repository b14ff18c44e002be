/*
 * Stand-in for the Google AdMob SDK (com.google.ads), which is not available here.
 * Only what cn.zaldelor.game.ad.GoogleAdMob calls.
 */
package com.google.ads;

public class AdSize {

	/** The standard banner, 320x50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
