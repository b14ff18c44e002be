/*
 * Checks the integer sine, cosine, square root and random helpers of TMFunctions against fixed
 * tables and ranges. It then checks the rectangle overlap test and the cut that splits one
 * rectangle into the parts lying outside another.
 */
package cn.zaldelor.game.realcorpseisland;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TMFunctionsTest {

	@Test
	public void sinCosSqrtAndRandomRanges() {
		int[] deg = { 0, 30, 90, 180, 270, -90, 450 };
		// Results are scaled by 1024, so sin 30 is 512, and angles wrap: 450 gives the same values
		// as 90, and -90 the same as 270.
		int[] sin = { 0, 512, 1024, 0, -1024, -1024, 1024 };
		// cos 30 is about 0.866 times 1024, or 886.8, which is expected as 887.
		int[] cos = { 1024, 887, 0, -1024, 0, 0, 0 };
		for (int i = 0; i < deg.length; i++) {
			assertEquals(sin[i], TMFunctions.sin(deg[i]));
			assertEquals(cos[i], TMFunctions.cos(deg[i]));
		}
		// 932 squared is 868624 and 933 squared is 870489, so the expected root is rounded down.
		assertEquals(932, TMFunctions.sqrt(870400));
		boolean negative = false;
		for (int i = 0; i < 200; i++) {
			int r = TMFunctions.Random(3);
			assertTrue(r > -3 && r < 3);
			negative |= r < 0;
			r = TMFunctions.RandomPositive(3);
			assertTrue(r >= 0 && r < 3);
		}
		// Across 200 draws at least one negative value must appear, showing that Random covers
		// both signs.
		assertTrue(negative);
		assertEquals(0, TMFunctions.Random(0) + TMFunctions.RandomPositive(-5));
	}

	@Test
	public void rectanglesIntersectAndCut() {
		int[] box = { 0, 0, 10, 10 };
		assertFalse(TMFunctions.intersectRect(box, null));
		assertFalse(TMFunctions.intersectRect(null, box));
		// Rectangles are given as {x1, y1, x2, y2}, and sharing only the edge x = 10 does not
		// count as an overlap.
		assertFalse(TMFunctions.intersectRect(box, new int[] { 10, 0, 20, 10 })); // touching
		assertTrue(TMFunctions.intersectRect(box, new int[] { 9, 9, 20, 20 }));

		Vector apart = TMFunctions.cutRect(box, new int[] { 20, 20, 30, 30 });
		assertEquals(1, apart.size());
		assertSame(box, apart.elementAt(0));
		assertEquals(0, TMFunctions.cutRect(box, new int[] { -1, -1, 11, 11 }).size());

		Vector pieces = TMFunctions.cutRect(box, new int[] { 3, 4, 6, 12 });
		// The pieces come in order: the band above the cut, then the parts to its left and right.
		// Nothing lies below the cut, since the cut reaches y = 12, past the box's bottom edge at
		// 10; the areas 40 + 18 + 24 make 82, which is the box's 100 minus the 18 that the cut
		// covers.
		int[][] want = { { 0, 0, 10, 4 }, { 0, 4, 3, 10 }, { 6, 4, 10, 10 } };
		assertEquals(want.length, pieces.size());
		for (int i = 0; i < want.length; i++) {
			assertArrayEquals(want[i], (int[]) pieces.elementAt(i));
		}
	}
}
