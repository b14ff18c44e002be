/*
 * Runs one armoured enemy (armoured cars, tanks, a battery, a falling tank, a super tank and a
 * base) as a per-tick state machine. setSubclass fills byte tables that map a depth line to a
 * sprite action id. changeState uses those tables to pick the action for a state, then sends two
 * scene Lua events. ai() is called every tick: it emits smoke, spawns shots when the current frame
 * equals the fire frame, and advances the current state. For the super tank and the base, a ticks
 * countdown alternates startFire and stopFire, and startFire picks each volley from the HP
 * percentage and a rotating fireStatus counter.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.game.effect.ScreenShake;
import cn.zaldelor.game.engine.Commands;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

/**
 * Instances are taken from the scene with getFreeActor, and init() is called when they finish
 * dying or vanishing.
 */
public class Armour extends AbstractActor {
	/*************************************************************************
	 * 1.subclasses
	 *************************************************************************/
	public static final byte ACTOR_SOLDIER_ARMOREDCAR = 0;
	public static final byte ACTOR_GUN_ARMOREDCAR = 1;
	public static final byte ACTOR_EXPLODETUB_ARMOREDCAR = 2;
	public static final byte ACTOR_SHELL_TANK = 3;
	public static final byte ACTOR_MISSILE_TANK = 4;
	public static final byte ACTOR_BATTERY = 6;
	public static final byte ACTOR_TANK_IN_AIR = 5;
	public static final byte ACTOR_SUPPER_TANK = 7;
	public static final byte ACTOR_BASE = 8;
	/*************************************************************************
	 * 2.private variable
	 *************************************************************************/

	/**
	 * action
	 */
	private byte[] act_drop;
	private byte[] act_runFire;
	private byte[] act_run;
	private byte[] act_waitFire;
	private byte[] act_wait;
	private byte[] act_fly;
	private byte[] act_changeLine;
	private byte[] act_born;
	private byte[] act_hurt;
	private byte[] act_todie;
	private byte[] act_die;
	private byte[] act_dropFire;
	private byte[] act_disappear;
	private byte[] act_blast;
	private byte[] act_jump;
	/** movement step per line */
	private byte[] step;

	/**
	 * -1 means no smoke; 0 to 2 is the big-effect subclass chosen by changeSmokeByHp.
	 */
	private int smoke = -1;

	/**
	 * Position inside the current volley cycle of the super tank or base; startFire advances it
	 * and wraps it back to 0.
	 */
	private int fireStatus = 0;
	
	/**
	 * The x recorded on entering STAND; swing picks its targets relative to this centre.
	 */
	private short origX;
	/**
	 * Countdown of STAND ticks until the next startFire; ai tests it with a post-decrement.
	 */
	private int ticks;
	/**
	 * Counts DELING ticks for the super tank, so its extra blasts stop after six; it is reset when
	 * DEAD ends.
	 */
	private byte count;
	private byte dltX;
	private byte dltY;
	/**
	 * Escort soldiers reserved by the base in setSubclass and spawned by baseFire; any of them can
	 * be null.
	 */
	private AbstractActor soldier1;
	private AbstractActor soldier2;
	private AbstractActor soldier3;
	
	private int soundIdBlast, soundIdFat;
	private GameMusic sound = null;
	
	/**
	 * 0 moves a full step along each set direction bit; 1 moves by the vX/vY computed in moveTo.
	 */
	private byte moveMode;
	private byte vX;
	private byte vY;
	/*************************************************************************
	 * 3.public method
	 *************************************************************************/
	public Armour() {
		// transform casts the actor it spawns to Armour, and ai asks it for type 3, the value set
		// here.
		type = 3;
		state = ACTOR_STATE_INIT;
		sound = GameMainLogic.getInstance().getMusic();
		soundIdBlast = sound.loadSoundPool("blast.ogg");
		soundIdFat = sound.loadSoundPool("fatZombieDie.ogg");
	}

