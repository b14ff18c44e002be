/*
 * Represents the player actor. It tracks progression (experience and rank, honor and map bitmasks,
 * packed kill counts, tasks, owned guns), turns key and touch input into movement, firing and gun
 * changes, and drives each tick's behaviour through ai(). Input handlers only set the flags
 * bKeyreleased and bTouched and call changeState; ai() reads those flags on the next tick. The
 * action frame tables and gun_primary are filled by setSubclass, so it must run before born,
 * changeState, draw or tick use them. Once gameOver is set, every state change except the one back
 * to ACTOR_STATE_INIT is refused.
 */
package cn.zaldelor.game.game;

import android.os.Looper;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.Map;
import cn.zaldelor.game.effect.ScreenShake;
import cn.zaldelor.game.engine.GameTask;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;
import cn.zaldelor.game.window.GameText;
import cn.zaldelor.game.window.GameTip;

import java.util.Vector;

public class Player extends AbstractActor {
	public static final byte PLAYER_ON_LAND = 0;
	public static final byte PLAYER_IN_WATER = 1;
	public static final byte PLAYER_IN_PLANE = 2;
	public static final byte PLAYER_IN_CAR = 3;
	private byte rank;
	private int exp;
	public int expBuyed;
	private int expConsumed;
	private int levels;
	private Gun gun_primary;
	private Gun gun_secondary;
	private int picks;
	/**
	 * Bitmask of earned honors; bit n is honor Item.HONOR_0 + n.
	 */
	private short honors;
	private Vector items;
	private Vector guns;
	/**
	 * Each element is an Integer packing type in bits 28-31, subclass in bits 22-27 and the kill
	 * count in bits 0-21.
	 */
	private Vector killRecords;
	private int buys;
	private int maps;
	private int gold;
	
	private boolean canMove;
	/**
	 * Centre point that swing() wanders around, set by born.
	 */
	private short origX;
	private short origY;

	private int ticks;
	private boolean gameOver;
	private boolean bTouched;
	
	/**
	 * Point of the last in-bounds touch-down, used to tell a drag from a tap.
	 */
	private int dragX;
	private int dragY;
	private Vector tasks;
	private byte multiExp = 1;
	public boolean levelLimited = true;
	public byte levelSMSSent = 0;
	private boolean bKeyreleased;
	private boolean isFirst = true;

	/**
	 * Both sounds are loaded once per Player at construction, from the shared music object.
	 */
	private GameMusic sound = GameMainLogic.getInstance().getMusic();
	private int playerHurt = sound.loadSoundPool("playerHurt.ogg");
	private int playerDie = sound.loadSoundPool("playerDie.ogg");
	private byte[] act_wait;
	private byte[] act_run;
	private byte[] act_hurt;
	private byte[] act_todie;
	private byte[] act_die;
	private byte[] act_drop;
	private byte[] act_congrate;
	private byte[] act_waitFire;
	private byte[] act_runFire;

	/**
	 * Single tip component shared by every Player; tip() and setHp add it to or remove it from the
	 * current scene.
	 */
	private static final GameTip g_tip = new GameTip(0, GameText.TXT_H, "", 5, 13846025);
	
	// data need to backup;
	public int pre_rank;
	public int pre_exp;
	public int pre_expconsumed;
	public int pre_highScore;
	public int pre_killSoldier;
	public int pre_killArmour;
	public int pre_killBuilding;
	public int pre_killPlane;
	public int pre_theScore;
	public int pre_overTime;
	
	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public Player(int type) {
		this.type = (byte)type;
		offX = new byte[1];
		offY = new byte[1];
		offY[0] = -32;
		items = new Vector(2, 2);
		guns = new Vector(2,2);
		killRecords = new Vector(2,2);
		tasks = new Vector(2,2);
		// Runs after the vectors exist because it fills guns and sets max HP and MP from the
		// starting experience.
		initial();
	}
	
	public void initial() {
		setIdle(false);
		
        // Gun list position i holds item 10 + i, an order that isHaveItem, removeGuns and the
        // focus type arithmetic depend on.
        for (int i = 10; i < 15; i++) {
                Gun gun = (Gun)Item.getItem(i);        
                guns.addElement(gun);
        }
	
		gameStat();
	}

	public short getHonors() {
		return honors;
	}

	public void setHonors(short honors) {
		this.honors = honors;
	}
	
	public void addHonor(byte honor) {
		// Example: honor HONOR_0 + 3 sets bit 3, value 8.
		this.honors |= 1 << (honor - Item.HONOR_0);
	}

