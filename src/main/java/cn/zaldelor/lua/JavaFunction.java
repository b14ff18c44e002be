package cn.zaldelor.lua;

/**
 * A Java function callable from Lua.
 */
public interface JavaFunction {
	/**
	 * Reads the arguments with callFrame.get(i) and pushes its results.
	 * 
	 * @return how many of the last pushed values are returned to Lua
	 */
	int call(LuaCallFrame callFrame, int nArguments);
}
