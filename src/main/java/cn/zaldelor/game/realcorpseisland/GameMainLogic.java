/*
 * Root window of the game, holding the Lua state, music, player, scene and save file, with screens
 * attached through add and reached through getChilds. On event id 0 the child tree is flattened
 * into wins and drawIndex and tickIndex are recomputed, so draw paints only from the topmost
 * full-screen window up and tick updates only from the topmost focus-updating window up. The load
 * methods switch screens by adding windows, and saveGame and loadGame share one fixed field order.
 * init must run before the other methods, since it creates wins and the Lua state and fills the
 * string table.
 */
package cn.zaldelor.game.realcorpseisland;

import android.content.Context;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.ad.KuguoAD;
import cn.zaldelor.game.engine.GameLib;
import cn.zaldelor.game.engine.GameTask;
import cn.zaldelor.game.game.AbstractActor;
import cn.zaldelor.game.game.Gun;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.game.Scene;
import cn.zaldelor.game.window.GameExit;
import cn.zaldelor.game.window.GameHelpAbout;
import cn.zaldelor.game.window.GameLoad;
import cn.zaldelor.game.window.GameMap;
import cn.zaldelor.game.window.GameMenu;
import cn.zaldelor.game.window.GameOver;
import cn.zaldelor.game.window.GamePause;
import cn.zaldelor.game.window.GamePlayerInfo;
import cn.zaldelor.game.window.GameSound;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.lua.LuaState;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javolution.util.FastMap;

public final class GameMainLogic extends AbstractWindow implements IWindow {
	/**
	 * Created eagerly when the class loads; the constructor is private, so getInstance is the only
	 * way to reach it.
	 */
	private static GameMainLogic instance = new GameMainLogic();
	private static int ticks = 0;

	private Scene scene;
	private Player player;
	/**
	 * Holds the table that string.luac returns; getString yields null until init has set it.
	 */
	private static LuaTable GAME_STR;
	private LuaState luaState;
	
	private GameMusic music;	
	private boolean soundOn;

	private IWindow gamePause, formWindow, gameResume;

	private GameView gameView;

	private int gameState, level, startTime, gameTime;

	private int drawIndex, tickIndex;

	// 游戏中动态数据*****************************************************************************
	private Vector<IWindow> wins;
			
	private ArrayList<Integer> listTime = new ArrayList<Integer>();

	private int only = 1;
	
	private FastMap<Integer, IAdHandler> adHandlers = new FastMap<Integer, IAdHandler>();
	
	private GameMainLogic() {
	}

	/**
	 * GameLib is registered before either bytecode file runs. GameUI.luac runs first and its
	 * result is discarded, and only the value returned by string.luac is kept.
	 */
	public void init() {		
		wins = new Vector<IWindow>(2, 2);
		music = new GameMusic();				

		luaState = new LuaState(System.out);
		GameLib.register(luaState);
		
		LuaClosure luaExecutor = luaState.loadByteCodeFromResource("GameUI.luac", luaState.getEnvironment());
		luaState.call(luaExecutor, null, null, null);
		
		luaExecutor = luaState.loadByteCodeFromResource("string.luac", luaState.getEnvironment());
		GAME_STR = (LuaTable)luaState.call(luaExecutor, null, null, null);		
	}

	public IWindow getFormWindow() {
		return formWindow;
	}

	public void setFormWindow(IWindow formWindow) {
		this.formWindow = formWindow;
	}

	public IWindow getGamePause() {
		return gamePause;
	}

	public void changeGameState(int gameState) {
		this.gameState = gameState;
	}

	public int getState() {
		return this.gameState;
	}

	public LuaState getLuaState() {
		return luaState;
	}

	public static GameMainLogic getInstance() {
		return instance;
	}

	public GameView getGameView() {
		return gameView;
	}

	public void setGameView(GameView gv) {
		this.gameView = gv;
	}

	public Scene getScene() {
		return scene;
	}

	public void setScene(Scene scene) {
		this.scene = scene;
	}

	public void setPlayer(AbstractActor actor) {
		this.player = (Player) actor;
	}

	public Player getPlayer() {
		return player;
	}

	public GameMusic getMusic() {
		return music;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean b) {
		this.soundOn = b;
	}	
	
	public IAdHandler getAdHandler(int id) {
		return adHandlers.get(id);
	}
	
	public void addAdHandler(int id, IAdHandler h) {
		adHandlers.put(id, h);
	}

	public void keyHandler(int key, int evt) {
		notifyKeyEvent(key, evt);
	}