	public void setCanMove(boolean b) {
		canMove = b;
	}

	public Gun getPrimaryGun() {
		return gun_primary;
	}

	public int getMaps() {
		return maps;
	}

	public void setMaps(int maps) {
		this.maps = maps;
	}
	
	public void addMap(int map) {
		this.maps |= 1 << (map - Item.MAP_0);
	}
	
	public boolean isHaveMap(int map) {
		return (maps & (1 << (map - Item.MAP_0))) != 0;
	}
	
	/**
	 * Counts the set bits of maps, for example maps 0b1011 gives 3.
	 */
	public int mapStat() {
		int stat = 0;
		for (int i = 0; i < 32; i++) {
			if ((maps & (1 << i)) != 0) {
				stat++;
			}	
		}
		return stat;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}
	
	
	public void setExpBuyed(int i) {
		this.expBuyed = i;
	}
	
	public byte getMultiExp() {
		return multiExp;
	}

	public void setMultiExp(byte multiExp) {
		this.multiExp = multiExp;
	}

	/**
	 * Each branch applies only when rank is below that tier, so this can raise rank but never
	 * lower it; a rank change refills Hp to the new maxHp. Example: exp 650 at rank 0 matches the
	 * 600-999 branch, giving rank 2, max HP 110, max MP 70 and full Hp.
	 */
	public void gameStat() {
		int oldRank = rank;
		if (exp < 100 && rank <= 0) {
			setMaxHp(100);
			setMaxMp(50);

			rank = 0;
		} else if (300 <= exp && exp < 600 && rank < 1 ) {
			setMaxHp(110);
			setMaxMp(60);

			rank = 1;
		} else if (600 <= exp && exp < 1000 && rank < 2 ) {
			setMaxHp(110);
			setMaxMp(70);

			rank = 2;
		} else if (1000 <= exp && exp < 1500 && rank < 3 ) {
			setMaxHp(120);
			setMaxMp(80);

			rank = 3;
		} else if (1500 <= exp && exp < 2100 && rank < 4 ) {
			setMaxHp(120);
			setMaxMp(100);

			rank = 4;
		} else if (2100 <= exp && exp < 2800 && rank < 5 ) {
			setMaxHp(130);
			setMaxMp(130);

			rank = 5;
		} else if (2800 <= exp && exp < 3600 && rank < 6 ) {
			setMaxHp(140);
			setMaxMp(140);

			rank = 6;
		} else if (3600 <= exp && exp < 4500 && rank < 7 ) {
			setMaxHp(150);
			setMaxMp(150);

			rank = 7;
		} else if (4500 <= exp && exp < 5500 && rank < 8 ) {
			setMaxHp(180);
			setMaxMp(180);

			rank = 8;
		} else if (5500 <= exp && rank < 9 ) {
			setMaxHp(200);
			setMaxMp(200);

			rank = 9;
		}
		
		if (oldRank != rank) Hp = maxHp;
		
		// Keeps a player with no HP from resuming at zero.
		if (Hp <= 0) Hp = 20;
		
	}

	public int getExpConsumed() {
		return expConsumed;
	}

	public void setExpConsumed(int expConsumed) {
		this.expConsumed = expConsumed;
	}

	public byte getRank() {
		return rank;
	}

	public void setRank(byte rank) {
		this.rank = rank;
	}
	
	public String getRankName() {
		// Rank names are stored from string index 3 onward.
		return GameMainLogic.getString(rank + 3);
	}

	public Vector getTasks() {
		return tasks;
	}
	
	/**
	 * Returns null when no task has the id, because task is cleared after every miss.
	 */
	public GameTask getTask(int id) {
		GameTask task = null;
		for (int i = 0; i < tasks.size(); i++) {
			task = (GameTask) tasks.elementAt(i);
			if (task.getId() == id) {
				break;
			}
			task = null;
		}
		return task;
	}

	/**
	 * Replaces the task with the same id in place, or appends it when none matches.
	 */
	public void setTask(GameTask task) {
		int i;
		for (i = 0; i < tasks.size(); i++) {
			GameTask tmpTask = (GameTask)tasks.elementAt(i);
			if (tmpTask.getId() == task.getId()) {
				break;
			}
		}
		if (i >= tasks.size())
			tasks.addElement(task);
		else
			tasks.setElementAt(task, i);
	}

	public int getBuys() {
		return buys;
	}