	public void setSubclass(byte subclass) {
		this.subclass = subclass;
		switch (subclass) {
		case ACTOR_SOLDIER_ARMOREDCAR:
		case ACTOR_GUN_ARMOREDCAR:
		case ACTOR_EXPLODETUB_ARMOREDCAR:
		case ACTOR_SHELL_TANK:
		case ACTOR_MISSILE_TANK:
			act_born = new byte[] { 0 };
			act_disappear = act_wait = new byte[] { 0, 1, 2 };
			act_waitFire = act_runFire = new byte[] { 3, 4, 5 };
			act_run = new byte[] { 6, 7, 8 };
			act_todie = new byte[] { 9, 10, 11 };
			act_die = new byte[] { 12, 13, 14 };
			act_changeLine = new byte[] { -1, 15, 16, 17, 18, -1 };
			step = new byte[] { 6, 8, 10, 12, 14 };
			focus = 2;
			break;
		case ACTOR_TANK_IN_AIR:
			act_drop = act_wait = act_born = new byte[] { 0 };
			act_dropFire = new byte[] { 1 };
			act_todie = new byte[] { 2 };
			act_die = new byte[] { 3 };
			act_disappear = new byte[] { 4 };
			step = new byte[] { 4, 6, 8, 10, 12 };
			focus = 2;
			break;
		case ACTOR_BATTERY:
			act_born = new byte[] { 0 };
			act_disappear = act_wait = new byte[] { 0, 1, 2 };
			act_waitFire = new byte[] {3, 4, 5};
			act_run = new byte[] { 6, 7, 8 };
			act_todie = new byte[] { 9, 10, 11 };
			act_die = new byte[] { 12, 13, 14 };
			act_changeLine = new byte[] { -1, 15, 16, 17, 18, -1 };
			step = new byte[] { 6, 8, 10, 12, 14 };
			focus = 2;
			break;
		case ACTOR_SUPPER_TANK:
			act_disappear = act_wait = act_run = act_born = new byte[] { 0 };
			act_waitFire = new byte[] {1, 2};
			act_todie = new byte[] { 3 };
			act_die = new byte[] { 4 };
			// The super tank keeps this single fire frame. The base instead rewrites fireFrame
			// before each volley in startFire.
			fireFrame = new short[] {1};
			step = new byte[] { 8 };
			focus = 2;
			break;
		case ACTOR_BASE:
			act_disappear = act_wait = act_run = act_born = new byte[] { 0 };
			act_waitFire = new byte[] {1, 2, 3, 4, 5, 6};
			act_todie = new byte[] { 7 };
			act_die = new byte[] { 8 };
			step = new byte[] { 8 };
			focus = 2;
			// The base reserves its three soldiers now. Each one gets a script that fires with
			// parameter 2 and then disappears; baseFire runs it later with schedule(0, 0).
			Scene scene = GameMainLogic.getInstance().getScene();
			soldier1 = scene.getFreeActor(ACTOR_TYPE_MONSTER, Soldier.ACTOR_MISSILE_SOLDIER);
			if(soldier1 != null){
				Commands cmds = new Commands();
				Commands.Command command = new Commands.Command();
				command.setCommand(Commands.COMMAND_FIRE);
				command.setParam1(2);
				cmds.add(command);
				Commands.Command command1 = new Commands.Command();
				command1.setCommand(Commands.COMMAND_DISAPPEAR);
				cmds.add(command1);
				soldier1.setCommands(cmds);
			}
			soldier2 = scene.getFreeActor(ACTOR_TYPE_MONSTER, Soldier.ACTOR_GRENADE_SOLDIER);
			if(soldier2 != null){
				Commands cmds = new Commands();
				Commands.Command command = new Commands.Command();
				command.setCommand(Commands.COMMAND_FIRE);
				command.setParam1(2);
				cmds.add(command);
				Commands.Command command1 = new Commands.Command();
				command1.setCommand(Commands.COMMAND_DISAPPEAR);
				cmds.add(command1);
				soldier2.setCommands(cmds);
			}
			soldier3 = scene.getFreeActor(ACTOR_TYPE_MONSTER, Soldier.ACTOR_GRENADE_SOLDIER);
			if(soldier3 != null){
				Commands cmds = new Commands();
				Commands.Command command = new Commands.Command();
				command.setCommand(Commands.COMMAND_FIRE);
				command.setParam1(2);
				cmds.add(command);
				Commands.Command command1 = new Commands.Command();
				command1.setCommand(Commands.COMMAND_DISAPPEAR);
				cmds.add(command1);
				soldier3.setCommands(cmds);
			}
			break;
		}
	}

