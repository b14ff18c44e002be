/*
 * Exercises AbstractWindow through a subclass that logs destroys, draws and key events, and every
 * event that reaches the root window. Adding or closing a window anywhere in the tree sends one
 * event to the root, while removeAll destroys the whole subtree silently. Keys go only to the most
 * recently added top window, and components are drawn after their owner.
 */
package cn.zaldelor.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.zaldelor.engine.ICanvas;

/** The window stack's own rules: events to the root, quiet removeAll, keys to the topmost. */
public class WindowStackTest {
	private final List<String> log = new ArrayList<String>();

	/**
	 * Only the window built as root logs events, so each event entry shows what reached the top of
	 * the tree; toString supplies the names used in the entries.
	 */
	private class W extends AbstractWindow {
		final String name;
		final boolean root;

		W(String name, boolean root) {
			this.name = name;
			this.root = root;
		}

		public void event(int id, Object src, Object value) {
			if (root) log.add("event " + id + " " + src + " " + value);
			super.event(id, src, value);
		}

		public void keyEventHandler(int key, int evt) {
			log.add(name + " key " + key);
		}

		public void draw(ICanvas g) {
			log.add("draw " + name);
			super.draw(g);
		}

		public void destroy() {
			log.add("destroy " + name);
			super.destroy();
		}

		public String toString() {
			return name;
		}
	}

	@Test
	public void addAndCloseReachTheRootOnceEach() {
		W root = new W("root", true), a = new W("a", false), b = new W("b", false), c = new W("c", false);
		root.add(a);
		a.add(b);
		b.add(c);
		// Each add sends event 0 up to the root, with the new child as source and value 1, however
		// deep the parent sits.
		assertEquals("[event 0 a 1, event 0 b 1, event 0 c 1]", log.toString());
		log.clear();
		b.close();
		// Closing destroys the window before its children and only then tells the root, this time
		// with value 0.
		assertEquals("[destroy b, destroy c, event 0 b 0]", log.toString());
		assertFalse(a.contains(b));
		b.close();
		c.close();
		assertEquals("a second close and a close after the parent's do nothing", 3, log.size());
		a.add(b);
		assertTrue("a closed window can be added again", a.contains(b));
	}

	@Test
	public void removeAllDestroysEverythingQuietly() {
		W root = new W("root", true), a = new W("a", false), b = new W("b", false), c = new W("c", false);
		root.add(a);
		a.add(b);
		a.addComponent(c);
		log.clear();
		root.removeAll();
		// Destruction runs depth first, each window before its children and components, and the
		// root receives no event for any of it.
		assertEquals("[destroy a, destroy b, destroy c]", log.toString());
		assertTrue(root.getChilds().isEmpty());
		a.close();
		assertEquals("unlinked: no close event", 3, log.size());
	}

	@Test
	public void keysGoToTheTopmostWindowAndComponentsDrawWithTheirOwner() {
		W root = new W("root", true), a = new W("a", false), b = new W("b", false), c = new W("c", false);
		W tip = new W("tip", false) {
			public void draw(ICanvas g) {
				super.draw(g);
				close();
			}
		};
		root.add(a);
		root.add(b);
		a.add(new W("under", false));
		b.addComponent(tip);
		b.addComponent(c);
		log.clear();
		// Key 2 goes to b, the last child added to root, and not to a, to a's child or to b's
		// components.
		root.notifyKeyEvent(2, 0);
		b.add(new W("top", false));
		root.notifyKeyEvent(3, 0);
		assertEquals("[b key 2, event 0 top 1, top key 3]", log.toString());
		log.clear();
		b.draw(null);
		b.draw(null);
		// tip closes itself inside its own draw, yet c is still drawn in that same pass, and the
		// second pass no longer draws tip.
		assertEquals("a component may close itself while drawn",
				"[draw b, draw tip, destroy tip, event 0 tip 0, draw c, draw b, draw c]", log.toString());
	}
}
