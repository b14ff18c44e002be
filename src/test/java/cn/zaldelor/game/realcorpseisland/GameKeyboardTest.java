/*
 * Checks GameKeyboard's event queue: keys and pointer events go in through keyEvent and come out
 * one at a time through next, with getLastEvent giving the kind of the event last read. The second
 * test pushes the ring past its wrap and beyond its room, then empties it.
 */
package cn.zaldelor.game.realcorpseisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.KeyEvent;

public class GameKeyboardTest {

	@Test
	public void keysBecomeGameKeysAndDigitChars() {
		GameKeyboard kb = new GameKeyboard();
		kb.keyEvent(GameKeyboard.KEY_PRESSED, KeyEvent.KEYCODE_DPAD_CENTER);
		kb.keyEvent(GameKeyboard.KEY_RELEASED, KeyEvent.KEYCODE_BACK);
		kb.keyEvent(GameKeyboard.KEY_PRESSED, KeyEvent.KEYCODE_5);
		kb.keyEvent(GameKeyboard.KEY_PRESSED, KeyEvent.KEYCODE_POUND);
		// A key with no game meaning still takes a slot, and it reads back as NO_KEY.
		kb.keyEvent(GameKeyboard.KEY_PRESSED, KeyEvent.KEYCODE_VOLUME_UP);
		// A pointer's packed value, two halves joined by a 16-bit shift, comes back from next
		// unchanged.
		kb.keyEvent(GameKeyboard.POINTER_PRESSED, (240 << 16) | 700);

		assertEquals(GameKeyboard.KEY_FIRE, kb.next());
		assertEquals(GameKeyboard.KEY_PRESSED, kb.getLastEvent());
		assertEquals(GameKeyboard.KEY_BACK, kb.next());
		assertEquals(GameKeyboard.KEY_RELEASED, kb.getLastEvent());
		assertEquals('5', kb.next());
		assertEquals('#', kb.next());
		assertEquals(GameKeyboard.NO_KEY, kb.next());
		assertEquals((240 << 16) | 700, kb.next());
		assertEquals(GameKeyboard.POINTER_PRESSED, kb.getLastEvent());
		assertFalse(kb.getHasMoreKeys());
		// Once the queue is empty, next keeps giving NO_KEY.
		assertEquals(GameKeyboard.NO_KEY, kb.next());
	}

	@Test
	public void ringKeepsOrderAcrossTheWrapAndOverwritesTheOldest() {
		GameKeyboard kb = new GameKeyboard();
		// Seven write-and-read pairs move both indexes forward with nothing left unread, so the
		// next batch crosses the ring's wrap.
		for (int i = 0; i < 7; i++) {
			kb.keyEvent(GameKeyboard.KEY_PRESSED, KeyEvent.KEYCODE_1);
			kb.next();
		}
		for (int i = 0; i < 6; i++) {
			kb.keyEvent(GameKeyboard.KEY_PRESSED, KeyEvent.KEYCODE_0 + i);
		}
		for (int i = 0; i < 6; i++) {
			assertEquals('0' + i, kb.next());
		}
		assertFalse(kb.getHasMoreKeys());

		// Ten unread writes fill the ring.
		for (int i = 0; i < 10; i++) {
			kb.keyEvent(GameKeyboard.KEY_PRESSED, KeyEvent.KEYCODE_0 + i);
		}
		kb.keyEvent(GameKeyboard.KEY_PRESSED, KeyEvent.KEYCODE_STAR);
		assertTrue(kb.getHasMoreKeys());
		// The eleventh write overwrote the oldest unread slot.
		assertEquals('*', kb.next());
		// The indexes met, so the nine older events read as gone.
		assertFalse(kb.getHasMoreKeys());
		kb.keyEvent(GameKeyboard.KEY_PRESSED, KeyEvent.KEYCODE_1);
		// An event queued just before removeAllEvents is dropped with the rest.
		kb.removeAllEvents();
		assertEquals(GameKeyboard.NO_KEY, kb.next());
	}
}
