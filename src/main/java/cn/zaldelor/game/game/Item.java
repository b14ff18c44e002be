/*
 * Describes every droppable or pickable thing, built by getItem from the Lua ITEMS table, with gun
 * ids becoming Gun. drop places an item in the scene, and each draw call then animates it, makes
 * it hop and fall to its landing y, and picks it up when it touches the player. pick applies the
 * effect for its id and starts a fly-off; the item is removed after 100 unpicked ticks or once it
 * leaves the bounds. All items share one static animation that is loaded on first lookup.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;
import cn.zaldelor.game.window.GameTip;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaTable;

public class Item {

	// ///////////// 掉落物 //////////////
	// 弹药
	public static final byte AMMUNITION_TOMMYGUN = 0;

	public static final byte AMMUNITION_MACHINEGUN = 1;

	public static final byte AMMUNITION_BAZOOKA = 7;

	public static final byte AMMUNITION_GRENADE = 4;

	public static final byte AMMUNITION_SHOTGUN = 3;

	public static final byte AMMUNITION_SNIPERGUN = 5;

	public static final byte AMMUNITION_HOWITZER = 6;

	public static final byte AMMUNITION_QUICKFIRER = 2;

	// 枪
	public static final byte GUN_NUMBER = 5;

	public static final byte GUN_TOMMYGUN = 10;

	public static final byte GUN_MACHINEGUN = 11;

	public static final byte GUN_QUICKFIRER = 12;

	public static final byte GUN_SHOTGUN = 13;

	public static final byte GUN_GRENADE = 14;

	public static final byte GUN_SNIPERGUN = 15;

	public static final byte GUN_HOWITZER = 16;

	public static final byte GUN_BAZOOKA = 17;

	// 物品
	public static final byte GOODS_HP = 50;

	public static final byte GOODS_MP = 51;

	public static final byte GOODS_MULTIPOWER = 52;

	// 经验
	public static final byte EXP_10000 = 100;

	public static final byte EXP_DOUBLE = 101;

	// /////////// 点取物 ///////////////
	// 任务
	public static final byte TASK_0 = 40;

	public static final byte TASK_1 = 41;

	public static final byte TASK_2 = 42;

	public static final byte TASK_3 = 43;

	// 大奖
	public static final byte AWARD_0 = 60;

	public static final byte AWARD_1 = 61;

	public static final byte AWARD_2 = 62;

	public static final byte AWARD_3 = 63;

	// 成就
	public static final byte HONOR_0 = 70;

	public static final byte HONOR_1 = 71;

	public static final byte HONOR_2 = 72;

	public static final byte HONOR_3 = 73;

	public static final byte HONOR_4 = 74;

	public static final byte HONOR_5 = 75;

	public static final byte HONOR_6 = 76;

	public static final byte HONOR_7 = 77;

	public static final byte HONOR_8 = 78;

	public static final byte HONOR_9 = 79;

	// 机关图标
	public static final byte MAP_0 = 20;

	public static final byte MAP_1 = 21;

	public static final byte MAP_2 = 22;

	public static final byte MAP_3 = 23;

	public static final byte MAP_4 = 24;

	public static final byte MAP_5 = 25;

	public static final byte MAP_6 = 26;

	public static final byte MAP_7 = 27;

	public static final byte MAP_8 = 28;

	public static final byte MAP_9 = 29;

	public static final byte MAP_10 = 30;

	public static final byte MAP_11 = 31;

	public static final byte MAP_12 = 32;

	public static final byte MAP_13 = 33;

	public static final byte MAP_14 = 34;

	public static final byte MAP_15 = 35;

	/**
	 * Shared by every item and set once by getItem from the table's animation_file.
	 */
	private static Animation _ani;

	private int actid;

	private int add;

	private int cost;

	// 当前帧号
	private int frame;

	protected byte id;

	private String name;

	private String desc;

	// 坐标飞行
	private int fromX, fromY, toX, toY, vx, vy;

	private Player player;

	private boolean picked;

	/**
	 * Counts draw calls since the drop; it shapes the fall and removes the item at 100.
	 */
	private int tick;

	private GameTip gameTip;

	private String[] descArr;

	public Item(int id, String name, String desc, int add, int cost, int actid) {
		this.player = GameMainLogic.getInstance().getPlayer();
		this.id = (byte) id;
		this.name = name;
		this.desc = desc;
		this.add = add;
		this.cost = cost;
		this.actid = actid;

		// 未获得的成就显示为另一个动作
		if (id >= Item.HONOR_0 && id <= Item.HONOR_9) {
			// Honor ids map to bits of the player's honor mask: HONOR_3 (73) tests bit 3, mask 8,
			// and an unearned honor shows action 26.
			if ((1 << id - Item.HONOR_0 & this.player.getHonors()) == 0) {
				this.actid = 26;
			}
		}
	}

	/**
	 * Scans entries 1..n for a matching id and builds a new instance each call, returning null if
	 * ITEMS is missing or no entry matches; numbers pass through longValue and are cast to int.
	 */
	public static Item getItem(int id) {
		LuaTable t = (LuaTable) GameMainLogic.getInstance().getLuaState()
				.getEnvironment().rawget("ITEMS");
		Item item = null;
		if (t != null) {
			// 静态动画加载1次即可
			if (Item.getAnimation() == null) {
				String file = BaseLib.rawTostring(t.rawget("animation_file"));
				Animation ani = Animation.load(file);
				Item.setAnimation(ani);
			}
			String name, desc;
			int add, cost, actid;
			LuaTable entry;
			int n = t.len();
			for (int i=1;i<=n;i++){
				entry = (LuaTable)t.rawget(i);

				if (id == (int) BaseLib.rawTonumber(entry.rawget("id")).longValue()) {
					name = BaseLib.rawTostring(entry
							.rawget("name"));
					desc = BaseLib.rawTostring(entry
							.rawget("desc"));
					add = (int) BaseLib.rawTonumber(entry.rawget("add")).longValue();
					cost = (int) BaseLib.rawTonumber(entry.rawget("cost")).longValue();
					actid = (int) BaseLib.rawTonumber(entry.rawget("actid")).longValue();

					// 枪是1个类
					switch (id) {
					case Item.GUN_TOMMYGUN:
					case Item.GUN_MACHINEGUN:
					case Item.GUN_QUICKFIRER:
					case Item.GUN_SHOTGUN:
					case Item.GUN_GRENADE:
					case Item.GUN_SNIPERGUN:
					case Item.GUN_HOWITZER:
					case Item.GUN_BAZOOKA:
						item = new Gun(id, name, desc, add, cost, actid);
						break;
					// 物品1个类
					default:
						item = new Item(id, name, desc, add, cost, actid);
						break;
					}
					// Stops at the first match, so a later entry with the same id is never used.
					break;
				}
			}
		}

		return item;
	}

	public static void setAnimation(Animation ani) {
		Item._ani = ani;
	}

	public static Animation getAnimation() {
		return _ani;
	}

	/** virtual */
	public void use() {
	}

	public byte getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public int getActid() {
		return this.actid;
	}

	public int getCost() {
		return this.cost;
	}

	public int getFrame() {
		return this.frame;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void setDescArr(String[] descArr) {
		this.descArr = descArr;
	}

	public String[] getDescArr() {
		return this.descArr;
	}

	public String getDesc() {
		return desc;
	}

	/** drop position from X.Y to x.y */
	public void drop(int fromX, int fromY, int toX, int toY) {
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;

		// Restarts the item's action from frame 0 before the scene starts drawing it.
		this.frame = Item.getAnimation().setActCurrentFrame(this.actid, 0);

		Scene scene = GameMainLogic.getInstance().getScene();
		scene.dropItem(this);
	}

	/** object to player */
	public void pick(Player player, boolean shop) {
		if (player != null) {

			if (!shop) {
				player.setPicks(player.getPicks() + 1);
			} else {
				player.setBuys(player.getBuys() + 1);
			}

			// 物品效果
			switch (this.id) {
			// 弹药
			case Item.AMMUNITION_TOMMYGUN:
			case Item.AMMUNITION_MACHINEGUN:
			case Item.AMMUNITION_BAZOOKA:
			case Item.AMMUNITION_GRENADE:
			case Item.AMMUNITION_SHOTGUN:
			case Item.AMMUNITION_SNIPERGUN:
			case Item.AMMUNITION_HOWITZER:
			case Item.AMMUNITION_QUICKFIRER:
				// If the player lacks the matching gun the ammunition is dropped; refilling the
				// primary gun re-equips it with true.
				Gun gun = player.getGun(this.id + 10);
				if (gun != null) {
					gun.addAmmunition(this.add);
					if (player.getPrimaryGun() != null
							&& gun.getId() == player.getPrimaryGun().getId()) {
						player.equipGun(player.getPrimaryGun().getId(), true);
					}
				}
				break;
			// 枪
			case Item.GUN_TOMMYGUN:
			case Item.GUN_MACHINEGUN:
			case Item.GUN_QUICKFIRER:
			case Item.GUN_SHOTGUN:
			case Item.GUN_SNIPERGUN:
			case Item.GUN_HOWITZER:
			case Item.GUN_BAZOOKA:
				player.equipGun(this.id, false);
				break;
			case Item.GUN_GRENADE:
				// The grenade is equipped with true, unlike the other guns.
				player.equipGun(this.id, true);
				break;
			// 点取物
			case Item.MAP_0:
			case Item.MAP_1:
			case Item.MAP_2:
			case Item.MAP_3:
			case Item.MAP_4:
			case Item.MAP_5:
			case Item.MAP_6:
			case Item.MAP_7:
			case Item.MAP_8:
			case Item.MAP_9:
			case Item.MAP_10:
			case Item.MAP_11:
			case Item.MAP_12:
			case Item.MAP_13:
			case Item.MAP_14:
			case Item.MAP_15:
				player.addMap(this.id);
				break;
			case Item.GOODS_HP:
				int hp = player.getHp() + this.add;
				// Capped at the maximum: hp 80, add 50 and max 100 give 100.
				hp = hp > player.getMaxHp() ? player.getMaxHp() : hp;
				player.setHp(hp);
				break;
			case Item.GOODS_MP:
				int mp = player.getMp() + this.add;
				mp = mp > player.getMaxMp() ? player.getMaxMp() : mp;
				player.setMp(mp);
				break;
			// Multipower and task items only count toward picks or buys.
			case Item.GOODS_MULTIPOWER:
				break;
			case Item.AWARD_0:
			case Item.AWARD_1:
			case Item.AWARD_2:
			case Item.AWARD_3:
				player.setExp(player.getExp() + this.add);
				break;
			case Item.TASK_0:
			case Item.TASK_1:
			case Item.TASK_2:
			case Item.TASK_3:
				break;
			case Item.HONOR_0:
			case Item.HONOR_1:
			case Item.HONOR_2:
			case Item.HONOR_3:
			case Item.HONOR_4:
			case Item.HONOR_5:
			case Item.HONOR_6:
			case Item.HONOR_7:
			case Item.HONOR_8:
			case Item.HONOR_9:
				player.addHonor(this.id);
				break;
			}

			this.vy = 32;
			// Aims the fly-off toward (480, 800): from (240, 400), vx = 240*32/400 = 19 with
			// integer division.
			this.vx = (480 - this.fromX) * this.vy / (800 - this.fromY);
			this.picked = true;
		}

	}

	/** 用于物品菜单中绘制 */
	public void drawIcon(ICanvas g, int x, int y) {
		// Each icon draw also advances the frame, so the menu animates.
		this.frame = Item.getAnimation().nextFrame(this.actid, this.frame);
		Item.getAnimation().draw(g, x, y, this.actid, this.frame, 0, false);
	}

	public void draw(ICanvas g) {
		Scene scene = GameMainLogic.getInstance().getScene();
		Player player = GameMainLogic.getInstance().getPlayer();

		this.frame = Item.getAnimation().nextFrame(this.actid, this.frame);
		Item.getAnimation().draw(g, this.fromX, this.fromY, this.actid,
				this.frame, 0, false);

		if (!this.picked) {
			//  速度 加速 影响物品落下的轨迹
			if (this.tick < 5) {
				this.fromY -= 80 / (this.tick + 1);
			} else {
				if (this.fromY < this.toY) {
					this.vy = (this.tick - 5) * 16;
					this.vy = this.vy > 48 ? 48 : this.vy;
					this.fromY += this.vy;
					this.fromY = this.fromY > this.toY ? this.toY : this.fromY;
				} else {
					this.fromY = this.toY;
				}
			}

			// Only an item not yet picked can be picked, so each item applies its effect once.
			if (TMFunctions.intersectRect(player.getCollisionBox(),
					this.getCollisionBox())) {
				pick(player, false);
			}

			++this.tick;
			// 物品100帧后消失
			if (this.tick >= 100) {
				scene.removeDropItem(this);
			}
		} else {
			// After pickup the item moves by vx and vy each draw until it passes x 480 or y 800.
			this.fromX += this.vx;
			this.fromY += this.vy;
			// 物品飞出屏幕消失
			if (this.fromX >= 480 || this.fromY >= 800) {
				scene.removeDropItem(this);
			}
		}
	}

	private int[] getCollisionBox() {
		// Offsets the frame's box by the item's position, changing the returned array in place; a
		// frame without a box gives null.
		int[] rect = Item.getAnimation().getCollisionBox(this.actid, this.frame);
		if (rect == null) {
			rect = null;
		} else {
			rect[0] = rect[0] + this.fromX;
			rect[1] = rect[1] + this.fromY;
			rect[2] = rect[2] + this.fromX;
			rect[3] = rect[3] + this.fromY;
		}

		return rect;
	}
}
