/*
 * Plays a screen transition on a fixed 480x800 screen. The constructor picks the starting width
 * and height for the chosen type. Each draw call advances that type's animation by one step, fills
 * the covered part with colour 0, and calls close once the animation has run out. Types whose case
 * sets nothing start with w and h at 0, which the expanding and fade-in types rely on.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.TMFunctions;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class WinEffect extends AbstractWindow implements IWindow
{

	public static final byte WIN_EFFECT_JALOUSIE_H = 0;

	public static final byte WIN_EFFECT_JALOUSIE_V = 1;

	public static final byte WIN_EFFECT_SPOKE2 = 2;

	public static final byte WIN_EFFECT_SPOKE4 = 3;

	public static final byte WIN_EFFECT_PLUS = 4;

	public static final byte WIN_EFFECT_BOX_EXP = 5;

	public static final byte WIN_EFFECT_BOX_SHRINK = 6;

	public static final byte WIN_EFFECT_EXPAND_H = 7;

	public static final byte WIN_EFFECT_SHRINK_H = 8;

	public static final byte WIN_EFFECT_EXPAND_V = 9;

	public static final byte WIN_EFFECT_SHRINK_V = 10;

	public static final byte WIN_EFFECT_DRAWOUT_UP = 11;

	public static final byte WIN_EFFECT_DRAWOUT_DOWN = 12;

	public static final byte WIN_EFFECT_DRAWOUT_LEFT = 13;

	public static final byte WIN_EFFECT_DRAWOUT_RIGHT = 14;

	public static final byte WIN_EFFECT_DRAWOUT_LEFTDOWN = 15;

	public static final byte WIN_EFFECT_DRAWOUT_LEFTUP = 16;

	public static final byte WIN_EFFECT_DRAWOUT_RIGHTDOWN = 17;

	public static final byte WIN_EFFECT_DRAWOUT_RIGHTUP = 18;

	public static final byte WIN_EFFECT_SHADE_SHOW = 19;

	public static final byte WIN_EFFECT_SHADE_CLOSE = 20;
	
	/**
	 * Animation state. Depending on the type, w and h are rectangle sizes, an arc's diameter and
	 * sweep angle, or the level passed to fillTransparentRect.
	 */
	private byte type;
	private int h;
	private int w;
	
	public WinEffect(byte type)
	{
		this.type = type;
		switch(type)
		{
			case WIN_EFFECT_BOX_SHRINK:
			case WIN_EFFECT_DRAWOUT_LEFT:
			case WIN_EFFECT_DRAWOUT_LEFTDOWN:
			case WIN_EFFECT_DRAWOUT_LEFTUP:
			case WIN_EFFECT_DRAWOUT_RIGHTDOWN:
			case WIN_EFFECT_DRAWOUT_RIGHTUP:
			case WIN_EFFECT_DRAWOUT_UP:
			case WIN_EFFECT_SHRINK_H:
			case WIN_EFFECT_SHRINK_V:
				w = 480;
				h = 800;
				break;
			case WIN_EFFECT_PLUS:
				w = 240;
				h = 400;
				break;
			case WIN_EFFECT_SPOKE2:
				// Diagonal of the 480x800 screen
				w = TMFunctions.sqrt(870400);
				h = 180;
				break;
			case WIN_EFFECT_SPOKE4:
				w = TMFunctions.sqrt(870400);
				h = 90;
				break;
			case WIN_EFFECT_JALOUSIE_H:
				h = 80;
				break;
			case WIN_EFFECT_JALOUSIE_V:
				w = 48;
				break;
			case WIN_EFFECT_SHADE_SHOW:
				w = 100;
				break;
		}
	}
	

	@Override
	public void draw(ICanvas g)
	{
		boolean closed = false;
		g.setColor(0);
		switch(type)
		{
			// Each of ten 80-pixel bands keeps a strip of height h at its bottom. h drops by 8 per
			// frame, so the effect ends after 10 frames.
			case WIN_EFFECT_JALOUSIE_H:
				h -= 8;
				if(h <= 0)
				{
					closed = true;
				}
				for(int i = 0; i < 10; ++i)
				{
					g.fillRect(0, (i + 1) * 80 - h, 480, h);
				}
				break;
			// Same idea with 10 columns of 48 pixels, shrinking by 4 per frame over 12 frames.
			case WIN_EFFECT_JALOUSIE_V:
				w -= 4;
				if(w <= 0)
				{
					closed = true;
				}
				for(int i = 0; i < 10; ++i)
				{
					g.fillRect((i + 1) * 48 - w, 0, w, 800);
				}
				break;
			// The circle's diameter is the screen diagonal, so when centred on the screen it
			// covers every corner. Two opposite wedges each lose 20 degrees per frame and vanish
			// after 9 frames.
			case WIN_EFFECT_SPOKE2:
				h -= 20;
				if(h <= 0)
				{
					closed = true;
				}
				g.fillArc((480 - w) / 2, (800 - w) / 2, w, w, 90, h);
				g.fillArc((480 - w) / 2, (800 - w) / 2, w, w, 270, h);
				break;
			// Four 90-degree wedges shrink by 10 degrees per frame and end after 9 frames.
			case WIN_EFFECT_SPOKE4:
				h -= 10;
				if(h <= 0)
				{
					closed = true;
				}
				g.fillArc((480 - w) / 2, (800 - w) / 2, w, w, 0, h);
				g.fillArc((480 - w) / 2, (800 - w) / 2, w, w, 90, h);
				g.fillArc((480 - w) / 2, (800 - w) / 2, w, w, 180, h);
				g.fillArc((480 - w) / 2, (800 - w) / 2, w, w, 270, h);
				break;
			// Four corner rectangles shrink together. w reaches 0 after 15 frames while h is still
			// 10, so w alone decides when the effect ends.
			case WIN_EFFECT_PLUS:
				w -= 16;
				h -= 26;
				if(w <= 0)
				{
					closed = true;
				}
				g.fillRect(0, 0, w, h);
				g.fillRect(480 - w, 0, w, h);
				g.fillRect(0, 800 - h, w, h);
				g.fillRect(480 - w, 800 - h, w, h);
				break;
			// A black frame surrounds a growing centred hole, which reaches 480x800 after 10
			// frames.
			case WIN_EFFECT_BOX_EXP:
				w += 48;
				h += 80;
				if(w >= 480)
				{
					closed = true;
				}
				g.fillRect(0, 0, 480, (800 - h) / 2);
				g.fillRect(0, (h + 800) / 2, 480, (800 - h) / 2);
				g.fillRect(0, (800 - h) / 2, (480 - w) / 2, h);
				g.fillRect((w + 480) / 2, (800 - h) / 2, (480 - w) / 2, h);
				break;
			case WIN_EFFECT_BOX_SHRINK:
				w -= 48;
				h -= 80;
				if(w <= 0)
				{
					closed = true;
				}
				g.fillRect((480 - w) / 2, (800 - h) / 2, w, h);
				break;
			// Two bars move apart from the middle, widening the gap by 80 pixels per frame over 10
			// frames.
			case WIN_EFFECT_EXPAND_H:
				h += 80;
				if(h >= 800)
				{
					closed = true;
				}
				g.fillRect(0, 0, 480, (800 - h) / 2);
				g.fillRect(0, (h + 800) / 2, 480, (800 - h) / 2);
				break;
			case WIN_EFFECT_SHRINK_H:
				h -= 80;
				if(h <= 0)
				{
					closed = true;
				}
				g.fillRect(0, (800 - h) / 2, 480, h);
				break;
			case WIN_EFFECT_EXPAND_V:
				w += 48;
				if(w >= 480)
				{
					closed = true;
				}
				g.fillRect(0, 0, (480 - w) / 2, 800);
				g.fillRect((w + 480) / 2, 0, (480 - w) / 2, 800);
				break;
			case WIN_EFFECT_SHRINK_V:
				w -= 48;
				if(w <= 0)
				{
					closed = true;
				}
				g.fillRect((480 - w) / 2, 0, w, 800);
				break;
			// 800 is not a multiple of 53, so h goes 800, 747 and so on, ending at -48 on the 16th
			// frame.
			case WIN_EFFECT_DRAWOUT_UP:
				h -= 53;
				if(h <= 0)
				{
					closed = true;
				}
				g.fillRect(0, 0, 480, h);
				break;
			case WIN_EFFECT_DRAWOUT_DOWN:
				h += 53;
				if(h >= 800)
				{
					closed = true;
				}
				g.fillRect(0, h, 480, 800 - h);
				break;
			case WIN_EFFECT_DRAWOUT_LEFT:
				w -= 32;
				if(w <= 0)
				{
					closed = true;
				}
				g.fillRect(0, 0, w, 800);
				break;
			case WIN_EFFECT_DRAWOUT_RIGHT:
				w += 32;
				if(w >= 480)
				{
					closed = true;
				}
				g.fillRect(w, 0, 480 - w, 800);
				break;
			// The four corner cases end on w after 15 frames, while h is still 5; each anchors its
			// rectangle at a different screen corner.
			case WIN_EFFECT_DRAWOUT_LEFTDOWN:
				w -= 32;
				h -= 53;
				if(w <= 0)
				{
					closed = true;
				}
				g.fillRect(0, 800 - h, w, h);
				break;
			case WIN_EFFECT_DRAWOUT_LEFTUP:
				w -= 32;
				h -= 53;
				if(w <= 0)
				{
					closed = true;
				}
				g.fillRect(0, 0, w, h);
				break;
			case WIN_EFFECT_DRAWOUT_RIGHTDOWN:
				w -= 32;
				h -= 53;
				if(w <= 0)
				{
					closed = true;
				}
				g.fillRect(480 - w, 800 - h, w, h);
				break;
			case WIN_EFFECT_DRAWOUT_RIGHTUP:
				w -= 32;
				h -= 53;
				if(w <= 0)
				{
					closed = true;
				}
				g.fillRect(480 - w, 0, w, h);
				break;
			// The level is drawn before it changes, so the fade shows 100, 90 and on down to 10,
			// ending once the level reaches 0. SHADE_CLOSE mirrors this, drawing 0 up to 90.
			case WIN_EFFECT_SHADE_SHOW:
				g.fillTransparentRect(0, 0, 480, 800, 0, w);
				w -= 10;
				if(w <= 0)
				{
					closed = true;
				}
				break;
			case WIN_EFFECT_SHADE_CLOSE:
				g.fillTransparentRect(0, 0, 480, 800, 0, w);
				w += 10;
				if(w >= 100)
				{
					closed = true;
				}
				break;
		}
		// close runs after the last step has been drawn, so the final frame is still painted. A
		// type outside 0..20 matches no case, draws nothing and never closes.
		if(closed)
		{
			close();
		}
	}
}
