/*
 * A full-screen text screen showing help when type is 0 and about for any other type. init calls
 * the Lua function gameHelp or gameAbout with this window and a new GameText. It reads the
 * returned table for the content, box position and size, alignment and an optional scroll bar,
 * sets up the GameText with them and adds it as a child. Key 1 or 8, or a tap in the bottom-right
 * zone, closes the window. Every key event is also passed on to the GameText. Ad calls run only
 * when SP equals "TM".
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.util.Constant;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GameHelpAbout extends AbstractWindow implements IWindow {
	private GameText ts;
	private int type;
	private ImageModule im;
	private float w , h;
	public GameHelpAbout(int type){
		this.type = type;
		setFullScreen(true);
		im = ImageModule.load("I_System.xmod");
		w = im.getSptWidth(69);
		h = im.getSptHeight(69);
	}

	public void init() {
		GameMainLogic gl = GameMainLogic.getInstance();
		String func;
		if(type == 0){
			func = "gameHelp";
		}else{
			func = "gameAbout";
		}
		LuaClosure luaExecutor = (LuaClosure)gl.getLuaState().getEnvironment().rawget(func);
		ts = new GameText();
		// The Lua function receives ts before ts.init runs. The table it returns must supply
		// content, x, y, width, height and align.
		LuaTable t = (LuaTable)gl.getLuaState().call(luaExecutor, this, ts, null);
		String help = BaseLib.rawTostring(t.rawget("content"));
		int x = (int)BaseLib.rawTonumber(t.rawget("x")).longValue();
		int y = (int)BaseLib.rawTonumber(t.rawget("y")).longValue();
		int w = (int)BaseLib.rawTonumber(t.rawget("width")).longValue();
		// These locals hide the fields w and h; the fields keep the sprite size that draw uses.
		int h = (int)BaseLib.rawTonumber(t.rawget("height")).longValue();
		byte align = (byte)BaseLib.rawTonumber(t.rawget("align")).longValue();
		ts.init(help, x, y, w, h);
		ts.setTxtMode(align, 0, 0);
		
		LuaTable ltScrollBar = (LuaTable)t.rawget("scroll_bar");
		// scroll_bar is optional, but when it is present all six of its keys are read.
		if(ltScrollBar!=null){
			int scrollbarType = (int)BaseLib.rawTonumber(ltScrollBar.rawget("scrollbar_type")).longValue();
			Object scrollbar = ltScrollBar.rawget("scrollbar");
			int scroll = (int)BaseLib.rawTonumber(ltScrollBar.rawget("scroll")).longValue();
			int cursorType = (int)BaseLib.rawTonumber(ltScrollBar.rawget("cursor_type")).longValue();
			Object cursor = ltScrollBar.rawget("cursor");
			int cursorId = (int)BaseLib.rawTonumber(ltScrollBar.rawget("cursor_id")).longValue();
			ts.initScrollBar(scrollbarType, scrollbar, scroll, cursorType, cursor, cursorId);
		}
		addComponent(ts);
	}
	@Override
	public void keyEventHandler(int key,int evt) {
		if(evt == 2){
			// tap position is packed as (x << 16) | y
			int px = (key >> 16) & 0xFFFF;
			int py = key & 0xFFFF;
			// Only a tap inside the screen, in the bottom 50 pixels and at x 380 or more, becomes
			// the close key; there is no left zone here.
			if(py >= 0 && px >= 0 && px <= 480 && py <= 800 &&   py > (800 -50)){
				if(px >= 380){
					key = 1;
				}
			}
		}
		switch(key){
		case 1:
		case 8:
			close();
			break;
		}
		// The event is still passed on after close and for taps, in which case key is either 1 or
		// still the packed tap position.
		if(ts != null)
			ts.keyEventHandler(key, evt);
	}

	public void draw(ICanvas g) {
		super.draw(g);
		im.draw(g, (int)(480 - w), (int)(800 - h), 69, 0);
		
		if(Constant.SP.equals("TM")){
			IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
			if(handler!=null)
				handler.update();
		}
	}

	public void destroy() {
		// ts is dropped here, and removeAll detaches it as a component.
		ts = null;
		removeAll();
	}
	
	public void onFocusChanged(boolean hasFocus) {
		super.onFocusChanged(hasFocus);
		if(hasFocus){
			if(Constant.SP.equals("TM")){
				IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
				if(handler!=null){
					handler.layout(10, 13);
					handler.showAds(true, true, 1, 5);
				}
			}
		}else{
			if(Constant.SP.equals("TM")){
				IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
				if(handler!=null){
					handler.close();
				}
			}
		}
	}
}