	/**
	 * Returns early when the state is unchanged, so no events are sent. The numeric cases are raw
	 * states: 4 drop, 5 jump, 10 lane change, 12 blast.
	 */
	public void changeState(int state) {
		/*************************************************************************
		 * ignore unchanged state
		 *************************************************************************/
		if (this.state == state)
			return;
		// The line is z capped at 2, so z 5 reads entry 2 of each table.
		int line = 0;
		if(z > 2)
			line = 2;
		else
			line = z;
		/*************************************************************************
		 *change action
		 *************************************************************************/
		switch (state) {
		case ACTOR_STATE_INIT:
			// Clears smoke so a reused actor starts without smoke.
			smoke = -1;
			break;
		case ACTOR_STATE_BORN:
			changeAction(act_born[line]);
			break;
		case ACTOR_STATE_STAND:
			// Setting targetX to x makes swing pick a new target on its first call. With ticks 8,
			// the post-decrement test in ai reaches 0 on the ninth STAND tick.
			origX = targetX = (short) x;
			ticks = 8;
			changeAction(act_wait[line]);
			break;
		case ACTOR_STATE_RUN:
			changeAction(act_run[line]);
			break;
		case 4:
			changeAction(act_drop[line]);
			break;
		case 5:
			changeAction(act_jump[line]);
			break;
		case ACTOR_STATE_HURT:
			// No hurt table is set here, so HURT only resumes the command list and returns before
			// the state is stored; no events are sent.
			if (act_hurt == null || act_hurt.length == 0) {
				if (commands != null)
					commands.resume(false);
				return;
			} else {
				changeAction(act_hurt[line]);
			}
			break;
		case ACTOR_STATE_DELING:
			changeAction(act_todie[line]);
			if(subclass == ACTOR_SUPPER_TANK)
				ScreenShake.start(true);
			break;
		case ACTOR_STATE_DEAD:
			changeAction(act_die[line]);
			// Both tank subclasses play the fat-zombie sound on death; every other subclass plays
			// the blast sound. Nothing plays at volume level 0.
			if (GameMainLogic.getInstance().getMusic().getVolumeLevel() > 0 && sound != null) {
				if(subclass == ACTOR_SHELL_TANK || subclass == ACTOR_MISSILE_TANK)
					sound.soundPoolPlay(soundIdFat);
				else
					sound.soundPoolPlay(soundIdBlast);
			}
			break;
		case ACTOR_STATE_DELFLASHING:
			changeAction(act_disappear[line]);
			break;
		case 10:
			// South takes the odd index and north the even one. With neither bit set, the action
			// stays the same but the state still changes.
			if ((direction & SOUTH) != 0) {
				changeAction(act_changeLine[line * 2 + 1]);
			} else if ((direction & NORTH) != 0) {
				changeAction(act_changeLine[line * 2]);
			}
			break;
		case ACTOR_STATE_FLYING:
			changeAction(act_fly[line]);
			break;
		case 12:
			// Always entry 0, whatever the line.
			changeAction(act_blast[0]);
			break;
		}
		/*************************************************************************
		 * 4.broadcast state change
		 *************************************************************************/
		int oriState = this.state;
		this.state = (byte) state;
		Scene scene = GameMainLogic.getInstance().getScene();
		if (scene != null) {
			scene.luaEvent(3, this,
					new Long(oriState));
			scene.luaEvent(2, this,
					new Long(state));
		}
	}

