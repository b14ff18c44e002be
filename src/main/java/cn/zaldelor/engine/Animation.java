package cn.zaldelor.engine;

import java.util.Vector;

import cn.zaldelor.lua.ResourceManager;

/**
 * Actions of frames drawn from an image module. Loads are cached in ResourceManager by name, so a
 * preload is reused and actors share one instance; dispose() only drops it from the cache.
 * <p>
 * Format of a .xani file (UTF-8 text, one record a line, fields split by spaces, blank lines and
 * lines starting with '#' skipped):
 * <pre>
 * module I_System.xmod                           the image module the frames draw from
 * action                                         starts the next action (numbered from 0)
 * SPRITE DX DY TICKS [c L T R B] [a L T R B]     one frame of it; an action has at least one
 * </pre>
 * SPRITE is the module's sprite (-1 draws nothing), DX DY the sprite's top-left relative to the
 * draw point, TICKS how many nextFrame calls the frame lasts (1 or more), c the collision box and
 * a the attack box, left top right bottom relative to the draw point. Drawn flipped, offsets
 * mirror about the draw point's x; boxes are never flipped.
 * <p>
 * The game keeps the position in an action as one short, (frame << 8) | tick. Every frame
 * argument here is such a value (0 is the first frame); a value from another action is clamped
 * to this action's last frame.
 */
public class Animation {
	private static final int SPRITE = 0, DX = 1, DY = 2, TICKS = 3;

	private ImageModule module;
	/** [action][frame] = {sprite, dx, dy, ticks} */
	private int[][][] frames;
	/** [action][frame] = {l, t, r, b} or null */
	private int[][][] collision, attack;

	public static Animation load(String name) {
		Animation ani = (Animation) ResourceManager.get(name);
		if (ani == null) {
			ani = new Animation(ImageModule.readLines(name));
			ResourceManager.put(name, ani);
		}
		return ani;
	}

	private Animation(Vector lines) {
		// The first record is the module line; its second field names the .xmod.
		module = ImageModule.load(((String[]) lines.elementAt(0))[1]);
		Vector acts = new Vector();
		for (int i = 1; i < lines.size(); i++) {
			String[] f = (String[]) lines.elementAt(i);
			// A frame line needs an action record before it; otherwise lastElement() throws.
			if (f[0].equals("action")) acts.addElement(new Vector());
			else ((Vector) acts.lastElement()).addElement(f);
		}
		frames = new int[acts.size()][][];
		collision = new int[acts.size()][][];
		attack = new int[acts.size()][][];
		for (int a = 0; a < acts.size(); a++) {
			Vector act = (Vector) acts.elementAt(a);
			frames[a] = new int[act.size()][];
			collision[a] = new int[act.size()][];
			attack[a] = new int[act.size()][];
			for (int i = 0; i < act.size(); i++) {
				String[] f = (String[]) act.elementAt(i);
				frames[a][i] = ImageModule.ints(f, 0, 4);
				// Boxes come as 5-field groups after the 4 frame fields, such as "c 0 0 10 20".
				// Any tag other than "c" counts as an attack box. A trailing group of fewer than 5
				// fields is ignored, and a repeated tag overwrites the earlier box.
				for (int k = 4; k + 4 < f.length; k += 5) {
					(f[k].equals("c") ? collision : attack)[a][i] = ImageModule.ints(f, k + 1, 4);
				}
			}
		}
	}

	/** The frame index in an encoded frame. */
	public static int getFrame(int frame) {
		// For example, 0x302 (frame 3, tick 2) gives 3.
		return frame >> 8;
	}

	private int index(int act, int frame) {
		// Clamps to 0..last frame, so a value carried over from a longer action stays in range.
		// The tick is ignored here.
		return Math.max(0, Math.min(frame >> 8, frames[act].length - 1));
	}

	/** The start of the given frame index of the encoded frame, in this action. */
	public short setActCurrentFrame(int act, int frame) {
		// Drops the tick. For example, 0x302 in a 2-frame action gives 0x100.
		return (short) (index(act, frame) << 8);
	}

	/** One tick on; past the last tick of the last frame it wraps to the first frame. */
	public short nextFrame(int act, int frame) {
		int i = index(act, frame);
		int tick = (frame & 0xFF) + 1;
		// With TICKS 3, ticks run 0, 1, 2, then the next frame starts at tick 0: 0x002 becomes
		// 0x100. A TICKS of 0 acts like 1.
		if (tick >= frames[act][i][TICKS]) {
			tick = 0;
			if (++i == frames[act].length) i = 0;
		}
		// Stays a positive short only for frame indexes up to 127.
		return (short) (i << 8 | tick);
	}

	/** True on the last tick of the last frame, so once a cycle. */
	public boolean isActionEnd(int act, int frame) {
		int i = index(act, frame);
		// For example, in a 3-frame action whose last frame has TICKS 3, this is true at 0x202,
		// and at any higher tick.
		return i == frames[act].length - 1 && (frame & 0xFF) >= frames[act][i][TICKS] - 1;
	}

	/** A fresh {l, t, r, b} relative to the draw point, or null. */
	public int[] getCollisionBox(int act, int frame) {
		int[] box = collision[act][index(act, frame)];
		// Cloned so a caller moving the box does not change the shared animation.
		return box == null ? null : (int[]) box.clone();
	}

	public int[] getAttackBox(int act, int frame) {
		int[] box = attack[act][index(act, frame)];
		return box == null ? null : (int[]) box.clone();
	}

	/** transform is not used (callers pass 0). */
	public void draw(ICanvas g, int x, int y, int act, int frame, int transform, boolean flipX) {
		int[] f = frames[act][index(act, frame)];
		if (f[SPRITE] < 0) return;
		if (flipX) {
			// Mirrored, the sprite ends DX left of x. With x 100, DX 10 and width 30, it spans
			// 60..90, mirroring 110..140. DY is unchanged.
			module.drawAt(g, x - f[DX] - module.getSptWidth(f[SPRITE]), y + f[DY], f[SPRITE], true);
		} else {
			module.drawAt(g, x + f[DX], y + f[DY], f[SPRITE], false);
		}
	}

	/** Drops the shared instance from the cache; holders keep a working animation. */
	public void dispose() {
		// Later load() calls parse the file anew.
		ResourceManager.remove(this);
	}
}
