package cn.zaldelor.game.game;

/**
 * Directions, actor types and actor states shared by every actor. The values agree with
 * util/Constant.
 */
public interface Gameable {
	/**
	 * Each direction is its own bit (4, 8, 16, 32), so directions combine with |. For example,
	 * WEST | NORTH is 20.
	 */
	byte WEST = 1 << 2, EAST = 1 << 3, NORTH = 1 << 4, SOUTH = 1 << 5;

	byte ACTOR_TYPE_MONSTER = 0, ACTOR_TYPE_BUILDING = 1, ACTOR_TYPE_BULLET = 2, ACTOR_TYPE_BLAST = 5,
			ACTOR_TYPE_BIGEFFECT = 6;

	byte ACTOR_STATE_INIT = 0, ACTOR_STATE_BORN = 1, ACTOR_STATE_STAND = 2, ACTOR_STATE_RUN = 3,
			ACTOR_STATE_HURT = 6, ACTOR_STATE_DELING = 7, ACTOR_STATE_DEAD = 8, ACTOR_STATE_DELFLASHING = 9,
			ACTOR_STATE_FLYING = 11, ACTOR_STATE_DESTROY = 13;
}