	public void setBuys(int buys) {
		this.buys = buys;
	}

	public Vector getKillRecords() {
		return killRecords;
	}

	public void setKillRecords(Vector killRecords) {
		this.killRecords = killRecords;
	}
	
	/**
	 * Adds one kill to the record for the actor's type and subclass. Example: a second kill of
	 * type 3, subclass 2 finds count 1 and stores (3<<28)|(2<<22)|2. Type keeps only 4 bits,
	 * subclass 6 and count 22, so a count past 4194303 wraps to 0.
	 */
	public void addKillRecord(AbstractActor actor) {
		int i;
		int count = 1;
		
		for (i = 0; i < killRecords.size(); i++) {
			int tmp = ((Integer)killRecords.elementAt(i)).intValue();
			int tmp_type = ((tmp >>> 28) & 0x0F);
			int tmp_subclass = ((tmp >> 22) & 0x03F); 
			
			if (actor.getType() == tmp_type && actor.getSubclass() == tmp_subclass) {
				count += tmp & 0x003FFFFF;
				break;
			}
		}
		
		int record = ((actor.getType() << 28) & 0xF0000000);
		record |= ((actor.getSubclass() << 22) & 0x0FC00000);
		record |= count & 0x003FFFFF;

		// i equals the size only when the search found no matching record.
		if (i == killRecords.size())
			killRecords.addElement(new Integer(record));
		else
			killRecords.setElementAt(new Integer(record), i);
	}

	public void setHp(int Hp) {
		// The short cast keeps only the low 16 bits of the argument.
		this.Hp = (short)Hp;
		
		// HP between 1 and 19 shows the low-health tip for 3 seconds; any other value removes it.
		if (this.Hp < 20 && this.Hp > 0 )
			tip(GameMainLogic.getString(20), 3000L);
		else {
			Scene scene = GameMainLogic.getInstance().getScene();
			if (scene != null)
				scene.removeComponent(g_tip);
		}
			
	}

	/**
	 * With subclass -1 this sums the counts of every subclass of the type; otherwise it returns
	 * the first matching record's count, or 0.
	 */
	public int getKillRecord(int type, int subclass) {
		int i;
		int count = 0;
		
		for (i = 0; i < killRecords.size(); i++) {
			int tmp = ((Integer)killRecords.elementAt(i)).intValue();
			int tmp_type = ((tmp >>> 28) & 0x0F);
			int tmp_subclass = ((tmp >> 22) & 0x03F); 
			
			if (type == tmp_type) {
				if (subclass == -1)
					count += tmp & 0x003FFFFF;
				else {
					if (subclass == tmp_subclass) {
						count = tmp & 0x003FFFFF;
						break;
					}
				}
			}
		}
		return count;
	}

	public int getLevels() {
		return levels;
	}

	public void setLevels(int levels) {
		this.levels = levels;
	}

	public int getPicks() {
		return picks;
	}

	public void setPicks(int picks) {
		this.picks = picks;
	}
	
	public void addItem(Item item) {
		items.addElement(item);
	}

	public Vector getItems() {
		return items;
	}
	
	public boolean isHaveItem(int id) {
		// Gun ids map to guns by list position id - 10; ids 20 to 35 are read as map bits.
		if (id >= 10 && id <= 15) {
			Gun gun = (Gun)getGuns().elementAt(id - 10);
			if (gun.isHave()) return true;
		}
		if (id >= 20 && id <= 35 && isHaveMap(id)) return true;
		return false;
	}

	public Vector getGuns() {
		return guns;
	}

	public void setGuns(Vector guns) {
		this.guns = guns;
	}
	
	public Gun getGun(int id) {
		Gun gun = null;
		for (int i = 0; i < guns.size(); i++) {
			gun = (Gun) guns.elementAt(i);
			if (gun.getId() == id) {
				break;
			}
			gun = null;
		}

		return gun;
	}
	
	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * Bit i of id clears ownership of gun position i, and only while isFirst holds. It acts on the
	 * player held by GameMainLogic rather than on this object.
	 */
	public void removeGuns(byte id) {
		Gun gun;

		for (int i = 0; i < 5; i++) {
			boolean choosed = (id & (1 << i)) != 0;
			if (choosed && isFirst) {
				gun = (Gun) ((GameMainLogic.getInstance()).getPlayer())
						.getGuns().elementAt(i);
				gun.setHave(false);
			}
		}
	}

