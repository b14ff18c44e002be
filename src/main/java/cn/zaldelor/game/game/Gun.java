/*
 * Models the player's weapons, with stats chosen by id in init. fire, limited to one shot per
 * fireFreq ticks, spends up to shots bullets and then either hits actors at once or launches a
 * projectile toward the reticle. Instant-hit guns damage each actor that checkAttackTarget
 * accepts, whose collision box meets the reticle's attack box and that checkBox finds not fully
 * hidden by buildings. Grenade, howitzer and bazooka instead take a free bullet actor from the
 * scene and send it flying. With no bullets left the primary gun stops the player firing and shows
 * a tip.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

import java.util.Vector;

/**
 * 枪，没有子弹时停火并提示
 */
public class Gun extends Item {

	/**
	 * Set only for the tommygun, machine gun, quickfirer and shotgun.
	 */
	private boolean bAutoFire;

	private boolean bHave;

	private int bullets;

	private Focus focus;

	// 攻击力
	private short hurt;

	/**
	 * Tick of the last accepted shot; fireFreq is the fewest ticks required between shots, so 0
	 * allows one shot per tick.
	 */
	private int lastFireTicks;

	private byte fireFreq;

	/**
	 * Bullets taken per shot, and the multiplier of hurt for instant-hit damage.
	 */
	private byte shots;

	private GameMusic sound;

	private int soundHurt;

	public Gun(int id, String name, String desc, int add, int cost, int actid) {
		super(id, name, desc, add, cost, actid);
		// The sound must be fetched here because the constructor of Item has already set the id
		// that init switches on.
		this.sound = GameMainLogic.getInstance().getMusic();
		this.init();

		this.soundHurt = this.sound.loadSoundPool("hurt.ogg");
	}

	public void equipped(AbstractActor user) {
		this.bHave = true;
		
	}

	public void addAmmunition(int count) {
		this.bullets += count;
	}

	/**
	 * The tommygun starts with Integer.MAX_VALUE bullets and the other guns with 0; grenade,
	 * howitzer and bazooka leave hurt and bAutoFire at their defaults of 0 and false.
	 */
	private void init() {
		this.focus = Focus.getInstance();
		switch (this.id) {
		case Item.GUN_TOMMYGUN:
			this.bAutoFire = true;
			this.fireFreq = 0;
			this.bullets = Integer.MAX_VALUE;
			this.hurt = 1;
			this.shots = 1;
			break;
		case Item.GUN_MACHINEGUN:
			this.bAutoFire = true;
			this.fireFreq = 0;
			this.bullets = 0;
			this.hurt = 3;
			this.shots = 1;
			break;
		case Item.GUN_QUICKFIRER:
			this.bAutoFire = true;
			this.fireFreq = 0;
			this.bullets = 0;
			this.hurt = 5;
			this.shots = 2;
			break;
		case Item.GUN_SHOTGUN:
			this.bAutoFire = true;
			this.fireFreq = 3;
			this.bullets = 0;
			this.hurt = 10;
			this.shots = 4;
			break;
		case Item.GUN_GRENADE:
			this.fireFreq = 10;
			this.shots = 1;
			this.bullets = 0;
			break;
		case Item.GUN_SNIPERGUN:
			this.fireFreq = 10;
			this.bullets = 0;
			this.hurt = 20;
			this.shots = 1;
			break;
		case Item.GUN_HOWITZER:
			this.fireFreq = 5;
			this.bullets = 0;
			this.shots = 1;
			break;
		case Item.GUN_BAZOOKA:
			this.fireFreq = 5;
			this.bullets = 0;
			this.shots = 2;
			break;
		}

	}

	public boolean isAutoFire() {
		return this.bAutoFire;
	}

	public Focus getFocus() {
		return this.focus;
	}

	public boolean isHave() {
		return this.bHave;
	}

	public void setHave(boolean b) {
		this.bHave = b;
	}

	public int getBullets() {
		// Every gun except the tommygun is capped at 999, and the cap is written back.
		if (this.bullets > 999 && this.getId() != Item.GUN_TOMMYGUN) {
			this.bullets = 999;
		}
		return this.bullets;
	}

	public void setBullets(int b) {
		if (this.getId() == Item.GUN_TOMMYGUN) {
			this.bullets = Integer.MAX_VALUE;
		} else {
			this.bullets = b;
		}
	}

