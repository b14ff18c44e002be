/*
 * Wraps a LuaJ table and passes every key and value through LuaState's conversions, so Java code
 * works with the table using plain Java objects.
 */
package cn.zaldelor.lua;

/**
 * A LuaTable over a LuaJ table.
 */
public class LuaTableImpl implements LuaTable {
	/**
	 * This field is visible within the package, so LuaState.toLua can unwrap it back to the same
	 * LuaJ table.
	 */
	final org.luaj.vm2.LuaTable table;

	public LuaTableImpl() {
		this(new org.luaj.vm2.LuaTable());
	}

	LuaTableImpl(org.luaj.vm2.LuaTable table) {
		this.table = table;
	}

	public Object rawget(Object key) {
		return LuaState.toJava(table.rawget(LuaState.toLua(key)));
	}

	public void rawset(Object key, Object value) {
		table.rawset(LuaState.toLua(key), LuaState.toLua(value));
	}

	public int len() {
		return table.rawlen();
	}
}