    public int gunStat() {
        int stat = 0;
        for (int i = 0; i < guns.size(); i++) {
                if (((Gun)guns.elementAt(i)).isHave()) stat++;        
        }
        return stat;
    }

	/**
	 * A grenade becomes the secondary weapon; any other gun becomes primary. stopFire runs first
	 * so the old focus type is reset before the new gun is used. An empty gun shows a no-ammo tip,
	 * while a loaded automatic gun starts firing at once.
	 */
	public void equipGun(int id, boolean use) {
		Gun gun = getGun(id);
		gun.equipped(this);
		if (use) {
		    if (gun.getId() == Item.GUN_GRENADE) {
				gun_secondary = gun;
			} else {
				gun_primary = gun;
				stopFire();
	    	
				if (gun.getBullets() > 0) {
					if (gun.isAutoFire())
						startFire();
					tip("\\cDCDDDDD34609" + gun.getName(), 3000L);
				}
				else
					tip(GameMainLogic.getString(21), 0L);
			}
		}
	}
	
	public void tip(String tip, long timeMillis) {
		Scene scene = GameMainLogic.getInstance().getScene();
		g_tip.setTip(tip, timeMillis);
		if (scene != null) {
			// Removing before adding keeps only one copy of the shared tip in the scene.
			scene.removeComponent(g_tip);
			scene.addComponent(g_tip);
		}
	}	
	
	/**
	 * Cycles through the owned guns, skipping gun 14. Either way returns early if gun 10 is not
	 * owned, so the search cannot loop forever when nothing usable is owned.
	 */
	public void quickChangeGun(boolean down) {
		int index = 0, size = guns.size();
		Gun gun = null;
		
		if (size > 1) {
	        // If the primary gun is not in the list, index ends at size, and the search then
	        // starts from one end.
	        while (index < size) {
	        	if (guns.elementAt(index) == gun_primary) break;
	            index++;
	        }
	        if (down) {
	                do {
                                if (++index >= size) index = 0;
                                gun = (Gun)guns.elementAt(index);
                                if (!gun.isHave() && gun.getId() == Item.GUN_TOMMYGUN)
                                		return;
	                } while (!gun.isHave() || gun.getId() == Item.GUN_GRENADE);
                    equipGun(gun.getId(), true);
	        } else {
                do {
                        if (--index < 0) index = size - 1;
                        gun = (Gun)guns.elementAt(index);
                        if (!gun.isHave() && gun.getId() == Item.GUN_TOMMYGUN)
                        		return;
                } while (!gun.isHave() || gun.getId() == Item.GUN_GRENADE);
                equipGun(gun.getId(), true);
                }
        }		
    }
	
	/**
	 * On land or in water, the tommy gun is first equipped without becoming active, so it only
	 * becomes primary when nothing is. Plane and car modes face east, block manual movement, force
	 * the tommy gun to primary and add 50 MP. The final setHp call refreshes the low-health tip
	 * for the current HP.
	 */
	public void setSubclass(byte subclass) {
		this.subclass = subclass;
		
		switch(subclass) {
		case PLAYER_ON_LAND:
		case PLAYER_IN_WATER:
			canMove = true;
			equipGun(Item.GUN_TOMMYGUN, false);
			
			if (gun_primary == null)
				equipGun(Item.GUN_TOMMYGUN, true);

			// Secondary weapon starts active
			Gun gun = getGun(Item.GUN_GRENADE);
			if (gun.isHave()) {
				equipGun(Item.GUN_GRENADE, true);
			}
			act_wait = new byte[]{0, 1, 2, 3};
			act_waitFire = new byte[]{4, 5, 6, 7};
			act_run = new byte[]{8, 9, 10, 11, 12, 13, 14};
			act_runFire = new byte[]{15, 16, 17, 18, 19, 20, 21};
			act_hurt = new byte[]{22};
			act_todie = new byte[]{23};
			act_die = new byte[]{24};
			act_congrate = new byte[]{25};
			
			break;
		case PLAYER_IN_PLANE:
		case PLAYER_IN_CAR:
			turn(EAST);
			canMove = false;
			equipGun(Item.GUN_TOMMYGUN, true);
			act_run = new byte[]{0};
			act_runFire = new byte[]{1, 2, 3, 4, 5, 6, 7};
			act_hurt = new byte[]{8};
			act_drop = new byte[]{9};
			act_todie = new byte[]{10};
			act_die = new byte[]{11};
			act_congrate = new byte[]{11};
			
			setMp(getMp() + 50);
			break;
		default:
			break;
		}
		
		setHp(Hp);
	}
	