	/**
	 * Clears the fire flag and restores the non-firing action of the current state. Other states
	 * keep their action.
	 */
	public void stopFire() {
		fire = false;
		// The line index is capped at 2 as in changeState.
		int line = z > 2 ? 2 : z;
		switch (state) {
		case ACTOR_STATE_STAND:
			changeAction(act_wait[line]);
			break;
		case ACTOR_STATE_RUN:
			changeAction(act_run[line]);
			break;
		case 4:
			changeAction(act_drop[line]);
			break;

		}
	}

	/**
	 * For most subclasses the line stays min(z, 2). The super tank and base instead choose line as
	 * an index into their fire-action table, and fireBullet as the shot pattern. Integer percent,
	 * for example HP 70 of 100, gives 70, which is the 60 to 80 band. ticks sets the wait before
	 * the next volley.
	 */
	public void startFire() {
		int line = z > 2 ? 2 : z;
		if(subclass == ACTOR_SUPPER_TANK){
			int percent = getHp() * 100 / getMaxHp();
			// Above 80%: always the 6-shot volley, with fireStatus toggling between a 10-tick wait
			// and a random wait of 30 or more.
			if(percent > 80){
				line = 0;
				fireBullet = 6;
				if(fireStatus == 0){
					ticks = 10;
					fireStatus = 1;
				}else{
					ticks = TMFunctions.RandomPositive(10) + 30;
					fireStatus = 0;
				}
			}else if(60 < percent && percent <= 80){
				if(fireStatus == 0){
					line = 0;
					fireBullet = 6;				
					ticks = 10;
					fireStatus = 1;
				}else{
					line = 1;
					fireBullet = 3;
					ticks = TMFunctions.RandomPositive(10) + 20;
					fireStatus = 0;
				}
			}else if(40 < percent && percent <= 60){
				// 40 to 60%: a four-step cycle. Steps 0 to 2 wait 5 ticks and step 3 waits a
				// random amount; the counter then goes 3 to 4 and wraps to 0.
				line = 0;
				fireBullet = 6;
				if(fireStatus == 3)
					ticks = TMFunctions.RandomPositive(10) + 10;
				else
					ticks = 5;
				fireStatus++;
				fireStatus = fireStatus <= 3 ? fireStatus : 0;
			}else{
				switch(fireStatus){
				case 0:
					line = 0;
					fireBullet = 6;				
					ticks = 5;
					break;
				case 1:
					line = 0;
					fireBullet = 6;
					ticks = 5;
					break;
				case 2:
					line = 1;
					fireBullet = 3;
					ticks = 5;
					break;
				case 3:
					line = 0;
					fireBullet = 6;
					ticks = TMFunctions.RandomPositive(10) + 10;
					break;
				}
				fireStatus++;
				fireStatus = fireStatus <= 3 ? fireStatus : 0;
			}
		}else if(subclass == ACTOR_BASE){
			// For the base, fireBullet also picks the volley kind in baseFire: 8 spawns one
			// soldier, 2 spawns two soldiers, 0, 1, 3 and 4 spawn shells.
			int percent = getHp() * 100 / getMaxHp();
			if(percent > 80){
				fireFrame = new short[] {0};
				if(fireStatus == 0){
					line = 0;
					fireBullet = 6;				
					ticks = 5;
					fireStatus = 1;
				}else{
					line = 1;
					fireBullet = 1;
					ticks = TMFunctions.RandomPositive(10) + 20;
					fireStatus = 0;
				}
			}else if(60 < percent && percent <= 80){
				if(fireStatus == 0){
					fireFrame = new short[] {2};
					line = 5;
					fireBullet = 4;				
					ticks = 5;
					fireStatus = 1;
				}else{
					fireFrame = new short[] {0};
					line = 1;
					fireBullet = 1;
					ticks = TMFunctions.RandomPositive(10) + 20;
					fireStatus = 0;
				}
			}else if(40 < percent && percent <= 60){
				// This band cycles through three steps, so fireStatus wraps after 2 instead of 3.
				switch(fireStatus){
				case 0:
					fireFrame = new short[] {2};					
					line = 5;
					fireBullet = 4;
					ticks = 5;
					break;
				case 1:
					fireFrame = new short[] {1};					
					line = 3;
					fireBullet = 8;
					ticks = 2;
					break;
				case 2:
					fireFrame = new short[] {1};					
					line = 4;
					fireBullet = 2;
					ticks = TMFunctions.RandomPositive(10) + 20;
					break;
				}
				fireStatus++;
				fireStatus = fireStatus <= 2 ? fireStatus : 0;
			}else{
				switch(fireStatus){
				case 0:
					fireFrame = new short[] {0};					
					line = 2;
					fireBullet = 3;
					ticks = 2;
					break;
				case 1:
					fireFrame = new short[] {0};					
					line = 1;
					fireBullet = 1;
					ticks = 2;
					break;
				case 2:
					fireFrame = new short[] {2};					
					line = 5;
					fireBullet = 4;
					ticks = 2;
					break;
				case 3:
					fireFrame = new short[] {0};
					line = 0;
					fireBullet = 0;
					ticks = TMFunctions.RandomPositive(10) + 10;
					break;
				}
				fireStatus++;
				fireStatus = fireStatus <= 3 ? fireStatus : 0;
			}
		}
		// The flag is set before the action changes, so ai spawns shots once the new action
		// reaches the fire frame.
		fire = true;
		switch (state) {
		case ACTOR_STATE_STAND:
			changeAction(act_waitFire[line]);
			break;
		case ACTOR_STATE_RUN:
			changeAction(act_runFire[line]);
			break;
		case 4:
			changeAction(act_dropFire[line]);
			break;
		}
	}

