package cn.zaldelor.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import cn.zaldelor.lua.ResourceManager;

/**
 * A PNG cut into numbered sprites. Loads are cached in ResourceManager by name, so a preload and
 * every window share one instance; dispose() only drops it from the cache.
 * <p>
 * Format of a .xmod file (UTF-8 text, one record a line, fields split by spaces, blank lines and
 * lines starting with '#' skipped):
 * <pre>
 * image I_System.png     the PNG in the assets
 * X Y W H                sprite 0: its rectangle in the PNG
 * X Y W H                sprite 1, and so on
 * </pre>
 * draw(g, x, y, sprite, anchor) places the sprite by J2ME anchor (0 or TOP|LEFT: x,y is its
 * top-left; HCENTER/RIGHT, VCENTER/BOTTOM move it left/up by half or all of its size).
 */
public class ImageModule {
	private BitmapRef image;
	private int[][] sprites;

	public static ImageModule load(String name) {
		ImageModule module = (ImageModule) ResourceManager.get(name);
		if (module == null) {
			Vector lines = readLines(name);
			module = new ImageModule();
			// The image record's second field names the PNG. The bitmap is cached separately, so
			// modules over the same PNG share it.
			module.image = ResourceManager.getBitmapRef(((String[]) lines.elementAt(0))[1]);
			// One sprite per record after the first, numbered from 0 in file order.
			module.sprites = new int[lines.size() - 1][];
			for (int i = 1; i < lines.size(); i++) {
				module.sprites[i - 1] = ints((String[]) lines.elementAt(i), 0, 4);
			}
			// Cached only after a full parse, so a malformed file throws and leaves nothing
			// cached.
			ResourceManager.put(name, module);
		}
		return module;
	}

	/** The asset's records, each split into its fields. */
	static Vector readLines(String name) {
		try {
			InputStream in = ResourceManager.getInstance().getResourceAsStream(name);
			try {
				return readLines(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing asset or read error becomes an unchecked exception naming the asset.
			throw new RuntimeException("missing resource " + name, e);
		}
	}

	static Vector readLines(InputStream in) throws IOException {
		// UTF-8 whatever the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Vector lines = new Vector();
		for (String line; (line = reader.readLine()) != null;) {
			line = line.trim();
			// Trimmed before the '#' test, so indented comments are skipped too. Trimming also
			// keeps split from giving an empty first field; runs of spaces or tabs count as one
			// separator.
			if (line.length() > 0 && !line.startsWith("#")) lines.addElement(line.split("\\s+"));
		}
		return lines;
	}

	static int[] ints(String[] fields, int from, int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			// Throws NumberFormatException on a non-number, and ArrayIndexOutOfBoundsException
			// when the record has fewer fields than needed.
			values[i] = Integer.parseInt(fields[from + i]);
		}
		return values;
	}

	public void draw(ICanvas g, int x, int y, int sprite, int anchor) {
		// A sprite index outside the file's sprites throws.
		int[] r = sprites[sprite];
		// Anchor offsets use the sprite's own size. This path never mirrors.
		drawAt(g, GameCanvas.anchorX(x, r[2], anchor), GameCanvas.anchorY(y, r[3], anchor), sprite, false);
	}

	/** The sprite's top-left at x,y, mirrored left-right when flipX. */
	void drawAt(ICanvas g, int x, int y, int sprite, boolean flipX) {
		int[] r = sprites[sprite];
		g.drawRegion(image.getBitmap(), r[0], r[1], r[2], r[3], x, y, flipX);
	}

	public int getSptWidth(int sprite) {
		return sprites[sprite][2];
	}

	public int getSptHeight(int sprite) {
		return sprites[sprite][3];
	}

	/** Drops the shared instance from the cache; holders keep a working module. */
	public void dispose() {
		ResourceManager.remove(this);
	}
}
