/*
 * Enemy aircraft actor. setSubclass fills its action tables, speeds and the blast it turns into,
 * and changeState plays the matching action for the current line before reporting each state
 * change to the scene's Lua events. Every tick, ai emits smoke by damage level, fires on the fire
 * frame, then runs the state machine: stand (the boss swings around its origin and alternates
 * bursts with countdowns), run (step), drop (fall to a line's y, then die), deling (repeated
 * blasts until the action ends) and dead (finish the action, then reset through init). born places
 * the actor and moves it from INIT to stand, and draw shows nothing while the state is INIT.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.game.effect.ScreenShake;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

public class Aeroplane extends AbstractActor {
    public static final byte ACTOR_HELICOPTER = 0;
    public static final byte ACTOR_BOMB_PLANE = 1;
    public static final byte ACTOR_SOLDIER_PLANE = 2;
    public static final byte ACTOR_SUPPER_PLANE = 3;

    /**
     * Landing y for each line when dropping, chosen by z, with z 4 or above using the first entry.
     * Example: z 2 gives 360.
     */
    private static final short[] LINE_Y	= {256, 300, 360, 432};
    /**
     * Per-line speed in pixels per tick, indexed directly by getZ() in step and moveTo; the
     * soldier and super planes hold a single entry, so their z is expected to be 0.
     */
    private byte[] step;
    /**
     * 0 moves by step[z] along the direction bits; 1 adds the vX/vY velocity each tick. Entering
     * INIT resets it to 0.
     */
    private byte moveMode;
    
    private int soundId;
    private GameMusic sound;

    // Velocity per tick.
    private byte vX;
    private byte vY;

    /**
     * Action id tables, indexed by the line from changeState or, for the fire tables, by the level
     * chosen in startFire.
     */
    private byte[] act_wait;
    private byte[] act_waitFire;
    private byte[] act_run;
    private byte[] act_runFire;
    private byte[] act_drop;
    private byte[] act_todie;
    private byte[] act_die;

    /**
     * Centre of the boss swing, recorded whenever the plane enters stand.
     */
    private short origX;
    private short origY;
    /**
     * While the boss stands without firing, this counts down to the next startFire; step also
     * increments it, and entering stand resets it to 10.
     */
    private int			ticks;
    /**
     * -1 means no smoke; 0 to 2 is the big-effect subclass that smoke() spawns, set from HP by
     * changeSmokeByHp.
     */
    private int			smoke	=	-1;
    // Boss fire status:[0,3]
    private int 		fireStatus = 0;
    /**
     * Actor type and subclass that toDie spawns through transform at the plane's position.
     */
    private byte   		transType;
    private byte   		transSubclass;
    // Blast counter while dropped.
    private byte		count;

    public Aeroplane() {
        super();
        sound = GameMainLogic.getInstance().getMusic();
        // Type 4, together with subclass 0, is what attack() checks to send a killed helicopter
        // into drop instead of toDie.
        type = 4;
        state = ACTOR_STATE_INIT;
        // Each instance loads the blast sound, which changeState plays on entering DEAD.
        soundId = sound.loadSoundPool("blast.ogg");
    }

    /**
     * Set subclass
     */
    public void setSubclass(byte subclass) {
        this.subclass = subclass;
        // Helicopter and bomb plane get identical tables, and one fire array serves both wait and
        // run, so both states fire with the same actions.
        switch(subclass) {
        case ACTOR_HELICOPTER:
            act_wait = new byte[]{0, 1, 2};
            act_waitFire = act_runFire = new byte[]{3, 4, 5};
            act_run = new byte[]{6, 7, 8};
            act_drop = new byte[]{9, 10, 11};
            act_todie = new byte[]{12, 13, 14};
            act_die = new byte[]{15, 16, 17};

            // Maxim speed.
            step = new byte[]{16, 20, 24, 28, 32};

            transType		= ACTOR_TYPE_BLAST;
            transSubclass	= Blast.ACTOR_BLAST_BIG;
            focus			= 2;
            break;
        case ACTOR_BOMB_PLANE:
            act_wait = new byte[]{0, 1, 2};
            act_waitFire = act_runFire = new byte[]{3, 4, 5};
            act_run = new byte[]{6, 7, 8};
            act_drop = new byte[]{9, 10, 11};
            act_todie = new byte[]{12, 13, 14};
            act_die = new byte[]{15, 16, 17};

            // Maxim speed.
            step = new byte[]{16, 20, 24, 28, 32};

            transType 		= ACTOR_TYPE_BLAST;
            transSubclass	= Blast.ACTOR_BLAST_BIG;
            focus			= 2;
            break;
        case ACTOR_SOLDIER_PLANE:
            // Soldier and super planes have a single action per table. changeState turns lines 1
            // to 3 into indexes 1 and 2, so z must be 0 here.
            act_wait = act_run = new byte[1];
            act_todie = new byte[1];
            act_todie[0] = 1;
            act_die = new byte[1];
            act_die[0] = 2;
            step = new byte[1];
            step[0] = 8;

            transType		= ACTOR_TYPE_BLAST;
            transSubclass	= Blast.ACTOR_BLAST_BIG;
            focus			= 2;
            break;
        case ACTOR_SUPPER_PLANE:
            // The super plane has a single idle/run action (0) but three fire actions chosen by
            // startFire's level, and its fireFrame is set to 1.
            act_run = act_wait	=	new byte[1];
            act_waitFire = act_runFire	=	new byte[]{1, 2, 3};
            act_todie = new byte[1];
            act_todie[0] = 4;
            act_die = new byte[1];
            act_die[0] = 5;
            fireFrame = new short[1];
            fireFrame[0] = 1;
            step = new byte[1];
            step[0] = 8;

            transType		= ACTOR_TYPE_BLAST;
            transSubclass	= Blast.ACTOR_BLAST_MIDDLE;
            focus			= 2;
        }
    }

    /**
     * actor change state to handler.
     */
    public void changeState(int newState) {
        // Re-entering the current state does nothing, so the action does not restart, positions
        // are not re-recorded and no Lua event fires.
        if(state != newState) {

            // Lines considering: the action tables have three entries, so line 3 uses the last.
            int line = (z > 3)?
            		0:
            			(z > 2)? 2 : z;

            // Line example: z 0 to 2 index themselves, z 3 gives 2 and z 5 gives 0.
            switch(newState) {
            // INIT turns smoke off and returns to direction-based movement without changing the
            // action.
            case ACTOR_STATE_INIT:
                smoke = -1;
                moveMode=0;
                break;
            case ACTOR_STATE_STAND:
                changeAction(act_wait[line]);
                // Stand makes the current spot both swing origin and target; with ticks 10, the
                // test ticks-- == 0 in ai first succeeds on the eleventh stand tick, starting the
                // boss's first burst.
                origY = targetY = (short)y;
                origX = targetX = (short)x;
                ticks = 10;
                break;
            case ACTOR_STATE_RUN:
                changeAction(act_run[line]);
                break;
            // State 4 is the fall after being shot down; only the helicopter and bomb plane define
            // act_drop.
            case 4:
                changeAction(act_drop[line]);
                break;
            case ACTOR_STATE_DELING:
                changeAction(act_todie[line]);
                // sreeen shaking
                if(subclass == ACTOR_SUPPER_PLANE)
                	ScreenShake.start(true);
                break;
            case ACTOR_STATE_DEAD:
                changeAction(act_die[line]);
                // The sound plays only when the music volume level is above zero.
                if (GameMainLogic.getInstance().getMusic().getVolumeLevel() > 0 && sound != null)
                	sound.soundPoolPlay(soundId);
                break;
            default:
            }
            // state is assigned before the Lua events, so handlers calling getState see the new
            // state; event 3 carries the old state and event 2 the new one.
            int oriState = state;
            state = (byte)newState;

            Scene scene = GameMainLogic.getInstance().getScene();
            if(scene != null) {
                scene.luaEvent(3,
                               this,
                               new Long(oriState));
                scene.luaEvent(2,
                               this,
                               new Long(newState));
            }
        }
    }

    public void moveTo(int x, int y) {
        targetX = (short)x;
        targetY = (short)y;
        // Targets are stored even when the plane already stands on them; then velocity and
        // moveMode keep their old values.
        if(x != getX() ||
           y != getY()) {
            moveMode = 1;

            // The longer axis moves at the full step[z] and the other is scaled by the same ratio.
            // Example: from (0,0) to (100,30) at z 0, vX = 16*100/100 = 16 and vY = 30*16/100 = 4.
            // When |dx| equals |dy| the vertical branch runs.
            if(Math.abs(x-getX()) > Math.abs(y-getY())) {

                // Calculate vX and vY.
                vX = (byte)(step[getZ()] * (x-getX())/
                                     Math.abs(x-getX()));
                vY = (byte)((y-getY()) *
                                      Math.abs(vX)/Math.abs(x-getX()));

                // The direction also picks the axis isArrived tests: WEST/EAST compare x with
                // targetX, NORTH/SOUTH compare y with targetY.
                direction = ((x < getX())?
                		WEST:
                			EAST);
            }
            else {

                // Calculate vX and vY.
                vY = (byte)(step[getZ()] * (y-getY())/
                                     Math.abs(y-getY()));
                vX = (byte)((x-getX()) *
                                      Math.abs(vY)/Math.abs(y-getY()));

                direction = ((y < getY())?
                		NORTH:
                			SOUTH);
            }
        }
    }

    public void hurt() {
        // Replaces the base hurt: damage only updates smoke, so the plane never enters the hurt
        // state and its commands are not interrupted.
        changeSmokeByHp();
    }

    /**
     * Show smoke according to current HP.
     */
    private void changeSmokeByHp() {
        // maxHp must be nonzero, or the integer division throws. Example: 60 of 100 HP gives 60,
        // smoke level 0; above 75 or at 0 the smoke level stays as it was.
        int hpPcnt = getHp() * 100 / getMaxHp();
        if(hpPcnt > 50 &&
           hpPcnt <= 75) {
            smoke = 0;
        }
        else if(hpPcnt > 25 &&
                hpPcnt <= 50) {
            smoke = 1;
        }
        else if(hpPcnt > 0 &&
                hpPcnt <= 25) {
            smoke = 2;
        }
    }

    public void stopFire() {
        fire = false;
    }

    public void startFire() {
        fire = true;

        // Generate action according to physical level, capped as in changeState.
        int lv = (z > 3)? 0 : (z > 2)? 2 : z;
        // The super plane overrides the level, the bullet subclass and the pause after the burst
        // from its HP percentage and fireStatus; other subclasses keep the line level and the
        // bullet from initFireParameter.
        if(subclass == ACTOR_SUPPER_PLANE) {
            int hpPcnt = getHp() * 100 / getMaxHp();
            if(hpPcnt > 80) {
                lv = 0;
                fireBullet = 6;
                ticks = 10 + TMFunctions.RandomPositive(10);
            }
            else if(60 < hpPcnt &&
                    hpPcnt <= 80) {
                lv = 0;
                fireBullet = 6;
                // Between 60 and 80 percent, the burst taken while fireStatus is 2, every third
                // one, is followed by a longer pause: 20 plus a random amount instead of 10.
                ticks = (fireStatus == 2)?
                		(20 + TMFunctions.RandomPositive(10)):
                			10;
                // The pre-increment happens before the comparison, so fireStatus steps 0 to 1, 1
                // to 2 and 2 back to 0.
                fireStatus = (++fireStatus > 2)?
                		0:
                			fireStatus;
            }
            else if(40 < hpPcnt &&
                    hpPcnt <= 60) {
                switch(fireStatus) {
                case 0:
                    lv = 0;
                    fireBullet = 6;
                    ticks = 10;
                    break;
                case 1:
                    lv = 1;
                    fireBullet = 3;
                    ticks = 10;
                    break;
                case 2:
                    lv = 2;
                    fireBullet = 8;
                    ticks = TMFunctions.RandomPositive(3);
                    break;
                }
                fireStatus = (++fireStatus > 2)?
                		0:
                			fireStatus;
            }
            else {
                // At 40 percent or less the cycle has four steps: two bullet-6 bursts, then bullet
                // 3, then bullet 8.
                switch(fireStatus) {
                case 0:
                case 1:
                    lv = 0;
                    fireBullet = 6;
                    ticks = 10;
                    break;
                case 2:
                    lv = 1;
                    fireBullet = 3;
                    ticks = 10;
                    break;
                case 3:
                    lv = 2;
                    fireBullet = 8;
                    ticks = TMFunctions.RandomPositive(10);
                    break;
                }
                fireStatus = (++fireStatus > 3)?
                		0:
                			fireStatus;
            }
        }

        // Only stand and run have fire actions; in other states fire is set but the action stays
        // the same.
        switch (state) {
        case ACTOR_STATE_STAND:
            changeAction(act_waitFire[lv]);
            break;
        case ACTOR_STATE_RUN:
            changeAction(act_runFire[lv]);
            break;
        }
    }

    /**
     * Fire bullet.
     */
    public void fire() {
        Scene scene = GameMainLogic.getInstance().getScene();
        Player player = GameMainLogic.getInstance().getPlayer();

        // tx may be player's x, near player's x, or random.
        int tx;

        // A player must exist. fireMode 0 aims at the player's x, 1 at an x offset from it by
        // Random(24), and anything else at RandomPositive(480).
        if(fireMode == 0) {
            tx = player.getX();
        }
        else if(fireMode == 1) {
            tx = player.getX() +
                TMFunctions.Random(24);
        }
        else {
            tx = TMFunctions.RandomPositive(480);
        }

        AbstractActor ex = scene.getFreeActor(ACTOR_TYPE_BULLET,
                                            fireBullet);
        if(ex != null) {
            ex.born(x + getOffX(), y + getOffY(), 8, SOUTH);
            ex.flyTo(tx, player.getY() - 16);
        }
    }

    /**
     * Boss use this special fire function.
     */
    private void specialFire() {
        Scene scene = GameMainLogic.getInstance().getScene();
        Player player = GameMainLogic.getInstance().getPlayer();

        // Position offsets.
        int[] offXArray;
        int[] offYArray;

        // Target x.
        int tx;
        TMFunctions.Random(240);

        // Bullet type is multiple fire.
        if(fireBullet == 6) {
            offXArray = new int[]{-87, 89};
            offYArray = new int[]{1, 1};
            tx = player.getX() +
                TMFunctions.Random(240);
        }
        else if(fireBullet == 3) {
            offXArray = new int[1];
            offYArray = new int[]{-57};
            tx = player.getX();
        }
        else {
            offXArray = new int[1];
            offYArray = new int[]{12};
            tx = player.getX();
        }

        // Facing WEST mirrors the x offsets. Example: at x 200 facing west, the bullet-6 pair are
        // born at 287 and 111.
        boolean bLeft = (direction & WEST) != 0;

        AbstractActor ex;
        for(int i=0; i<offXArray.length; i++) {

            // Get a free bullet.
            ex = scene.getFreeActor(ACTOR_TYPE_BULLET, fireBullet);
            if(ex != null) {

                // Bullet born at an offset of its owner's position.
                ex.born((bLeft)?
                		x-offXArray[i]:
                			x+offXArray[i],
                			y + offYArray[i],
                			8,
                			SOUTH);
                ex.flyTo(tx, player.getY() - 16);
            }
        }
    }

    /**
     * actor born
     */
    public void born(int x, int y, int z, byte direction) {
        // The old z is read first so that updateActor runs only when the line actually changes.
        int tmpZ = getZ();
        setXYZD(x, y, z, direction);
        // Switch z-Buffer Tree.
        if(tmpZ != getZ()) {
            Scene scene = GameMainLogic.getInstance().getScene();
            scene.updateActor(this);
        }

        // Start to stand.
        stand();
    }

    public void toDie(boolean drop) {
        // The base toDie ends commands, enters DELING and may drop an item; after it the blast is
        // spawned, while the plane keeps playing its dying action until ai calls die.
        super.toDie(drop);

        // Transform to blast.
        transform(transType, transSubclass);
    }

    /**
     * let actor drop
     */
    public void drop() {

        // Interrupt commands.
        if(commands != null &&
           state != 4) {
            // Only the first call interrupts commands; a repeat while already falling (state 4)
            // skips it.
            commands.interrupt();
        }

        changeState(4);

        moveMode	= 1;
        vX = (byte)TMFunctions.Random(12);

        vY = 18;

        // Set target y.
        targetY = LINE_Y[(z >= 4)? 0 : z];

        // Drop direction is changed to turn down.
        turn(SOUTH);
    }

    /**
     * Transform current object to another one.
     */
    public void transform(int type, int subclass) {

        // Transform to blast.
        Scene scene = GameMainLogic.getInstance().getScene();
        // The cast to Blast holds for calls from toDie, because each of the four subclass cases
        // sets transType to ACTOR_TYPE_BLAST.
        AbstractActor ex = scene.getFreeActor(type,
                                            subclass);
        if(ex != null) {
            ex.born(x, y, z, direction);

            // Set blast damage.
            ((Blast)ex).setHurt(Blast.HURT_ENEMY);
        }
    }

    /**
     * Update coordinate according to moveMode & direction.
     */
    public void step() {
        // Also advances ticks. In moveMode 0, WEST wins over EAST and NORTH over SOUTH, while one
        // horizontal and one vertical bit together move diagonally by step[z] on each axis.
        ticks++;
        switch(moveMode) {
        case 0:
            if((direction & WEST) != 0) {
                x -= step[getZ()];
            }
            else if((direction & EAST) != 0) {
                x += step[getZ()];
            }
            if((direction & NORTH) != 0) {
                y -= step[getZ()];
            }
            else if((direction & SOUTH) != 0) {
                y += step[getZ()];
            }
            break;
        case 1:
            x += vX;
            y += vY;
            break;
        }
    }

    //--------------------------------------------------------------
    //  Utility routines
    //--------------------------------------------------------------

    /**
     * make smoke according to |smoke|
     * when smoke != -1.
     */
    private void smoke() {

        // Run 1/3 times user set.
        if(smoke != -1 &&
           GameMainLogic.getCurrentTicks() % 3 == 1) {

            // Get an empty monster(smoke).
            AbstractActor ex = GameMainLogic.getInstance().getScene().getFreeActor(
                ACTOR_TYPE_BIGEFFECT,
                smoke);
            // Reached on global ticks where the counter mod 3 is 1, so smoke appears one tick in
            // three.
            if(ex != null) {
                ex.born(x, y, z, direction);
            }
        }
    }

    /**
     * Transform to 6 fragments.
     */

    private void fragment() {
        Scene scene = GameMainLogic.getInstance().getScene();
        if(scene != null) {

            // Get an empty monster(fragment).
            AbstractActor ex;
            // All six fragments start at the plane and fly to an x offset by Random(113) on the
            // same y.
            for(int i=0; i<6; i++) {
                ex = scene.getFreeActor(ACTOR_TYPE_BLAST,
                                      Blast.ACTOR_FRAGMENTATION_GENERAL);
                if(ex != null) {

                    // Child born at their owner's position temperary.
                    ex.born(x, y, z, direction);
                    ex.flyTo(x + TMFunctions.Random(113), y);
                }
            }
        }
    }

    /**
     * make a blast effect on actor randomly.<br>
     */
    private void blast(int type,
                       int subclass) {
        AbstractActor ex	= GameMainLogic.getInstance().getScene().getFreeActor(type,
                subclass);
        if(ex != null) {
            // The collision box is in world coordinates (left, top, right, bottom), so the blast
            // appears at a random point inside the current frame's box; a frame without a box
            // gives no blast.
            int[] box = getCollisionBox();
            if(box != null) {
                int blastX	=	box[0] +
                	TMFunctions.RandomPositive(box[2] - box[0]);
                int blastY	=	box[1] +
                	TMFunctions.RandomPositive(box[3] - box[1]);

                // Make a real blast.
                ex.born(blastX, blastY, z, direction);
            }
        }
    }

    /**
     * Swing actor according to its origin position.<br>
     */
    private void swing() {
        int direct;
        int range;

        // Each axis either picks a new target around the origin once it is reached or moves one
        // pixel toward it, so a tick that picks a target does not move that axis. targetX/targetY
        // are shared with moveTo, drop and isArrived.
        if(targetY == y) {
            // direct is (r+1) shifted left by 4: 16 subtracts range from origY and 32 adds it, and
            // any other value leaves the target unchanged.
            direct = (TMFunctions.RandomPositive(2) + 1) << 4;
            range = TMFunctions.Random(40);
            switch(direct) {
            case 16:
                targetY	=	(short)(origY - range);
                break;
            case 32:
                targetY	=	(short)(origY + range);
                break;
            }
        }
        else {

            // Vertical swing.
            if(targetY > y) {
                y++;
            }
            else if(targetY < y) {
                y--;
            }
        }
        // Horizontal targets use Random(150), a wider swing than the vertical Random(40).
        if(targetX == x) {
            direct = (TMFunctions.RandomPositive(2) + 1) << 2;
            range = TMFunctions.Random(150);
            switch(direct) {
            case 4:
                targetX	=	(short)(origX - range);
                break;
            case 8:
                targetX	=	(short)(origX + range);
                break;
            }
        }
        else {

            // Horizontal swing.
            if(targetX > x) {
                x++;
            }
            else if(targetX < x) {
                x--;
            }
        }
    }

    public void ai() {

        // Smoke and firing are checked in every state, before the state machine runs.
        smoke();

        // A shot fires on each tick where the current animation frame equals the fire frame.
        if(isFire() &&
           Animation.getFrame(frame) == getFireFrame()) {
            if(subclass == ACTOR_SUPPER_PLANE) {
                specialFire();
            }
            else {
                fire();
            }
        }

        switch(state) {
        case ACTOR_STATE_STAND:
            // Super plane swing.
            if(subclass == ACTOR_SUPPER_PLANE) {
                swing();

                // Fire control.
                if(isFire()) {

                    // Change to stoping fire.
                    if(ani.isActionEnd(actId,
                                                        frame)) {
                        // A finished fire action ends the burst and returns to the idle action;
                        // ticks, set by startFire, then counts down to the next burst.
                        stopFire();
                        changeAction(act_wait[0]);
                    }
                }
                else {

                    // If sufficient time has been elasped.
                    if(ticks-- == 0) {
                        startFire();
                    }
                }
            }
            break;
        case ACTOR_STATE_RUN:
            // Run moves every tick; this case does not test isArrived.
            step();
            break;
        case 4:
            // Drop to arriving.
            if(isArrived()) {

                // Transform to blast.
                toDie(true);
                // Let super plane shake sreen.
                ScreenShake.start(subclass == ACTOR_SUPPER_PLANE);
            }
            else {
                step();
            }
            break;
        case ACTOR_STATE_DELING:
            // Blast repeatly.
            if(subclass != ACTOR_HELICOPTER) {
                // Create big effect when i'm a boss.
                if(subclass == ACTOR_SUPPER_PLANE) {

                    // Make extra blasts for the first ticks.
                    if(count < 6) {
                        blast(ACTOR_TYPE_BLAST,
                              Blast.ACTOR_BLAST_BIG);
                    }
                    count++;
                }
                blast(ACTOR_TYPE_BLAST,
                      Blast.ACTOR_BLAST_BIG);
            }
            // If action finished.
            if(ani.isActionEnd(actId, frame)) {
                // die enters DEAD, which plays the blast sound and the death action.
                die();
            }
            break;
        case ACTOR_STATE_DEAD:
            // Aeroplane blast until blast action end.
            if(ani.isActionEnd(actId, frame)) {
                // count is cleared so that the boss's next death again gets its extra blasts; init
                // then restores HP, zeroes the position and returns to INIT.
                if(subclass == ACTOR_SUPPER_PLANE) {
                    count = 0;
                }
                // Disable this actor.
                init();
            }
            break;
        case ACTOR_STATE_DELFLASHING:
            // DELFLASHING, entered through disappear, resets at once without any death effects.
            init();
            break;
        }
    }
}
