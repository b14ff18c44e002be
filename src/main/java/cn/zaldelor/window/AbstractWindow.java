package cn.zaldelor.window;

import java.util.Vector;

import cn.zaldelor.engine.ICanvas;

/**
 * The window stack's common part. add and close send event 0 up to the root, which rebuilds its
 * lists from the tree; removeAll unlinks and destroys quietly.
 */
public abstract class AbstractWindow implements IWindow {
	private AbstractWindow parent;
	/**
	 * Capacity 2, grown by 2 at a time.
	 */
	private final Vector<IWindow> childs = new Vector<IWindow>(2, 2);
	private final Vector<IWindow> components = new Vector<IWindow>(2, 2);
	private boolean fullScreen, focusUpdate = true, focus;

	public void draw(ICanvas g) {
		// A component may close itself while it is drawn, so the loop runs over a copy.
		Object[] list = components.toArray();
		for (int i = 0; i < list.length; i++) {
			((IWindow) list[i]).draw(g);
		}
	}

	public void tick() {
	}

	public void keyEventHandler(int key, int evt) {
	}

	/** Forwards to the parent, so that every add and close reaches the root. */
	public void event(int id, Object src, Object value) {
		if (parent != null) {
			parent.event(id, src, value);
		}
	}

	/** Hands a key to the topmost window: the last child, followed down to the deepest. */
	public void notifyKeyEvent(int key, int evt) {
		// Starts from this window, so with no children nobody gets the key. Components are never
		// candidates.
		IWindow top = this;
		while (top.getChilds() != null && !top.getChilds().isEmpty()) {
			top = top.getChilds().lastElement();
		}
		if (top != this) {
			top.keyEventHandler(key, evt);
		}
	}

	public void onFocusChanged(boolean focus) {
		this.focus = focus;
	}

	public boolean hasFocus() {
		return focus;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean isFocusUpdate() {
		return focusUpdate;
	}

	public void setFocusUpdate(boolean focusUpdate) {
		this.focusUpdate = focusUpdate;
	}

	public Vector<IWindow> getChilds() {
		return childs;
	}

	/**
	 * Looks only at direct children and components, not deeper windows.
	 */
	public boolean contains(IWindow win) {
		return childs.contains(win) || components.contains(win);
	}

	/**
	 * add and addComponent require an AbstractWindow; any other IWindow throws ClassCastException.
	 */
	public void add(IWindow win) {
		((AbstractWindow) win).parent = this;
		childs.addElement(win);
		// The child is linked and listed before the event, so the root's rebuild already sees it.
		event(0, win, new Integer(1));
	}

	public void addComponent(IWindow win) {
		((AbstractWindow) win).parent = this;
		components.addElement(win);
	}

	public void removeComponent(IWindow win) {
		// parent is cleared only when win really was a component.
		if (components.removeElement(win)) {
			((AbstractWindow) win).parent = null;
		}
	}

	/** Detaches from the parent, destroys, then tells the parent; a second call does nothing. */
	public void close() {
		// parent is cleared first, so a second close, or one reached again during destroy, returns
		// at once.
		AbstractWindow p = parent;
		if (p == null) {
			return;
		}
		parent = null;
		p.childs.removeElement(this);
		p.components.removeElement(this);
		destroy();
		// The event goes out last, once this window is out of the parent's lists and destroyed.
		p.event(0, this, new Integer(0));
	}

	/** Unlinks and destroys every child and component, sending no events. */
	public void removeAll() {
		// Both lists are copied and cleared before anything is destroyed, so a destroy that
		// touches this window's lists can't upset the loop.
		Vector<IWindow> all = new Vector<IWindow>(childs);
		all.addAll(components);
		childs.removeAllElements();
		components.removeAllElements();
		for (int i = 0; i < all.size(); i++) {
			AbstractWindow w = (AbstractWindow) all.elementAt(i);
			// Cleared before destroy, so a child's close during its own destroy does nothing.
			w.parent = null;
			w.destroy();
		}
	}

	public void destroy() {
		removeAll();
	}
}
