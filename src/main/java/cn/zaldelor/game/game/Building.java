/*
 * Building is a destructible structure whose look steps through damage levels 0 to 3 as its hit
 * points fall. hurt() applies damage and then changeActionByHp, which plays a transition action
 * and raises status; ai returns to the standing action for the new level when that action ends.
 * Every state change is also reported to the scene as two Lua events. While the dying action
 * plays, ai spawns smoke effects each tick, and at its end it spawns fragment blasts before
 * calling die().
 */
package cn.zaldelor.game.game;

import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

public class Building extends AbstractActor{
	private static final byte ACTOR_BASE = 0;
		
	private int fragment;
	//烟雾子弹类型(subclass)
	private int smoke;
	
	private byte[] act_wait,act_hurt,act_die,act_todie,act_towait,act_disappear,act_born;				//	不同状态动作定义
	private int status;	//当前损坏程度0,1,2,3
	
	public Building(){
		type = ACTOR_TYPE_BUILDING;
		state = ACTOR_STATE_INIT;
		fragment = Blast.NO_FRAGMENT;
	}
	
	public void setSubclass(byte subclass){
		this.subclass = subclass;
		switch(subclass){
		case ACTOR_BASE:
			act_wait = new byte[]{0,1,2,3};
			act_hurt = new byte[]{4,5,6,7};
			act_towait = new byte[]{8,9,10};
			act_todie = new byte[]{11};
			act_die = new byte[]{12};
			status = 0;
			focus = 2;
			break;
		default:
			break;
		}
	}
	
	public void setFireMode(byte fireMode)
	{
		
	}
	
	public void setSmoke(int smoke){
		this.smoke = smoke;
	}
	
	public void setFragment(int fragment){
		this.fragment = fragment;
	}
	
	public void changeState(int state){
		if(this.state != state){
			switch(state){
			case ACTOR_STATE_STAND:
				changeAction(act_wait[status]);
				break;
			case ACTOR_STATE_DEAD:
				changeAction(act_die[0]);
				break;
			case ACTOR_STATE_DELING:
				changeAction(act_todie[0]);
				break;
			case ACTOR_STATE_DELFLASHING:
				changeAction(act_disappear[0]);
				break;
			case ACTOR_STATE_HURT:
				changeAction(act_hurt[status]);
				break;			
			case ACTOR_STATE_BORN:
				changeAction(act_born[0]);
				break;
			case ACTOR_STATE_DESTROY:
				changeAction(act_towait[status]);
				break;
			default:
				break;
			}
			// The old state goes to event 3 and the new one to event 2, both sent after state is
			// already updated.
			int oriState = this.state;
			this.state = (byte) state;
			Scene scene = GameMainLogic.getInstance().getScene();
			if(scene != null){
				// 在scene中统一处理
				scene.luaEvent(3,this,new Long(oriState));
				scene.luaEvent(2,this,new Long(state));
			}
		}
	}
	
	private void changeActionByHp(){
		// Integer percent of hp left. For example, 60 of 100 gives 60, which falls in the 50-75
		// band and moves status from 0 to 1. Each call raises status by at most one, and 0 percent
		// changes nothing.
		int percent = getHp()*100/getMaxHp();
		if(percent > 50 && percent <= 75){
			if(status == 0){
				// changeState runs before status changes, so act_towait is indexed by the old
				// level: 0, 1 or 2 for the moves to levels 1, 2 and 3.
				changeState(ACTOR_STATE_DESTROY);
				status = 1;
			}
		}else if(percent > 25 && percent <= 50){
			if(status < 2){
				changeState(ACTOR_STATE_DESTROY);
				status++;
			}
		}else if(percent > 0 && percent <= 25){
			if(status < 3){
				changeState(ACTOR_STATE_DESTROY);
				status++;
			}
		}
	}
	
	public void hurt(){
		// Damage is ignored entirely while a transition action plays, so only one level change is
		// in progress at a time.
		if(getState() != ACTOR_STATE_DESTROY){
			super.hurt();
			changeActionByHp();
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
	
	public void fire()
	{
		
	}
	
	public void born(int x,int y,int z,byte direction){
		int tmpZ = getZ();
		setXYZD(x,y,z,direction);
		if(tmpZ != getZ()){
			Scene scene = GameMainLogic.getInstance().getScene();
			scene.updateActor(this);
		}
		stand();
	}
	
	private void smoke(){
		if(smoke != Blast.NO_FRAGMENT){
			AbstractActor actor = GameMainLogic.getInstance().getScene().getFreeActor(ACTOR_TYPE_BIGEFFECT,smoke);
			if(actor != null)
				actor.born(x,y,z,direction);
		}
	}
	
	private void fragment(){
		if(fragment != Blast.NO_FRAGMENT){
			Scene scene = GameMainLogic.getInstance().getScene();
			if(scene != null){
				// Up to six fragment blasts are spawned, fewer if the pool runs out. Each is sent
				// to a random x offset at the building's own y.
				for(int i = 0;i < 6;i++){
					AbstractActor frag = scene.getFreeActor(ACTOR_TYPE_BLAST,fragment);
					if(frag != null)
					{
						frag.born(x,y,z,direction);
						frag.flyTo(x + TMFunctions.Random(113),y);
					}
				}
			}
		}
	}
	
	public void ai(){
		switch(state){
		case ACTOR_STATE_HURT:
			if(ani.isActionEnd(actId,frame)){
				changeState(ACTOR_STATE_STAND);
			}
			break;
		case ACTOR_STATE_DELING:
			// smoke() runs on every tick of the dying action and asks the pool for a new effect
			// each time.
			smoke();
			if(ani.isActionEnd(actId,frame)){
				fragment();
				this.die();
			}
			break;
		case ACTOR_STATE_DESTROY:
			if(ani.isActionEnd(actId,frame)){
				changeState(ACTOR_STATE_STAND);
			}
			break;
		default:
			break;
		}
	}
}