	public void fire() {
		// With fireFreq 3 and a last shot at tick 10, a call at tick 12 is ignored (2 < 3) and one
		// at tick 13 fires.
		if (this.fireFreq <= GameMainLogic.getCurrentTicks()
				- this.lastFireTicks) {
			this.lastFireTicks = GameMainLogic.getCurrentTicks();

			Scene scene = GameMainLogic.getInstance().getScene();
			Vector actors = scene.getActors();
			AbstractActor actor;
			int spent;
			Player player = GameMainLogic.getInstance().getPlayer();

			// 子弹耗完停火并提示
			if (this.bullets <= 0) {
				// Only the primary gun stops firing and shows the tip, so an empty secondary gun
				// does nothing.
				if (player.getPrimaryGun() == this) {
					player.stopFire();
					player.tip(GameMainLogic.getString(2), 0L);
				}
			} else {
				// With 3 bullets and shots 4, spent is 3 and bullets drop to 0, so a shotgun deals
				// 10*3 = 30 rather than 40.
				if (this.bullets > this.shots) {
					spent = this.shots;
					this.bullets -= this.shots;
				} else {
					spent = this.bullets;
					this.bullets = 0;
				}
				switch (this.id) {
				case Item.GUN_TOMMYGUN:
				case Item.GUN_MACHINEGUN:
				case Item.GUN_QUICKFIRER:
				case Item.GUN_SHOTGUN:
				case Item.GUN_SNIPERGUN:
					if (actors != null) {
						for (int i = actors.size() - 1; i >= 0; --i) {
							actor = (AbstractActor) actors.elementAt(i);
							// 检查打击对象
							if (!checkAttackTarget(actor)) {
								continue;
							}

							// The cheap overlap test runs first; the occlusion test in checkBox
							// only runs for actors under the reticle.
							if (TMFunctions.intersectRect(actor
									.getCollisionBox(), this.getFocus()
									.getAttackBox())) {
								if (checkBox(actor, this.getFocus()
										.getAttackBox())) {
									if (GameMainLogic.getInstance().getMusic().getVolumeLevel() > 0) {
										// 乐音
										if (this.sound != null) {
											this.sound.soundPoolPlay(this.soundHurt);
										}
									}
									// Damage is hurt times bullets spent, given to each actor that
									// passes the tests, so one shot can hit several.
									player.attack(actor, this.hurt * spent);
								}
							}
						}
					}
					break;
				case Item.GUN_GRENADE:
					// Bullets are already spent when the scene has no free actor and null is
					// returned.
					actor = scene.getFreeActor(Gameable.ACTOR_TYPE_BULLET, Bullet.ACTOR_BULLET_PLAYER_GRENADE);
					if (actor != null) {
						// The projectile starts at the player's position plus its offsets and
						// flies to the reticle's world position.
						actor.born(player.getX() + player.getOffX(), player
								.getY()
								+ player.getOffY(), 8, (byte) 0);
						actor.flyTo(this.focus.getX(), this.focus.getY());
					}
					break;
				case Item.GUN_HOWITZER:
					actor = scene.getFreeActor(Gameable.ACTOR_TYPE_BULLET, Bullet.ACTOR_BULLET_PLAYER_SHELL);
					if (actor != null) {
						actor.born(player.getX() + player.getOffX(), player
								.getY()
								+ player.getOffY(), 8, (byte) 0);
						actor.flyTo(this.focus.getX(), this.focus.getY());
					}
					break;
				case Item.GUN_BAZOOKA:
					actor = scene.getFreeActor(Gameable.ACTOR_TYPE_BULLET, Bullet.ACTOR_BULLET_PLAYER_MISSILE);
					if (actor != null) {
						actor.born(player.getX() + player.getOffX(), player
								.getY()
								+ player.getOffY(), 8, (byte) 0);
						actor.flyTo(this.focus.getX(), this.focus.getY());
					}
					break;
				}
			}
		}
	}