	/**
	 * Depth-first walk that appends every window except this root to wins. drawIndex ends on the
	 * last full-screen window met and tickIndex on the last focus-updating one, so later windows
	 * override earlier ones. Example: a full-screen menu followed by a focus-updating pause window
	 * gives drawIndex 0 and tickIndex 1.
	 */
	private void collectWindows(IWindow win) {		
		if (win != this) {
			wins.addElement(win);
			if (win.isFullScreen()) { 
				drawIndex = wins.size() - 1;
			}
			if (win.isFocusUpdate()) {
				tickIndex = wins.size() - 1;
			}			
		}		
		if (win.getChilds() != null && !win.getChilds().isEmpty()) {
			for (IWindow w : win.getChilds()) {
				collectWindows(w);
			}
		}
	}

	/**
	 * A fixed 480 by 800 area is filled with colour 0 first, and windows listed before drawIndex
	 * are not drawn.
	 */
	public void draw(ICanvas g) {				
		g.setColor(0x00000000);
		g.fillRect(0, 0, 480, 800);
		for (int i = drawIndex; i < wins.size(); i++) {
			IWindow win = wins.elementAt(i);
			win.draw(g);			
		}	
	}

	/**
	 * Windows before tickIndex are not ticked while a later focus-updating window is in the list.
	 */
	public void tick() {		
		for (int i = tickIndex; i < wins.size(); i++) {
			IWindow win = wins.elementAt(i);
			win.tick();
		}	
		ticks++;
	}

	/**
	 * While a form window is set, only the sound stops and no pause screen is added. The null
	 * check keeps repeated calls from stacking pause windows; gamePause is reset to null on resume
	 * and in loadGameLevel.
	 */
	public void gamePaused() {
		if (getFormWindow() != null) {
			this.music.stopSound();
			return;
		}
		if (gamePause == null) {
			this.music.stopSound();
			gamePause = new GamePause();
			this.add(gamePause);
		}
	}

	public static int getCurrentTicks() {
		return ticks;
	}
	
	/**
	 * A code is looked up only when it is at most the table length; otherwise, or before init, the
	 * result is null.
	 */
	public static String getString(int code) {
		if (null != GAME_STR) {
			if (code <= GAME_STR.len()) {
				return BaseLib.rawTostring(GAME_STR.rawget(code));
			}
		}
		return null;
	}

	/**
	 * Only event id 0 is handled; it rebuilds the window list and moves focus, and other ids are
	 * ignored.
	 */
	public void event(int id, Object src, Object value) {
		if (id == 0) {
			wins.removeAllElements();
			drawIndex = 0;
			tickIndex = 0;
			collectWindows(this);
			
			// Because tickIndex marks the last focus-updating window, top becomes that window, or
			// stays null when no window in the list updates on focus.
			IWindow top = null;
			
			for (int i = tickIndex; i < wins.size(); i++) {
				IWindow win = wins.get(i);				
				if (win.isFocusUpdate()) {
					top = win;					
				}				
			}
			
			// Every other focused window loses focus before top gains it, so afterwards only top
			// can hold focus among the listed windows.
			for (int i = 0; i < wins.size(); i++) {
				IWindow win = wins.get(i);
				if (win != top && win.hasFocus()) {					
					win.onFocusChanged(false);
				}
			}			
			if (top != null && !top.hasFocus()) {				
				top.onFocusChanged(true);				
			}			
			// value must be an Integer here; a null or other type throws.
			if ((Integer) value == 0) {
				// An event from the pause window with value 0 adds GameLoad(2, 10) as the resume
				// screen. A later event with value 0 from that resume screen clears both
				// references and restarts music when sound is on.
				if (src == this.gamePause) {
					/* 游戏暂停时，退出游戏窗口 */
					this.gameResume = new GameLoad(2, 10);
					this.add(gameResume);
					return;
				}
				if (src == this.gameResume) {
					this.gamePause = null;
					this.gameResume = null;
					if (this.soundOn) {
						this.music.play(true);
					}
					return;
				}
			}
			return;
		}
	}

