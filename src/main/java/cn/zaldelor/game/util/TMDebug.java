/*
 * Paints a debug overlay with two black bars. The top bar shows free/used/total heap in KB and the
 * frame rate, and the bottom bar shows the last key code and the view size. The two-argument
 * paintDebug is meant to run once per painted frame: it adds the elapsed milliseconds and a frame
 * count to static fields, restarts both after 300 frames, and hands them to the full overload. All
 * state is static, so only one overlay's figures can be tracked at a time.
 */
package cn.zaldelor.game.util;

import cn.zaldelor.engine.Font;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;

public class TMDebug {
	/**
	 * The font is built once at class load, and its height sets the height of both bars.
	 */
	private static Font smallFont = Font.getFont(0, 0, 16, 480);
	private static int heightFont = smallFont.getHeight();

	private static long memoryTotal = 0;
	private static long memoryFree = 0;
	private static long memoryUsed = 0;
	private static long memoryPrevious = 0;
	private static long fps = 0;
	private static long fps_integer = 0;
	private static long fps_decimal = 0;
	private static long frameTime = System.currentTimeMillis();
	private static long frameTimeTotal = 0;
	private static long frameCount = 0;

	public static void paintDebug(ICanvas g, int lastKeyCode, int width, int height, long frames, long time) {
		// get memory infor in debug mode
		memoryTotal = Runtime.getRuntime().totalMemory();
		memoryFree = Runtime.getRuntime().freeMemory();
		// A lower used-heap reading than on the previous frame is taken as a collection.
		// memoryUsed then keeps the largest reading seen right after such a drop.
		if (memoryTotal - memoryFree < memoryPrevious) { // gc happened
			if (memoryTotal - memoryFree > memoryUsed) {
				memoryUsed = memoryTotal - memoryFree;
			}
		}
		memoryPrevious = (memoryTotal - memoryFree);

		g.setColor(0);
		g.setClip(0, 0, width, heightFont);
		g.fillRect(0, 0, width, heightFont);
		g.setColor(0xffffff);
		// Shifting by 10 divides bytes by 1024 to give KB; for example, 2,097,152 free bytes shows
		// as 2048.
		g.drawString(new StringBuilder(String.valueOf(memoryFree >> 10)).append("/").append((memoryTotal - memoryFree) >> 10).append("/").append(memoryTotal >> 10).append("KB.").toString(), 0, 0,
				ICanvas.TOP | ICanvas.LEFT);
		// The rate is computed times ten in integer math to keep one decimal, with time>>10 as
		// whole 1024 ms seconds. For example, 50 frames over 2048 ms gives 10*50/2 = 250, shown as
		// "25.0fps". The guard keeps the divisor at least 1.
		if (time > 1024) { // after 1 sec
			fps = 10 * frames / (time >> 10);
			fps_integer = fps / 10;
			fps_decimal = fps % 10;
			g.drawString(new StringBuilder(String.valueOf(fps_integer)).append(".").append(fps_decimal).append("fps").toString(), width, 0, ICanvas.TOP | ICanvas.RIGHT);
		}
		
		g.setColor(0);
		g.setClip(0, height - heightFont, width, heightFont);
		g.fillRect(0, height - heightFont, width, heightFont);
		g.setColor(0xffffff);
		if (lastKeyCode != 0) {
		    g.drawString("keyCode: "+lastKeyCode, 0, height, ICanvas.BOTTOM | ICanvas.LEFT);
		}
		g.drawString(new StringBuilder(String.valueOf(width)).append("x").append(height).append("px").toString(), width, height, ICanvas.BOTTOM | ICanvas.RIGHT);
	}

	public static void paintDebug(ICanvas g, int lastKeyCode) {
		// After 300 frames the window restarts, so the rate reflects recent frames rather than the
		// whole run.
		if (frameCount > 300) {
			frameTime = System.currentTimeMillis();
			frameTimeTotal = 0;
			frameCount = 0;
		}

		// Adds the time since the previous call; right after a reset this is about zero, because
		// frameTime was just set.
		frameTimeTotal += (System.currentTimeMillis() - frameTime);
		frameTime = System.currentTimeMillis();
		frameCount++;
		
		GameMainLogic gl = GameMainLogic.getInstance();
		paintDebug(g, lastKeyCode, gl.getGameView().getWidth(), gl.getGameView().getHeight(), frameCount, frameTimeTotal);
	}
}
