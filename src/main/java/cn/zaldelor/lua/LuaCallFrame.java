package cn.zaldelor.lua;

import java.util.Vector;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * The arguments and results of one call from Lua into a JavaFunction.
 */
public class LuaCallFrame {
	private final Varargs args;
	private final Vector<LuaValue> results = new Vector<LuaValue>();

	LuaCallFrame(Varargs args) {
		this.args = args;
	}

	/** Argument i, counted from 0; null past the last. */
	public Object get(int i) {
		// LuaJ counts arguments from 1. Past the last it gives nil, which comes out as null.
		return LuaState.toJava(args.arg(i + 1));
	}

	public void push(Object value) {
		results.addElement(LuaState.toLua(value));
	}

	/** The last n pushed values. */
	Varargs results(int n) {
		int size = results.size();
		LuaValue[] values = new LuaValue[n];
		for (int i = 0; i < n; i++) {
			// Missing leading values are nil. With a, b, c pushed, n = 2 gives b, c and n = 4
			// gives nil, a, b, c. n must not be negative.
			values[i] = i + size - n >= 0 ? results.elementAt(i + size - n) : LuaValue.NIL;
		}
		return LuaValue.varargsOf(values);
	}
}
