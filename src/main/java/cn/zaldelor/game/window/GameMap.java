/*
 * A full-screen level-select map built from two lists that the Lua function `gameMap` returns:
 * points and the lines joining them. Each point is packed into one long and each line into one
 * int, so input handling and drawing share plain arrays. Keys and taps move `selected` between
 * open points, confirm it through `taskCheck`, or open menus. `draw` renders the lines, the
 * points, a marker on the selection and the selected point's name, scrolling it if it is too wide.
 * When the player-info overlay closes and the owned-map mask has changed, `event` runs `init`
 * again.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.game.realcorpseisland.TMFunctions;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GameMap extends AbstractWindow implements IWindow {
	private IWindow gpi;
	private int selected=0;
	/**
	 * Bit layout of each point: bits 0–15 hold x, 16–31 y, 32–47 the action id, 48–62 the
	 * animation frame, and bit 63 is set when the point is open.
	 */
	private long[] points;
	/**
	 * Each entry stores the "from" point index in its low byte and the "to" index in the next
	 * byte.
	 */
	private int[] lines;
	/**
	 * The owned-map mask read from the player. Bit `id` being set opens point `id`.
	 */
	private int maps;

	private short selected_id;
	private Object pObj;
	private short selectedFrame;
	private boolean isAnimation;
	private String[] pNames;
	/**
	 * The current x of a name that is too wide to fit and is scrolling. It restarts at 480, the
	 * right edge of the 480-pixel layout.
	 */
	private int drawNameX = 480;
	private int levelLimited = 3;
	public GameMap() {
		setFullScreen(true);
	}

	public void init() {
		GameMainLogic gl = GameMainLogic.getInstance();
		Player player = gl.getPlayer();
		if (player != null)
			maps = player.getMaps();

		// A re-run from event() first drops the components the last run added.
		removeAll();
		LuaClosure luaExecutor = (LuaClosure) gl.getLuaState().getEnvironment()
				.rawget("gameMap");
		LuaTable map = (LuaTable) gl.getLuaState().call(luaExecutor, this, null,
				null);
		// Entry 1 is the point list, which also carries the shared `point_file` and `selected_id`
		// settings; entry 2 is the line list.
		setGameMap((LuaTable) map.rawget(1), (LuaTable) map.rawget(2));
		
		// The stats component is added again after `removeAll`, so every run of `init` ends up
		// with exactly one copy.
		IWindow win = new GamePlayerAttribute();
		addComponent(win);
		
		gl.changeGameState(0);
		GameMusic music=gl.getMusic();
		if(music!=null&&gl.isSoundOn())
			music.play(true);
		
		//选中第一个未拥有地图之前的关卡
		int i=1;
		// Checks maps 21 to 51 and selects index i-1 for the first one not owned, capped at the
		// last point. For example, owning 21 and 22 but not 23 gives i=3 and selected 2. If every
		// map is owned, `selected` keeps its old value.
		while (i<32) {
			if(player.isHaveMap(i+20))
				i++;
			else{
				selected=i-1;
				if(selected>=points.length)
					selected=points.length-1;
				break;
			}
		}
	}

	private void setGameMap(LuaTable ltPoints, LuaTable ltLines) {
		String file = BaseLib.rawTostring(ltPoints.rawget("point_file"));
		selected_id = (short) BaseLib.rawTonumber(
				ltPoints.rawget("selected_id")).longValue();
		// The extension decides how points are drawn. Any other extension leaves `pObj` null.
		if (file.endsWith("xmod")) {
			pObj = ImageModule.load(file);
		} else if (file.endsWith("xani")) {
			pObj = Animation.load(file);
			// The selection marker starts from the first frame of action `selected_id`.
			selectedFrame = ((Animation) pObj).setActCurrentFrame(selected_id,
					0);
			isAnimation = true;
		}
		int n = ltPoints.len();
		// Points are stored by their own `id`, not by list order, so the ids must cover 0..n-1.
		// Any slot whose id is missing stays 0 and has a null name.
		this.points = new long[n];
		pNames = new String[n];

		for (int i = 1; i <= n; i++) {
			LuaTable point = (LuaTable) ltPoints.rawget(i);
			int id = (int) BaseLib.rawTonumber(point.rawget("id")).longValue();
			String name = BaseLib
					.rawTostring(point.rawget("name"));
			int x = (int) BaseLib.rawTonumber(point.rawget("x")).longValue();
			int y = (int) BaseLib.rawTonumber(point.rawget("y")).longValue();
			int openid = (int) BaseLib.rawTonumber(point.rawget("open_id"))
					.longValue();
			int closeid = (int) BaseLib.rawTonumber(point.rawget("close_id"))
					.longValue();
			// `open` must be a Lua boolean, because it is cast directly.
			boolean open = (Boolean) point.rawget("open");
			addPoint(id, x, y, openid, closeid, open, name);
		}

		n = ltLines.len();
		this.lines = new int[n];
		for (int i = 1; i <= n; i++) {
			LuaTable item = (LuaTable) ltLines.rawget(i);
			int pFrom = (int) BaseLib.rawTonumber(item.rawget(1)).longValue();
			int pTo = (int) BaseLib.rawTonumber(item.rawget(2)).longValue();
			// Only 8 bits are kept per index. For example, a line from 2 to 5 packs to 0x0502.
			lines[i-1] = (pFrom & 0x00FF) | ((pTo << 8) & 0xFF00);
		}
	}

	private void addPoint(int id, int x, int y, long openid, long closeid,
			boolean open, String name) {
		// A point is open if Lua flags it or its bit is set in `maps`. For example, id 3 with maps
		// 0b1000 is open.
		boolean opens = open || ((1 << id) & maps) != 0;
		// `openid` is reused to hold the action actually shown, either the open action or the
		// closed one.
		openid = opens ? openid : closeid;
		long frame = 0;
		if (isAnimation) {
			frame = ((Animation) pObj).setActCurrentFrame((int) openid, 0);
		}
		// For example, x=100 and y=200 give a low word of 0x00C80064.
		long point = 0xFFFF & x;
		point |= (y << 16) & 0xFFFF0000;
		point |= (openid << 32) & 0x0000FFFF00000000L;
		point |= (frame << 48) & 0x7FFF000000000000L;
		if (opens) //关卡开启
			point |= 0x8000000000000000L;
		this.points[id] = point;
		pNames[id] = name;
	}

	public void keyEventHandler(int key, int evt) {
		// Events 1, 3 and 4 are ignored. Event 2 is a touch, with px packed into the high 16 bits
		// of `key` and py into the low 16. Any other event treats `key` as a key code.
		if (evt == 1
				|| evt == 3
				|| evt == 4)
			return;
		GameMainLogic gl = GameMainLogic.getInstance();
		if (evt == 2) {
			int px = (key >> 16) & 0xFFFF;
			int py = key & 0xFFFF;
			// A tap outside the zones below is no key.
			key = -1;
			
			// On the 480×800 layout, the two corners of the bottom strip map to keys 0 and 1. The
			// 640–740 band switches guns directly and leaves `key` at -1.
			if (py >= 0 && px >= 0 && px <= 480 && py <= 800) {
				if(py>740&&px<=68){
					key=0;//LEFT
				}else if(py>740&&px>=412){
					key=1;//right
				}
				else if(py>=640&&py<740){
					//选枪
					if(px>=50&&px<=200){
						Player player = gl.getPlayer();
						player.quickChangeGun(true);
					}
				}
				else {
					// A tap hits an open point when it lands within 16 pixels on both axes, so a
					// point at (100,200) is hit by a tap at (110,190). Tapping the point that is
					// already selected confirms it; tapping any other open point just selects it.
					for (int i = 0; i < points.length; i++) {
						int x = (int) (points[i] & 0xFFFF);
						int y = (int) ((points[i] >> 16) & 0xFFFF);
						if (Math.abs(px - x) <= 16 && Math.abs(py - y) <= 16
								&& ((points[i] >>> 63) & 1) == 1) {
							if (selected == i) 
								if("AUER".trim().equals("CT")){
									Player player = gl.getPlayer();
									if(player.levelLimited&&selected>=levelLimited){
										gl.getGameView().getGameActivity().openForm(this, 1);
										return;
									}
									else
										key = 53;
								}else{
									key = 53;
								}
							else
								selected = i;
							break;
						}
					}
				}
			}
		}
		switch (key) {
		case 0:
			gl.loadGameMenu(1);
			break;
		case 1:
			// `gpi` is kept so that `event` can recognise when this overlay closes.
			this.gpi=new GamePlayerInfo();
			add(gpi);
			break;
		case 3:
		case 5:
		case 50: {
			// The search runs forward from the next index but does not wrap back to earlier
			// indices. If no open point is found up to the end, it falls back to 0. For example,
			// with 5 points and selected 4, the search starts at 0.
			int next = selected + 1;
			if (next >= points.length)
				next = 0;
			selected = 0;
			for (int i = next; i < points.length; i++) {
				if (((points[i] >>> 63) & 1) == 1) {
					selected = i;
					break;
				}
			}
			break;
		}
		case 4:
		case 6:
		case 54: {
			// This mirrors the forward search. If nothing open is found down to index 0, it falls
			// back to the last index.
			int prev = selected - 1;
			if (prev < 0)
				prev = points.length - 1;
			selected = points.length - 1;
			for (int i = prev; i >= 0; i--) {
				if (((points[i] >>> 63) & 1) == 1) {
					selected = i;
					break;
				}
			}
			break;
		}
		case 2:
		case 53:
			gl.taskCheck(this, selected);
			break;
		case 8:
			gl.loadGameMenu(0);
			break;
		}
	}

	public void draw(ICanvas g) {
		super.draw(g);
		drawLine(g);
		drawPoint(g);
		// A newline splits the text into a name line and a task line. A newline at position 0 does
		// not split, because the test needs `index > 0`.
		int index = pNames[selected].indexOf("\n");
		if (index >0) {
			String name = pNames[selected].substring(0, index);
			String task = pNames[selected].substring(index + 1);
			int length = GameText.SMALL_FONT.stringWidth(name);
			int tmp = GameText.SMALL_FONT.stringWidth(task);
			if (tmp > length)
				length = tmp;
			// Text wider than the screen scrolls left 2 pixels per frame and restarts at 480 once
			// it has fully left the screen. For example, a width of 600 resets when `drawNameX`
			// drops below -600. Narrower text is drawn centred at x 240.
			if (length > 480) {
				drawNameX-=2;
				if(drawNameX+length<0)
					drawNameX=480;
				GameText.drawString(g, name, drawNameX,GameText.TXT_H, 17494363885508670L,0);
				GameText.drawString(g, task, drawNameX,GameText.TXT_H_H, 17494363885508670L,0);
			} else {
				GameText.drawString(g, name, 240,GameText.TXT_H, 17494363885508670L,1);
				GameText.drawString(g, task, 240,GameText.TXT_H_H, 17494363885508670L,1) ;
			}

		} else {
			int length = GameText.SMALL_FONT.stringWidth(pNames[selected]);
			if (length > 480) {
				drawNameX-=2;
				if(drawNameX+length<0)
					drawNameX=480;
				GameText.drawString(g, pNames[selected], drawNameX,GameText.TXT_H, 17494363885508670L,0);
			} else {
				GameText.drawString(g, pNames[selected], 240, GameText.TXT_H, 17494363885508670L,1);
			}
		}
		if("AUER".equals("TM")){
			IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
			if (handler == null)
				return;
			handler.update();
		}else if("AUER".equals("AUER")){
			// When handler 0 exists, it is updated after the map is drawn. A null handler just
			// ends `draw` early.
			IAdHandler handler = GameMainLogic.getInstance().getAdHandler(0);
			if (handler == null)
				return;
			handler.update();
		}
		
	}

	private void drawLine(ICanvas g) {
		for (int i = 0; i < lines.length; i++) {
			// The two packed indices are unpacked and a 3-pixel line is drawn between the two
			// point positions.
			short pIndex1=(short)(lines[i] & 0x00FF);
			short pIndex2=(short)((lines[i] >> 8) & 0x00FF);
			int x1 = (int) (points[pIndex1] & 0xFFFF);
			int y1 = (int) ((points[pIndex1] >> 16) & 0xFFFF);
			int x2 = (int) (points[pIndex2] & 0xFFFF);
			int y2 = (int) ((points[pIndex2] >> 16) & 0xFFFF);
			TMFunctions.drawLine(g, x1, y1, x2, y2, 0x7087B0, 3);
		}
	}

	private void drawPoint(ICanvas g) {
		int selectX=0,selectY=0;
		for (int i = 0; i < points.length; i++) {
			int x = (int) (points[i] & 0xFFFF);
			int y = (int) ((points[i] >> 16) & 0xFFFF);
			long id = (points[i] >> 32) & 0xFFFF;
			long frame = (points[i] >> 48) & 0x7FFF;
			if (isAnimation) {
				frame = ((Animation) pObj).nextFrame((int) id, (int) frame);
				((Animation) pObj).draw(g, x, y, (int) id, (int) frame, 0,
						false);
				 // The advanced frame is written back into bits 48–62, while the mask keeps bit 63
				 // and the low 48 bits.
				 points[i] = (points[i] & 0x8000FFFFFFFFFFFFL) | ((frame << 48) & 0x7FFF000000000000L);
			} else {
				((ImageModule) pObj).draw(g, x, y, (int) id,
						3);
			}
			if(i==selected){
				selectX=x;selectY=y;
			}
		}
		// The marker is drawn after all the points so that it sits on top of the selected point.
		if (isAnimation) {
			selectedFrame =((Animation) pObj).nextFrame(selected_id, selectedFrame);
			((Animation) pObj).draw(g, selectX, selectY, selected_id,selectedFrame, 0, false);
		} else
			((ImageModule) pObj).draw(g, selectX, selectY, selected_id,3);
	}

	

	public void event(int evt, Object win, Object value) {
		super.event(evt, win, value);
		GameMainLogic gl = GameMainLogic.getInstance();
		Player player = gl.getPlayer();
		// The map is reloaded only when the overlay reports event 0 with value 0 and the player's
		// map mask differs from the one last loaded.
		if(evt==0&&((Integer)value).intValue()==0&&win==gpi&&player!=null)
			if(player.getMaps()!=maps)
				init();
	}

	public void destroy() {
		// The point graphic is disposed through whichever type was loaded, as recorded by
		// `isAnimation`.
		if (pObj != null) {
			if (isAnimation)
				((Animation) pObj).dispose();
			else
				((ImageModule) pObj).dispose();
			pObj = null;
		}
		for (int i = 0; i < pNames.length; i++) {
			pNames[i] = null;
		}
		pNames = null;
		lines = null;
		points = null;
		removeAll();
	}

	public void onFocusChanged(boolean focus) {
		super.onFocusChanged(focus);
		// On gaining focus, the ad handler is laid out and shown; on losing focus, it is closed. A
		// null handler skips both.
		if (focus) {
			if("AUER".equals("TM")){
				IAdHandler handler =  GameMainLogic.getInstance().getAdHandler(1);
				if (handler == null)
					return; 
				handler.layout(0x0a, 0x0d);
				handler.showAds(true, true, 1, 5);
			}else if("AUER".equals("AUER")){
				IAdHandler handler =  GameMainLogic.getInstance().getAdHandler(0);
				if (handler == null)
					return; 
				handler.layout(0x0a, 0x0d);
				handler.showAds(true, true, 3, 10);
			}
		}
		else
		{
			if("AUER".equals("TM")){
				IAdHandler handler =  GameMainLogic.getInstance().getAdHandler(1);
				if (handler == null)
					return; 
				handler.close();
			}else if("AUER".equals("AUER")){
				IAdHandler handler =  GameMainLogic.getInstance().getAdHandler(0);
				if (handler == null)
					return; 
				handler.close();
			}
		}
	}
}
