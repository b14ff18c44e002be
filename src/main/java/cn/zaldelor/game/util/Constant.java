/*
 * Shared compile-time constants for the game: direction bit flags, event codes, game and actor
 * states, actor kinds, move and fire modes, and layout and timing numbers. Every member is a
 * static final primitive or string literal, so Java inlines it at each use site, and callers must
 * be recompiled after a value changes.
 */
package cn.zaldelor.game.util;

public final class Constant {
	public static final int STEP = 16;
	/**
	 * LEFT, RIGHT, UP and DOWN are single distinct bits (4, 8, 16, 32), so several can be OR-ed
	 * into one byte and each tested with a mask; bits 0 and 1 are not used by them.
	 */
	public static final byte LEFT = 1 << 2;
	public static final byte RIGHT = 1 << 3;
	public static final byte UP = 1 << 4;
	public static final byte DOWN = 1 << 5;

	public static final String RMS_NAME = "TM_firegame";

	public static final String LANGUAGE = "CN";

	public static final boolean SP_GOOGLE = false;
	public static final boolean SP_GOOGLE_PAYPAL = false;
	public static final boolean SP_GOOGLE_LITE = false;
	/**
	 * Other code compares SP with string equality. GameExit and GameHelpAbout only reach the ad
	 * handler when SP equals "TM", which this value does not.
	 */
	public static final String SP = "AUER";

	public static final int C_CAMERA_VX = 1024;
	public static final int C_CAMERA_VY = 1024;

	public static final int FRAME_INTERVAL = 80;
	public static final int NO_DRAW_PIXEL = 240;
	public static final int BANOFFY = 160;
	
	//EVT
	public static final byte EVT_RETURN_VALUE = 1;
    /**
     * Event codes run from 1 to 9 with no gaps, and each must stay distinct so a handler can
     * switch on it.
     */
    public static final byte EVT_STATE_ENTER = 2;
    public static final byte EVT_STATE_END = 3;
    public static final byte EVT_PLAYER_GET_HONOR = 4;
    public static final byte EVT_PLAYER_GET_GUN = 5;
    public static final byte EVT_PLAYER_GET_TASKS = 6;
    public static final byte EVT_PLAYER_GET_AWARD = 7;
    public static final byte EVT_COLLIDED = 8;
    public static final byte EVT_KEY = 9;
	
    //GameState
	public static final byte GAME_STATE_PAUSE = 0;
	public static final byte GAME_STATE_PLAYING = 1;
	
    //MoveMode
	public static final byte MOVE_MODE_DIR = 0;
	public static final byte MOVE_MODE_LINE = 1;
	public static final byte MOVE_MODE_PARABOLA = 2;
    
    //ACTOR_STATE
	public static final byte ACTOR_SUBCLASS_NONE = -1;
	/**
	 * Actor states run from 0 to 14 with no gaps, while ACTOR_SUBCLASS_NONE above is -1, outside
	 * that range, so it can never equal a real state.
	 */
	public static final byte ACTOR_STATE_INIT = 0;
	public static final byte ACTOR_STATE_BORN = 1;
	public static final byte ACTOR_STATE_STAND = 2;
	public static final byte ACTOR_STATE_WALK = 3;
	public static final byte ACTOR_STATE_DROP = 4;
	public static final byte ACTOR_STATE_JUMP = 5;
	public static final byte ACTOR_STATE_HURT = 6;
	public static final byte ACTOR_STATE_TODIE = 7;
	public static final byte ACTOR_STATE_DIE = 8;
	public static final byte ACTOR_STATE_DISAPPEAR = 9;
	public static final byte ACTOR_STATE_CHANGELINE = 10;
	public static final byte ACTOR_STATE_FLY = 11;
	public static final byte ACTOR_STATE_BLAST = 12;
	public static final byte ACTOR_STATE_TOWAIT = 13;
	public static final byte ACTOR_STATE_VICTORY = 14;
	
	//ACTOR
	public static final byte ACTOR_SOLDIER = 0;
	public static final byte ACTOR_BUILDING = 1;
	public static final byte ACTOR_BULLET = 2;
	public static final byte ACTOR_ARMOUR = 3;
	public static final byte ACTOR_AEROPLANE = 4;
	public static final byte ACTOR_BLAST = 5;
	public static final byte ACTOR_SMOKE = 6;
	
	
	/**
	 * Fire modes are the consecutive values 0, 1 and 2.
	 */
	public static final byte FIRE_MODE_TARGET = 0x00;
	public static final byte FIRE_MODE_TARGETSCALE = 0x01;
	public static final byte FIRE_MODE_RANDOM = 0x02;
}
