package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.engine.Commands;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameView;
import cn.zaldelor.game.realcorpseisland.TMFunctions;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaTable;

public abstract class AbstractActor implements Gameable {
    protected int x;
    protected int y;
    protected int z;
    protected byte direction = EAST;
    protected int actId;
    protected Animation ani;
    protected short frame;
    protected byte type;
    protected byte subclass = -1;
    protected byte state;
    protected short Hp;
    protected short Mp;
    protected short maxHp;
    protected short maxMp;
    protected byte focus;

    protected Commands commands;

    // Fire parameters.
    protected short[] fireFrame; // frame to fire.
    protected byte[] offX;
    protected byte[] offY;

    // Drop parameters.
    protected int drop;
    protected int dropProb;

    // Child actor.
    protected AbstractActor child;
    protected boolean bChild;

    // Flag that whether current actor works or not.
    private boolean idle = true;
    protected boolean fire;

    // Target coordinate.
    protected short targetX;
    protected short targetY;

    protected byte fireBullet;
    protected byte fireMode;

    /**
     * get commands
     */
    public Commands getCommands() {
        return commands;
    }

    /**
     * set commands
     * @param cmd
     */
    public void setCommands(Commands cmd) {
        commands = cmd;
        commands.setActor(this);
    }

    /**
     * init the actor to(x,y,z) and turn to left or right-ward direction
     */
    public void setXYZD(int x, int y, int z, byte direction) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.direction = direction;
    }

    /**
     * is the actor idle ?
     */
    public boolean isIdle() {
        return idle;
    }

    /**
     * set this actor to work or not
     * @param idle
     */
    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    /**
     * is this actor fire now
     */
    public boolean isFire() {
        return fire;
    }

    /**
     * get current HP
     */
    public short getHp() {
        return Hp;
    }

    /**
     * set current HP:<br>0~32767
     * @param v
     */
    public void setHp(int v) {
        // The value is narrowed to short, so anything above 32767 wraps to a negative number.
        Hp = (short)v;
    }

    /**
     * get current MP
     */
    public short getMp() {
        return Mp;
    }

    /**
     * set current MP:<br>0~32767
     * @param v
     */
    public void setMp(int v) {
        Mp = (short)v;
    }

    /**
     * get max HP
     */
    public short getMaxHp() {
        return maxHp;
    }

    /**
     * set max HP:<br>0~32767
     * @param v
     */
    public void setMaxHp(int v) {
        maxHp = (short)v;
    }

    /**
     * get max MP
     */
    public short getMaxMp() {
        return maxMp;
    }

    /**
     * set max MP:<br> 0~32767
     * @param v
     */
    public void setMaxMp(int v) {
        maxMp = (short)v;
    }


    /**
     * get actor type
     */
    public byte getType() {
        return type;
    }

    /**
     * get actor subclass
     */
    public byte getSubclass() {
        return subclass;
    }

    /**
     * set actor subclass
     */
    public void setSubclass(byte c) {
        subclass = c;
    }

    public abstract void changeState(int state);

    public byte getFocus() {
        return focus;
    }

    public boolean isArrived() {
        // Arrival is tested only on the axis of the current direction (4 left, 8 right, 16 up, 32
        // down). Any other direction value never arrives.
        if( (direction == WEST &&
             x <= targetX)
            ||
            (direction == EAST &&
             x >= targetX)
            ||
            (direction == NORTH &&
             y <= targetY)
            ||
            (direction == SOUTH &&
             y >= targetY) )
            return true;
        return false;
    }

    /**
     * Init this actor's fire parameters.<br>
     */
    public void initFireParameter(LuaTable fire) {
        // The Lua table holds named keys "bullet_type" and "target" plus an array part. Each array
        // entry is a table whose fields 2, 3 and 4 are frame, offset x and offset y.
        fireBullet	= (byte)BaseLib.rawTonumber(fire.rawget("bullet_type")).longValue();
        fireMode	= (byte)BaseLib.rawTonumber(fire.rawget("target")).longValue();
        int len = fire.len();
        fireFrame	= new short[len];
        offX		= new byte[len];
        offY		= new byte[len];
        int i;
        LuaTable item;
        // Lua arrays are 1-based, so entry i goes into slot i-1.
        for(i=1; i<=len; i++) {
            item = (LuaTable)fire.rawget(i);
            fireFrame[i-1]	= (short)BaseLib.rawTonumber(item.rawget(2)).longValue();
            offX[i-1]		= (byte)BaseLib.rawTonumber(item.rawget(3)).longValue();
            offY[i-1]		= (byte)BaseLib.rawTonumber(item.rawget(4)).longValue();
        }
    }

    public abstract void stopFire();

    public abstract void startFire();

    public abstract void fire();

    /**
     * return current level's fire frame
     */
    public short getFireFrame() {
        // Index z is used directly for z up to 4 and mapped to 0 above 4. The arrays therefore
        // need at least min(z,4)+1 entries, or this throws.
        return (fireFrame != null &&
                fireFrame.length != 0)?
        		fireFrame[(z > 4)? 0 : z]:
        			0;
    }

    /**
     * return current level's offset x
     */
    public byte getOffX() {
        return (offX != null &&
                offX.length != 0)?
        		offX[(z > 4)? 0 : z]:
        			0;
    }

    /**
     * return current level's offset y
     */
    public byte getOffY() {
        return (offY != null &&
                offY.length != 0)?
        		offY[(z > 4)? 0 : z]:
        			0;
    }

    /**
     * is this actor a child actor
     */
    public boolean isChild() {
        return bChild;
    }

    /**
     * Add an actor to this actor as a child.
     */
    public void addChild(AbstractActor actor) {
        child = actor;
        actor.bChild = true;
    }

    /**
     * Set drop.
     *
     * Param:
     * 1. IN	drop	drop id.
     * 2. IN	prob	drop probably.
     */
    public void setDrop(int drop, int prob) {
        this.drop		= drop;
        this.dropProb	= prob;
    }

    /**
     * Get actor direction
     */
    public byte getDirection() {
        return direction;
    }

    /**
     * turn actor direction
     */
    public void turn(byte direction) {
        this.direction = direction;
    }

    /**
     * Get current coordinate.
     */
    public int getX() {
        return x;
    }

    /**
     * Get current coordinate.
     */
    public int getY() {
        return y;
    }

    /**
     * Get current coordinate.
     */
    public int getZ() {
        return z;
    }

    /**
     * Set as a kind of z.
     */
    public void setZ(byte z) {
        this.z = z;
        // Changing z moves the actor to another layer, so the scene must re-sort it.
        Scene scene = GameMainLogic.getInstance().getScene();
        scene.updateActor(this);
    }

    /**
     * Get current action id.
     */
    public int getActId() {
        return actId;
    }

    /**
     * Get actor type.
     */
    public int getActorType() {
        return type;
    }

    /**
     * Get animation.
     */
    public Animation getAni() {
        return ani;
    }

    /**
     * Set animation.
     */
    public void setAni(Animation ani) {
        this.ani = ani;
    }

    /**
     * Get current frame.
     */
    public short getFrame() {
        return frame;
    }

    /**
     * Get actor state.
     */
    public int getState() {
        return state;
    }

    /**
     * Change action
     */
    public void changeAction(int actionId) {
        actId	= actionId;
        frame	= ani.setActCurrentFrame(actionId, 0);
    }

    /**
     * Get attack box of an actor.
     */
    public int[] getAttackBox() {
        // The box from the animation is frame-relative. It is shifted in place to world
        // coordinates, given as left, top, right, bottom.
        int[] ext = ani.getAttackBox(actId, frame);
        if(ext == null) {
            return null;
        }
        else {
            ext[0] += x;
            ext[1] += y;
            ext[2] += x;
            ext[3] += y;
        }
        return ext;
    }

    /**
     * Get collision box of an actor.
     */
    public int[] getCollisionBox() {
        int[] ext = ani.getCollisionBox(actId, frame);
        if(ext == null) {
            return null;
        }
        else {
            ext[0] += x;
            ext[1] += y;
            ext[2] += x;
            ext[3] += y;
        }
        return ext;
    }

    /**
     * Get start x of camera according to actor's position.<br>
     */
    public int getCameraXByActor() {
        // The camera is centred 240 to the left of the actor and clamped at 0. An actor at x 300
        // gives a camera x of 60.
        return (x < 240)?
        		0:
        			x-240;
    }

    /**
     * Get start y of camera according to actor's position.<br>
     */
    public int getCameraYByActor() {
        return (y < 480)?
        		0:
        			y-480;
    }

    /**
     * return actor draw position X
     */
    private int getDrawX() {
        GameView gc	= GameMainLogic.getInstance().getGameView();
        return x - gc.getCameraX();
    }

    /**
     * return actor draw position Y
     */
    private int getDrawY() {
        GameView gc	= GameMainLogic.getInstance().getGameView();
        return y - gc.getCameraY();
    }

    /**
     * Draw an actor.
     */
    public void draw(ICanvas c) {
        int drawX	= getDrawX();
        int drawY	= getDrawY();
        // Drawing is culled to a margin around the view, and actors in state 0 are never drawn.
        if(drawX >= -240 &&
           drawX <= 720 &&
           drawY >= -240 &&
           drawY <= 1040 &&
           state != ACTOR_STATE_INIT) {
            // The child is drawn first so that it appears beneath its owner.
            if(child != null) {
                child.draw(c);
            }
            // The WEST bit of the direction marks left-facing, which flips the sprite.
            ani.draw(c, getDrawX(), getDrawY(), actId,
                     frame, 0, (direction & WEST) != 0);
        }
    }

    /**
     * Invoke this routine for every ticks.
     */
    public void tick() {
        // Activiate commands.
        if(commands != null) {
            commands.tick();
        }

        // Tick for animation.
        frame = ani.nextFrame(actId, frame);

        // Run actor logic.
        ai();
    }

    /**
     * Reset this actor.
     */
    public void init() {
        // Activiate commands.
        if(commands != null) {
            commands.init();
        }

        // Init common attributes.
        stopFire();

        // Recover to origin value.
        x = y = 0;
        Hp = maxHp;
        Mp = maxMp;

        // State 0 is the inactive state that draw and attack skip.
        changeState(ACTOR_STATE_INIT);

        setIdle(true);
        bChild = false;

        // Init child.
        if(child != null) {
            child.init();
            child = null;
        }
    }

    /**
     * Make an actor disappear ASAP.
     */
    public void disappear() {
        if(commands != null) {
            commands.end();
        }
        changeState(ACTOR_STATE_DELFLASHING);
    }

    /**
     * Make an actor stand-still.
     */
    public void stand() {
        changeState(ACTOR_STATE_STAND);
    }

    /**
     * Make an actor walking forth.
     */
    public void walk() {
        changeState(ACTOR_STATE_RUN);
    }

    /**
     * Make an actor moving somewhere.
     */
    public void moveTo(int x, int y) {}

    /**
     * Make an actor drop.
     */
    public void drop() {
        changeState(4);
    }

    /**
     * Make an actor Jump.
     */
    public void jump() {
        changeState(5);
    }

    /**
     * Make an actor flying to target coordinate.
     */
    public void flyTo(int targetX, int targetY) {}

    //--------------------------------------------------------------
    //  BEFORE-ATTACK Routine
    //--------------------------------------------------------------

    /**
     * Make an actor change line.
     */
    public void changeLine(int newZ) {
        changeState(10);
    }

    /**
     * Handle a key event.
     */
    public void keyEventHandler(int key, int evt) {}

    public abstract void ai();

    /**
     * Make an actor born at the given position.
     */
    public abstract void born(int x, int y, int z, byte direction);

    //--------------------------------------------------------------
    //  AFTER-ATTACK Routine
    //--------------------------------------------------------------

    /**
     * actor hurt
     */
    public void hurt() {
        // If under controlling.
        if(state != ACTOR_STATE_DELING &&
           state != ACTOR_STATE_DEAD) {

            // Interrupt commands.
            if(commands != null &&
               state != ACTOR_STATE_HURT) {
                commands.interrupt();
            }

            changeState(ACTOR_STATE_HURT);
        }
    }

    /**
     * Kill an actor immediately.
     */
    public void die() {
        if(commands != null) {
            commands.end();
        }

        changeState(ACTOR_STATE_DEAD);
    }

    /**
     * let the actor to die
     */
    public void toDie(boolean drop) {
        if(commands != null) {
            commands.end();
        }

        changeState(ACTOR_STATE_DELING);

        // Drop goods or not.
        if(drop &&
           TMFunctions.RandomPositive(200) < dropProb) {
            dropItem();
        }
    }

    private void dropItem() {
        Player player = GameMainLogic.getInstance().getPlayer();
        if(player != null) {
            Item item = Item.getItem(drop);
            if(item != null) {
                item.drop(x, y, 0, player.getY());
            }
        }
    }

    public void attack(AbstractActor enemy, int hurt) {
        // Actors in state 0, 7 or 8 take no damage, so one that is already dying or dead is not
        // killed twice.
        if(enemy.getState() != ACTOR_STATE_INIT &&
           enemy.getState() != ACTOR_STATE_DELING &&
           enemy.getState() != ACTOR_STATE_DEAD) {
            // Mp is spent first as a shield. With Mp 5 and hurt 12, tmpMp is -7 and that remainder
            // comes off Hp.
            short tmpMp = (short)(enemy.getMp() - hurt);
            if(tmpMp <= 0) {
                enemy.setMp(0);
                // tmpMp is zero or negative here, so adding it subtracts the overflow from Hp. Hp
                // 20 minus 7 gives 13.
                short tmpHp = (short)(enemy.getHp() + tmpMp);
                if(tmpHp <= 0) {
                    enemy.setHp(0);

                    // Drop or die.
                    if((enemy.getType() == 4 &&
                        enemy.getSubclass() == 0) ||
                       (enemy == GameMainLogic.getInstance().getPlayer() &&
                        enemy.getSubclass() == 2)) {
                        enemy.drop();
                    }
                    else {
                        enemy.toDie(true);
                    }

                    // Player killed somebody.
                    Player player = GameMainLogic.getInstance().getPlayer();
                    // The kill is credited to the player whatever actor dealt the blow, and never
                    // when the player is the one killed.
                    if(enemy != player &&
                       player != null) {
                        player.addKillRecord(enemy);
                    }
                    return;
                }
                else {
                    enemy.setHp(tmpHp);
                }
            }
            else {
                enemy.setMp(tmpMp);
            }
            // This is reached only when the target survives. A kill returns early without calling
            // hurt().
            enemy.hurt();
        }
    }

}
