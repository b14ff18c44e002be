package cn.zaldelor.game.realcorpseisland;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.window.GameMap;
import cn.zaldelor.game.window.GamePlayerInfo;
import cn.zaldelor.game.window.GameTip;

/** The player info window from the map: tabs, buying with exp and its warnings, equipping. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerInfoTest {

	@Test
	public void shopChargesExpOrWarnsAndABoughtGunCanBeEquipped() throws Exception {
		GameRig g = GameRig.map();
		Player p = g.gl.getPlayer();
		g.key(KEYCODE_SOFT_RIGHT);
		assertTrue(g.top() instanceof GamePlayerInfo);

		// It opens on the shop: the first ammo (50 exp) with no exp warns and charges nothing.
		g.key(KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameTip);
		assertEquals(0, p.getExp());
		g.key(KEYCODE_DPAD_LEFT);

		// One tab left, the guns: the machine gun (11) is not owned yet, so it only warns.
		g.key(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(g.top() instanceof GameTip);
		g.key(KEYCODE_DPAD_LEFT);
		assertEquals(10, p.getPrimaryGun().getId());

		// Back in the shop with exp, the machine gun (fifth item, 300 exp) is bought once.
		p.setExp(1000);
		g.key(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN,
				KEYCODE_DPAD_CENTER);
		assertEquals(700, p.getExp());
		assertTrue(p.getGun(11).isHave());
		g.key(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		assertTrue("owned: refused", g.top() instanceof GameTip);
		assertEquals(700, p.getExp());
		g.key(KEYCODE_DPAD_LEFT);

		// The guns tab now equips it.
		g.key(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertEquals(11, p.getPrimaryGun().getId());
		g.key(KEYCODE_DPAD_LEFT);

		g.key(KEYCODE_BACK);
		assertTrue(g.top() instanceof GameMap);
		assertFalse(g.gl.getChilds().lastElement() instanceof GamePlayerInfo);
	}

	@Test
	public void theHonoursTabSaysWhichAreOwned() throws Exception {
		GameRig g = GameRig.map();
		g.gl.getPlayer().setHonors((short) 1);
		g.key(KEYCODE_SOFT_RIGHT, KEYCODE_DPAD_RIGHT);
		var rows = GameRig.textRows(g.top()).values();
		assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.endsWith(GameMainLogic.getString(56))));
		assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.endsWith(GameMainLogic.getString(57))));
	}
}
