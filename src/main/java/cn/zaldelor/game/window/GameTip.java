/*
 * Shows a framed message in a 480-pixel-wide screen, either as a timed or flashing notice that any
 * handled key closes, or as a dialog with ok and cancel buttons. Text is wrapped into lines when
 * the tip is set, and the frame slides in from drawX = 248 toward x by 40 pixels per draw. Each
 * draw counts ticks down and closes the window when the count lands exactly on zero. Taps in the
 * bottom band are mapped to button 0 or 1, reported through event(1, this, key), and then the
 * window closes.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.util.Constant;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GameTip extends AbstractWindow implements IWindow {

	/**
	 * Border sprites are CORNER pixels square, edge pieces repeat every LINE_LENGTH pixels, and
	 * LINE_WIDTH is the frame thickness used to inset text and buttons.
	 */
	private static int CORNER = 16, LINE_LENGTH = 8, LINE_WIDTH = 6;
	private Animation ani;
	private int corner_frame, line_frame;
	private int corner_act[] = { 4, 5, 6, 7 }, line_act[] = { 8, 9, 10, 11 };
	private String[] tips;
	private int color, x, y, height, drawX = 248, flash, ticks;
	private ImageModule im;
	private String ok = null, cancel = null;
	private float w, h;

	public GameTip(int x, int y, String tip, int flash, int color) {
		this.x = x;
		this.y = y;
		this.color = color;
		// Wrap width leaves x on each side plus two frame thicknesses per side; for example, x =
		// 40 gives 480 - 80 - 24 = 376 pixels.
		this.tips = GameText.getStrings(tip, 480 - x * 2 - LINE_WIDTH * 4);
		this.flash = flash;
		this.ticks = 30;
		init();
	}

	public GameTip(int x, int y, String tip, String ok, String cancel, int color) {
		this.x = x;
		this.y = y;
		this.ok = ok;
		this.cancel = cancel;
		this.color = color;
		this.tips = GameText.getStrings(tip, 480 - x * 2 - LINE_WIDTH * 4);
		// With ticks at 0, the first draw decrements it to -1, so a dialog never times out unless
		// setTip gives it a positive count.
		this.ticks = 0;
		im = ImageModule.load("I_System.xmod");
		w = im.getSptWidth(69);
		h = im.getSptHeight(69);
		init();
	}
	
	public void setTip(String tip, long timeMillis){
		this.tips = GameText.getStrings(tip, 480 - x * 2 - LINE_WIDTH * 4);
		// Converts the display time into a draw count, truncating; a result of 0 becomes -1 on the
		// next draw and so never closes the window.
		this.ticks = (int) (timeMillis / Constant.FRAME_INTERVAL);
	}

	private void init() {
		ani = Animation.load("I_System.xani");
		corner_frame = ani.setActCurrentFrame(corner_act[0], 0);
		line_frame = ani.setActCurrentFrame(line_act[0], 0);
		// Restarts the slide-in from near the screen centre.
		drawX = 248;
	}

	public void keyEventHandler(int key, int evt) {
		// Events 1, 3 and 4 are ignored, so only events 0 and 2 can close the window or press a
		// button.
		if (evt == 1 || evt == 3 || evt == 4) {
			return;
		}
		if (ok == null && cancel == null)
			close();
		else {
			if (evt == 2) {
				// pointer position: x in the high 16 bits, y in the low 16 bits
				int px = (key >> 16) & 0xFFFF;
				int py = key & 0xFFFF;
				// A tap outside the two buttons is no key.
				key = -1;
				if (py >= 0 && px >= 0 && px <= 480 && py <= 800) {
					int w = 100;
					// The buttons sit in the bottom 2 * TXT_H of the box, and height is only set
					// by drawBack, so hit-testing depends on a prior non-flashing draw.
					if (py > y + height - GameText.TXT_H * 2 && py <= y + height) {
						// The left button spans drawX to drawX + 100 and the right one mirrors it;
						// with drawX = 40 these are 40..140 and 340..440.
						if (px <= drawX + w && px >= drawX)
							key = 0;
						else if (px > 480 - drawX - w && px <= 480 - drawX)
							key = 1;
					}
				}
			}
			// For event 0 the raw key code is used directly; any code other than 0 or 1, including
			// a missed tap, leaves the window open.
			switch (key) {
			case 0:
				if (ok != null) {
					event(1, this, new Integer(key));
					close();
				}
				break;
			case 1:
				if (cancel != null) {
					event(1, this, new Integer(key));
					close();
				}
				break;
			}
		}
	}

	public void draw(ICanvas g) {
		this.ticks--;
		if (ticks == 0) {
			close();
			return;
		}
		super.draw(g);
		if (flash == 0)
			drawBack(g);
		// Non-flashing content waits until the slide reaches x. A flashing tip is hidden on one
		// tick in every flash ticks; with flash = 3, whenever the current tick count % 3 == 1.
		if ((flash == 0 && drawX == x)
				|| (flash != 0 && GameMainLogic.getCurrentTicks() % flash != 1))
			drawContent(g);
	}

	private void drawBack(ICanvas g) {
		// Slide example for x = 40: 248, 208, 168, 128, 88, 48, then 40, because 48 - 40 would
		// overshoot.
		if (drawX - 40 < x) {
			drawX = x;
		} else
			drawX -= 40;
		// One spare text line of height, plus the button sprite height when either button exists.
		height = (tips.length + 1) * GameText.TXT_H ;
		if (ok != null || cancel != null)
			height += h ;
		g.fillTransparentRect(drawX, y, 480 - drawX * 2, height, 0x00141824, 80);
		int edge, count, i;
		// Edge pieces are rounded up so they cover the whole span; an edge of 370 pixels needs 47
		// pieces, and the last one runs into the corner.
		edge = 480 - drawX * 2 - CORNER * 2;
		if (edge % LINE_LENGTH == 0)
			count = edge / LINE_LENGTH;
		else
			count = edge / LINE_LENGTH + 1;
		for (i = 0; i < count; i++) {
			// Acts line_act[0] and line_act[1] are drawn along the top and bottom; line_act[2] and
			// line_act[3] are drawn down the left and right sides.
			ani.draw(g, drawX + CORNER + LINE_LENGTH * i, y, line_act[0], line_frame, 0, false);
			ani.draw(g, drawX + CORNER + LINE_LENGTH * i, y + height, line_act[1], line_frame, 0, false);
		}
		edge = height - CORNER * 2;
		if (edge % LINE_LENGTH == 0)
			count = edge / LINE_LENGTH;
		else
			count = edge / LINE_LENGTH + 1;
		for (i = 0; i < count; i++) {
			ani.draw(g, drawX, y + CORNER + LINE_LENGTH * i, line_act[2], line_frame, 0, false);
			ani.draw(g, 480 - drawX, y + CORNER + LINE_LENGTH * i, line_act[3], line_frame, 0, false);
		}
		ani.draw(g, drawX, y, corner_act[0], corner_frame, 0, false);
		ani.draw(g, 480 - drawX, y, corner_act[1], corner_frame, 0, false);
		ani.draw(g, drawX, y + height, corner_act[2], corner_frame, 0, false);
		ani.draw(g, 480 - drawX, y + height, corner_act[3], corner_frame, 0, false);
	}

	/**
	 * A single line is centred at 240; multiple lines start at x + CORNER/2, and the colour
	 * returned by each drawString call carries into the next line.
	 */
	private void drawContent(ICanvas g) {
		long tmpColor = color;
		if (tips.length == 1)
			GameText.drawString(g, tips[0], 480 / 2, y + (GameText.TXT_H >> 1), tmpColor,
					1);
		else
			for (int i = 0; i < tips.length; i++) {
				tmpColor = GameText.drawString(g, tips[i], x + CORNER / 2, y + GameText.TXT_H * i
						+ (GameText.TXT_H >> 1), tmpColor, 0);
			}
		g.setColor(color);
		if (ok != null) {
			// Sprite 70 is placed at the lower left and sprite 69 at the lower right, both inset
			// by the frame; w and h come from sprite 69.
			im.draw(g, x + LINE_WIDTH + 4, (int) (y + height - h - LINE_WIDTH), 70, 0);
		}
		if (cancel != null) {
			im.draw(g, (int) (480 - x - LINE_WIDTH - 4 - w), (int) (y + height - LINE_WIDTH - h), 69, 0);
		}
	}

	public void destroy() {
		super.removeAll();
	}

}
