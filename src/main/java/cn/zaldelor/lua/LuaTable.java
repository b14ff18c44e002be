package cn.zaldelor.lua;

/**
 * A Lua table seen from Java. Keys and values cross as LuaState describes.
 */
public interface LuaTable {
	/**
	 * Raw access: the __index and __newindex metamethods are not consulted.
	 */
	Object rawget(Object key);

	/** A null value removes the key. */
	void rawset(Object key, Object value);

	/** The length of the array part, as Lua's # operator without metamethods. */
	int len();
}
