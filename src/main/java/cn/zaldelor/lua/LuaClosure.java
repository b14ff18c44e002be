package cn.zaldelor.lua;

import org.luaj.vm2.LuaFunction;

/**
 * A Lua function seen from Java; LuaState.call runs it.
 */
public class LuaClosure {
	final LuaFunction function;

	/**
	 * Only this package creates one. toLua hands the same LuaJ function back to Lua.
	 */
	LuaClosure(LuaFunction function) {
		this.function = function;
	}
}
