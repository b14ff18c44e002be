/*
 * Shows a full-screen window that either asks to turn the music on (type 0) or shows and changes
 * the music volume (type 1). init calls the Lua function gameSound with this window and its type,
 * and reads a layout table from the result: position, UI kind, UI resource, bar sizes and colors.
 * The volume level is rounded to a step of 20 to pick how many of five bars to fill (UIType 0), or
 * which sprite (UIType 1) or animation action (UIType 2) to show. Taps and keys change the shared
 * GameMusic from GameMainLogic, and destroy disposes the UI that init loaded.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GameSound extends AbstractWindow implements IWindow {
	private int type;
	private int frame;
	private GameMusic sound;
	private ImageModule im;
	/**
	 * Size of sprite 69 in I_System.xmod; draw uses it to pin that sprite to the bottom-right
	 * corner of the 480x800 screen.
	 */
	private float w,h;
	
	private int x;
	private int y;
	private int uiType;

	private Object ui;
	private int width;
	private int height;
	/**
	 * Height step for UIType 0: each of the five bars is this much taller than the one before it.
	 */
	private int increase;
	private int color;
	private int fillColor;
	
	public GameSound(int type) {
		this.setFullScreen(true);
		this.type = type;
		// Only the volume screen loads the sprite sheet and the music handle; with type 0, sound,
		// im, w and h stay unset, and draw and the volume keys use them only when type is 1.
		if(type == 1){
			GameMainLogic gl = GameMainLogic.getInstance();
			this.sound = gl.getMusic();
			this.im = ImageModule.load("I_System.xmod");
			this.w = this.im.getSptWidth(69);
			this.h = this.im.getSptHeight(69);
		}
	}

	public void init() {
		GameMainLogic gl = GameMainLogic.getInstance();
		LuaClosure luaExecutor = (LuaClosure)gl.getLuaState().getEnvironment().rawget("gameSound");
		// A null result leaves every layout field at zero and ui null.
		LuaTable t = (LuaTable)gl.getLuaState().call(luaExecutor,this,new Long(this.type),null);
		if(t != null){
			this.x = (int)BaseLib.rawTonumber(t.rawget("x")).longValue();
			this.y = (int)BaseLib.rawTonumber(t.rawget("y")).longValue();
			this.uiType = (int)BaseLib.rawTonumber(t.rawget("UIType")).longValue();
			this.ui = t.rawget("UI");
			this.width = (int)BaseLib.rawTonumber(t.rawget("width")).longValue();
			this.height = (int)BaseLib.rawTonumber(t.rawget("height")).longValue();
			this.increase = (int)BaseLib.rawTonumber(t.rawget("increase")).longValue();
			this.color = (int)BaseLib.rawTonumber(t.rawget("color")).longValue();
			this.fillColor = (int)BaseLib.rawTonumber(t.rawget("fillColor")).longValue();
			
			// Types 1 and 2 replace the UI name string with the loaded resource; any other type
			// keeps the raw value.
			switch(this.uiType){
			case 1:
				this.ui = ImageModule.load((String)this.ui);
				break;
			case 2:
				this.ui = Animation.load((String)this.ui);
				this.initVolumeAnimation();
				break;
			}
		}
	}

	public void keyEventHandler(int key,int evt) {
		// Events 1, 3 and 4 are ignored; event 2 is a tap, mapped to a key code below, and any
		// other event uses key as a key code directly.
		if(evt == 1 || evt == 3 || evt == 4) return;
		GameMainLogic gl = GameMainLogic.getInstance();
		if(evt == 2){
			// A tap packs x into the high 16 bits and y into the low 16 bits of key.
			int px = (key >> 16) & 0xffff;
			int py = key & 0xffff;
			// A tap outside the zones below is no key.
			key = -1;
			if(py >= 0 && px >= 0 && px <= 480 && py <= 800){
				// On the 480x800 screen, the bottom strip, 1.5 text rows high, maps its left 100
				// pixels to key 0 and its right 100 pixels to key 1; the band between y 350 and
				// 450 maps its left half to 52 (volume down) and its right half to 54 (volume up).
				if(py > 800 - GameText.TXT_H * 3 / 2){
					if(px <= 100)
						key = 0;
					else if(px >= 380)
						key = 1;
				}else if(350 < py && py < 450){
					if(px < 240)
						key = 52;
					else
						key = 54;
				}
			}
		}
		if(this.type == 0){
			if(key == 0){
				gl.getMusic().play(true);
				gl.setSoundOn(true);
				this.close();
			}else if(key == 1){
				this.close();
			}
		}else if(this.type == 1){
			switch(key){
			case 8:
			case 1:
			case 53:
				this.close();
				break;
			case 54:
			case 4:
				int vol = gl.getMusic().getVolumeLevel() + 20;
				if (vol > 100) {
						vol = 100;
				}
				// If nothing is playing (getPlaySound is -1), playback starts before the level is
				// set, so raising the volume from silence turns sound on.
				if (sound.getPlaySound() == -1) {
					sound.play(true);
					gl.setSoundOn(true);
				}
				sound.setVolumeLevel(vol);
				this.initVolumeAnimation();
				break;
			case 52:
			case 3:
				vol = gl.getMusic().getVolumeLevel() - 20;
				// At zero or below, the level is not stored; playback stops and sound is flagged
				// off instead.
				if (vol <= 0) {
						 this.sound.stopSound();
						 gl.setSoundOn(false);
				} else {
					sound.setVolumeLevel(vol);
				}
				this.initVolumeAnimation();
				break;
			}
		}
	}
	
	private void initVolumeAnimation(){
		GameMusic music = GameMainLogic.getInstance().getMusic();
		int vol = music.getVolumeLevel();
		if(vol < 0) vol = 0;
		int mod = vol % 20;
		int index = vol / 20;
		// A remainder of 5 or more rounds up: 45 gives 2 remainder 5, so step 3; 64 gives 3
		// remainder 4, so step 3. Levels 0..100 give steps 0..5, used as the animation action.
		if(mod >= 5) index++;
		if(this.uiType == 2 && this.ui != null){
			this.frame = ((Animation)this.ui).setActCurrentFrame(index,0);
		}
	}

	public void draw(ICanvas g) {
		super.draw(g);
		if(this.type == 1){
			int vol = GameMainLogic.getInstance().getMusic().getVolumeLevel();
			if(vol < 0) vol = 0;
			int mod = vol % 20;
			int index = vol / 20;
			if(mod >= 5) index++;
			
			int startX = this.x;
			int startY = this.y;
			switch(this.uiType){
			case 0:
				for(int i = 1;i <= 5;i++){
					if(i <= index)
						g.setColor(this.fillColor);
					else
						g.setColor(this.color);
					// Bar i is moved up by increase*(i-1) and made increase*i taller, so all five
					// bottoms line up at y + height + increase while the tops climb in steps; bars
					// up to the rounded step get fillColor.
					g.fillRect(startX,startY,this.width - 1,this.height + this.increase * i);
					startX += this.width;
					startY -= this.increase;
				}
				break;
			case 1:
				((ImageModule)this.ui).draw(g,this.x,this.y,index,3);
				break;
			case 2:
				// nextFrame plays within the action for the current step; initVolumeAnimation
				// resets the frame whenever the level changes.
				this.frame = ((Animation)this.ui).nextFrame(index,this.frame);
				((Animation)this.ui).draw(g,this.x,this.y,index,this.frame,0,false);
				break;
			}
			this.im.draw(g,(int)(480.0f - this.w),(int)(800.0f - this.h),69,0);
		}
	}
	
	public void destroy() {
		if(this.uiType == 1)
			((ImageModule)this.ui).dispose();
		else if(this.uiType == 2)
			((Animation)this.ui).dispose();
		this.removeAll();
	}
}