	/**
	 * Spawns one bullet per offset, with x mirrored when facing west, and aims each at 16 pixels
	 * above the player. Any fireBullet other than 6 falls back to the 3-shot pattern. A null actor
	 * from the scene just drops that shot.
	 */
	private void superTankFire(){
		Scene scene = GameMainLogic.getInstance().getScene();
		Player player = GameMainLogic.getInstance().getPlayer();
		int[] fires = null;
		int[] fireOffY = null;
		if(fireBullet == 6){
			fires = new int[] {-81, -44, -13, + 8, + 37, + 94};
			fireOffY = new int[] {-16, -106, -67, -24, -90, -44};
		}else if(fireBullet == 3){
			fires = new int[] {-64, -5, 58};
			fireOffY = new int[] {-59, -111, -34};
		}else{
			fires = new int[] {-64, -5, 58};
			fireOffY = new int[] {-59, -111, -34};
			fireBullet = 3;
		}
		boolean flip = false;
		if((direction & WEST) != 0)
			flip = true;
		for(int i = 0; i < fires.length; i++){
			AbstractActor actor = scene.getFreeActor(ACTOR_TYPE_BULLET, fireBullet);
			if(actor != null){
				actor.born(flip ? (x - fires[i]) : (x + fires[i]), y + fireOffY[i], 8, SOUTH);
				actor.flyTo(player.getX(), player.getY() - 16);
			}
		}
	}

