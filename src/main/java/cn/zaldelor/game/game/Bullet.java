/*
 * Bullet covers every projectile kind: setSubclass fixes its animations, speed, movement mode, and
 * the Blast subclass and hurt mode it turns into. born shows the born action, and flyTo aims the
 * bullet and enters the flying state. ai then calls step() each tick. Once the bullet is
 * descending and y equals targetY, transform() takes a free Blast from the scene, places it here,
 * passes on the hurt mode and recycles the bullet with init(). die() also ends in transform.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;

// 全部子弹、发射物均独立定义和实现
public class Bullet extends AbstractActor{
	public static final byte ACTOR_BULLET_BULLET = 0;		// 子弹
	public static final byte ACTOR_BULLET_GRENADE = 1;		// 手雷
	public static final byte ACTOR_BULLET_SHELL = 2;		// 炮弹
	public static final byte ACTOR_BULLET_MISSILE = 3;		// 导弹
	public static final byte ACTOR_BULLET_EXPLODETUB = 4;	// 燃烧瓶
	public static final byte ACTOR_BULLET_GLUETUB = 5;		// 胶质瓶
	public static final byte ACTOR_BULLET_TORPEDO = 6;		// 鱼雷
	public static final byte ACTOR_BULLET_SNIPE = 7;		// 狙击子弹
	public static final byte ACTOR_BULLET_BOMB = 8;			// 炸弹
	
	public static final byte ACTOR_BULLET_PLAYER_MISSILE = 9;		// 玩家火箭筒
	public static final byte ACTOR_BULLET_PLAYER_SHELL = 10;		// 玩家榴弹炮
	public static final byte ACTOR_BULLET_PLAYER_GRENADE = 11;		// 玩家手雷
	
	// 子弹弹道计算使用
	private int ticks;
	private byte vX;
	private byte vY;
	private int initY;
	private boolean bDroping;
	
	// 动作设定
	private byte act_fly[];
	private byte act_die[];
	private byte act_born[];
	private byte act_todie[];
	private byte act_run[];
	private byte act_disappear[];
	
	// 子弹结束后转化成的blast类型；
	// 逻辑由Blast实现
	private byte transType;
	/**
	 * transType and transSubclass name the pooled actor transform() asks for. transform casts it
	 * to Blast, so transType has to name a Blast actor type.
	 */
	private byte transSubclass;
	// 移动模式：0-按step沿方向移动，1-匀速直线，2-抛物线
	private byte moveMode;
	// 转化成的blast的伤害类型
	private byte hurt;// 0-无，1-对emeny有伤害，2对player有伤害
	
	/**
	 * Per-z distances, read only by move mode 0.
	 */
	private byte step[];
	
	public Bullet(){
		type = ACTOR_TYPE_BULLET;
		state = ACTOR_STATE_INIT;
		z = 8;
	}
	
	/**
	 * The vX and vY set here are base speeds for mode 1, and flyTo rescales and signs them in
	 * place. Mode 2 subclasses get theirs from flyTo instead.
	 */
	public void setSubclass(byte subclass) {
		this.subclass = subclass;
		
		switch(subclass){
		case ACTOR_BULLET_BULLET:
			act_fly = act_born = new byte[]{0,1};
			act_todie = new byte[]{1};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_SPARK;
			moveMode = 1;
			hurt = Blast.HURT_PLAYER;
			vX = vY = 12;
			break;
		case ACTOR_BULLET_GRENADE:
			act_fly = act_born = new byte[]{2,3};
			act_todie = new byte[]{3};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_BIGGER;
			moveMode = 2;
			hurt = Blast.HURT_PLAYER;
			break;
		case ACTOR_BULLET_SHELL:
			act_fly = act_born = new byte[]{4,5};
			act_todie = new byte[]{5};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_BIGGER;
			moveMode = 1;
			hurt = Blast.HURT_PLAYER;
			vX = vY = 12;
			break;
		case ACTOR_BULLET_MISSILE:
			act_fly = act_born = new byte[]{6,7};
			act_todie = new byte[]{7};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_MIDDLE;
			moveMode = 1;
			hurt = Blast.HURT_PLAYER;
			vX = vY = 12;
			break;
		case ACTOR_BULLET_EXPLODETUB:
			act_fly = act_born = new byte[]{8,9};
			act_todie = new byte[]{9};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_BIG;
			moveMode = 1;
			hurt = Blast.HURT_PLAYER;
			vX = 12;
			vY = 9;
			break;
		case ACTOR_BULLET_GLUETUB:
			act_fly = act_born = new byte[]{10,11};
			act_todie = new byte[]{11};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_GLUETUB;
			moveMode = 1;
			hurt = Blast.HURT_PLAYER;
			vX = vY = 12;
			break;
		case ACTOR_BULLET_TORPEDO:
			act_fly = act_born = new byte[]{12,13};
			act_todie = new byte[]{13};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_TORPEDO;
			moveMode = 1;
			hurt = Blast.HURT_PLAYER;
			vX = vY = 12;
			break;
		case ACTOR_BULLET_SNIPE:
			act_fly = act_born = new byte[]{14,15};
			act_todie = new byte[]{15};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_MIDDLE;
			moveMode = 1;
			hurt = Blast.HURT_PLAYER;
			vX = vY = 12;
			break;
		case ACTOR_BULLET_BOMB:
			act_fly = act_born = new byte[]{14,15};
			act_todie = new byte[]{15};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_BOMB;
			moveMode = 1;
			hurt = Blast.HURT_PLAYER;
			vX = 12;
			vY = 24;
			break;
		case ACTOR_BULLET_PLAYER_MISSILE:
			act_fly = act_born = new byte[]{18,19};
			act_todie = new byte[]{19};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_MIDDLE;
			moveMode = 1;
			hurt = Blast.HURT_ENEMY;
			vX = vY = 24;
			break;
		case ACTOR_BULLET_PLAYER_SHELL:
			act_fly = act_born = new byte[]{20,21};
			act_todie = new byte[]{21};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_BIG;
			moveMode = 1;
			hurt = Blast.HURT_ENEMY;
			vX = vY = 24;
			break;
		case ACTOR_BULLET_PLAYER_GRENADE:
			act_fly = act_born = new byte[]{22,23};
			act_todie = new byte[]{23};
			transType = ACTOR_TYPE_BLAST;
			transSubclass = Blast.ACTOR_BLAST_PLAYER_GRENADE;
			moveMode = 2;
			hurt = Blast.HURT_ENEMY;
			break;
		default:
			break;
		}
	}
	
	public void changeState(final int state){
		if(this.state != state)
		{
			// z above 4 reads index 0; with z 8 from the constructor, index 0 is used unless
			// setXYZD sets z from 0 to 4.
			int line = z > 4 ? 0 : z;
			switch(state)
			{
			// Clears the flight bookkeeping so a recycled bullet starts its next flight with ticks
			// 0 and bDroping false, which ai depends on.
			case ACTOR_STATE_INIT:
				subclass = -1;
				ticks = 0;
				targetX = 0;
				targetY = 0;
				bDroping = false;
				break;
			case ACTOR_STATE_BORN:
				changeAction(act_born[line]);
				break;
			case ACTOR_STATE_RUN:
				changeAction(act_run[line]);
				break;
			case ACTOR_STATE_DEAD:
				changeAction(act_die[line]);
				break;
			case ACTOR_STATE_DELFLASHING:
				changeAction(act_disappear[line]);
				break;
			case ACTOR_STATE_FLYING:
				changeAction(act_fly[line]);
				break;
			case ACTOR_STATE_DELING:
				changeAction(act_todie[line]);
				break;
			default:
				break;
			}
			this.state = (byte) state;
		}
	}
	
	public void stopFire()
	{
		fire = false;
	}
	
	public void startFire()
	{
		fire = true;
	}
	
	public void fire(){
		
	}
	
	public void die()
	{
		// Ending a bullet plays no death action; it turns straight into its blast.
		transform(transType, transSubclass);
	}
	
	public void born(int x,int y,int z,byte direction)
	{
		int tmpZ = getZ();
		this.setXYZD(x,y,z,direction);
		if(tmpZ != getZ()){
			Scene scene = GameMainLogic.getInstance().getScene();
			scene.updateActor(this);
		}
		this.changeState(ACTOR_STATE_BORN);
	}
	
	public void transform(int type,int subclass){
		// With no free actor in the pool, the bullet is still recycled, just without a blast.
		AbstractActor actor = GameMainLogic.getInstance().getScene().getFreeActor(type, subclass);
		if(actor != null){
			// Blast.born does not call fire(), so setting hurt right after it still reaches the
			// blast's first fire().
			actor.born(x,y,z,direction);
			((Blast)actor).setHurt(hurt);
		}
		this.init();
	}
	
	public void flyTo(int x, int y){
		targetX = (short) x;
		targetY = (short) y;
		// Unlike Blast.flyTo, initY is the current y, so a mode 2 arc starts from where the bullet
		// is.
		initY = this.y;
		
		if(targetY < initY)
			turn(Gameable.NORTH);
		else
			turn(Gameable.SOUTH);
		
		ticks = 0;
		if(moveMode == 1){
			if(getDirection() == Gameable.NORTH){
				// A northward shot needs a negative vY, because step() adds vY to y and y shrinks
				// going north.
				vY = (byte) -vY;
			}
			if(Math.abs(targetX - this.x) > Math.abs(targetY - this.y)){
				// A shot wider than it is high flies west or east at the speed vX and vY scales so
				// x and y arrive together: with vX 12, dx 200 and dy 100, vY = 6.
				turn(targetX < this.x ? Gameable.WEST : Gameable.EAST);
				vX = (byte) (getDirection() == Gameable.WEST ? -vX : vX);
				vY = (byte) ((targetY - this.y)*Math.abs(vX)/Math.abs(targetX - this.x));
			}else if(targetY != initY){
				// vX scales so x and y arrive together: with vY 12, dx 100 and dy 200, vX = 6. No
				// change is made when target and start share the point.
				vX = (byte) ((targetX - this.x)*Math.abs(vY)/Math.abs(targetY - this.y));
			}
		}else if(moveMode == 2){
			// Mode 2 launches with vY from the height table and a vX that covers the x distance in
			// 12 ticks; for example, 120 pixels gives 10 per tick.
			vY = getVY(targetY);
			vX = (byte) ((targetX - this.x)/12);
		}

		changeState(ACTOR_STATE_FLYING);
	}
	
	private byte getVY(int targetY){
		byte v = 0;
		// dltY is positive when the target has a smaller y than the bullet. Higher targets get a
		// stronger launch: 100 gives 31, and a target below gives 17.
		int dltY = y - targetY;
		if(dltY >= 480){
			v = 66;
		}else if(400 <= dltY && dltY < 480){
			v = 60;
		}else if(320 <= dltY && dltY < 400){
			v = 55;
		}else if(240 <= dltY && dltY < 320){
			v = 45;
		}else if(160 <= dltY && dltY < 240){
			v = 42;
		}else if(160 <= dltY && dltY < 200){
			v = 39;
		}else if(120 <= dltY && dltY < 160){
			v = 35;
		}else if(80 <= dltY && dltY < 120){
			v = 31;
		}else if(0 <= dltY && dltY < 80){
			v = 29;
		}else{
			v = 17;
		}
		return v;
	}
	
	// 模式0：沿方向运动，位移大小由step确定
	// 模式1： 直线匀速运动（可以是包括斜线的任意方向）
	// 模式2： 抛物线运动
	public void step() {
		ticks ++;
		switch(moveMode){
		case 0:
			if((direction&Gameable.WEST)!=0)
			{
				x -= step[getZ()];
			}
			else if((direction&Gameable.EAST)!=0)
			{
				x += step[getZ()];
			}
			if((direction&Gameable.NORTH)!=0)
			{
				// Vertical moves are half the horizontal step.
				y -= step[getZ()]>>1;
			}
			else if((direction&Gameable.SOUTH)!=0)
			{
				y += step[getZ()]>>1;
			}
			
			break;
		case 1:
			x = x + vX;
			y = y + vY;
			
			// Movement stops at targetY from either side so ai sees y equal to targetY and
			// transforms; a shot flying west or east stops at targetX and lands there.
			if(getDirection() == Gameable.SOUTH){
				bDroping = true;
				y = y >= targetY ? targetY : y;
			}else if(getDirection() == Gameable.NORTH){
				bDroping = true;
				y = y <= targetY ? targetY : y;
			}else if(isArrived()){
				bDroping = true;
				x = targetX;
				y = targetY;
			}
			break;
		case 2:
			//水平位移	
			x = x + vX;
			// 竖直位移
			int s = vY*ticks - 2*ticks*ticks;
			y = initY - s;
			// Until tick 10, y is not clamped on the way up. In the example above, tick 1 is 27
			// up, and clamping then would already snap y to targetY.
			if(ticks == 10){
				bDroping = true;
			}
			
			if(bDroping)
				y = y >= targetY ? targetY : y;
			break;
		}
	}
	
	public void ai() {
		switch(state){
		case ACTOR_STATE_DELING:
			// die(), and so transform, runs as soon as the first to-die action shows frame 0,
			// without waiting for the action to end.
			if(actId == act_todie[0] && Animation.getFrame(frame) == 0)
				die();
			break;
		case ACTOR_STATE_FLYING:
			step();
			// Both checks are needed, because a mode 2 arc can pass targetY's height going up
			// before bDroping is set.
			if(bDroping)
				if(targetY == y)
					transform(transType,transSubclass);
			// act_fly is the same array as act_born. Its first action plays to its end and then
			// switches to the second for the rest of the flight.
			if(actId == act_fly[0]){
				if(ani.isActionEnd(actId,frame)){
					changeAction(act_fly[1]);
				}
			}
			break;
		case ACTOR_STATE_DELFLASHING:
		case ACTOR_STATE_DEAD:
			if(ani.isActionEnd(actId,frame)){
				this.init();
			}
			break;
		default:
			break;
		}
	}
}