	/**
	 * Snapshots rank, experience and per-type kill totals (types 0, 4, 3 and 1 across all
	 * subclasses) so level results can be compared with the level's start.
	 */
	public void init() {
		x = y = 0;
		changeState(ACTOR_STATE_INIT);
		
		this.expBuyed = 0;
		
		// Remember current data
		this.pre_rank = this.rank;
		this.pre_exp= this.exp;
		this.pre_expconsumed= this.expConsumed;
		// Remember kill counts
		this.pre_killSoldier= getKillRecord(0, -1);
		this.pre_killPlane= getKillRecord(4, -1);
		this.pre_killArmour= getKillRecord(3, -1);
		this.pre_killBuilding= getKillRecord(1, -1);
	}

	public void startFire() {
		fire = true;
		
		// Firing focus types are 4 above the idle ones: gun id 12 uses type 2 when idle and type 6
		// while firing.
		gun_primary.getFocus().setType(gun_primary.getId() - 10 + 5 - 1);
		adjustActionByFocus(gun_primary.getFocus());
	}

	public void stopFire() {
		fire = false;
		
		gun_primary.getFocus().setType(gun_primary.getId() - 10);
		adjustActionByFocus(gun_primary.getFocus());
	}

	public void born(int x, int y, int z, byte direction) {
		gameOver = false;
		setXYZD(x, y, z, direction);
		
		Scene scene = GameMainLogic.getInstance().getScene();
		scene.updateActor(this);

		// Target equals origin, so the first swing() call picks a fresh wander target.
		this.targetY = this.origY = (short)y;
		this.targetX = this.origX = (short)x;
		
		switch(subclass) {
		case PLAYER_ON_LAND:
		case PLAYER_IN_WATER:
			changeState(ACTOR_STATE_STAND);
			break;
		case PLAYER_IN_PLANE:
		case PLAYER_IN_CAR:
			changeState(ACTOR_STATE_RUN);
			break;
		}
	}

	/**
	 * Chooses the aim frame from the slope to the focus, using integer dltY*100/dltX. Example:
	 * focus 50 px across and 100 px up gives 10000/50 = 200, which falls in the 100-373 band,
	 * index 1. A vertical or steep aim gives 0, and a flat one gives 3.
	 */
	private int calculateWaitAction(Focus focus) {
		// Rotation Direction
		int dltX = Math.abs(x - focus.getX());
		int dltY = Math.abs(y - focus.getY()) * 100;
		int actIndex;
		
		if (dltX == 0 || dltY/dltX > 373) { // 635/360,  360/635
			actIndex = 0;
		} else if (dltY/dltX < 373 && dltY/dltX > 100) { // 635/635
			actIndex = 1;
		} else if (dltY/dltX <= 100 && dltY/dltX > 50) { // 360/635
			actIndex = 2;
		} else {
			actIndex = 3;
		}
		
		return actIndex;
	}
	
	/**
	 * Uses the same slope bands as calculateWaitAction, but picks 4 to 6 when the player faces the
	 * focus and 0 to 2 when facing away; a steep aim gives 3.
	 */
	private int calculateRunAction(Focus focus) {
		// Rotation Direction
		int dltX = Math.abs(x - focus.getX());
		int dltY = Math.abs(y - focus.getY()) * 100;
		int actIndex;
		
		if (dltX == 0 || dltY/dltX > 373) { // 635/360,  360/635
			actIndex = 3;
		} else if (dltY/dltX < 373 && dltY/dltX > 100) { // 635/635
			if (((focus.getX() > x && direction == EAST) || (focus.getX() < x && direction == WEST)))
				actIndex = 4;
			else
				actIndex = 2;
		} else if (dltY/dltX <= 100 && dltY/dltX > 50) { // 360/635
			if (((focus.getX() > x && direction == EAST) || (focus.getX() < x && direction == WEST)))
				actIndex = 5;
			else
				actIndex = 1;
		} else {
			if (((focus.getX() > x && direction == EAST) || (focus.getX() < x && direction == WEST)))
				actIndex = 6;
			else
				actIndex = 0;
		}
		
		return actIndex;
	}
	
