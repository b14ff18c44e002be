/*
 * Draws a single element whose kind is chosen by type: 0 fills a rectangle with a Long colour, 1
 * draws a bitmap, 2 draws an image-module sprite, 3 loops an animation act, and 4 draws text. The
 * constructor turns the name in win into the loaded resource, draw renders it, and destroy
 * releases types 1 to 3.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.BitmapRef;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.lua.ResourceManager;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GeneralWindow extends AbstractWindow implements IWindow {

	private int x, y, w, h, type, align = 20;
	private Object win;
	private int id, frame;

	/**
	 * id is the sprite index for type 2 and the act for type 3; a type outside 0 to 4 leaves win
	 * null.
	 */
	public GeneralWindow(int x, int y, int w, int h, int type, Object win, int id, int align) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.id = id;
		this.align = align;
		if (type == 0)/* color */
			this.win = win;
		else if (type == 1)/* bitmap */
			this.win = ResourceManager.getBitmapRef((String) win);
		else if (type == 2)/* image */
			this.win = ImageModule.load((String) win);
		else if (type == 3) {/* animation */
			this.win = Animation.load((String) win);
			frame = ((Animation) this.win).setActCurrentFrame(id, 0);
		} else if (type == 4)/* text */
			this.win = win;
	}

	public void draw(ICanvas g) {
		if (type == 0) {
			g.setColor(((Long) win).intValue());
			g.fillRect(x, y, w, h);
		} else if (type == 1) {
			// Clips drawing to the w by h box, then restores the canvas.
			g.setClip(x, y, w, h);
			g.drawImage(((BitmapRef) win).getBitmap(), x, y, align);
			g.restore();
		} else if (type == 2) {
			g.setClip(x, y, w, h);
			((ImageModule) win).draw(g, x, y, id, align);
			g.restore();
		} else if (type == 3) {
			Animation ani = (Animation) win;
			// Advances one frame on every draw.
			frame = ani.nextFrame(id, frame);
			ani.draw(g, x, y, id, frame, 0, false);
		} else if (type == 4) {
			GameText.drawString(g, (String) win, x, y, 0, align);
		}
	}

	/**
	 * Types 0 and 4 hold the caller's own objects, so nothing is released for them.
	 */
	public void destroy() {
		if (type == 1)
			ResourceManager.remove(win);
		else if (type == 2)
			((ImageModule) win).dispose();
		else if (type == 3)
			((Animation) win).dispose();
		super.removeAll();
	}

}
