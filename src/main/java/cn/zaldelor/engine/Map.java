package cn.zaldelor.engine;

import java.util.Vector;

import cn.zaldelor.lua.ResourceManager;

/**
 * A tiled map of one or more layers, drawn for the view from the camera position. Loads are cached
 * in ResourceManager by name; dispose() only drops the instance from the cache.
 * <p>
 * Format of a .xmap file (UTF-8 text, one record a line, fields split by spaces, blank lines and
 * lines starting with '#' skipped):
 * <pre>
 * module Map1.xmod       tiles are sprites of this image module
 * tile W H               tile size in pixels
 * layer COLS ROWS        starts a layer (layer 0 is drawn first), followed by
 * N N N ...              ROWS lines of COLS sprite indexes each, -1 for no tile
 * </pre>
 * getWidth()/getHeight() are layer 0's size in pixels. Layer i scrolls at velocity[i] percent of
 * the camera's movement: 100 moves with the camera (also when velocity is null or shorter), 50
 * at half speed (far background), 0 stands still. A looping map repeats every layer in both
 * directions; otherwise nothing is drawn outside a layer. Scrolling is never clamped.
 * loopScroll(stepX, stepY) starts auto scrolling: each tick() adds the steps to an offset that
 * moves the view as the camera does, until setAutoScroll(false). buffered and the buffer affix
 * of init() are not used (the map is drawn tile by tile each frame).
 */
public class Map {
	private ImageModule module;
	private int tileW, tileH;
	/** [layer][row][col] sprite indexes */
	private int[][][] layers;
	private boolean loop;
	private byte[] velocity;
	private int viewW, viewH;
	private int camX, camY, autoX, autoY, stepX, stepY;
	private boolean autoScroll;

	public static Map load(String name) {
		Map map = (Map) ResourceManager.get(name);
		if (map == null) {
			map = new Map(ImageModule.readLines(name));
			ResourceManager.put(name, map);
		}
		return map;
	}

	Map(Vector lines) {
		module = ImageModule.load(((String[]) lines.elementAt(0))[1]);
		// Only the record's position is checked, not its tag: fields 1 and 2 of the second record.
		int[] tile = ImageModule.ints((String[]) lines.elementAt(1), 1, 2);
		tileW = tile[0];
		tileH = tile[1];
		Vector found = new Vector();
		// i advances inside the loop: one header plus ROWS rows per layer. A file ending before a
		// layer's rows are in throws.
		for (int i = 2; i < lines.size();) {
			int[] size = ImageModule.ints((String[]) lines.elementAt(i++), 1, 2);
			int[][] layer = new int[size[1]][];
			for (int r = 0; r < size[1]; r++) {
				// A row needs at least COLS numbers; extra ones are ignored.
				layer[r] = ImageModule.ints((String[]) lines.elementAt(i++), 0, size[0]);
			}
			found.addElement(layer);
		}
		layers = new int[found.size()][][];
		found.copyInto(layers);
	}

	public void init(boolean buffered, int bufferAffix, boolean loop, byte[] velocity, int viewWidth, int viewHeight) {
		this.loop = loop;
		this.velocity = velocity;
		viewW = viewWidth;
		viewH = viewHeight;
		// load() hands out a cached instance, so every init starts the camera and auto scroll from
		// zero.
		camX = camY = autoX = autoY = stepX = stepY = 0;
		autoScroll = false;
	}

	public void initXY(int x, int y) {
		scrollTo(x, y);
	}

	public void scrollTo(int x, int y) {
		camX = x;
		camY = y;
	}

	public void scroll(int dx, int dy) {
		camX += dx;
		camY += dy;
	}

	public void loopScroll(int stepX, int stepY) {
		this.stepX = stepX;
		this.stepY = stepY;
		autoScroll = true;
	}

	public int getScrollStepX() {
		return stepX;
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public void tick() {
		// The offset grows with every tick. Looping draws wrap it; other maps scroll away from
		// their layers.
		if (autoScroll) {
			autoX += stepX;
			autoY += stepY;
		}
	}

	public void draw(ICanvas g) {
		for (int l = 0; l < layers.length; l++) {
			// velocity is a byte, so a layer scrolls at most 127 percent.
			int v = velocity == null || l >= velocity.length ? 100 : velocity[l];
			// With camera 200 and velocity 50, the layer is drawn 100 px along. The division
			// truncates toward zero.
			int ox = (camX + autoX) * v / 100;
			int oy = (camY + autoY) * v / 100;
			int[][] layer = layers[l];
			// The column count comes from the first row, so every layer needs at least one row.
			int rows = layer.length, cols = layer[0].length;
			// Starts at the tile row holding the view's top edge. floorDiv keeps this right for
			// negative offsets: oy -10 with 32-px tiles starts at row -1.
			for (int r = floorDiv(oy, tileH); r * tileH - oy < viewH; r++) {
				// Any row, negative included, maps into the layer: floorMod(-1, 10) = 9.
				int row = loop ? floorMod(r, rows) : r;
				if (row < 0 || row >= rows) continue;
				for (int c = floorDiv(ox, tileW); c * tileW - ox < viewW; c++) {
					int col = loop ? floorMod(c, cols) : c;
					// Any negative index is an empty cell.
					if (col >= 0 && col < cols && layer[row][col] >= 0) {
						module.drawAt(g, c * tileW - ox, r * tileH - oy, layer[row][col], false);
					}
				}
			}
		}
	}

	private static int floorDiv(int a, int b) {
		// Rounds toward negative infinity for positive b, unlike '/': floorDiv(-1, 32) = -1, while
		// -1 / 32 = 0.
		return a >= 0 ? a / b : -((-a + b - 1) / b);
	}

	private static int floorMod(int a, int b) {
		return a - floorDiv(a, b) * b;
	}

	public int getWidth() {
		// Layer 0's width, taken from its first row.
		return layers[0][0].length * tileW;
	}

	public int getHeight() {
		return layers[0].length * tileH;
	}

	/** Drops the shared instance from the cache. */
	public void dispose() {
		ResourceManager.remove(this);
	}
}
