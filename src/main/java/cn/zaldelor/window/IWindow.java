package cn.zaldelor.window;

import java.util.Vector;

import cn.zaldelor.engine.ICanvas;

/**
 * A window of the game's window stack. Children (add) are flattened by the root into its draw and
 * tick lists; components (addComponent) are drawn by their owner's draw.
 */
public interface IWindow {
	void draw(ICanvas g);

	void tick();

	/** evt: 0 key down, 1 key up, 2 touch down, 3 touch up, 4 drag; a touch key is (x << 16) | y. */
	void keyEventHandler(int key, int evt);

	/** id 0: src was added (value non-zero) or closed (value 0); id 1: a tip's button. */
	void event(int id, Object src, Object value);

	void onFocusChanged(boolean focus);

	boolean hasFocus();

	boolean isFullScreen();

	boolean isFocusUpdate();

	/**
	 * The live list, not a copy. notifyKeyEvent walks it to find the topmost window.
	 */
	Vector<IWindow> getChilds();

	void add(IWindow win);

	void addComponent(IWindow win);

	void removeComponent(IWindow win);

	void close();
}
