/*
 * Runs a splash sequence followed by a title screen. Logos (PNG bitmaps or xani animations) are
 * shown one at a time: images for an equal share of 3000 ms, and animations until their action
 * ends. After the last logo, a GameLoad child is added, menu music starts and bTitle is set. When
 * GameLoad sends event 0 with id 0, the screen either goes straight to the game menu or swaps the
 * logo list for the title resources and replays them. The final title then stays on screen with a
 * blinking key prompt until key event 0 or 2 opens the game menu.
 */
package cn.zaldelor.game.window;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.lua.ResourceManager;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

import java.io.DataInputStream;
import java.util.Vector;

public class GameTitle extends AbstractWindow implements IWindow {

	/**
	 * A process of -1 means the logo sequence has not started; otherwise it indexes the logo being
	 * shown.
	 */
	private int process = -1, x, y, color, align, bgColor;
	private Animation animation = null;
	private short frame;
	private GameLoad gameLoad;
	private GameSound gameSound = null;
	private boolean bTitle;
	/**
	 * types and logos are parallel: type 0 pairs with a Bitmap and type 1 with an Animation, while
	 * titles holds resource names.
	 */
	private Vector titles = new Vector(2, 2), logos = new Vector(2, 2),
			types = new Vector(2, 2);
	private long startTime;
	private static int TOTAL_TIME = 3000;
	private int interval;
	private int actId;
	private String keypressTip;

	public void setKeypressTip(String keypressTip, int x, int y, int color, int bgColor, int align) {
		this.keypressTip = keypressTip;
		this.x = x;
		this.y = y;
		this.color = color;
		this.bgColor = bgColor;
		this.align = align;
	}

	public void addLogo(String logo) {
		DataInputStream dis = null;
		try {
			// Only names ending in png or xani are added, and exceptions are swallowed, so a load
			// that throws before the add leaves both vectors unchanged.
			if (logo.endsWith("png")) {
				dis = ResourceManager.getInstance().getResourceAsStream(logo);
				Bitmap image = BitmapFactory.decodeStream(dis);
				logos.addElement(image);
				types.addElement(new Integer(0/* image */));
			} else if (logo.endsWith("xani")) {
				Animation ani = Animation.load(logo);
				logos.addElement(ani);
				types.addElement(new Integer(1/* ani */));
			}
		} catch (Exception e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	public void addTitles(String titleChunk) {
		titles.addElement(titleChunk);
	}

	public void keyEventHandler(int key, int evt) {
		if (bTitle && (evt == 0 || evt == 2)) {
			close();
			GameMainLogic.getInstance().loadGameMenu(0);
		}
	}

	public void draw(ICanvas g) {
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, 480, 800);
		super.draw(g);
		if (bTitle) {
			drawTitles(g);
			if ("AUER".equals("TM")) {
				IAdHandler adh = GameMainLogic.getInstance().getAdHandler(1);
				if (adh != null)
					adh.update();
			}
		} else {
			drawLogos(g);
		}
	}

	private void drawLogos(ICanvas g) {
		if (process < 0) {
			// Image logos split TOTAL_TIME evenly; three logos get 1000 ms each.
			interval = TOTAL_TIME / types.size();
			startTime = System.currentTimeMillis();
			process++;
		}
		if (process < types.size()) {
			int type = ((Integer) types.elementAt(process)).intValue();
			if (type == 0) {
				Bitmap image = (Bitmap) logos.elementAt(process);
				g.drawImage(image, 480 / 2, 800 / 2, 3);
				if (System.currentTimeMillis() - startTime > interval) {
					startTime = System.currentTimeMillis();
					process++;
				}
			} else if (type == 1) {
				Animation ani = (Animation) logos.elementAt(process);
				// When a new animation logo comes up, its playback restarts from act 0, frame 0.
				if (ani != animation) {
					animation = ani;
					frame = animation.setActCurrentFrame(0, 0);
				}
				drawAnimation(g, animation);
				if (animation.isActionEnd(actId, frame)) {
					startTime = System.currentTimeMillis();
					process++;
				}
			}
		}
		// The gameLoad null check ensures the loader, title flag and looping menu.mid are set up
		// only once.
		if (process == types.size() && gameLoad == null) {
			gameLoad = new GameLoad(0, 0);
			add(gameLoad);
			bTitle = true;
			GameMusic sound = GameMainLogic.getInstance().getMusic();
			if (sound != null) {
				sound.loadSound("menu.mid");
				sound.play(true);
				GameMainLogic.getInstance().setSoundOn(true);
			}
		}
	}

	private void drawTitles(ICanvas g) {
		// During the title phase, an image advances after a single frame, while an animation
		// advances at the end of its action.
		if (process < types.size()) {
			int type = ((Integer) types.elementAt(process)).intValue();
			if (type == 0) {
				Bitmap image = (Bitmap) logos.elementAt(process);
				g.drawImage(image, 480 / 2, 800 / 2, 3);
				process++;
			} else if (type == 1) {
				Animation ani = (Animation) logos.elementAt(process);
				if (ani != animation) {
					animation = ani;
					frame = animation.setActCurrentFrame(0, 0);
				}
				drawAnimation(g, animation);
				if (animation.isActionEnd(actId, frame)) {
					process++;
				}
			}
			// Pins process to the last title so it keeps drawing; the prompt is skipped whenever
			// the tick count % 5 == 1, which makes it blink.
			if (process >= types.size()) {
				process = types.size() - 1;
				if (GameMainLogic.getCurrentTicks() % 5 != 1)
					drawKeypressTip(g);
			}
		}
	}

	private void drawAnimation(ICanvas g, Animation ani) {
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, 480, 800);
		// The whole screen is cleared again before the next frame is drawn centred.
		frame = ani.nextFrame(actId, frame);
		ani.draw(g, 480 / 2, 800 / 2, actId,
				frame, 0, false);
	}

