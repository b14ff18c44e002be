/*
 * Draws onto a 100x100 bitmap through one GameCanvas and reads the pixels back to check anchored
 * image placement, clip replacement, alpha fills, arcs and text, then cached Animation frames and
 * boxes, ImageModule sprites and a layered tile Map. Checks use ink for any alpha, or png to
 * compare a screen pixel with the same pixel of a sprite in I_System.png, so each assertion ties a
 * screen position to a sprite position. setUp initializes the ResourceManager singleton with the
 * test application before each test, and png reads the sheet through it.
 */
package cn.zaldelor.engine;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.zaldelor.lua.ResourceManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	/**
	 * JUnit builds a new test object for each test method, so every test starts with a fresh blank
	 * bitmap and canvas.
	 */
	private Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	private GameCanvas g = new GameCanvas(new Canvas(bmp), 100, 100);

	@Before
	public void setUp() {
		ResourceManager.getInstance().init(RuntimeEnvironment.getApplication());
	}

	/**
	 * A pixel counts as drawn when its alpha byte is non-zero; the unsigned shift keeps the sign
	 * bit out of the result.
	 */
	private boolean ink(int x, int y) {
		return (bmp.getPixel(x, y) >>> 24) != 0;
	}

	/** The PNG's pixel at dx,dy in a sprite. */
	private int png(int sprite, int dx, int dy) {
		// Takes the first four integers of line sprite+1 of the module text and uses r[0] and r[1]
		// as the sprite's corner in the sheet.
		int[] r = ImageModule.ints((String[]) ImageModule.readLines("I_System.xmod").elementAt(sprite + 1), 0, 4);
		return ResourceManager.getBitmapRef("I_System.png").getBitmap().getPixel(r[0] + dx, r[1] + dy);
	}

	@Test
	public void canvasAnchorsClipsAndBlends() {
		Bitmap img = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		img.eraseColor(0xFF00FF00);
		// Centred on 50,50, the 10x10 image covers 45..54 on both axes, so 44 and 55 stay empty.
		g.drawImage(img, 50, 50, ICanvas.HCENTER | ICanvas.VCENTER);
		assertTrue(ink(45, 45) && ink(54, 54) && !ink(44, 50) && !ink(55, 50));
		// A RIGHT|BOTTOM anchor makes 30,30 the corner just outside the image, which covers
		// 20..29.
		g.drawImage(img, 30, 30, ICanvas.RIGHT | ICanvas.BOTTOM);
		assertTrue(ink(20, 20) && ink(29, 29) && !ink(30, 29));

		bmp.eraseColor(0);
		g.setColor(0x0000FF); // drawn opaque
		g.setClip(0, 0, 10, 10);
		g.setClip(20, 20, 10, 10); // replaces, not intersects
		g.fillRect(0, 0, 100, 100);
		// Only the second clip box, 20..29, is filled, in full blue with alpha 0xFF.
		assertEquals(0xFF0000FF, bmp.getPixel(25, 25));
		assertFalse(ink(5, 5) || ink(35, 35));
		// restore lifts the clip, so the next fill reaches the far corner.
		g.restore();
		g.fillRect(0, 0, 100, 100);
		assertTrue(ink(99, 99));

		g.setColor(0);
		g.fillRect(0, 0, 100, 100);
		g.fillTransparentRect(0, 0, 100, 100, 0xFFFFFF, 50);
		// White at level 50 over black gives a blue channel of about 255*50/100, which is 127
		// (0x7F), within 1.
		assertEquals(0x7F, bmp.getPixel(50, 50) & 0xFF, 1);

		// J2ME arcs run counter-clockwise: 0..90 is the upper right quarter.
		g.setColor(0xFF0000);
		g.fillArc(0, 0, 100, 100, 0, 90);
		assertEquals(0xFFFF0000, bmp.getPixel(75, 25));
		assertNotEquals(0xFFFF0000, bmp.getPixel(75, 75));

		// A TOP anchor puts all the text below y, a BOTTOM one above.
		bmp.eraseColor(0);
		g.setFont(Font.getFont(0, 0, 24, 480));
		g.drawString("Wg", 10, 40, ICanvas.TOP | ICanvas.LEFT);
		g.drawString("Wg", 10, 40, ICanvas.BOTTOM | ICanvas.LEFT);
		boolean above = false, below = false;
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 100; x++)
				if (ink(x, y)) {
					above |= y < 40;
					below |= y >= 40;
					// Both strings keep their ink within 30 pixels of the anchor line at y 40, one
					// on each side.
					assertTrue(y >= 40 - 30 && y < 40 + 30);
				}
		assertTrue(above && below);
	}

	@Test
	public void animationWrapsEndsOnceClampsAndSharesFromShippedFiles() {
		Animation ani = Animation.load("I_Focus.xani");
		// A second load of the same file returns the cached object.
		assertSame(ani, Animation.load("I_Focus.xani"));
		// action 0: a frame of 3 ticks, then a hidden frame of 1 tick
		short f = ani.setActCurrentFrame(0, 0);
		int ends = 0;
		for (int i = 0; i < 8; i++) {
			// Each cycle is 3 ticks on frame 0 plus 1 tick on frame 1. Eight steps make two
			// cycles, so the end is seen twice, always on frame 1, and f comes back to 0.
			f = ani.nextFrame(0, f);
			if (ani.isActionEnd(0, f)) {
				ends++;
				assertEquals(1, Animation.getFrame(f));
			}
		}
		assertEquals(2, ends);
		assertEquals(0, f);
		// a frame of another action is clamped to the last frame
		assertEquals(1 << 8, ani.setActCurrentFrame(0, 5 << 8));
		assertTrue(ani.isActionEnd(0, 5 << 8));
		assertEquals(0, ani.nextFrame(0, 5 << 8));

		int[] box = ani.getAttackBox(0, 0);
		assertArrayEquals(new int[] { -24, -24, 24, 24 }, box);
		// Changing the returned array leaves the box later returned for frame 1 as it was.
		box[0] += 100;
		assertArrayEquals(new int[] { -24, -24, 24, 24 }, ani.getAttackBox(0, 1 << 8));
		assertNull(ani.getCollisionBox(0, 0));

		ani.dispose();
		// dispose drops the cached entry, so the next load builds a new object, while the old one
		// still draws.
		assertNotSame(ani, Animation.load("I_Focus.xani"));
		ani.draw(g, 50, 50, 0, 0, 0, false); // still works after dispose
		assertTrue(ink(27, 50) && !ink(50, 50));

		// action 5 is the top-right frame corner, 16x16 left of the point; flipped it lies right
		Animation sys = Animation.load("I_System.xani");
		bmp.eraseColor(0);
		sys.draw(g, 50, 80, 5, 0, 0, false);
		// Unflipped, the 16x16 corner covers x 34..49 and y 85..95, just left of x 50; flipping
		// mirrors it to x 50..65.
		assertTrue(ink(34, 85) && ink(49, 95) && !ink(50, 85));
		bmp.eraseColor(0);
		sys.draw(g, 50, 80, 5, 0, 0, true);
		assertTrue(ink(50, 85) && ink(65, 95) && !ink(49, 85) && !ink(66, 85));

		ImageModule im = ImageModule.load("I_System.xmod");
		bmp.eraseColor(0);
		im.draw(g, 50, 50, 70, ICanvas.HCENTER | ICanvas.BOTTOM);
		// With HCENTER|BOTTOM the sprite's top-left is at 50 - width/2, 50 - height, so pixel
		// +1,+1 matches the sheet pixel at 1,1, and 50,50 lies just below the sprite.
		assertEquals(png(70, 1, 1), bmp.getPixel(50 - im.getSptWidth(70) / 2 + 1, 50 - im.getSptHeight(70) + 1));
		assertFalse(ink(50, 50));
	}

	@Test
	public void mapScrollsUnclampedLoopsAndMovesLayersAtTheirVelocity() throws Exception {
		String text = "module I_System.xmod\ntile 12 16\nlayer 3 2\n18 19 20\n21 -1 23\n"
				+ "layer 3 3\n24 -1 -1\n-1 -1 -1\n-1 -1 -1\n";
		// Tiles are 12 wide and 16 high. The size comes from the first layer, 3 columns by 2 rows
		// (36 by 32), even though layer 1 has three rows; -1 marks an empty tile.
		Map map = new Map(ImageModule.readLines(new ByteArrayInputStream(text.getBytes("UTF-8"))));
		// The byte array gives each layer's share of a scroll, 100 and 50, as the check after
		// scrollTo(12, 0) shows.
		map.init(false, 0, false, new byte[] { 100, 50 }, 30, 30);
		assertEquals(36, map.getWidth());
		assertEquals(32, map.getHeight());

		// An offset of -12 puts map column 0 at screen x 12, so x 13, y 17 is pixel 1,1 of the
		// row-1 tile 21.
		map.initXY(-12, 0);
		map.draw(g);
		assertFalse(ink(1, 17)); // left of the map: nothing
		assertEquals(png(21, 1, 1), bmp.getPixel(13, 17));
		assertFalse(ink(25, 17)); // empty tile

		map.init(false, 0, true, null, 30, 30);
		map.scrollTo(-12, 0);
		// With looping on, scrolling down by the full map height of 32 brings row 0 back to the
		// top, and the 12 pixels left of column 0 show the last column.
		map.scroll(0, 32);
		bmp.eraseColor(0);
		map.draw(g);
		assertEquals(png(20, 1, 1), bmp.getPixel(1, 1)); // the last column wraps round
		assertEquals(png(18, 1, 1), bmp.getPixel(13, 1));

		map.init(false, 0, false, new byte[] { 100, 50 }, 30, 30);
		// Layer 0 moves 12, so screen x 7 is map x 19, pixel 7 of tile 19. Layer 1 moves 6, so
		// screen x 1 is its x 7, pixel 7 of tile 24, drawn over layer 0.
		map.scrollTo(12, 0);
		bmp.eraseColor(0);
		map.draw(g);
		assertEquals(png(24, 7, 1), bmp.getPixel(1, 1)); // layer 1 moved 6
		assertEquals(png(19, 7, 1), bmp.getPixel(7, 1));

		map.init(false, 0, true, null, 30, 30);
		map.loopScroll(12, 0);
		// Two automatic ticks move the map 24. After setAutoScroll(false) a tick leaves it in
		// place, while the step stays 12.
		map.tick();
		map.tick();
		map.setAutoScroll(false);
		map.tick();
		assertEquals(12, map.getScrollStepX());
		bmp.eraseColor(0);
		map.draw(g);
		// With no velocity table both layers moved 24: screen x 1 is map x 25 (tile 20), x 13
		// wraps to x 1 where tile 24 covers 18, and x 25 wraps to x 13 (tile 19).
		assertEquals(png(20, 1, 1), bmp.getPixel(1, 1));
		assertEquals(png(24, 1, 1), bmp.getPixel(13, 1));
		assertEquals(png(19, 1, 1), bmp.getPixel(25, 1));
	}
}