	/**
	 * Tests only that the save file exists: openFileInput throws when it is absent, which is
	 * caught and gives false, and an existing file is closed unread.
	 */
	public boolean checkLoadGame() {
		Context context = this.gameView.getContext();  
		FileInputStream fis = null;  
		try{  
		    fis = context.openFileInput("TM_firegame");
		    if(fis!=null){
		    	return true;
		    }
		}catch(Exception e){  
		} finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (Exception _e) {
				}
			}
		}
		return false; 
	}

	/**
	 * Nothing is written without a player. The write order is the file format and must match
	 * loadGame read for read. Gun, kill-record and task counts take one byte each and loadGame
	 * reads them signed, so each list round-trips only with 0..127 entries.
	 */
	public void saveGame() {		
		Context context = this.gameView.getContext();  
		FileOutputStream fos = null;
		if(player != null){			 
	        try{  
	        	// Written beside the save and renamed over it once complete, so a failed write
	        	// leaves the old save whole.
	        	fos = context.openFileOutput("TM_firegame.tmp",Context.MODE_PRIVATE);
	        	   DataOutputStream dos = new DataOutputStream(fos);	
	        	   dos.writeBoolean(player.levelLimited);
	        	   dos.writeByte(player.levelSMSSent);
					dos.writeBoolean(player.isFirst());
					dos.writeByte(player.getMultiExp());
					dos.writeShort(player.getHp());
					dos.writeShort(player.getMaxHp());				
					dos.writeShort(player.getMp());
					dos.writeShort(player.getMaxMp());
					dos.writeInt(player.getExp());
					dos.writeInt(player.getExpConsumed());
					dos.writeByte(player.getRank());
					dos.writeShort(player.getHonors());
					dos.writeInt(player.getMaps());
					dos.writeInt(player.getPicks());
					dos.writeInt(player.getBuys());
					dos.writeInt(player.getLevels());
					
					dos.writeByte(player.getGuns().size());
					for (int i = 0; i < player.getGuns().size(); i++) {
						Gun gun = (Gun) player.getGuns().elementAt(i);
						dos.writeBoolean(gun.isHave());
						dos.writeInt(gun.getBullets());										
					}
					dos.writeByte(player.getKillRecords().size());
					for (int i = 0; i < player.getKillRecords().size(); i++) {
						int killed = ((Integer) player.getKillRecords()
								.elementAt(i)).intValue();
			           dos.writeInt(killed);
			        }
					dos.writeByte(player.getTasks().size());
					for (int i = 0; i < player.getTasks().size(); i++) {
						GameTask task = (GameTask) player.getTasks()
								.elementAt(i);
						dos.writeInt(task.getId());
			           dos.writeInt(task.getStatus());
			           dos.writeInt(task.getParamer());		 
			           dos.writeBoolean(task.isShow());
					}
	            dos.close();
	            context.getFileStreamPath("TM_firegame.tmp").renameTo(context.getFileStreamPath("TM_firegame"));
	        }catch(Exception e){  
	        	e.printStackTrace();
	        } finally{
	        	if(fos!=null){
	    			try {
	    				fos.close();
	    			} catch (Exception _e) {
	    			}
	    		}
	        }  
		} 		
	}

	/**
	 * Overwrites the given player's fields in the order saveGame wrote them. Guns are updated in
	 * place by index, so the player must already hold at least as many guns as the file lists;
	 * kill records and tasks are cleared and rebuilt. An exception, such as a missing file or
	 * short data, is caught and logged, and fields read before it keep their new values.
	 */
	public void loadGame(Player player) {
		Context context = this.gameView.getContext();  
		FileInputStream fis = null;  
		if(player == null){
			if(fis!=null){
				try {
					fis.close();
				} catch (Exception _e) {
				}
			}
			return;
		}
	    try{  
	    	fis = context.openFileInput("TM_firegame");
	    	DataInputStream dis = new DataInputStream(fis);
	    	if(dis!=null){
	    		player.levelLimited = dis.readBoolean();
	        	player.levelSMSSent = dis.readByte();
				player.setFirst(dis.readBoolean());
				player.setMultiExp(dis.readByte());
				player.setHp(dis.readShort());
				player.setMaxHp(dis.readShort());				
				player.setMp(dis.readShort());
				player.setMaxMp(dis.readShort());
				player.setExp(dis.readInt());
				player.setExpConsumed(dis.readInt());
				player.setRank(dis.readByte());
				player.setHonors(dis.readShort());
				player.setMaps(dis.readInt());
				player.setPicks(dis.readInt());
				player.setBuys(dis.readInt());
				player.setLevels(dis.readInt());
				
				int gunCounts = dis.readByte();
				for (int i = 0; i < gunCounts; i++) {
					Gun gun = (Gun) player.getGuns().elementAt(i);
					gun.setHave(dis.readBoolean());
					gun.setBullets(dis.readInt());
				}
				player.getKillRecords().removeAllElements();
				int killCounts = dis.readByte();
				for (int i = 0; i < killCounts; i++) {
					player.getKillRecords().addElement(
							new Integer(dis.readInt()));
				}
				player.getTasks().removeAllElements();
				int taskCounts = dis.readByte();
				for (int i = 0; i < taskCounts; i++) {
					GameTask task = new GameTask();
					task.setId(dis.readInt());
					task.setStatus(dis.readInt());
					task.setParamer(dis.readInt());
					task.setShow(dis.readBoolean());
					player.setTask(task);						
				}
	            dis.close();
	    	}
	        
	    }catch(Exception e){ 
	    	System.out.println("载入游戏异常");
	    }finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (Exception _e) {
				}
			}
		}  
	}

	/**
	 * Needs a current player, because its animation is read and disposed before the reference is
	 * dropped. The save file is then deleted and the Lua global createPlayer is run.
	 */
	public void newGame() {
		if (this.player.getAni() != null) {
			this.player.getAni().dispose();
		}
		this.player = null;		
		
		Context context = this.gameView.getContext();  
	    context.deleteFile("TM_firegame");  
		
		LuaClosure luaExecutor = (LuaClosure)luaState.getEnvironment().rawget("createPlayer");
		luaState.call(luaExecutor, null, null, null);
	}

	public void loadTitle(IWindow title) {
		this.changeGameState(0);
		this.add(title);
	}

	/**
	 * Menu id 0 also sets state 0 and restarts music when sound is on; other ids only add the
	 * menu.
	 */
	public void loadGameMenu(int id) {
		if (id == 0) {
			this.changeGameState(0);
			if (this.music != null) {
				if (this.soundOn) {
					this.music.play(true);
				}
			}
		}
		GameMenu menu = new GameMenu(id);
		menu.init();
		this.add(menu);
	}

	/**
	 * State 1 is set, removeAll is called and the pause, resume and scene references are cleared,
	 * so a later gamePaused builds a fresh GamePause. The player is re-initialised and its
	 * animation disposed before the view is re-initialised and GameLoad(1, level) is added.
	 */
	public void loadGameLevel(int level) { 
		this.level = level;
		if(this.music != null){
			this.music.stopSound();
		}
		
		this.changeGameState(1);
		if (this.player != null) {
			this.player.init();
			if (this.player.getAni() != null) {
				this.player.getAni().dispose();
			}
		}
		this.removeAll();
		this.gamePause = null;
		this.gameResume = null;
		this.scene = null;
		
		this.getGameView().init();
		GameLoad gameLoad = new GameLoad(1, level);
		this.add(gameLoad);
		System.gc();
	}

	public void loadPlayerInfo() {
		GamePlayerInfo gpi = new GamePlayerInfo();
		this.add(gpi);
	}

	public void loadGameSound(int id) {
		GameSound sound = new GameSound(id);
		sound.init();
		this.add(sound);
	}

	public void loadGameMap() {
		GameMap map = new GameMap();
		map.init();
		this.add(map);
		// The map screen runs the Lua task check with level -1.
		taskCheck(map, -1);
	}

	public void loadGameHelpAbout(int id) {
		GameHelpAbout about = new GameHelpAbout(id);
		about.init();
		this.add(about);
	}

	public void loadGameExit(int id) {
		GameExit exit = new GameExit(id);
		exit.init();
		this.add(exit);
	}

	public void loadGameOver(boolean win) {
		this.music.stopSound();
		GameOver gameOver = new GameOver(win);
		gameOver.init();
		this.add(gameOver);
	}
	
	/**
	 * Skipped when the Lua environment has no taskCheck; the level is passed boxed as a Long.
	 */
	public void taskCheck(IWindow window, int level) {
		LuaClosure luaExecutor = (LuaClosure)luaState.getEnvironment().rawget("taskCheck");
		if (luaExecutor != null) {
			luaState.call(luaExecutor, window, new Long(level), null);
		}
	}

	public void exitGame() {
		if("AUER".equals("TM")){
			KuguoAD adHandler = (KuguoAD)GameMainLogic.getInstance().getAdHandler(IAdHandler.AD_KUGUO);
			if(adHandler != null){
				adHandler.showAds();
			}
		}
		// Every registered ad handler is closed here, before killProcess, because the process ends
		// there and no code after it runs.
		for (Iterator<Integer> it = adHandlers.keySet().iterator(); it.hasNext(); ) {
			adHandlers.get(it.next()).close();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
