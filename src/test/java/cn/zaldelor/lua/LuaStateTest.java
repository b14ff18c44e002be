/*
 * Runs a compiled Lua chunk under Robolectric and passes values both ways through a Java function
 * registered in the Lua environment. It checks how each type converts, that print output reaches
 * the given stream and that a Lua error surfaces in Java as a RuntimeException. A second test
 * checks that ResourceManager hands back the same object for a name until that entry is removed,
 * either by name or by the object.
 */
package cn.zaldelor.lua;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LuaStateTest {
	/**
	 * The registered function fills this with its arguments, so the test can inspect them after
	 * Lua returns; the assertions read up to ten of them.
	 */
	private final Object[] got = new Object[10];

	@Before
	public void init() {
		// Both tests read assets through ResourceManager, which is given the Robolectric
		// application before each one.
		ResourceManager.getInstance().init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void valuesCrossBothWaysAndErrorsReachJava() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		LuaState lua = new LuaState(new PrintStream(printed, true));
		JavaFunction java = new JavaFunction() {
			public int call(LuaCallFrame frame, int n) {
				for (int i = 0; i < n; i++) got[i] = frame.get(i);
				LuaTable t = new LuaTableImpl();
				t.rawset(1, "one");
				t.rawset(2, Boolean.TRUE);
				// The table mixes array slots with keyed values of each kind, including a
				// non-ASCII string and the Java object received as the eighth argument, so the
				// script sees every conversion back from Java.
				t.rawset("long", Long.valueOf(5));
				t.rawset("double", Double.valueOf(0.25));
				t.rawset("bool", Boolean.FALSE);
				t.rawset("str", "字");
				t.rawset("obj", got[7]);
				frame.push("dropped");
				frame.push(t);
				return 1;
			}
		};
		lua.getEnvironment().rawset("java", java);
		Object obj = new Object();
		// The test later reads roundtrip and fail from the environment this chunk runs in; the
		// chunk's own result must be the very object passed as its first argument.
		assertSame(obj, lua.call(lua.loadByteCodeFromResource("bridge.luac", lua.getEnvironment()), obj, null, null));

		Object result = lua.call(lua.getEnvironment().rawget("roundtrip"), Integer.valueOf(3), Double.valueOf(1.5), obj);
		assertEquals(Double.valueOf(6.5), result);
		assertEquals("ok 3\n", printed.toString());
		// Whole numbers reach Java as Long and fractions as Double, a table arrives as a LuaTable
		// and a Lua function as a LuaClosure, while Java objects keep their identity.
		assertEquals(Long.valueOf(6), got[0]);
		assertEquals(Double.valueOf(1.5), got[1]);
		assertEquals(Long.valueOf(3), got[2]);
		assertEquals(Boolean.TRUE, got[3]);
		assertEquals("名字", got[4]);
		assertNull(got[5]);
		LuaTable t = (LuaTable) got[6];
		assertEquals(2, t.len());
		assertEquals(Long.valueOf(4), t.rawget(2));
		assertEquals("t", t.rawget("name"));
		assertSame(obj, got[7]);
		assertTrue(got[8] instanceof LuaClosure);
		assertSame(java, got[9]);
		// rawTonumber ignores the surrounding spaces and returns null for text that is not a
		// number.
		assertEquals(Long.valueOf(12), BaseLib.rawTonumber(" 12 "));
		assertNull(BaseLib.rawTonumber("x"));
		assertEquals("2.5", BaseLib.rawTostring(Double.valueOf(2.5)));

		try {
			lua.call(lua.getEnvironment().rawget("fail"), null, null, null);
			fail();
		} catch (RuntimeException e) {
			// The message doubles as the assertion text, so a failure shows what the error
			// actually said.
			assertTrue(e.getMessage(), e.getMessage().contains("boom"));
		}
	}

	@Test
	public void resourceManagerCachesUntilRemoved() {
		// Any asset serves: the cache keys on the name, whatever the bitmap decodes to. The other
		// test may have left the loaded chunk cached under this name.
		ResourceManager.remove("bridge.luac");
		Object ref = ResourceManager.getBitmapRef("bridge.luac");
		assertSame(ref, ResourceManager.getBitmapRef("bridge.luac"));
		ResourceManager.remove("bridge.luac");
		Object again = ResourceManager.getBitmapRef("bridge.luac");
		assertNotSame(ref, again);
		ResourceManager.remove(again);
		assertNotSame(again, ResourceManager.getBitmapRef("bridge.luac"));
	}
}
