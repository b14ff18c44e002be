/*
 * Blast actors are short-lived explosions and debris pieces taken from the scene's pool.
 * setSubclass picks the animation table and damage power. born places the actor and enters state
 * 12, where ai calls fire() each tick until the animation ends and init() recycles it. fire()
 * applies power to the player or to the targets it hits, according to the hurt mode set through
 * setHurt. Fragments instead go through flyTo, which enters the flying state, and ai moves them
 * along a hop with step() until they land back at targetY.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

import java.util.Vector;

public class Blast extends AbstractActor{
	// 子类型
	public static final byte ACTOR_BLAST_SMOKE = 0;			// 烟雾
	public static final byte ACTOR_BLAST_SPARK = 1;			// 星光爆炸
	public static final byte ACTOR_BLAST_SMALL = 2;			// 小爆炸
	public static final byte ACTOR_BLAST_MIDDLE = 3;		// 中爆炸
	public static final byte ACTOR_BLAST_BIG = 4;			// 大爆炸
	public static final byte ACTOR_BLAST_BIGGER = 5;		// 大大爆炸
	public static final byte ACTOR_FRAGMENTATION_GENERAL = 6;	// 普通破碎
	public static final byte ACTOR_FRAGMENTATION_TANK = 7;	// 坦克破碎
	public static final byte ACTOR_FRAGMENTATION_MISSILETANK = 8;	// 导弹车破碎
	public static final byte ACTOR_BLAST_GLUETUB = 9;		// 胶质瓶爆炸
	public static final byte ACTOR_BLAST_BOMB = 10;			// 炸弹爆炸
	
	public static final byte ACTOR_BLAST_PLAYER_GRENADE = 11;// 玩家手雷爆炸
	public static final byte ACTOR_BLAST_TORPEDO = 12;		// 鱼雷爆炸
	
	/**
	 * Marks "no fragment" for Building's smoke and fragment fields, and is also the subclass a
	 * blast gets on entering the init state.
	 */
	public static final byte NO_FRAGMENT = -1;
	
	//伤害类型定义
	public static final byte HURT_NONE = 0;					// 无伤害
	public static final byte HURT_ENEMY = 1;				// 对敌人有伤害
	public static final byte HURT_PLAYER = 2;				// 对玩家有伤害
	
	// 动作设定
	private byte act_blast[];
	private byte act_die[];
	private byte act_born[];
	private byte act_todie[];
	
	// 造成伤害的能力(从setSubclass中自动获取)
	private short power;
	// 自身是否有攻击能力
	private byte hurt;
	
	// 碎片飞行轨迹计算变量
	private int initY;
	private int maxS;
	private int ticks;
	private byte vX;
	private byte vY;
	private boolean bDroping;
	
	public Blast(){
		type = ACTOR_TYPE_BLAST;
		state = ACTOR_STATE_INIT;
		z = 8;
	}
	
	/**
	 * Fills act_blast and power per subclass. The three fragment subclasses get three actions and
	 * no power, and an unknown subclass leaves the previous tables and power in place.
	 */
	public void setSubclass(byte subclass){
		this.subclass = subclass;
		switch(subclass){
		case ACTOR_BLAST_SMOKE:
			act_blast = new byte[1];
			act_todie = new byte[]{3};
			break;
		case ACTOR_BLAST_SPARK:
			power = 2;
			act_blast = new byte[]{4};
			break;
		case ACTOR_BLAST_SMALL:
			power = 5;
			act_blast = new byte[1];
			break;
		case ACTOR_BLAST_MIDDLE:
			power = 10;
			act_blast = new byte[]{1};
			break;
		case ACTOR_BLAST_BIG:
			power = 30;
			act_blast = new byte[]{2};
			break;
		case ACTOR_BLAST_BIGGER:
			power = 20;
			act_blast = new byte[]{3};
			break;
		case ACTOR_BLAST_BOMB:
			power = 40;
			act_blast = new byte[]{4};
			break;
		case ACTOR_BLAST_PLAYER_GRENADE:
			power = 30;
			act_blast = new byte[1];
			break;
		case ACTOR_BLAST_GLUETUB:
			power = 5;
			act_blast = new byte[]{14};
			break;
		case ACTOR_BLAST_TORPEDO:
			power = 5;
			act_blast = new byte[]{4};
			break;
		case ACTOR_FRAGMENTATION_GENERAL:
			act_blast = new byte[]{5,6,7};
			break;
		case ACTOR_FRAGMENTATION_TANK:
			act_blast = new byte[]{8,9,10};
			break;
		case ACTOR_FRAGMENTATION_MISSILETANK:
			act_blast = new byte[]{11,12,13};
			break;
		default:
			break;
		}
	}

	public void changeState(int state) {
		if(this.state != state)
		{
			// z above 4 reads index 0; z is 8 from the constructor, so index 0 is used unless
			// setXYZD sets z from 0 to 4.
			int line = z > 4 ? 0 : z;
			switch(state)
			{
			case ACTOR_STATE_INIT:
				hurt = HURT_NONE;
				subclass = NO_FRAGMENT;
				break;
			case ACTOR_STATE_DEAD:
				changeAction(act_die[line]);
				break;
			case ACTOR_STATE_DELING:
				changeAction(act_todie[line]);
				break;
			case ACTOR_STATE_FLYING:
				int index;
				// General fragments pick their debris action at random; other fragment kinds
				// choose by z, capped at index 2.
				if(subclass == ACTOR_FRAGMENTATION_GENERAL){
					index = TMFunctions.RandomPositive(3);
				}else{
					if(z > 2){
						index = 2;
					}else{
						index = z;
					}
				}
				changeAction(act_blast[index]);
				break;
			case ACTOR_STATE_BORN:
				changeAction(act_born[line]);
				break;
			// State 12 is the exploding state entered from born and handled in ai.
			case 12:	// 爆炸
				changeAction(act_blast[0]);
				break;
			default:
				break;
			}
			this.state = (byte) state;
		}
	}
	
	public void stopFire()
	{
		
	}
	public void startFire()
	{
		
	}

	// 设置伤害类型
	public void setHurt(byte hurt){
		this.hurt = hurt;
	}
	
	public void fire(){
		Scene scene = GameMainLogic.getInstance().getScene();
		AbstractActor player = GameMainLogic.getInstance().getPlayer();
		// Player mode keeps testing each tick until the attack box meets the player, then hits
		// once. Enemy mode sweeps the actors once and clears hurt after that single pass, even if
		// nothing was hit.
		if(hurt != HURT_NONE){
			if(hurt == HURT_PLAYER){
				if(TMFunctions.intersectRect(player.getCollisionBox(), this.getAttackBox())){
					this.attack(player, power);
					hurt = HURT_NONE;
				}
			}else{
				Vector actors = scene.getActors();
				if(actors == null) return;
				for(int i = actors.size() - 1;i >= 0;--i){
					AbstractActor actor = (AbstractActor)actors.elementAt(i);
					if(!Gun.checkAttackTarget(actor)) continue;
					// box检测
					if(TMFunctions.intersectRect(actor.getCollisionBox(), this.getAttackBox())){
						// 比较精确的像素检测
						if(Gun.checkBox(actor, getAttackBox())){
							this.attack(actor, power);
							if(actor.getType() == ACTOR_TYPE_MONSTER){
								if(actor.getHp() <= 0)
								{
									// A monster this blast kills is knocked along x, away from the
									// blast, by 80 plus RandomPositive(80); the distance is
									// negated when it stands west of the blast.
									int fly = TMFunctions.RandomPositive(80) + 80;
									if(actor.getX() < this.getX())
									{
										actor.turn(Gameable.WEST);
										fly = -fly;
									}
									else
									{
										actor.turn(Gameable.EAST);
									}
									actor.flyTo(actor.getX() + fly, actor.getY());
								}
							}
						}
					}
				}
				hurt = HURT_NONE;
			}
		}
	}
	
	public void born(int x, int y, int z, byte direction){
		int tmpZ = getZ();
		this.setXYZD(x, y, z, direction);
		// Only a change of z is reported to the scene through updateActor.
		if(tmpZ != getZ()){
			Scene scene = GameMainLogic.getInstance().getScene();
			scene.updateActor(this);
		}
		this.changeState(12);
	}
	
	public void flyTo(int x, int y){
		targetX = (short) x;
		targetY = (short) y;
		// initY is the target height, not the current y, so the hop is measured from targetY.
		initY = y;
		turn(Gameable.NORTH);
		ticks = 0;
		
		vY = (byte) (15 + TMFunctions.RandomPositive(10));
		// vX spreads the x distance over 12 ticks: 60 pixels gives 5 per tick, with integer
		// division.
		vX = (byte) ((targetX - this.x)/12);
		
		changeState(ACTOR_STATE_FLYING);
	}
	
	// 基于自由落体的移动
	public void step(){
		ticks++;
		x = x + vX;
		// Height above initY after ticks steps. With vY 20 it is 19 at tick 1, peaks at 100 on
		// tick 10, is 99 on tick 11 and falls back to 0 at tick 20.
		int s = vY*ticks - ticks*ticks;
		
		y = initY - s;
		if(s >= maxS){
			maxS = s;
			y = (y == targetY) ? y+1 : y;
		}else{
			// Once s falls below maxS the fragment is descending, and y is then clamped so it
			// never passes targetY.
			bDroping = true;
		}
		
		if(bDroping)
			y = y >= targetY ? targetY : y;
	}
	
	public void ai() {
		switch(state){
		case ACTOR_STATE_FLYING:
			// 落回目标高度后回收
			step();
			// Recycled once the clamped y reaches targetY.
			if(y >= targetY){
				this.init();
			}
			break;
		case 12:
			fire();
			// fire() runs on every tick of the explosion, so a player-mode blast can still hit
			// while its animation plays.
			if(ani.isActionEnd(actId, frame)){
				this.init();
			}
			break;
		default:
			break;
		}
	}
}