	/**
	 * Changes the action only when the frame differs, so a running animation is not restarted each
	 * tick. Standing also turns the player toward the focus; running always uses the firing-run
	 * frames.
	 */
	public void adjustActionByFocus(Focus focus) {
		switch(state) {
		case ACTOR_STATE_STAND:
			int actIndex = calculateWaitAction(focus);
			
			if(isFire()) {
				if(actId != act_waitFire[actIndex])
					changeAction(act_waitFire[actIndex]);
			} else {
				if(actId != act_wait[actIndex])
					changeAction(act_wait[actIndex]);
			}
			
			if (focus.getX() > x)
				direction = EAST;
			else
				direction = WEST;
			
			break;
		case ACTOR_STATE_RUN:
			actIndex = calculateRunAction(focus);
			
			if(actId != act_runFire[actIndex])
				changeAction(act_runFire[actIndex]);
			
			break;
		}
	}
	
	public synchronized void changeState(int state) {
		// A repeated state is ignored, and after gameOver only ACTOR_STATE_INIT is accepted.
		if (this.state == state || (gameOver && state != ACTOR_STATE_INIT)) return;

		Scene scene = GameMainLogic.getInstance().getScene();
		int oriState = this.state;
		this.state = (byte)state;
		
		switch (state) {
		case ACTOR_STATE_STAND:
		case ACTOR_STATE_RUN:
			adjustActionByFocus(gun_primary.getFocus());
			break;
		case 4:
			changeAction(act_drop[0]);
			break;
		case ACTOR_STATE_HURT:
			changeAction(act_hurt[0]);

			if (GameMainLogic.getInstance().getMusic().getVolumeLevel() > 0 && sound != null)
				sound.soundPoolPlay(playerHurt);
			break;
		case ACTOR_STATE_DELING:
		    changeAction(act_todie[0]);
		    
			if (GameMainLogic.getInstance().getMusic().getVolumeLevel() > 0 && sound != null)
				sound.soundPoolPlay(playerDie);
			break;
		case ACTOR_STATE_DEAD:
			changeAction(act_die[0]);

			if("CN".equals("KR")) {
				Thread action = new Thread() {
					public void run() {
						Looper.prepare();
						GameMainLogic.getInstance().gamePaused(); // Pause Game
						GameMainLogic.getInstance().getGameView().getGameActivity().dialogFee(2);
						Looper.loop();
					}
				};
				action.start();
				return ;
			}
			
			if("CN".equals("CN") && ("AUER".trim().equals("CT")) ) {
				GameMainLogic.getInstance().gamePaused(); // Pause Game
				GameMainLogic.getInstance().getGameView().getGameActivity().openForm(GameMainLogic.getInstance().getFormWindow(), 2);
			}
			
			// The dead state returns before the Lua events below, so no state-change events are
			// sent for it.
			return;
		case 14:
			changeAction(act_congrate[0]);
			break;
		}
		
		if (scene != null) {
			// Scripts get the old state first and the new one second.
			scene.luaEvent(3, this, new Long(oriState));
			scene.luaEvent(2, this, new Long(state));
		}
	}

	/**
	 * Moves 16 px horizontally or 8 px vertically. A move east is capped at x 470; a west move
	 * from x of 10 or less sets x to 10; y is kept within 0-800.
	 */
	public void step() {
		if (direction == WEST) {
			x = (x > 10) ? x - 16 : 10;
		} else if (direction == EAST) {
			x = (x >= 480 - 10) ? 480 - 10 : x + 16;
		} else if (direction == NORTH) {
			y = (y <= 0) ? 0 : y - 8;
		} else if (direction == SOUTH) {
			y = (y >= 800) ? 800 : y + 8;
		}
	}
	