	/**
	 * Writes the inherited offY table and reads it as offY[i / 2], so each pair of shots shares a
	 * height. For fireBullet 1, shots 0 and 1 (x-66, x-43) use -82 and shots 2 and 3 use -98.
	 * Values 8 and 2 spawn soldiers and return before any shell is fired.
	 */
	private void baseFire(){
		Scene scene = GameMainLogic.getInstance().getScene();
		Player player = GameMainLogic.getInstance().getPlayer();
		int[] fires = null;
		int tx = 0;
		if(fireBullet == 0){
			fires = new int[] {0};
			offY = new byte[]{-80 - 25};
			// A single shell aimed at a random x across 480 pixels.
			tx = TMFunctions.RandomPositive(480);
		}else if(fireBullet == 1){
			fires = new int[] {-66, -43, 66, 43};
			offY = new byte[]{- 57 - 25, - 73 - 25};		
			tx = player.getX() + TMFunctions.Random(24);
		}else if(fireBullet == 3){
			fires = new int[] {-45, 45, -45, 45, -45, 45, -45, 45, -45, 45};
			offY = new byte[]{- 70, - 62, - 55, - 48, - 41};		
			tx = player.getX();
		}else if(fireBullet == 4){
			fires = new int[] {-98, 98};
			offY = new byte[]{25, 25};		
			tx = player.getX() + TMFunctions.Random(24);
		}else if(fireBullet == 8){
			if(soldier1 != null){
				// The soldier appears one depth line in front of the base and starts its script
				// from the first command.
				soldier1.born(x, y - 8, z + 1, direction);
				soldier1.stand();
				soldier1.getCommands().schedule(0, 0);
			}
			return;
		}else if(fireBullet == 2){
			if(soldier2 != null){
				soldier2.born(x - 40, y - 5, z + 1, direction);
				soldier2.stand();
				soldier2.getCommands().schedule(0, 0);
			}
			if(soldier3 != null){
				soldier3.born(x + 40, y - 5, z + 1, direction);
				soldier3.stand();
				soldier3.getCommands().schedule(0, 0);
			}
			return;
		}
		boolean flip = false;
		if((direction & WEST) != 0)
			flip = true;
		for(int i = 0; i < fires.length; i++){
			AbstractActor actor = scene.getFreeActor(ACTOR_TYPE_BULLET, fireBullet);
			if(actor != null){
				// two bullets share one Y offset
				actor.born(flip ? (x - fires[i]) : (x + fires[i]), y + offY[i / 2], 8, SOUTH);
				actor.flyTo(tx, player.getY() - 16);
			}
		}
	}
	
	/**
	 * fireMode 0 aims straight at the player, 1 adds Random(24) jitter, and any other value aims
	 * at a random x within 480.
	 */
	public void fire() {
		Scene scene = GameMainLogic.getInstance().getScene();
		Player player = GameMainLogic.getInstance().getPlayer();
		int tx = 0;
		if (fireMode == 0)
			tx = player.getX();
		else if (fireMode == 1)
			tx = player.getX() + TMFunctions.Random(24);
		else
			tx = TMFunctions.RandomPositive(480);
		AbstractActor actor = scene.getFreeActor(ACTOR_TYPE_BULLET,
				fireBullet);
		if (actor != null) {
			actor.born(x + getOffX(), y + getOffY(), 8, SOUTH);
			actor.flyTo(tx, player.getY() - 16);
		}
	}

	public void hurt() {
		changeSmokeByHp();
	}

	/**
	 * getMaxHp() must be non-zero. For example, HP 30 of 100 gives 30%, so smoke level 1. Above
	 * 75% and at 0% or below, the level is left unchanged, so smoke never clears here.
	 */
	private void changeSmokeByHp() {
		int percent = getHp() * 100 / getMaxHp();
		if (percent > 50 && percent <= 75)
			smoke = 0;
		else if (percent > 25 && percent <= 50)
			smoke = 1;
		else if (percent > 0 && percent <= 25)
			smoke = 2;
	}

	private void smoke() {
		// Emits only on ticks where the global tick count mod 3 is 1, which is one tick in three.
		if (smoke == -1 || GameMainLogic.getCurrentTicks() % 3 != 1)
			return;
		AbstractActor actor = GameMainLogic.getInstance().getScene().getFreeActor(
				ACTOR_TYPE_BIGEFFECT, smoke);
		if (actor != null)
			actor.born(x, y, z, direction);
	}

