package cn.zaldelor.lua;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Prototype;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * The game's Lua interpreter, handing on to LuaJ. Values cross between Java and Lua as: nil -
 * null, boolean - Boolean, number - Long when integral and Double otherwise (Integer, Short and
 * Byte go in as numbers too), string - String, table - LuaTable, Lua function - LuaClosure,
 * JavaFunction - a function Lua can call; any other Java object goes in as userdata and comes
 * back as the same object. A Lua error reaches the Java caller as a LuaError (a RuntimeException).
 */
public class LuaState {
	private final Globals globals;
	private final LuaTable environment;

	/** Lua's print writes to out. */
	public LuaState(PrintStream out) {
		globals = JsePlatform.standardGlobals();
		globals.STDOUT = out;
		// Wraps the LuaJ globals table itself, so rawset on the environment sets a Lua global.
		environment = new LuaTableImpl(globals);
	}

	/** The table of globals. */
	public LuaTable getEnvironment() {
		return environment;
	}

	/**
	 * Loads a compiled chunk (luac output) from the assets with env as its globals. The chunk is
	 * kept in ResourceManager's cache under its name until removed there.
	 */
	public LuaClosure loadByteCodeFromResource(String name, LuaTable env) {
		// The cache is shared by name with other resources, so a name used here must only ever
		// hold a chunk, or the cast throws.
		Prototype p = (Prototype) ResourceManager.get(name);
		if (p == null) {
			InputStream in = null;
			try {
				in = ResourceManager.getInstance().getResourceAsStream(name);
				// Mode "b" accepts only precompiled chunks. The "@" prefix marks the name as a
				// file name in Lua's error messages.
				p = globals.loadPrototype(in, "@" + name, "b");
			} catch (IOException e) {
				throw new RuntimeException("cannot load " + name, e);
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
			// Cached only after a successful load, so a failed load is tried again on the next
			// call.
			ResourceManager.put(name, p);
		}
		// Each call makes a new closure over the shared prototype, with env as its globals. A null
		// env becomes nil.
		return new LuaClosure(new org.luaj.vm2.LuaClosure(p, toLua(env)));
	}

	/** Calls fn with three arguments (null is nil) and returns its first result, or null. */
	public Object call(Object fn, Object a1, Object a2, Object a3) {
		// A missing first result comes back as null; results after the first are dropped.
		return toJava(toLua(fn).invoke(LuaValue.varargsOf(toLua(a1), toLua(a2), toLua(a3))).arg1());
	}

	static LuaValue toLua(Object o) {
		if (o == null) return LuaValue.NIL;
		// LuaValue is checked first so values already in Lua form pass through unchanged.
		if (o instanceof LuaValue) return (LuaValue) o;
		if (o instanceof Boolean) return LuaValue.valueOf(((Boolean) o).booleanValue());
		// Only Double and Float stay fractional. Every other Number goes through longValue, so
		// Integer 7 becomes the Lua integer 7.
		if (o instanceof Double || o instanceof Float) return LuaValue.valueOf(((Number) o).doubleValue());
		if (o instanceof Number) return LuaInteger.valueOf(((Number) o).longValue());
		if (o instanceof String) return LuaValue.valueOf((String) o);
		if (o instanceof LuaTableImpl) return ((LuaTableImpl) o).table;
		if (o instanceof LuaClosure) return ((LuaClosure) o).function;
		// Each crossing makes a new wrapper, so one JavaFunction passed in twice gives two
		// distinct Lua functions.
		if (o instanceof JavaFunction) return new Function((JavaFunction) o);
		return LuaValue.userdataOf(o);
	}

	static Object toJava(LuaValue v) {
		switch (v.type()) {
		case LuaValue.TNIL:
			return null;
		case LuaValue.TBOOLEAN:
			return Boolean.valueOf(v.toboolean());
		case LuaValue.TNUMBER:
			double d = v.todouble();
			// 3.0 comes back as Long 3 and 3.5 as Double 3.5. NaN and values beyond long's range
			// fail the check and stay Double.
			if ((long) d == d) return Long.valueOf((long) d);
			return Double.valueOf(d);
		case LuaValue.TSTRING:
			return v.tojstring();
		case LuaValue.TTABLE:
			return new LuaTableImpl((org.luaj.vm2.LuaTable) v);
		case LuaValue.TFUNCTION:
			// A wrapped JavaFunction comes back as the original object, not as a LuaClosure.
			if (v instanceof Function) return ((Function) v).function;
			return new LuaClosure((LuaFunction) v);
		case LuaValue.TUSERDATA:
			return v.touserdata();
		}
		// Types not handled above, such as coroutines, come back as the raw LuaValue.
		return v;
	}

	/** A JavaFunction as a Lua function. */
	private static final class Function extends VarArgFunction {
		final JavaFunction function;

		Function(JavaFunction function) {
			this.function = function;
			name = function.toString();
		}

		public Varargs invoke(Varargs args) {
			LuaCallFrame frame = new LuaCallFrame(args);
			// The JavaFunction's return value sets how many of its pushed values go back to Lua.
			return frame.results(function.call(frame, args.narg()));
		}
	}
}