	public void keyEventHandler(int key, int evt) {
		// Events 1 and 3 mark a release; a semi-automatic gun stops firing on release, while an
		// automatic gun keeps going.
		if (evt == 1 || evt == 3) {
			if (!gun_primary.isAutoFire())
				stopFire();
			
			bKeyreleased = true;
		}
		
		// Input is ignored while dropping, dying, dead or in the init state.
		if (state != ACTOR_STATE_STAND && state != ACTOR_STATE_RUN && state != ACTOR_STATE_HURT)
			return;
		
		switch (evt) {
		case 0:
			gun_primary.getFocus().keyEventHandler(key, evt);

			switch(key) {
			case 2:
			case 53:
				startFire();
				// The tommy gun and the machine gun also trigger the secondary weapon when one is
				// equipped.
				if ((gun_primary.getId() == Item.GUN_TOMMYGUN || gun_primary.getId() == Item.GUN_MACHINEGUN) && gun_secondary != null)
					gun_secondary.fire();
				break;
			case 49:
				if (canMove) {
					turn(WEST);
					changeState(ACTOR_STATE_RUN);
				}
				break;
			case 51:
				if (canMove) {
					turn(EAST);
					changeState(ACTOR_STATE_RUN);
				}
				break;
			case 55:
				quickChangeGun(false);
				break;
			case 57:
				quickChangeGun(true);
				break;
			}

			bKeyreleased = false;

			break;
		case 1:
			gun_primary.getFocus().keyEventHandler(key, evt);
			break;
		case 2: // For Touch Events
			// Touch events pack x in the high 16 bits and y in the low 16: key (100<<16)|300 gives
			// px 100, py 300.
			int px = (key >> 16 & 0XFFFF);
			int py = (key  & 0XFFFF);
			
			if(py < 0 || px < 0 || px > 480  || py > 800) {
				return;
			}
			
			dragX = px;
			dragY = py;
			// For switching weapons
			if(py >= 640) {
				if (px >= 50 && px <= 200)
					quickChangeGun(true);
			} else {
				// Test area beside the player
				if(py < (getY() + 50) && py > (getY() -50)) { 
					bKeyreleased = false;
					
					// When the player can move, the break below skips setting bTouched, so a tap
					// that starts a run does not fire on release. When movement is blocked, the
					// touch falls through and counts as a firing tap.
					if (px < getX()) {
						// Turn Left
						if (canMove) {
							turn(WEST);
							changeState(ACTOR_STATE_RUN);
							break;
						}
					} else {
						// Turn Right
						if (canMove) {
							turn(EAST);
							changeState(ACTOR_STATE_RUN);
							break;
						}
					}
				}
			}
			
			bTouched = true;
			break;
		case 3:
			bKeyreleased = true;
			
			px = (key >> 16 & 0XFFFF);
			py = (key  & 0XFFFF);
			
			if(py < 0 || px < 0 || px > 480  || py > 800) return;
			
			// Fires only for a touch that began as a tap. A release more than 50 px above the
			// player throws the secondary weapon at that point when the primary is the tommy gun
			// or the machine gun.
			if(bTouched) {
				startFire();
				if ((gun_primary.getId() == Item.GUN_TOMMYGUN || gun_primary.getId() == Item.GUN_MACHINEGUN) && py < (getY() - 50) && gun_secondary != null) {
					gun_secondary.fire(px, py);
				}
				
				bTouched = false;
			}
			
			break;
		case 4:
			px = (key >> 16 & 0XFFFF);
			py = (key  & 0XFFFF);
			
			if(py < 0 || px < 0 || px > 480  || py > 800) return;
			
			// Moves within 20 px of the touch-down point count as jitter, not a drag.
			if(Math.abs(px - dragX) <= 20 && Math.abs(py - dragY) <= 20) return;
			
			gun_primary.getFocus().keyEventHandler(key, evt);
			// A real drag steers the focus and cancels the pending tap fire.
			bTouched = false;
			bKeyreleased = true;
			break;
		}
	}
	
	/**
	 * Ignored while inactive, dying, dead or already dropping. Otherwise it clears the enemies,
	 * scrolls the map, enters state 4 and resets ticks so ai() starts the drop sequence.
	 */
	public void drop() {
		if (state == ACTOR_STATE_INIT || state == ACTOR_STATE_DELING || state == ACTOR_STATE_DEAD || state == 4)
			return;
		
		Scene scene = GameMainLogic.getInstance().getScene();
		scene.clearEnemy();
		Map map = scene.getMap();
		map.loopScroll(map.getScrollStepX(), 8);
		changeState(4);
		ticks = 0;
	}

	public void draw(ICanvas g) {
		if (state == ACTOR_STATE_INIT)
			return;
		
		// Draw Weapon
		gun_primary.getFocus().draw(g);
		super.draw(g);
	}
	
	public void tick() {
		if (state == ACTOR_STATE_INIT)
			return;
		
		gun_primary.getFocus().tick();
		super.tick();
	}

	public void fire() {
		gun_primary.fire();
	}
	
	/**
	 * Vehicles never stand still; they keep their movement animation.
	 */
	public void stand() {
		if (subclass == PLAYER_IN_CAR || subclass == PLAYER_IN_PLANE)
			walk();
		else
			super.stand();
	}
	