	private void blast(int type, int subclass) {
		AbstractActor actor = GameMainLogic.getInstance().getScene().getFreeActor(type, subclass);
		if (actor != null) {
			int blastX,blastY;
			// The two large subclasses place each blast at a random point inside the collision
			// box, read as left, top, right, bottom. Others use the fire offset.
			if(this.subclass == ACTOR_BASE || this.subclass == ACTOR_SUPPER_TANK){
				int[] box = getCollisionBox();
				if(box == null)
					return;
				blastX = box[0] + TMFunctions.RandomPositive(box[2] - box[0]);
				blastY = box[1] + TMFunctions.RandomPositive(box[3] - box[1]);
			}else{
				blastX = x + getOffX();
				blastY = y + getOffY();
			}
			actor.born(blastX, blastY, z, direction);
		}
	}

	/**
	 * The old z is read before stand() and setXYZD, so the scene is only updated when the depth
	 * line actually changes.
	 */
	public void born(int x, int y, int z, byte direction) {
		int tmpZ = getZ();
		stand();
		setXYZD(x, y, z, direction);
		if (tmpZ != getZ()) {
			Scene scene = GameMainLogic.getInstance().getScene();
			scene.updateActor(this);
		}
	}

	/**
	 * Spawns the replacement at the same position and passes on its target, velocity and move
	 * mode. It hands over a clone of the command list and resumes it, then init() resets this
	 * actor.
	 */
	public void transform(byte type, byte subclass, boolean nextcommand) {
		AbstractActor actor = GameMainLogic.getInstance().getScene()
				.getFreeActor(type, subclass);
		if (actor != null) {
			actor.born(x, y, z, direction);
			actor.targetX = targetX;
			actor.targetY = targetY;
			((Armour) actor).vX = vX;
			((Armour) actor).vY = vY;
			((Armour) actor).moveMode = moveMode;
			if (commands != null) {
				actor.setCommands(commands.clone());
				actor.getCommands().resume(nextcommand);
			}
		}
		init();
	}

	/**
	 * The axis with the larger distance moves a full step[z] per tick and the other axis is scaled
	 * to match. From (0,0) to (100,50) at z 0: vX = 6*100/100 = 6 and vY = 50*6/100 = 3. Direction
	 * takes only the larger axis. If the actor is already at the target, the move mode is not
	 * changed.
	 */
	public void moveTo(int x, int y) {
		targetX = (short) x;
		targetY = (short) y;
		if (x == getX() && y == getY())
			return;
		moveMode = 1;
		if (Math.abs(x - getX()) > Math.abs(y - getY())) {
			vX = (byte) (step[getZ()] * (x - getX()) / Math.abs(x - getX()));
			vY = (byte) ((y - getY()) * Math.abs(vX) / Math.abs(x - getX()));
			direction = x < getX() ? WEST : EAST;
		} else {
			vY = (byte) (step[getZ()] * (y - getY()) / Math.abs(y - getY()));
			vX = (byte) ((x - getX()) * Math.abs(vY) / Math.abs(y - getY()));
			direction = y < getY() ? NORTH : SOUTH;
		}
	}
	
	public void step(){
		switch (moveMode) {
		case 0:
			// With two direction bits set, both axes move a full step, so diagonal motion is
			// faster.
			if ((direction & WEST) != 0)
				x -= step[getZ()];
			else if ((direction & EAST) != 0)
				x += step[getZ()];
			if ((direction & NORTH) != 0)
				y -= step[getZ()];
			else if ((direction & SOUTH) != 0)
				y += step[getZ()];
			break;
		case 1:
			x += vX;
			y += vY;
			break;
		}			
		// The child follows after the move, shifted by dltX and dltY.
		if (child != null)
			child.setXYZD(x + dltX, y + dltY, z, direction);
		
	}

