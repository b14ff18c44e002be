/*
 * A dialog box anchored to the bottom of a 480x800 screen that pages through entries from a Lua
 * table. Each entry's content is wrapped to 480 - 2*TXT_W pixels and shown rows lines at a time.
 * Each draw paints the translucent box and its tiled frame, then the head portrait, the speaker
 * name and the text. The text is revealed gradually as clipW grows by TXT_W per frame. The fire
 * key or a tap first reveals the whole page; once it is fully shown, a press calls next, which
 * advances to the next page or entry and closes the window after the last entry.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.lua.LuaState;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GameDialog extends AbstractWindow implements IWindow{

	private int[] corner_act = {4, 5, 6, 7}; //左上 右上 左下 右下
	private int[] line_act = {8, 9, 10, 11}; //上 下 左右 
	
	private Animation ani;
	private int corner_frame;
	private int line_frame;
	/**
	 * CORNER is the space left for each corner piece, and the edges between corners are tiled in
	 * LINE_LENGTH steps.
	 */
	private static int CORNER = 16;
	private static int LINE_LENGTH = 8;
	private static int LINE_WIDTH = 6;
	
	private Animation headAni;
	private int headAct;
	private int headAlign;
	private int headFrame;
	private String strName;
	private String[] dialogArr;
	private int rowIndex;
	private int dialogIndex;
	private int height;
	private int rows;
	private LuaTable dialog;
	/**
	 * Counts the pixels of the current page already revealed, as if its rows were laid end to end;
	 * it is set to zero whenever a new page starts.
	 */
	private int clipW = 20;
	private long color = 0xFFFFFF;
	/**
	 * Runs "dialog<level>.luac" (for example, level 3 loads dialog3.luac), which must leave a
	 * global GameDialog table with Animation, Height and dialog fields.
	 */
	public GameDialog(int level){
		StringBuffer sb = new StringBuffer();
		sb.append("dialog");
		sb.append(level);
		sb.append(".luac");
		LuaState luaState = GameMainLogic.getInstance().getLuaState();
		LuaClosure callback = luaState.loadByteCodeFromResource(sb.toString(), luaState.getEnvironment());
		luaState.call(callback, null, null, null);
		LuaTable t = (LuaTable)luaState.getEnvironment().rawget("GameDialog");
		String name = BaseLib.rawTostring(t.rawget("Animation"));
		if(name != null&&!name.trim().equals("")){
			headAni = Animation.load(name);
		}
		height = (int)BaseLib.rawTonumber(t.rawget("Height")).longValue();
		dialog = (LuaTable)t.rawget("dialog");
		// Rows that fit after removing both border widths and one text row for the name; for
		// example, with height 200 and a TXT_H of 24, (200 - 12 - 24) / 24 = 6.
		rows = (height - LINE_WIDTH * 2 -  GameText.TXT_H) / GameText.TXT_H;
		// init must come before next: next uses the table loaded here, and drawing needs the frame
		// animation that init loads.
		init();
		next();
	}
	public GameDialog(LuaTable t){
		 // Builds the dialog from a table the caller supplies instead of running a script, and
		 // turns focus updates off.
		 setFocusUpdate(false);
		 String name = BaseLib.rawTostring(t.rawget("Animation"));
		 if(name != null&&!name.trim().equals("")){
			headAni = Animation.load(name);
		 }
		 height = (int)BaseLib.rawTonumber(t.rawget("Height")).longValue();
		 dialog = (LuaTable)t.rawget("dialog");
		 rows = (height - LINE_WIDTH * 2 -  GameText.TXT_H) / GameText.TXT_H;
		 init();
		 next();
	}
	private void next(){
		boolean bNextDialog = false;
		// A null dialogArr means nothing has loaded yet, so the first entry is index 1, since Lua
		// arrays start at 1.
		if(dialogArr == null){
			dialogIndex = 1;
			rowIndex = 0;
			bNextDialog = true;
		}else{
			clipW = 0;
			rowIndex += rows;
			// Moving past the last wrapped line of an entry goes to the next entry; past
			// dialog.len() the window closes and no more is loaded.
			if(rowIndex >= dialogArr.length){
				dialogIndex ++;
				if(dialogIndex > dialog.len()){
					close();
					return;
				}
				rowIndex = 0;
				bNextDialog = true;
			}
		}
		if(bNextDialog){
			LuaTable t = (LuaTable)dialog.rawget(dialogIndex);
			if(headAni != null){
				// Head_id and Head_align are read only when a portrait animation was loaded, so
				// entries without one may leave them out.
				headAct = (int)BaseLib.rawTonumber(t.rawget("Head_id")).longValue();
				headFrame = headAni.setActCurrentFrame(headAct, 0);
				headAlign = (int)BaseLib.rawTonumber(t.rawget("Head_align")).longValue();
			}
			strName = BaseLib.rawTostring(t.rawget("name"));
			dialogArr = GameText.getStrings(BaseLib.rawTostring(t.rawget("content")), 480 - 2 * GameText.TXT_W);
		}
	}
	private void init(){
		ani = Animation.load("I_System.xani");
		corner_frame = ani.setActCurrentFrame(corner_act[0], 0);
		line_frame = ani.setActCurrentFrame(line_act[0], 0);
	}
	@Override
	public void keyEventHandler(int key,int evt) {
		// Event types 1, 3 and 4 are ignored. Any other type keeps the raw key.
		if(evt == 1||evt == 3||evt == 4){
			return;
		}
		// a tap acts like the fire key
		if(evt == 2){
			key = 53;
		}
		switch(key){
		case 2:
		case 53:
			int width = 480 - 2 * GameText.TXT_W;
			// If the page is not yet fully revealed, the first press jumps clipW to the full page
			// of rows*width. A press once clipW has reached that calls next, so after enough
			// frames one press turns the page.
			if(clipW < rows * width){
				clipW = rows * width;
			}else{
				next();
			}
			break;
		}
	}
	@Override
	public void draw(ICanvas g) {
		super.draw(g);
		drawBack(g);
		drawContent(g);
	}
	private void drawBack(ICanvas g){
		// The translucent box spans the full width, from y = 800 - height down to the bottom edge.
		g.fillTransparentRect(0, 800 - height, 480, height, 0x141824 , 70);
		
		int count = 0;
		int w = 480 - 2 * CORNER;
		// Ceiling division so the tiles cover the whole gap: a 448-pixel edge takes exactly 56
		// pieces of 8, and a 450-pixel edge would take 57.
		if(w % LINE_LENGTH == 0){
			count = w / LINE_LENGTH;
		}else{
			count = w / LINE_LENGTH + 1;
		}
		int i = 0;
		for(i = 0; i < count; i ++){
			ani.draw(g, CORNER + i * LINE_LENGTH, 800 - height, line_act[0], line_frame, 0, false);
			ani.draw(g, CORNER + i * LINE_LENGTH, 800, line_act[1], line_frame, 0, false);
		}
		int h = height - 2 * CORNER;
		if(h % LINE_LENGTH == 0){
			count = h / LINE_LENGTH;
		}else{
			count = h / LINE_LENGTH + 1;
		}
		for(i = 0; i < count; i ++){
			ani.draw(g, 0, 800 - height + CORNER + i * LINE_LENGTH, line_act[2], line_frame, 0, false);
			ani.draw(g, 480, 800 - height + CORNER + i * LINE_LENGTH, line_act[3], line_frame, 0, false);
		}
		
		// Corners are drawn after the edges so they sit over the edge pieces where they overlap.
		ani.draw(g, 0, 800 - height, corner_act[0], corner_frame, 0, false);
		ani.draw(g, 480, 800 - height, corner_act[1], corner_frame, 0, false);
		ani.draw(g, 0, 800, corner_act[2], corner_frame, 0, false);
		ani.draw(g, 480, 800, corner_act[3], corner_frame, 0, false);
	}
	private void drawContent(ICanvas g){
		if(headAni != null){
			headFrame = headAni.nextFrame(headAct, headFrame);
			// Head_align 4 draws the portrait at the left edge; any other value draws it at x 480
			// with the last flag set to true.
			if(headAlign == 4){
				headAni.draw(g, 0, 800 - height, headAct, headFrame, 0, false);
			}else{
				headAni.draw(g, 480, 800 - height, headAct, headFrame, 0, true);
			}
		}
		if(!strName.equals("")){
			GameText.drawString(g, strName, 
				GameText.TXT_W, 
				800 - height + (GameText.TXT_H >> 2), 
				color, 0);
		}
		// The reveal grows by TXT_W per drawn frame, and clipRow is the row where the reveal edge
		// lies. For example, with a row width of 432 and clipW 500, clipRow is 1: row 0 shows in
		// full and row 1 is clipped to 68 pixels.
		clipW += GameText.TXT_W;
		int width = 480 - 2 * GameText.TXT_W;
		int clipRow = clipW / width;
		for(int i = 0; i < rows; i ++){
			if(rowIndex + i >= dialogArr.length){
				break;
			}
			if(i > clipRow){
				break;
			}
			int h;
			// When there is a name, the text starts one row lower so it sits below the name.
			if(!strName.equals("")){
				h = 800 - height + (GameText.TXT_H >> 2) + (i+1) * GameText.TXT_H;
			}else{
				h = 800 - height + (GameText.TXT_H >> 1) + i * GameText.TXT_H;
			}
			// Only the row being revealed is clipped, and only while the page is not yet fully
			// revealed.
			if(clipRow == i && clipW <= rows * width){
				g.setClip(GameText.TXT_W, h, clipW % width, GameText.TXT_H);
			}
			// The color returned by drawString is kept for the next row and the next frame, so a
			// color change inside the text carries on.
			color = GameText.drawString(g, dialogArr[rowIndex + i], 
					GameText.TXT_W, 
					h, 
					color, 0);
			
			// restore runs after every row, whether or not a clip was set for it.
			g.restore();
		}
	}
	/**
	 * Pixel length of the current page: a full page when more lines follow, otherwise the
	 * remaining whole rows plus the width of the last line.
	 */
	private int getLength(){
		int length = 0;
		int width = 480 - 2 * GameText.TXT_W;
		
		if(rowIndex + rows < dialogArr.length){
			length = width * rows;
		}else{
			length += (dialogArr.length - rowIndex - 1) * width;
			length += GameText.getStringWidth(dialogArr[dialogArr.length - 1]);
		}
		return length;
	}
	@Override
	public void destroy() {
		// Clears the wrapped lines, disposes both animations and removes child components; each
		// step is skipped when already null.
		if(dialogArr != null){
			for(int i = 0; i < dialogArr.length; i ++){
				dialogArr[i] = null;
			}
			dialogArr = null;
		}
		if(ani != null){
			ani.dispose();
			ani = null;
		}
		if(headAni != null){
			headAni.dispose();
			headAni = null;
		}
		removeAll();
	}
}