	private void drawKeypressTip(ICanvas g) {
		if (keypressTip == null || keypressTip.equals(""))
			return;
		GameText.drawBrinkString(g, keypressTip, x, y, color, bgColor, align);
	}

	/**
	 * Releases every current logo (bitmaps through ResourceManager, animations through dispose),
	 * then loads each title into the same vectors.
	 */
	private void loadTitle() {
		int i;
		for (i = 0; i < types.size(); i++) {
			int type = ((Integer) types.elementAt(i)).intValue();
			if (type == 0)
				ResourceManager.remove(logos.elementAt(i));
			else if (type == 1)
				((Animation) logos.elementAt(i)).dispose();
		}
		types.removeAllElements();
		logos.removeAllElements();
		for (i = 0; i < titles.size(); i++) {
			String title = (String) titles.elementAt(i);
			addLogo(title);
		}
	}

	public void destroy() {
		int i;
		for (i = 0; i < types.size(); i++) {
			int type = ((Integer) types.elementAt(i)).intValue();
			if (type == 0)
				ResourceManager.remove(logos.elementAt(i));
			else if (type == 1)
				((Animation) logos.elementAt(i)).dispose();
		}
		types.removeAllElements();
		logos.removeAllElements();
		titles.removeAllElements();
		// The vectors are nulled here, so this object must not be drawn again afterwards.
		types = null;
		logos = null;
		titles = null;
		super.removeAll();
	}

	public void event(int event, Object win, Object value) {
		super.event(event, win, value);
		if (event == 0) {
			int id = ((Integer) value).intValue();
			// Only the load-finished signal from this screen's own GameLoad child triggers the
			// switch.
			if (id == 0 && win == gameLoad) {
				if (titles.size() == 0) {
					close();
					GameMainLogic.getInstance().loadGameMenu(0);
				} else {
					loadTitle();
					// Restarts the index so drawTitles walks the newly loaded titles from the
					// first one.
					process = 0;
				}
			}
		}
	}

	public void onFocusChanged(boolean gotfocus) {
		super.onFocusChanged(gotfocus);
		if (gotfocus) {
			if ("AUER".equals("TM")) {
				IAdHandler adh = GameMainLogic.getInstance().getAdHandler(1);
				if (adh != null) {
					adh.layout(10, 13);
					adh.showAds(true, true, 1, 5);
				}
			}
		} else {
			if ("AUER".equals("TM")) {
				IAdHandler adh = GameMainLogic.getInstance().getAdHandler(1);
				if (adh != null) {
					adh.close();
				}
			}
		}
	}

}