	private void fragment(){
		Scene scene = GameMainLogic.getInstance().getScene();
		if(scene != null){
			// Tanks and the falling tank throw one extra fragment on top of the usual three; the
			// super tank throws ten.
			if(subclass == ACTOR_MISSILE_TANK || subclass == ACTOR_SHELL_TANK || subclass == ACTOR_TANK_IN_AIR){
				AbstractActor frag = scene.getFreeActor(ACTOR_TYPE_BLAST, Blast.ACTOR_FRAGMENTATION_GENERAL);
				if(frag != null){
					frag.born(x, y, z, direction);
					frag.flyTo(TMFunctions.Random(113) + x, y);
				}
			}
			byte number = 3;
			if(subclass == ACTOR_SUPPER_TANK)
				number = 10;
			for(int i = 0; i < number;i++){
				AbstractActor frag = scene.getFreeActor(ACTOR_TYPE_BLAST, Blast.ACTOR_FRAGMENTATION_GENERAL);
				if(frag != null){
					frag.born(x, y, z, direction);
					frag.flyTo(TMFunctions.Random(113) + x, y);
				}
			}
		}
	}
	
	private void swing(){
		if(subclass == ACTOR_SUPPER_TANK){	
			if(targetX == x){
				// Only results 4 and 8 set a new target, within Random(100) of origX. Otherwise
				// targetX stays at x and the choice is made again next tick. The tank then creeps
				// one pixel per tick toward the target.
				int direct = (1 + TMFunctions.RandomPositive(2)) << 2;
				int range = TMFunctions.Random(100);
				switch(direct){
				case 4:
					targetX = (short) (origX - range);
					break;
				case 8:
					targetX = (short) (origX + range);
					break;
				}
			}else if(targetX > x){
				x++;
			}else if(targetX < x){
				x--;
			}
		}
	}
	
	/**
	 * Runs every tick in this order: smoke, shots on the fire frame, then state behaviour. The
	 * base also calls swing, but swing only moves the super tank.
	 */
	public void ai() {
		smoke();
		if (isFire() && Animation.getFrame(frame) == getFireFrame()) {
			if(subclass == ACTOR_SUPPER_TANK)
				superTankFire();
			else if(subclass == ACTOR_BASE)
				baseFire();
			else
				fire();
		}
		switch (state) {
		case ACTOR_STATE_STAND:
			if(subclass == ACTOR_SUPPER_TANK || subclass == ACTOR_BASE){
				swing();
				if(isFire()){
					if (ani.isActionEnd(actId, frame)) {
						stopFire();
						changeAction(act_wait[0]);
					}
				}else{
					if(ticks-- == 0){
						startFire();
					}
				}
			}
			break;
		case ACTOR_STATE_RUN:
		case 4:
			step();
			break;
		case ACTOR_STATE_HURT:
			if (ani.isActionEnd(actId, frame)) {
				if(commands != null)
					commands.resume(false);
				else
					stand();
			}
			break;
		case ACTOR_STATE_DELING:
			// The super tank adds a second big blast per tick for its first six DELING ticks.
			// Every subclass gets one big blast per tick until the action ends, then fragments and
			// die().
			if(subclass == ACTOR_SUPPER_TANK){
				if(count < 6)
					blast(ACTOR_TYPE_BLAST, Blast.ACTOR_BLAST_BIG);
				count++;
			}
			blast(ACTOR_TYPE_BLAST, Blast.ACTOR_BLAST_BIG);
			if (ani.isActionEnd(actId, frame)) {
				fragment();
				die();
			}
			break;
		case ACTOR_STATE_DEAD:
			if (ani.isActionEnd(actId, frame)) {
				if(subclass == ACTOR_SUPPER_TANK)
					count = 0;
				init();
			}
			break;
		case ACTOR_STATE_DELFLASHING:
			if (ani.isActionEnd(actId, frame)) {	
				// The falling tank is replaced by a missile tank that resumes its commands at the
				// next step.
				if(subclass == ACTOR_TANK_IN_AIR)
					transform((byte) 3, ACTOR_MISSILE_TANK, true);
				init();
			}
			break;
		case 10:
			step();
			break;
		case 12:
			// State 12 spawns a shot every tick until its action ends.
			fire();
			if (ani.isActionEnd(actId, frame)) {
				init();
			}
			break;
		}
	}

}
