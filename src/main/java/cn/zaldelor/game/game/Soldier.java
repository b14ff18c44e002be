/*
 * Runs one pooled enemy soldier. setSubclass picks lane-indexed animation tables and step sizes
 * for its kind, and changeState maps a state to the action for the current lane, then reports the
 * old and new state to the scene's Lua events. ai runs each tick: it fires on the fire frame,
 * moves by moveMode (fixed-direction walk, straight line from moveTo, or an arc from flyTo), and
 * advances or recycles the actor when an action ends. The officer kind runs its own loop in
 * officerAI, where startFire picks a shot pattern from remaining health and ticks counts down to
 * the next volley.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

public class Soldier extends AbstractActor {
	/**
	 * Subclass codes passed to setSubclass and to the scene's getFreeActor.
	 */
	public static final byte	ACTOR_GUN_SOLDIER				= 0;
	public static final byte	ACTOR_GRENADE_SOLDIER			= 1;
	public static final byte	ACTOR_MISSILE_SOLDIER			= 2;
	public static final byte	ACTOR_SHIELD_SOLDIER			= 3;
	public static final byte	ACTOR_GUN_SOLDIER_IN_AIR		= 4;
	public static final byte	ACTOR_GUN_SOLDIER_IN_WATER		= 5;
	public static final byte	ACTOR_GRENADE_SOLDIER_IN_WATER	= 6;
	public static final byte	ACTOR_SUICIDE_SOLDIER			= 7;
	public static final byte	ACTOR_EXPLODETUB_SOLDIER		= 8;
	public static final byte	ACTOR_GLUETUB_SOLDIER			= 9;
	public static final byte	ACTOR_EXPLODETUB_SOLDIER_IN_WATER	= 10;
	public static final byte	ACTOR_SIGNAL_SOLDIER			= 11;
	public static final byte	ACTOR_SNIPE_SOLDIER				= 12;
	public static final byte	ACTOR_SPECIAL_SOLDIER			= 13;
	public static final byte	ACTOR_OFFICER					= 14;

	/**
	 * The officer's position in the firing cycle of its current health band; it wraps back to 0 at
	 * the end of each cycle.
	 */
	private int fireStatus=0;
	/**
	 * Action tables are indexed by lane (z), except act_changeLine, which takes lane*2 or
	 * lane*2+1, and the officer's fire tables, which take a pattern index.
	 */
	private byte act_wait[];
	private byte act_run[];
	private byte act_todie[], act_die[], act_fly[];
	private byte act_hurt[];
	private byte act_drop[], act_dropFire[];
	private byte act_waitFire[];
	private byte act_runFire[];
	private byte act_changeLine[];
	private byte act_jump[];
	private byte act_born[], act_disappear[];
	/**
	 * Target lane read when entering state 10.
	 */
	private int change2Line;
	private byte[] step;
	/**
	 * initY and maxS serve the flight arc; ticks counts arc ticks while flying and is the
	 * officer's countdown between volleys.
	 */
	private int initY, maxS, ticks;
	/**
	 * vX and vY are the per-tick velocity for moveMode 1; in the arc, vY is the launch speed.
	 * moveMode 0 walks by direction, 1 moves in a straight line, and 2 flies an arc.
	 */
	private byte vX, vY, moveMode;
	/**
	 * Set once the arc starts falling; after that, y is clamped so it cannot pass targetY.
	 */
	private boolean bDroping;

	private GameMusic sound = GameMainLogic.getInstance().getMusic();
	private int soundId;

	public Soldier() {
		type = ACTOR_TYPE_MONSTER;
		state = ACTOR_STATE_INIT;
		
		// Loaded per instance and played when the soldier enters DELING.
		soundId=sound.loadSoundPool("zombieDie.ogg");
	}

	@Override
	public void setSubclass(byte s) {
		subclass = s;
		switch (subclass) {
		case ACTOR_GUN_SOLDIER:
		case ACTOR_GRENADE_SOLDIER:
		case ACTOR_MISSILE_SOLDIER:
		case ACTOR_GUN_SOLDIER_IN_WATER:
		case ACTOR_GRENADE_SOLDIER_IN_WATER:
		case ACTOR_EXPLODETUB_SOLDIER:
		case ACTOR_GLUETUB_SOLDIER:
		case ACTOR_EXPLODETUB_SOLDIER_IN_WATER:
			// Four-entry tables cover lanes 0 to 3. In act_changeLine, -1 fills the slots for
			// moving below lane 0 and above lane 3.
			act_wait = new byte[] { 0, 1, 2, 3 };
			act_waitFire = act_runFire = new byte[] { 4, 5, 6, 7 };
			act_run = new byte[] { 8, 9, 10, 11 };
			act_todie = new byte[] { 12, 13, 14, 15 };
			act_die = new byte[] { 16, 17, 18, 19 };
			act_fly = new byte[] { 20, 21, 22, 23 };
			act_changeLine = new byte[] { -1, 24, 25, 26, 27, 28, 29, -1 };
			act_jump = new byte[] { 30, 31, 32, 33 };
			act_born = new byte[] { 34, 35, 36, 37 };
			act_disappear = new byte[] { 38, 39, 40, 41 };
			moveMode = 0;
			// Per-tick distance by lane: 6 in lane 0, up to 14 in lane 4.
			step = new byte[] { 6, 8, 10, 12, 14 };
			focus = 1;
			break;
		case ACTOR_SHIELD_SOLDIER:
			act_wait = new byte[] { 0, 1, 2, 3 };
			act_waitFire = act_runFire = new byte[] { 4, 5, 6, 7 };
			act_run = new byte[] { 8, 9, 10, 11 };
			act_hurt = new byte[] { 12, 13, 14, 15 };
			act_todie = act_fly = new byte[] { 20, 21, 22, 23 };
			act_die = new byte[] { 0, 1, 2, 3 };
			act_jump = new byte[] { 24, 25, 26, 27 };
			act_born = new byte[] { 28, 29, 30, 31 };
			act_disappear = new byte[] { 32, 33, 34, 35 };
			step = new byte[] { 6, 8, 10, 12, 14 };
			focus = 1;
			break;
		case ACTOR_GUN_SOLDIER_IN_AIR:
			// Each table has a single entry, so this kind is indexed only at lane 0.
			act_wait = act_born = act_drop = new byte[] { 0 };
			act_dropFire = new byte[] { 1 };
			act_fly = act_die = new byte[]{3};
			act_todie  = new byte[]{2};
			act_disappear = new byte[] { 4 };
			step = new byte[] { 6, 8, 10, 12, 14 };
			focus = 1;
			break;
		case ACTOR_SUICIDE_SOLDIER:
			act_run = new byte[] { 5, 6, 7, 8, 9 };
			act_fly = act_die = new byte[] { 15, 16, 17, 18, 19 };
			act_wait = act_waitFire = act_runFire = new byte[] { 0, 1, 2, 3, 4 };
			act_todie = new byte[] { 10, 11, 12, 13, 14 };

			act_changeLine = new byte[] { -1, 20, 21, 22, 23, 24, 25, 26, 27,
					-1 };
			act_jump = new byte[] { 28, 29, 30, 31, 32 };
			act_born = new byte[] { 33, 34, 35, 36, 37 };
			act_disappear = new byte[] { 38, 39, 40, 41, 42 };
			step = new byte[] { 6, 8, 10, 12, 14 };
			fireFrame = new short[5];
			focus = 1;
			break;
		case ACTOR_SIGNAL_SOLDIER:
		case ACTOR_SNIPE_SOLDIER:
		case ACTOR_SPECIAL_SOLDIER:
			// These kinds only get born and wait tables, both action 0 at lane 0.
			act_born = new byte[1];
			act_wait = new byte[1];
			focus = 2;
			break;
		case ACTOR_OFFICER:
			// Born and wait share action 0. Fire actions 2 to 4 are chosen by the pattern index
			// from startFire, not by lane, and step 32 is read at index 0.
			act_born = act_wait = new byte[1];
			act_run = new byte[] { 1 };
			act_waitFire = act_runFire = new byte[] { 2, 3, 4 };
			act_todie = new byte[] { 5 };
			act_die = new byte[] { 6 };
			// Initial countdown before the officer's first volley.
			ticks = 20;
			focus = 2;
			fireFrame = new short[] { 1 };
			step = new byte[] { 32 };
			break;
		default:
		}
	}

	@Override
	public void changeState(int s) {
		// Re-entering the same state is skipped, so the action does not restart and no Lua events
		// are sent.
		if (state == s) {
			return;
		}
		// The lane index is capped at 4 for table lookups.
		int line = z > 4 ? 4 : z;
		switch (s) {
		case ACTOR_STATE_INIT:
			moveMode = 0;
			break;
		case ACTOR_STATE_BORN:
			changeAction(act_born[line]);
			break;
		case ACTOR_STATE_DEAD:
			changeAction(act_die[line]);
			break;
		case ACTOR_STATE_DELING:
			changeAction(act_todie[line]);
			if(GameMainLogic.getInstance().getMusic().getVolumeLevel()>0) if(sound!=null) sound.soundPoolPlay(soundId);
			break;
		case ACTOR_STATE_HURT:
			// Kinds without a hurt table skip hurting: they resume their commands and return,
			// leaving state unchanged and sending no events.
			if (act_hurt != null && act_hurt.length != 0) {
				changeAction(act_hurt[line]);
			} else {
				if (commands != null) {
					commands.resume(false);
				}
				return;
			}
			break;
		case 5:
			changeAction(act_jump[line]);
			break;
		case ACTOR_STATE_RUN:
			changeAction(act_run[line]);
			break;
		case ACTOR_STATE_STAND:
			changeAction(act_wait[line]);
			break;
		case ACTOR_STATE_FLYING:
			changeAction(act_fly[line]);
			break;
		case ACTOR_STATE_DELFLASHING:
			changeAction(act_disappear[line]);
			break;
		case 4:
			changeAction(act_drop[line]);
			break;
		case 10:
			// Moving up uses the odd slot and moving down the even one. For example, going from
			// lane 1 to lane 3 plays act_changeLine[3], and going to lane 0 plays [2]. z changes
			// at once, before any movement.
			if (change2Line > line) {
				changeAction(act_changeLine[line * 2 + 1]);
			} else {
				changeAction(act_changeLine[line * 2]);
			}
			setZ((byte) change2Line);
			break;
		default:
		}
		// State is updated before the events, so event 3 carries the old state and event 2 the new
		// one.
		int oriState = state;
		state = (byte) s;
		Scene scene = GameMainLogic.getInstance().getScene();
		if (scene != null) {
			scene.luaEvent(3, this, new Long(oriState));
			scene.luaEvent(2, this, new Long(s));
		}
	}

	@Override
	public void stopFire() {
		fire = false;
		switch (state) {
		case ACTOR_STATE_STAND:
			changeAction(act_wait[z]);
			break;
		case ACTOR_STATE_RUN:
			changeAction(act_run[z]);
			break;
		case 4:
			changeAction(act_drop[z]);
			break;
		}
	}

	@Override
	public void startFire() {
		fire = true;
		// Regular soldiers pick the fire action by lane; the officer overrides it with a pattern
		// index.
		int index = z;
		// 特殊怪处理
		if (subclass == ACTOR_OFFICER) {
			// Integer percent: hp 45 of 100 gives 45, which falls in the 40 to 60 band.
			int hpPct = (getHp() * 100) / getMaxHp();
			// Above 80%, spread shots of bullet 1 alternate between a 5-tick gap and a randomized
			// gap of at least 20.
			if (hpPct > 80) {
				index = 1;
				fireMode = 1;
				fireBullet = 1;
				if (fireStatus == 0) {
					ticks = 5;
					fireStatus++;
				} else {
					ticks = TMFunctions.RandomPositive(10) + 20;
					fireStatus = 0;
				}
			} else if (60 < hpPct && hpPct <= 80) {
				// From 60% to 80%, an aimed shot of bullet 0 with a 2-tick gap alternates with a
				// spread shot followed by a long randomized gap.
				if (fireStatus == 0) {
					index = 0;
					fireMode = 0;
					fireBullet = 0;
					ticks = 2;
					fireStatus++;
				} else {
					index = 1;
					fireMode = 1;
					fireBullet = 1;
					ticks = TMFunctions.RandomPositive(10) + 20;
					fireStatus = 0;
				}

			} else if (40 < hpPct && hpPct <= 60) {
				// Three-step cycle: one bullet-1 shot, then two bullet-6 volleys, the last
				// followed by a long randomized pause.
				fireMode = 1;
				switch (fireStatus) {
				case 0:
					index = 1;
					fireBullet = 1;
					ticks = 5;
					break;
				case 1:
					index = 2;
					fireBullet = 6;
					ticks = 2;
					break;
				case 2:
					index = 2;
					fireBullet = 6;
					ticks = TMFunctions.RandomPositive(10) + 20;
					break;
				}
				fireStatus++;
				fireStatus = fireStatus <= 2 ? fireStatus : 0;
			} else {
				// Four-step cycle of bullet 6, 1, 6, 1 with 2-tick gaps, ending on a shorter
				// randomized pause of at least 10.
				fireMode = 1;
				switch (fireStatus) {
				case 0:
				case 2:
					index = 2;
					fireBullet = 6;
					ticks = 2;
					break;
				case 1:
					index = 1;
					fireBullet = 1;
					ticks = 2;
					break;
				case 3:
					index = 1;
					fireBullet = 1;
					ticks = TMFunctions.RandomPositive(10)+10;
					break;
				}
				fireStatus++;
				fireStatus = fireStatus <= 3 ? fireStatus : 0;
			}
		}
		// 常规处理
		switch (state) {
		case ACTOR_STATE_STAND:
			changeAction(act_waitFire[index]);
			break;
		case ACTOR_STATE_RUN:
			changeAction(act_runFire[index]);
			break;
		case 4:
			changeAction(act_dropFire[index]);
			break;
		}
	}

	@Override
	public void fire() {
		Scene scene = GameMainLogic.getInstance().getScene();
		AbstractActor actor = null;
		// The suicide kind spawns a big blast at its own spot that hurts the player, then dies
		// instead of shooting.
		if (subclass == ACTOR_SUICIDE_SOLDIER) {
			actor = GameMainLogic.getInstance().getScene()
					.getFreeActor(ACTOR_TYPE_BLAST, Blast.ACTOR_BLAST_BIGGER);
			if (actor != null) {
				actor.born(x, y, z, direction);
				((Blast) actor).setHurt(Blast.HURT_PLAYER);
			}
			die();
		} else {
			Player player = GameMainLogic.getInstance().getPlayer();
			int tx;
			// fireMode 0 aims at the player's x, 1 adds a random offset from Random(24), and
			// anything else picks a random x from RandomPositive(480). The target y is 16 above
			// the player.
			if (fireMode == 0) {
				tx = player.getX();
			} else if (fireMode == 1) {
				tx = player.getX() + TMFunctions.Random(24);
			} else {
				tx = TMFunctions.RandomPositive(480);
			}
			actor = scene.getFreeActor(ACTOR_TYPE_BULLET, fireBullet);
			if (actor != null) {
				// The bullet starts at the soldier's offset point on z 8, facing SOUTH.
				actor.born((x + getOffX()), (y + getOffY()), 8, SOUTH);
				actor.flyTo(tx, player.getY() - 16);
			}
		}
	}

	@Override
	public void born(int x, int y, int z, byte direction) {
		// The scene is told only when born moves the actor to a different lane.
		int tmpZ = getZ();
		setXYZD(x, y, z, direction);
		if (tmpZ != getZ()) {
			Scene scene = GameMainLogic.getInstance().getScene();
			scene.updateActor(this);
		}
		changeState(ACTOR_STATE_BORN);
	}

	@Override
	public void changeLine(int newZ) {
		// change2Line must be set before changeState, which reads it to choose the animation and
		// new lane.
		change2Line = newZ;
		changeState(10);
	}

	/**
	 * Spawns a replacement of the given kind at this spot and copies its target and motion. The
	 * replacement gets a clone of the command list, resumed with nextcommand, or else stands. This
	 * actor is reset by init even when no free actor was found.
	 */
	public void transform(byte type, byte subclass, boolean nextcommand) {
		AbstractActor actor = GameMainLogic.getInstance().getScene()
				.getFreeActor(type, subclass);
		if (actor != null) {
			actor.born(x, y, z, direction);
			actor.targetX = targetX;
			actor.targetY = targetY;
			((Soldier) actor).vX = this.vX;
			((Soldier) actor).vY = this.vY;
			((Soldier) actor).moveMode = this.moveMode;
			if (commands != null) {
				actor.setCommands(commands.clone());
				actor.getCommands().resume(nextcommand);
			} else {
				actor.stand();
			}
		}
		init();
	}

	@Override
	public void flyTo(int toX, int toY) {
		// A kind with no fly table dies at once instead.
		if (act_fly == null) {
			toDie(true);
		} else {
			moveMode = 2;
			targetX = (short) toX;
			// targetY is nudged off the current y so the arrival test in ai does not end the
			// flight on its first tick.
			targetY = (short) (y == toY ? (toY + 1) : toY);
			initY = y;
			maxS = 0;
			// Height is s = 20t - t², which peaks at t=10 with s=100. vX = dx/20 (truncated), so
			// dx 100 gives 5 per tick.
			vY = 20;
			ticks = 0;
			vX = (byte) ((targetX - x) / vY);
			bDroping = false;
			changeState(ACTOR_STATE_FLYING);
		}
	}

	@Override
	public void moveTo(int x, int y) {
		targetX = (short) x;
		targetY = (short) y;
		if (x != getX() || y != getY()) {
			moveMode = 1;
			// The dominant axis moves step[z] per tick and the other axis is scaled to match. In
			// lane 0 with dx 30 and dy -10, vX is 6, vY is -10*6/30 = -2, and direction is EAST. A
			// zero move leaves moveMode unchanged.
			if (Math.abs(x - getX()) > Math.abs(y - getY())) {
				vX = (byte) (step[getZ()] * (x - getX()) / Math.abs(x
						- getX()));
				vY = (byte) ((y - getY()) * Math.abs(vX) / Math
						.abs(x - getX()));
				direction = x < getX() ? WEST : EAST;
			} else {
				vY = (byte) (step[getZ()] * (y - getY()) / Math.abs(y
						- getY()));
				vX = (byte) ((x - getX()) * Math.abs(vY) / Math
						.abs(y - getY()));
				direction = y < getY() ? NORTH
						: SOUTH;
			}
		}
	}

	public void step() {
		int s;
		switch (moveMode) {
		case 0:
			// Walks by the direction bits; vertical movement uses half a step (6 becomes 3).
			if ((direction & WEST) != 0) {
				x -= step[getZ()];
			} else if ((direction & EAST) != 0) {
				x += step[getZ()];
			}
			if ((direction & NORTH) != 0) {
				y -= (step[getZ()] >> 1);
			} else if ((direction & SOUTH) != 0) {
				y += (step[getZ()] >> 1);
			}
			break;
		case 1:
			x += vX;
			y += vY;
			break;
		case 2:
			ticks++;
			// parabolic arc toward the target
			x += vX;
			// At tick 3 with vY 20, s = 60 - 9 = 51, so y is initY - 51.
			s = vY * ticks - ticks * ticks;
			y = initY - s;
			if (s >= maxS) {
				maxS = s;
				// While rising, y is kept off targetY so the flight does not end on the way up.
				y = y == targetY ? (y + 1) : y;
			} else {
				bDroping = true;
			}
			if (bDroping) {
				y = y >= targetY ? targetY : y;
			}
			break;
		}
		// An attached child is kept at this actor's offset point.
		if (child != null) {
			child.setXYZD(x + getOffX(), y + getOffY(), z, direction);
		}
	}

	@Override
	public void ai() {
		// 特殊怪处理
		if (subclass == ACTOR_OFFICER) {
			officerAI();
		} else {
			if (isFire()) {
				// Shots are fired only on the frame that matches the fire frame.
				if (Animation.getFrame(frame) == getFireFrame()) {
					fire();
				}
			}
			switch (state) {
			case ACTOR_STATE_RUN:
			case 4:
				step();
				break;
			case ACTOR_STATE_HURT:
				if (ani.isActionEnd(actId, frame)) {
					if (commands != null) {
						commands.resume(false);
					} else {
						stand();
					}
				}
				break;
			case ACTOR_STATE_DELING:
				if (ani.isActionEnd(actId, frame)) {
					// A shield soldier turns into a gun soldier and a suicide soldier explodes,
					// then the dying actor finishes.
					if (subclass == ACTOR_SHIELD_SOLDIER) {
						transform(ACTOR_TYPE_MONSTER,
								Soldier.ACTOR_GUN_SOLDIER, false);
					} else if (subclass == ACTOR_SUICIDE_SOLDIER) {
						fire();
					}
					die();
				}
				break;
			case ACTOR_STATE_DEAD:
				if (ani.isActionEnd(actId, frame)) {
					init();
				}
				break;
			case ACTOR_STATE_DELFLASHING:
				if (ani.isActionEnd(actId, frame)) {
					// After disappearing, an air gunner becomes a ground gun soldier that
					// continues its commands.
					if (subclass == ACTOR_GUN_SOLDIER_IN_AIR) {
						transform(ACTOR_TYPE_MONSTER,
								Soldier.ACTOR_GUN_SOLDIER, true);
					}
					init();
				}
				break;
			case 10:
				step();
				break;
			case ACTOR_STATE_FLYING:
				// The clamp in step guarantees y reaches targetY once the arc falls.
				if (y == targetY) {
					die();
				} else {
					step();
				}
				break;
			}
		}
	}

	private void officerAI() {
		// While alive, the officer either fires, then at the action's end walks to a random spot,
		// or counts down ticks. The post-decrement means ticks 20 waits 21 calls before standing
		// and starting the next volley.
		if (state != ACTOR_STATE_DEAD && state != ACTOR_STATE_DELING
				&& state != ACTOR_STATE_INIT) {
			if (isFire()) {
				if (Animation.getFrame(frame) == getFireFrame()) {
					fire();
				}
				if (ani.isActionEnd(actId, frame)) {
					stopFire();
					moveTo(TMFunctions.RandomPositive(120) + 60,
							TMFunctions.RandomPositive(40) + 160);
					walk();
				}
			} else {
				if (ticks-- == 0) {
					stand();
					startFire();
				}
			}
		}
		switch (state) {
		case ACTOR_STATE_RUN:
			step();
			if (isArrived()) {
				// Snaps to the target and picks a new random spot, so the officer keeps wandering
				// until its countdown ends.
				setXYZD(targetX, targetY, z, direction);
				moveTo(TMFunctions.RandomPositive(120) + 60,
						TMFunctions.RandomPositive(40) + 160);
			}
			break;
		case ACTOR_STATE_DELING:
			if (ani.isActionEnd(actId, frame)) {
				die();
			}
			break;
		case ACTOR_STATE_DEAD:
		case ACTOR_STATE_DELFLASHING:
			// Dead or fading officers are reset once their action ends.
			if (ani.isActionEnd(actId, frame)) {
				init();
			}
			break;
		}
	}
}
