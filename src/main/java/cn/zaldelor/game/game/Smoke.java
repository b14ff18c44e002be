/*
 * A short-lived smoke effect actor of the big-effect type. Its subclass picks a set of three
 * actions, and its z, capped at 2, picks which one plays. born places it, re-sorts it in the scene
 * when its z changed, and enters the standing state to start the action. ai calls init once the
 * action's last frame is reached. Smoke never fires, so the fire hooks are empty.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.game.realcorpseisland.GameMainLogic;

public class Smoke extends AbstractActor {

    public final static byte ACTOR_SMOKE_LITTLE = 0;
    public final static byte ACTOR_SMOKE_MIDDLE = 1;
    public final static byte ACTOR_SMOKE_BIG = 2;

    public final static int NO_SMOKE = -1;

    private byte[] act_smoking;

    public Smoke() {
        type = ACTOR_TYPE_BIGEFFECT;
        state = ACTOR_STATE_INIT;
        z = 0;
    }

    @Override
    public void setSubclass(byte subclass) {
        this.subclass = subclass;
        // Any value other than 0 to 2 leaves the previous action set in place.
        switch (subclass) {
            case ACTOR_SMOKE_LITTLE:
                act_smoking = new byte[]{0, 1, 2};
                break;
            case ACTOR_SMOKE_MIDDLE:
                act_smoking = new byte[]{3, 4, 5};
                break;
            case ACTOR_SMOKE_BIG:
                act_smoking = new byte[]{6, 7, 8};
                break;
        }
    }

    @Override
    public void changeState(int state) {
        if (this.state == state) {
            return;
        }
        // z 0, 1 and 2 index the set directly and any higher z uses the last entry, e.g. z 5 gives
        // index 2.
        int line = z <= 2 ? z : 2;
        switch (state) {
            case ACTOR_STATE_INIT:
                subclass = NO_SMOKE;
                break;
            case ACTOR_STATE_STAND:
                changeAction(act_smoking[line]);
                break;
        }
        this.state = (byte) state;
    }

    @Override
    public void startFire() {
    }

    @Override
    public void stopFire() {
    }

    @Override
    public void fire() {
    }

    @Override
    public void born(int x, int y, int z, byte direction) {
        int tmpZ = getZ();
        setXYZD(x, y, z, direction);
        // The scene's actor list is ordered by z, so a changed z needs a re-insert to keep draw
        // order right.
        if (tmpZ != getZ()) {
            Scene scene = GameMainLogic.getInstance().getScene();
            scene.updateActor(this);
        }
        changeState(ACTOR_STATE_STAND);
    }

    @Override
    public void ai() {
        if (ani.isActionEnd(actId, frame)) {
            init();
        }
    }

}