	/**
	 * Same rate limit and ammo use as fire, but only the grenade id launches anything, aimed at
	 * the x and y the caller gives.
	 */
	public void fire(int x, int y) {
		if (this.fireFreq <= GameMainLogic.getCurrentTicks()
				- this.lastFireTicks) {
			this.lastFireTicks = GameMainLogic.getCurrentTicks();

			Scene scene = GameMainLogic.getInstance().getScene();
			@SuppressWarnings("unused")
			Vector actors = scene.getActors();
			AbstractActor actor;
			@SuppressWarnings("unused")
			int spent;
			Player player = GameMainLogic.getInstance().getPlayer();

			if (this.bullets <= 0) {
				if (player.getPrimaryGun() == this) {
					player.stopFire();
					player.tip(GameMainLogic.getString(2), 0L);
				}
			} else {
				if (this.bullets > this.shots) {
					spent = this.shots;
					this.bullets -= this.shots;
				} else {
					spent = this.bullets;
					this.bullets = 0;
				}
				switch (this.id) {
				case Item.GUN_GRENADE:
					actor = scene.getFreeActor(Gameable.ACTOR_TYPE_BULLET, Bullet.ACTOR_BULLET_PLAYER_GRENADE);
					if (actor != null) {
						actor.born(player.getX() + player.getOffX(), player
								.getY()
								+ player.getOffY(), 8, (byte) 0);
						actor.flyTo(x, y);
					}
					break;
				}
			}
		}
	}

	/**
	 * Rejects the player, actors that are dead or still in the init state, and the player's own
	 * missile, shell and grenade bullets, so launched projectiles are never shot.
	 */
	public static boolean checkAttackTarget(AbstractActor actor) {
		boolean rn = false;

		AbstractActor player = GameMainLogic.getInstance().getPlayer();

		// 不打玩家、死亡或未激活的角色，以及发射出去的弹体
		if (actor != player
				&& actor.getState() != Gameable.ACTOR_STATE_DEAD
				&& actor.getState() != Gameable.ACTOR_STATE_INIT
				&& !(actor.getType() == Gameable.ACTOR_TYPE_BULLET && (actor
						.getSubclass() == Bullet.ACTOR_BULLET_PLAYER_MISSILE || actor.getSubclass() == Bullet.ACTOR_BULLET_PLAYER_SHELL || actor
						.getSubclass() == Bullet.ACTOR_BULLET_PLAYER_GRENADE))) {
			rn = true;
		}

		return rn;
	}

	/**
	 * Finds whether any part of the target is still visible to the attack box. The target's box is
	 * cut by each overlapping building met while walking the actor list backward, stopping at the
	 * target. If a building covers the left half of the target and the reticle sits only on that
	 * half, no remaining piece overlaps and the result is false.
	 */
	public static boolean checkBox(AbstractActor actor, int[] attackBox) {
		Vector boxs = new Vector(2, 2);
		Vector rects = new Vector(2, 2);

		Vector cut;

		// 将目标矩形加入
		boxs.addElement(actor.getCollisionBox());

		Scene scene = GameMainLogic.getInstance().getScene();
		Vector actors = scene.getActors();
		AbstractActor tmp;
		AbstractActor player = GameMainLogic.getInstance().getPlayer();

		for (int i = actors.size() - 1; i >= 0; --i) {
			tmp = (AbstractActor) actors.elementAt(i);

			// The player and actors still in init never hide the target.
			if (tmp == player || tmp.getState() == Gameable.ACTOR_STATE_INIT) {
				continue;
			}

			// 只有排在目标之后的物体才会遮挡目标
			if (actor == tmp) {
				break;
			}

			if (tmp.getType() == Gameable.ACTOR_TYPE_BUILDING
					&& TMFunctions.intersectRect(actor.getCollisionBox(), tmp
							.getCollisionBox())) {
				// Each building cuts every piece left by earlier buildings, and the pieces cutRect
				// returns become the new set.
				rects.removeAllElements();
				// 切割目标矩形框
				for (int j = 0; j < boxs.size(); ++j) {
					cut = TMFunctions.cutRect((int[]) boxs.elementAt(j), tmp
							.getCollisionBox());
					// 将切割的矩形加入临时框
					for (int k = 0; k < cut.size(); ++k) {
						rects.addElement(cut.elementAt(k));
					}
				}
				// 清除目标矩形框
				boxs.removeAllElements();

				// 将切割的矩形加入目标矩形框
				for (int j = 0; j < rects.size(); ++j) {
					boxs.addElement(rects.elementAt(j));
				}
			}
		}

		// 判断是否还能命中目标
		boolean rn = false;
		for (int i = 0; i < boxs.size(); ++i) {
			if (TMFunctions.intersectRect((int[]) boxs.elementAt(i),
					attackBox)) {
				rn = true;
				break;
			}
		}

		return rn;
	}
}
