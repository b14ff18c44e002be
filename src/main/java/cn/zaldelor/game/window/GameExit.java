/*
 * A full-screen exit prompt; init hands this window and the type to the Lua function gameExit. Two
 * sprites are drawn in the bottom corners: 70 on the left, and 69 on the right, aligned by its own
 * size. Key 8 or 1, or a tap in the bottom-right zone, closes the window and exits the game only
 * when type is 1. Key 0, or a tap in the bottom-left zone, always exits the game and closes the
 * window first when type is 0. Ad calls run only when SP equals "TM".
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.util.Constant;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GameExit extends AbstractWindow implements IWindow {
	private int type;
	private ImageModule im;
	private float w , h;
	public GameExit(int type){
		this.type = type;
		setFullScreen(true);
		im = ImageModule.load("I_System.xmod");
		// The size of sprite 69 is stored so draw can anchor it to the bottom-right corner.
		w = im.getSptWidth(69);
		h = im.getSptHeight(69);
	}

	public void init() {
		GameMainLogic gl = GameMainLogic.getInstance();
		LuaClosure luaExecutor = (LuaClosure)gl.getLuaState().getEnvironment().rawget("gameExit");
		// type is passed boxed as a Long because the Lua call takes object arguments.
		gl.getLuaState().call(luaExecutor, this, new Long(type), null);
	}
	@Override
	public void keyEventHandler(int key,int evt) {
		if(evt == 1||evt == 3||evt == 4){
			return;
		}
		
		GameMainLogic gl = GameMainLogic.getInstance();
		if(evt == 2){
			// tap position is packed as (x << 16) | y
			int px = (key >> 16) & 0xFFFF;
			int py = key & 0xFFFF;
			// A tap outside the two zones below is no choice.
			key = -1;
			// Only the bottom 50 pixels count: x up to 100 maps to key 0 and x from 380 maps to
			// key 1. For example, a tap at (420, 780) becomes key 1.
			if(py > (800 - 50)){
				if(px <= 100){
					key = 0;
					
				}else if(px >= 380){
					key = 1;
				}
			}
			
		}
		switch(key){
		case 8:
		case 1:
			close();
			if(type == 1){
				gl.exitGame();
			}
			break;
		case 0:
			if(type == 0){
				close();
			}
			gl.exitGame();
			break;
		}
	}

	public void draw(ICanvas g) {
		super.draw(g);
		im.draw(g, 0, (int)(800 - h), 70, 0);
		im.draw(g, (int)(480 - w), (int)(800 - h), 69, 0);
		
		if(Constant.SP.equals("TM")){
			IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
			if(handler!=null)
				handler.update();
		}
	}

	public void destroy() {
		removeAll();
	}
	public void onFocusChanged(boolean hasFocus) {
		super.onFocusChanged(hasFocus);
		// Gaining focus lays out and shows the ads, and losing focus closes them.
		if(hasFocus){
			if(Constant.SP.equals("TM")){
				IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
				if(handler!=null){
					handler.layout(10, 13);
					handler.showAds(true, true, 0, 4);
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
