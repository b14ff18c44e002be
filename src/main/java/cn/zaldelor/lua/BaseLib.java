package cn.zaldelor.lua;

import org.luaj.vm2.LuaValue;

/**
 * Lua's number and string conversions for values that crossed into Java.
 */
public class BaseLib {
	/** A number as is, a string that reads as a Lua number converted, otherwise null. */
	public static Number rawTonumber(Object o) {
		if (o instanceof Number) return (Number) o;
		// Lua's tonumber gives nil for a string that isn't a number, and toJava turns that into
		// null. So "12" gives 12L, "1.5" gives 1.5, and "abc" gives null.
		if (o instanceof String) return (Number) LuaState.toJava(LuaValue.valueOf((String) o).tonumber());
		return null;
	}

	/** A string as is, a number as Lua writes it, otherwise null. */
	public static String rawTostring(Object o) {
		if (o instanceof String) return (String) o;
		// Goes through Lua so the text matches Lua's own formatting.
		if (o instanceof Number) return LuaState.toLua(o).tojstring();
		return null;
	}
}