	/**
	 * A plane drifts vertically within up to 16 px of origY. Horizontal drift reaches up to 8 px
	 * for a plane and up to 50 px otherwise. Each tick moves one pixel toward the target, and a
	 * new target is chosen once it is reached. Any direct value outside the switch cases leaves
	 * the target unchanged, so another pick happens on the next tick.
	 */
	private void swing() {
		int direct, range;
		
		if (subclass == PLAYER_IN_PLANE) {
			if (targetY == y) {
				direct = (TMFunctions.RandomPositive(1) + 1) << 4;
				range = TMFunctions.Random(16);
				
				switch(direct) {
				case 16:
					targetY = (short)(origY - range);
					break;
				case 32:
					targetY = (short)(origY + range);
					break;
				}
			} else if(targetY > y) {
				y++;
			} else if(targetY < y) {
				y--;
			}
		}
		
		if (targetX == x) {
			direct = (TMFunctions.RandomPositive(1) + 1) << 2;
			range = TMFunctions.Random((subclass == PLAYER_IN_PLANE) ? 8 : 50);

			switch(direct) {
			case 4:
				targetX = (short)(origX - range);
				break;
			case 8:
				targetX = (short)(origX + range);
				break;
			}
		} else if(targetX > x) {
			x++;
		} else if(targetX < x) {
			x--;
		}
		
	}

	/**
	 * Spawns an effect at a random point inside the collision box, read as left, top, right,
	 * bottom.
	 */
	private void blast(int type, int subclass) {
		AbstractActor actor = GameMainLogic.getInstance().getScene().getFreeActor(type, subclass);
		if (actor != null) {
			int[] box = getCollisionBox();
			if (box != null) {
				int blastX = box[0] + TMFunctions.RandomPositive(box[2] - box[0]);
				int blastY = box[1] + TMFunctions.RandomPositive(box[3] - box[1]);
				
				actor.born(blastX, blastY, z, direction);
			}
		}
	}
	
	private void smoke() {
		// Spawns big smoke on one tick in four, up to 120 px behind x.
		if (GameMainLogic.getCurrentTicks() % 4 == 1) {
			AbstractActor actor = GameMainLogic.getInstance().getScene().getFreeActor(ACTOR_TYPE_BIGEFFECT, Smoke.ACTOR_SMOKE_BIG); 
			if (actor != null) {
				int dltX = TMFunctions.RandomPositive(120);
				
				actor.born(x - dltX, y, z, direction);
			}
		}
	}
	
	public void gameOver(boolean success) {
		// The congratulation state is entered before gameOver is set, because changeState refuses
		// changes afterwards.
		if (success)
			changeState(14);
		gameOver = true;
	}
	
	public void ai() {
		// Vehicles keep swaying unless they are dying or dead.
		if((subclass == PLAYER_IN_PLANE || subclass == PLAYER_IN_CAR) && state != ACTOR_STATE_DELING && state != ACTOR_STATE_DEAD)
			swing();
		
		if (isFire()) {
			fire();
		}
		
		switch(state) {
		case ACTOR_STATE_RUN:
			if (subclass != PLAYER_IN_CAR && subclass != PLAYER_IN_PLANE)
				step();
			// fall through
		default:
			// Returning to stand needs a release, so a held key or touch keeps the run going.
			if (bKeyreleased && !gameOver)
				stand();
			break;
		case 4:
			ticks++;
			smoke();
			
			Map map = GameMainLogic.getInstance().getScene().getMap();
			map.setAutoScroll(false);
			ScreenShake.start(true);

			// The drop moves into dying in the same tick, after smoke, screen shake and the scroll
			// stop.
			toDie(false);
			ticks = 0;
			
			break;
		case ACTOR_STATE_HURT:
			if (ani.isActionEnd(actId, frame)) {
				stand();
				adjustActionByFocus(gun_primary.getFocus());
			}
			break;
		case ACTOR_STATE_DELING:
			// ticks was reset by the drop, so a plane spawns small blasts on its first 6 dying
			// ticks.
			if (subclass == PLAYER_IN_PLANE) {
				if (ticks < 6)
					blast(ACTOR_TYPE_BLAST, Blast.ACTOR_BLAST_SMALL);
				ticks++;
			}
			
			if (ani.isActionEnd(actId, frame))
				die();
			break;
		case ACTOR_STATE_DEAD:
		case ACTOR_STATE_DELFLASHING:
		case 14:
			if (ani.isActionEnd(actId, frame)) {
				// Allowed even after gameOver; the scene is closed once the final animation ends.
				changeState(ACTOR_STATE_INIT);
				Scene scene = GameMainLogic.getInstance().getScene();
				scene.closing();
			}
			break;
		}
	}
	
}
