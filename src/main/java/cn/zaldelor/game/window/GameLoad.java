/*
 * A full-screen loading screen that asks the Lua function `gameLoad` for a progress-bar layout and
 * a child component, then does one step of loading per `draw` call. The `type` passed in picks the
 * mode: 0 loads the resources listed in `GAME_PRELOAD` and then runs three bytecode scripts, 1
 * builds a new Scene and loads a level, and 2 only counts `level` frames. `loadProgress` is the
 * shared step counter that moves both the loading and the bar. Each mode ends by calling
 * `close()`.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.engine.GameLib;
import cn.zaldelor.game.game.Scene;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.lua.LuaState;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.lua.ResourceManager;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GameLoad extends AbstractWindow implements IWindow {
	private int type;
	private int height;
	private int level;
	private int width;
	private int loadProgress;
	private int x;
	private int y;
	private IWindow win;
	private int id;
	private Animation ani;
	private int loadFrame;
	private LuaTable table;
	private int color;
	/**
	 * `level` is the level number for mode 1 and the total frame count for mode 2.
	 */
	public GameLoad(int type,int level) {
		setFullScreen(true);
		this.type=type;
		this.level=level;
		// `loadFrame` is the step on which mode 1 calls `loadLevel`. That check runs only after
		// step 0, so the Scene already exists by then.
		this.loadFrame=TMFunctions.RandomPositive(7)+2;
		init();
	}

	public void init() {
		GameMainLogic gl = GameMainLogic.getInstance();
		LuaClosure luaExecutor = (LuaClosure) gl.getLuaState().getEnvironment()
				.rawget("gameLoad");
		// The Lua function gets this window and returns a table: entry 1 holds the bar layout and
		// entry 2 describes the child component.
		LuaTable t = (LuaTable) gl.getLuaState().call(luaExecutor, this, null,
				null);
		if (t != null) {
			LuaTable tmp = (LuaTable) t.rawget(1);
			if (tmp != null) {
				// Each Lua number is narrowed to an int through `longValue`.
				x = (int) BaseLib.rawTonumber(tmp.rawget("x")).longValue();
				y = (int) BaseLib.rawTonumber(tmp.rawget("y")).longValue();
				width = (int) BaseLib.rawTonumber(tmp.rawget("width"))
						.longValue();
				height = (int) BaseLib.rawTonumber(tmp.rawget("height"))
						.longValue();
				color = (int) BaseLib.rawTonumber(tmp.rawget("color"))
						.longValue();
				// The `win` key names the animation file used for the bar. The child window is
				// built separately from entry 2.
				ani = Animation.load(BaseLib.rawTostring(tmp.rawget("win")));
				id = (int) BaseLib.rawTonumber(tmp.rawget("id")).longValue();
			}
			tmp = (LuaTable) t.rawget(2);
			win = GameLib.createComponent(tmp);
		}
		// Only preload mode reads `table`. For the other modes it stays null.
		if(type==0)
			this.table=(LuaTable)GameMainLogic.getInstance().getLuaState().getEnvironment().rawget("GAME_PRELOAD");
	}

	/**
	 * Loading speed follows the frame rate, because each call does exactly one step.
	 */
	public void draw(ICanvas g) {
		super.draw(g);
		if(type==0)
			drawLoadTitle(g);
		else if(type==1)
			drawLoadLevel(g); 
		else if(type==2)
			drawLoadGeneral(g);
	}

	private void drawLoadTitle(ICanvas g) {
		GameMainLogic gl = GameMainLogic.getInstance();
		// Lua lists start at 1, so entry `loadProgress+1` is the next one to load. An unrecognised
		// extension is skipped but still counted.
		String name = BaseLib.rawTostring(table.rawget(loadProgress+1));
		int n = table.len();
		if (name.endsWith(".xani")){
			Animation.load(name);
		}else if (name.endsWith(".xmod")){
			ImageModule.load(name);
		} else if (name.endsWith(".png")){
			ResourceManager.getBitmapRef(name);
		}
		loadProgress++;
		// The bar moves `width/n` pixels per step, using integer division. For example, width 400
		// and n 30 give 13-pixel steps.
		ani.draw(g, loadProgress * (width / n), y, id, 0, 0, false);
		win.draw(g);
		// After the last resource, the three scripts run in this order in the global environment,
		// and then the window closes.
		if(loadProgress==n){
			LuaState luaState = gl.getLuaState();
			LuaClosure callback = luaState.loadByteCodeFromResource(
					"GameItem.luac", luaState.getEnvironment());
			luaState.call(callback, null, null, null);
			
			callback = luaState.loadByteCodeFromResource(
					"global.luac", luaState.getEnvironment());
			luaState.call(callback, null, null, null);
			
			callback = luaState.loadByteCodeFromResource(
					"GameTask.luac", luaState.getEnvironment());
			luaState.call(callback, null, null, null);
			this.close();
			
		}
	}
	/**
	 * Runs over ten frames. Frame 0 installs a fresh Scene, frame `loadFrame` fills it with the level,
	 * and frame 10 closes the window and hands the scene to the game.
	 */
	private void drawLoadLevel(ICanvas g) {
		GameMainLogic gl = GameMainLogic.getInstance();
		// This check comes before drawing and before the increment, so the closing frame still
		// draws the bar.
		if(loadProgress>=10){
			this.close();
			gl.add(gl.getScene());
			gl.changeGameState(1);
		}
		// Ten steps span the width. For example, width 300 moves the bar 30 pixels per step.
		ani.draw(g, loadProgress * (width / 10), y, id, 0, 0, false);
		win.draw(g);
		if(loadProgress==0)
			gl.setScene(new Scene());
		else if(loadProgress==loadFrame){
			gl.getScene().loadLevel(level);
		}
		loadProgress++;
		
	}
	
	private void drawLoadGeneral(ICanvas g) {
		// Mode 2 uses `level` as its step count, so the bar advances `width/level` per frame.
		if (loadProgress>=level)
			this.close();
		ani.draw(g, loadProgress * (width / level), y, id, 0, 0, false);
		win.draw(g);
		loadProgress++;
	}

	public void destroy() {
		removeAll();		
	}

}
