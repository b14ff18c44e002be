/*
 * Queues keyboard and pointer input in a ten-slot ring buffer that the game loop drains one event
 * at a time. keyEvent turns Android key codes into the characters '0'..'9', '*' and '#' or into
 * the action codes declared here, and addKey stores the type and value at posWrite. next() reads
 * at posRead, records the pair in lastEvent and lastKey, and advances. hasMoreKeys is needed
 * because a ring holding ten unread events also has posRead equal to posWrite.
 */
package cn.zaldelor.game.realcorpseisland;

import android.view.KeyEvent;

public class GameKeyboard {
	public static final byte KEY_PRESSED = 0, KEY_RELEASED = 1, POINTER_PRESSED = 2, POINTER_RELEASED = 3, POINTER_DRAGGED = 4;
	public static final int TOUCH_SIZE = 50;
	public static final char KEY_SOFT_LEFT = 0, KEY_SOFT_RIGHT = 1, KEY_FIRE = 2, KEY_LEFT = 3, KEY_RIGHT = 4, KEY_UP = 5, KEY_DOWN = 6, CLEAR_KEY = 7, KEY_BACK = 8, HONOUR = 9, NO_KEY = 65535;
	private static final String NUMBERS_CHARS = "0123456789*#";
	/**
	 * BUFFER_SIZE is a static compile-time constant, so it already holds 10 when these instance
	 * arrays are built, even though it is declared below them.
	 */
	private byte [] evtType = new byte[BUFFER_SIZE];
	private int[] evtKeys = new int[BUFFER_SIZE];
	private static final int BUFFER_SIZE = 10;
	private int posWrite = 0, posRead = 0;
	private boolean hasMoreKeys = false;
	private int lastEvent, lastKey;

	public boolean getHasMoreKeys() {
		return hasMoreKeys;
	}

	public int getLastEvent() {
		return lastEvent;
	}

	public int getLastKey() {
		return lastKey;
	}

	/**
	 * Walks the whole ring once, starting one slot after posRead and ending on posRead itself, and
	 * copies the value of each slot whose type is not KEY_RELEASED, so pointer events count too,
	 * up to five entries. Consumed slots are read as well, and unwritten slots hold type 0, which
	 * is KEY_PRESSED, and value 0. Entries left unfilled stay 0. For posRead 3 the slots are
	 * visited in the order 4..9, then 0..3.
	 */
	public char[] getKeyPressBuffer() {
		char[] keypress = new char[5];
		int i = 0;
		int pos = posRead;
		do {
			// incrementa posicao de leitura
			if (++pos == BUFFER_SIZE) {
				pos = 0;
			}

			// adiciona tecla de eventos de pressionar (KEY_PRESSED) ao array
			if (evtType[pos] != KEY_RELEASED) {
				keypress[i++] = (char) evtKeys[pos];

				if (i == keypress.length) break;
			}

		} while (pos != posRead);

		return keypress;
	}

	/**
	 * When nothing is pending this returns NO_KEY and leaves lastEvent and lastKey as they were.
	 */
	public int next() {
		int nextKey = NO_KEY;
		if (!hasMoreKeys) {
			nextKey = NO_KEY;
		} else {
			lastEvent = evtType[posRead];
			lastKey = evtKeys[posRead];
			nextKey = lastKey;

			if (++posRead == BUFFER_SIZE) posRead = 0;

			hasMoreKeys = posRead != posWrite;
		}
		return nextKey;
	}

	public void removeAllEvents() {
		posRead = posWrite;
		hasMoreKeys = false;
	}

	private void addKey(byte type, int key) {
		evtKeys[posWrite] = key;
		evtType[posWrite] = type;

		if (++posWrite == BUFFER_SIZE) posWrite = 0;

		hasMoreKeys = true;
	}

	public synchronized void keyEvent(int type, int keyCode) {
		int number;
		char action;
		
		switch(type) {
			case KEY_PRESSED:
			case KEY_RELEASED:
				number = getNumericKeyForKeycode(keyCode);
				if (number != -1) {
					// Keys are stored as characters, so '0' is 48, which keeps them apart from the
					// action codes 0..8 and NO_KEY. KEYCODE_STAR gives index 10, which is '*'.
					addKey((byte) type, NUMBERS_CHARS.charAt(number));
				} else {
			    	action = getActionByKeyCode(keyCode);
					// Unmapped keys are still queued, with the value NO_KEY.
					addKey((byte) type, action);
				}
				
				break;
				
			case POINTER_PRESSED:
			case POINTER_RELEASED:
			case POINTER_DRAGGED:
				addKey((byte) type, keyCode);
				break;
		}
	}

	private int getNumericKeyForKeycode(int keyCode) {
		int number;
			
		switch (keyCode) {
		    case KeyEvent.KEYCODE_0: number = 0; break;
		    case KeyEvent.KEYCODE_1: number = 1; break;
		    case KeyEvent.KEYCODE_2: number = 2; break;
		    case KeyEvent.KEYCODE_3: number = 3; break;
		    case KeyEvent.KEYCODE_4: number = 4; break;
		    case KeyEvent.KEYCODE_5: number = 5; break;
		    case KeyEvent.KEYCODE_6: number = 6; break;
		    case KeyEvent.KEYCODE_7: number = 7; break;
		    case KeyEvent.KEYCODE_8: number = 8; break;
		    case KeyEvent.KEYCODE_9: number = 9; break;
		    
		    case KeyEvent.KEYCODE_STAR: number = 10; break;
		    case KeyEvent.KEYCODE_POUND: number = 11; break;
		    default: number = -1;
		}
		
		return number;
	}
	
	private char getActionByKeyCode(int keyCode) {
		int action;
		
		switch (keyCode) {
	    case KeyEvent.KEYCODE_DPAD_UP: action = KEY_UP; break;
	    case KeyEvent.KEYCODE_DPAD_DOWN: action = KEY_DOWN; break;
	    case KeyEvent.KEYCODE_DPAD_RIGHT: action = KEY_RIGHT; break;
	    case KeyEvent.KEYCODE_DPAD_LEFT: action = KEY_LEFT; break;			
	    case KeyEvent.KEYCODE_SOFT_LEFT: action = KEY_SOFT_LEFT; break;
	    case KeyEvent.KEYCODE_DPAD_CENTER: action = KEY_FIRE; break;
	    case KeyEvent.KEYCODE_SOFT_RIGHT: action = KEY_SOFT_RIGHT; break;
	    case KeyEvent.KEYCODE_BACK: action = KEY_BACK; break;
	    default: action = NO_KEY;
		}
		
		return (char)action;
	}
}
