/*
 * Full-screen menu window whose layout and items come from calling the Lua global function
 * gameMenu with this window and the menu type. init must run first: it fills the item names,
 * per-item bar ids, colours, row height and the number of visible rows that draw and
 * keyEventHandler depend on. keyEventHandler turns taps into key codes and moves menuSelected and
 * drawIndex, the first visible row, with wraparound. On confirm it runs the action for the main
 * menu (type 0) or the in-game menu (type 1). Confirmation prompts are GameTip child windows whose
 * answer returns through event, and destroy disposes whatever bar resource setBar loaded.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.ad.WapsAD;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.game.Scene;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameView;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

import java.util.Vector;

public class GameMenu extends AbstractWindow implements IWindow {
	
	/**
	 * The open confirmation or notice window; event acts only on answers whose source is this
	 * object.
	 */
	private IWindow gameTip;
	private Vector items;
	/**
	 * Bar id drawn for each item while it is not selected; under barType 2 each entry also carries
	 * the animation frame, as described at addItem.
	 */
	private Vector itemBar;
	private Vector itemSelected;
	/**
	 * Holds the raw Lua value, an ImageModule or an Animation, depending on barType.
	 */
	private Object bar;
	private int barType;
	private byte menuSelected;
	private int height;
	/**
	 * The selected-item colour sits in the high 32 bits and the normal colour in the low 32 bits;
	 * drawMenuString uses only the low 24 bits of each half.
	 */
	private long menuItemColor;
	private byte align;
	private int x, y;
	private int width;
	private int type;
	/**
	 * Number of rows that fit on screen, computed at the end of init.
	 */
	private byte menuNum;
	private byte drawIndex;
	
	/**
	 * Only allocates the vectors; height and menuNum stay zero until init runs, and the tap path
	 * in keyEventHandler divides by height.
	 */
	public GameMenu(int type) {
		this.setFullScreen(true);	
		this.type = type;
		this.items = new Vector(2, 2);
		this.itemSelected = new Vector(2, 2);
		this.itemBar = new Vector(2, 2);
		this.width = 0;
	}
	
	public void init() {
		GameMainLogic gl = GameMainLogic.getInstance();
		LuaClosure luaExecutor = (LuaClosure) gl.getLuaState()
				.getEnvironment().rawget("gameMenu");
		// The Lua function receives this window and the type boxed as a Long, and returns the
		// table holding the layout fields and the item entries at indexes 1..n.
		LuaTable menu = (LuaTable) gl.getLuaState().call(luaExecutor, this,
				new Long(type), null);
		
		x = (int) BaseLib.rawTonumber(menu.rawget("x")).longValue();
		y = (int) BaseLib.rawTonumber(menu.rawget("y")).longValue();
		height = (int) BaseLib.rawTonumber(menu.rawget("height")).longValue();
		int bartype = (int) BaseLib.rawTonumber(menu.rawget("bartype")).longValue();
		Object menuBar = menu.rawget("bar");
		long itemcolor = BaseLib
				.rawTonumber(menu.rawget("ItemColor")).longValue();
		
		// Moves the chosen colour into the high half so one long holds both colours; for example,
		// ItemChoseColor 0xFF0000 and ItemColor 0xFFFFFF combine into 0x00FF000000FFFFFF.
		long choseColor = ((BaseLib
				.rawTonumber(menu.rawget("ItemChoseColor")).longValue()) << 32) & 0xFFFFFFFF00000000L;

		this.setBar(bartype, menuBar, choseColor | itemcolor );
		this.align = (byte) BaseLib.rawTonumber(menu.rawget("align")).longValue();
		
		int n = menu.len();
		for (int i = 1; i <= n; i++) {
			LuaTable item = (LuaTable) menu.rawget(i);
			String itemname = BaseLib.rawTostring(item.rawget("name"));
			int barid = (int) BaseLib.rawTonumber(item.rawget("barid")).longValue();
			int selected = (int) BaseLib.rawTonumber(item.rawget("selected")).longValue();
			
			// width ends as the widest item name; keyEventHandler uses it for the horizontal tap
			// zone and draw uses it for alignment.
			int w = GameText.getStringWidth(itemname);
			if (this.width < w) {
				this.width = w;
			}

			this.addItem(itemname, barid, selected);
		}
		// Counts the rows that fit between y and the bottom text strip of the 800-pixel-high
		// screen; with y 300, TXT_H 24 and height 40 this gives 476/40 = 11 rows.
		menuNum = (byte) ((800 - y - GameText.TXT_H) / height);
	}
	
	private void setBar(int type, Object bar, long menuItemColor ) {
		this.barType = type;
		this.menuItemColor = menuItemColor;
		// Type 0 keeps the Lua value unchanged and draw/destroy handle only types 1 and 2, so a
		// type 0 menu draws no bar; any other type leaves bar null.
		if (type == 0) {
			this.bar = bar;
		} else if (type == 1) {
			this.bar = ImageModule.load((String) bar);
		} else if (type == 2) {
			this.bar = Animation.load((String) bar);
		}
	}
	
	/*
	 * When barType == 2, each stored entry packs the animation action
	 * into the high 16 bits and the current frame into the low 16 bits.
	 */
	private void addItem(String itemName, int barId, int selected) {
		this.items.addElement(itemName);
		
		int tmp = barId;
		if(this.barType == 2) {
			short frame = ((Animation)bar).setActCurrentFrame(barId, 0);
			// setActCurrentFrame starts the action at frame 0 and returns that frame; for barId 3
			// and frame 0 the stored value is 0x00030000, and only the low 16 bits of the id
			// survive the mask.
			tmp = ((tmp << 16) & 0xFFFF0000) | frame;
		} 
		this.itemBar.addElement(new Integer(tmp));
		tmp = selected;
		if(this.barType == 2) {
			short frame = ((Animation)bar).setActCurrentFrame(selected, 0);
			tmp = ((tmp << 16) & 0xFFFF0000) | frame;
		} 
		this.itemSelected.addElement(new Integer(tmp));
	}
	
	public void keyEventHandler(int key, int evt) {
		// Events 1, 3 and 4 are dropped; event 2 is a tap, and every other event is treated as a
		// key press with key as its code.
		if (evt == 1 || evt == 4
				|| evt == 3)
			return;

		GameMainLogic gl = GameMainLogic.getInstance();

		if (evt == 2) {
			// A tap packs x into the high 16 bits and y into the low 16 bits of key; it is
			// accepted only inside a 480 by 800 area.
			int px = (key >> 16) & 0xFFFF;
			int py = key & 0x0FFFF;
			// A tap outside the zones below is no key.
			key = -1;

			if (py >= 0
					&& px >= 0
					&& px <= 480
					&& py <= 800) {
				// The bottom text strip holds two soft keys, each four characters wide: the left
				// one maps to 0 (confirm) and the right one to 1 (back).
				if ( py > 800 - GameText.TXT_H ) {
					if ( px <= GameText.TXT_W * 4 ) {
						key = 0;
					}
					else if ( px >= 480 - GameText.TXT_W * 4 ) {
						key = 1;
					}
				}
				else {
					int w = width;
					// With no measured item width, a 160-pixel-wide zone centred on x is used.
					if (w <= 0)
						w = 160;
					// 菜单范围
					if (x - w / 2 <= px && px <= x + w / 2) {
						int index = 0;
						// The main menu shifts the tap point down by 12 pixels before picking the
						// row.
						if ( this.type == 0 )
							index = py - y + 12;
						else
							index = py - y;
						// Rows count from drawIndex, the top visible one; a tap above the first row
						// picks none.
						index = index < 0 ? -1 : drawIndex + index / height;
	
						if (index >= 0 && index < items.size()) {
							menuSelected = (byte) index;
							// A valid tap selects the row and then acts as the confirm key 53 in
							// the switch below.
							key = 53;
						}
					}
				}
			}
		}

		switch (key) {
		case 3:
		case 5:
		case 50:
		case 52:
			// Moving up from the first item wraps to the last one and scrolls so that it becomes
			// the bottom visible row; with 10 items and 4 rows this gives menuSelected 9 and
			// drawIndex 6.
			menuSelected--;
			if (menuSelected < 0) {
				menuSelected = (byte) (items.size() - 1);
				drawIndex = (byte) (menuSelected - menuNum + 1);
				if ( drawIndex < 0  ) 
					drawIndex = 0;
			}
			if (menuSelected < drawIndex) 
				drawIndex--;
			resumeMenuBar(menuSelected);
			break;
		case 4:
		case 6:
		case 54:
		case 56:
			// 响应下移操作
			menuSelected++;
			// Moving down past the last item wraps to the top and resets scrolling; otherwise the
			// view scrolls one row once the selection passes the bottom visible row.
			if (menuSelected >= items.size()) {
				menuSelected = 0;
				drawIndex = 0;
			}

			if (menuSelected >= drawIndex + menuNum) { 
				drawIndex++;
			}
			// Restarts the newly selected item's highlight animation from frame 0.
			resumeMenuBar(menuSelected);
			break;
		case 0:
		case 2:
		case 53:	
			if (type == 0) {
				// 主菜单
				if("CN".equals("CN") && "AUER".trim().equals("CT")) {
					// 中国电信平台
					switch (menuSelected) {
					case 0:
						// 新游戏
						if (gl.checkLoadGame()) {
							gameTip = new GameTip(2, 266, GameMainLogic.getString(73), GameMainLogic.getString(49), GameMainLogic.getString(50), GameText.COLOR_BLUE);
						
							this.add(gameTip);
							
						} else {
							this.close();//先close这个窗口再创建map
							gl.newGame();
							gl.loadGameMap();
						}
						break;
					case 1:
						// 读取游戏
						this.loadGame();
						break;
					case 2:
						// 游戏门户
						gl.getGameView().getGameActivity().platformRequest("http://wapgame.189.cn");
						break;
					case 3:
						// 音频设置
						gl.loadGameSound(1);
						break;
					case 4:
						// 操作说明
						gl.loadGameHelpAbout(0);
						break;
					case 5:
						// 版本说明
						gl.loadGameHelpAbout(1);
						break;
					case 6:
						// 退出
						GameView gv = gl.getGameView();
						gv.setExit(true);					
						gv.getGameActivity().dialog();
						break;
					 
					}
				} else {
					// The item order here must match the order of the entries returned by the Lua
					// menu table, because each index is dispatched by position.
					switch (menuSelected) {
					case 0:
						// 新游戏
						if (gl.checkLoadGame()) {
							gameTip = new GameTip(2, 266, GameMainLogic.getString(73), GameMainLogic.getString(49), GameMainLogic.getString(50), GameText.COLOR_BLUE);
							
							this.add(gameTip);
						} else {
							this.close();//先close这个窗口再创建map
							gl.newGame();
							gl.loadGameMap();
						}
						break;
					case 1:
						// 读取游戏
						loadGame();
						break;
					case 2:
						// 音频设置
						gl.loadGameSound(1);
						break;
					case 3:
						// 操作说明
						gl.loadGameHelpAbout(0);
						break;
					case 4:
						// 版本说明
						gl.loadGameHelpAbout(1);
						break;
					case 5:
						// 退出
						GameView gv = gl.getGameView();
						// The exit flag is set before the activity dialog opens.
						gv.setExit(true);
						gv.getGameActivity().dialog();
						break;
					 
					}
				}
			} else if (type == 1) {
				if( "CN".equals("CN") && "AUER".trim().equals("CT")){
					GameView game = gl.getGameView();
					// 游戏内菜单
					switch (menuSelected) {
					case 0:
						game.getGameActivity().openForm(this, 4);
						break;
					case 1:
						game.getGameActivity().openForm(this, 3);
						break;
					case 2:
						// 返回
						this.close();
						break;
					case 3:
						// 音频设置
						gl.loadGameSound(1);
						break;
					case 4:
						// 操作说明
						gl.loadGameHelpAbout(0);
						break;
					case 5:
						// 返回主菜单
						gameTip = new GameTip(2, 266, GameMainLogic.getString(74), GameMainLogic.getString(49), GameMainLogic.getString(50), GameText.COLOR_BLUE);
						
						this.add(gameTip);
						
						break;
					case 6:
						// 退出
						GameView gv = gl.getGameView();
						gv.setExit(true);						
						gv.getGameActivity().dialog();
						break;
					}	
				} else if( "CN".equals("KR")) {
						
						GameView game = gl.getGameView();
						// 游戏内菜单
						switch (menuSelected) {
						case 0:
							game.getGameActivity().dialogFee(0);
							break;
						case 1:
							game.getGameActivity().dialogFee(1);
							break;
						case 2:
							// 返回
							this.close();
							break;
						case 3:
							// 音频设置
							gl.loadGameSound(1);
							break;
						case 4:
							// 操作说明
							gl.loadGameHelpAbout(0);
							break;
						case 5:
							// 返回主菜单
							gameTip = new GameTip(2, 266, GameMainLogic.getString(74), GameMainLogic.getString(49), GameMainLogic.getString(50), GameText.COLOR_BLUE);
							
							this.add(gameTip);
							
							break;
						case 6:
							// 退出
							GameView gv = gl.getGameView();
							gv.setExit(true);
							gv.getGameActivity().dialog();
							break;
						}	
					}  
				else {
					// In-game menu actions in item order; item 3 asks for confirmation before
					// returning to the main menu.
					switch (menuSelected) {
					case 0:
						// 返回
						this.close();
						break;
					case 1:
						// 音频设置
						gl.loadGameSound(1);
						break;
					case 2:
						// 操作说明
						gl.loadGameHelpAbout(0);
						break;
					case 3:
						// 返回主菜单
						gameTip = new GameTip(2, 266, GameMainLogic.getString(74), GameMainLogic.getString(49), GameMainLogic.getString(50), GameText.COLOR_BLUE);
						
						this.add(gameTip);
						
						break;
					case 4:
						// 退出
						GameView gv = gl.getGameView();
						gv.setExit(true);
						gv.getGameActivity().dialog();
						break;
					case 5:
						// 更多游戏
						WapsAD handler = (WapsAD) GameMainLogic.getInstance()
						.getAdHandler(2);
						handler.showAds();
						break;
					}
				}
			}
			break;
		case 1:
		case 8:
			// Back closes an in-game menu but starts the exit flow from the main menu.
			if (type != 0) {
				this.close();
			} else  {
				// 退出
				GameView gv = gl.getGameView();
				// 从主菜单退出
				gv.setExit(true);
				gv.getGameActivity().dialog();
			}
			break;
		case 35:
			if (type == 1) {
				// In the in-game menu, the typed key buffer is compared with fixed strings; a
				// match raises the player's HP or experience, or saves the game.
				char[] keypress = gl.getGameView().getKeyboard().getKeyPressBuffer();
				Player player = gl.getPlayer();
				if (player != null) {
					StringBuffer sb = new StringBuffer();
					sb.append(keypress);
					if (sb.toString().compareTo("824926") == 0) {
						player.setHp(10000);
					}
					if (sb.toString().compareTo("*#07#") == 0) {
						player.setHp(10000);
						break;
					}
					if (sb.toString().compareTo("*#08#") == 0) {
						player.setExp(10000);
						break;
					}
					if (sb.toString().compareTo("*#09#") == 0) {
						gl.saveGame();
						break;
					}
				}
			}
			break;
		}
	}
	
	/**
	 * When selection moves, keeps the selected item's action and resets its frame to the one
	 * setActCurrentFrame returns for frame 0, so the highlight animation starts over.
	 */
	private void resumeMenuBar(int index) {
		if(barType == 2) {			
			Animation ani = (Animation)this.bar;
			int action = (((Integer) this.itemSelected.elementAt(index))
					.intValue() >> 16) & 0xffff;
			int frame = ani.setActCurrentFrame(action, 0);

			int temp = (action << 16) & 0xFFFF0000 | frame;
			this.itemSelected.setElementAt(new Integer(temp), index);
		}		
	}
	
	/**
     * 绘制指定的对象。
     *
     * @param g        要进行绘制的<code>ICanvas</code>。
     */
	public void draw(ICanvas g) {
		// Rows are drawn from drawIndex, at most menuNum of them, with row i at y + height*i.
		super.draw(g);
		int tmpx;
		for (int i = 0; i < menuNum; i++) {
			if ( drawIndex + i < items.size() ) {
				tmpx = x;
				// Text is drawn only once a nonzero item width was measured. Align 1 puts the bar
				// one row height left of the centred text, and align 4 puts it one row height left
				// of x.
				if (this.width > 0) {
					if (this.align == 1) {
						tmpx = x - width / 2 - this.height;
					} else if (this.align == 4) {
						tmpx = x - this.height;
					}
					drawMenuString(g, x, y + this.height * i, drawIndex + i);
				}
				drawMenuBar(g, tmpx, y + this.height * i, drawIndex + i);
			}
		}
		if("AUER".equals("TM")) {
			IAdHandler handler = GameMainLogic.getInstance().getAdHandler(
					1);
			if(handler != null) {
				handler.update();
			}
		}
	}	

	private void loadGame() {
		GameMainLogic gl = GameMainLogic.getInstance();
		// With a save present the menu closes, the player is restored and the map loaded before
		// player.init runs; without one, a notice tip with no button texts is shown.
		if (gl.checkLoadGame()) {
			this.close();
			gl.loadGame(gl.getPlayer());
			gl.loadGameMap();
			gl.getPlayer().init();
		} else {
			gameTip = new GameTip(20, 266, GameMainLogic.getString(75), null, null, GameText.COLOR_BLUE);
			
			this.add(gameTip);
			
		}
	}
	
	private void drawMenuString(ICanvas g, int x, int y, int index) {
		String menu = (String) items.elementAt(index);

		// Null or blank names draw no text, but their bar is still drawn.
		if (menu == null || menu.trim().equals(""))
			return;
		if (this.menuSelected == index) {
			long color = (this.menuItemColor >> 32) & 0xFFFFFF;
			// Only the selected item's name is passed through GameText.getString before drawing.
			GameText.drawString(g, GameText.getString(menu), x, y, color,
					this.align);
		} else {
			long color = this.menuItemColor & 0xFFFFFF;
			GameText.drawString(g, menu, x, y, color, this.align);
		}
	}

	private void drawMenuBar(ICanvas g, int x, int y, int index) {
		boolean bSelected = (this.menuSelected == index);
		if (barType == 1) {
			int id;
			if (bSelected) {
				id = ((Integer) this.itemSelected.elementAt(index)).intValue();
			} else {
				id = ((Integer) this.itemBar.elementAt(index)).intValue();
			}
			((ImageModule) bar).draw(g, x, y, id, 20);
		} else if (barType == 2) {
			Animation ani = (Animation) this.bar;
			int temp = 0;
			if (bSelected) {
				temp = (((Integer) this.itemSelected.elementAt(index))
						.intValue());
				// Unpacks the frame, sign-extended from 16 bits, and the action; nextFrame
				// advances it by one step, and the result is packed back, so every draw call moves
				// each visible item's animation on.
				int frame = (short) (temp & 0xFFFF);
				int action = ((temp >> 16) & 0xFFFF);
				frame = ani.nextFrame(action, frame);
				ani.draw(g, x, y, action, frame, 0, false);

				temp = (action << 16) & 0xFFFF0000 | frame;
				this.itemSelected.setElementAt(new Integer(temp), index);
			} else {
				temp = (((Integer) this.itemBar.elementAt(index)).intValue());
				int frame = (short) (temp & 0xFFFF);
				int action = ((temp >> 16) & 0xFFFF);
				frame = ani.nextFrame(action, frame);
				ani.draw(g, x, y, action, frame, 0, false);

				temp = (action << 16) & 0xFFFF0000 | frame;
				this.itemBar.setElementAt(new Integer(temp), index);
			}
		}
	}
	
	public void event(int action, Object source, Object data) {
		super.event(action, source, data);
		if(action == 1) {
			// Only action 1 from the current tip, with answer 0, is acted on; any other answer
			// leaves this menu open.
			if (source == gameTip && ((Integer) data).intValue() == 0) {
				GameMainLogic gl = GameMainLogic.getInstance();
				if ( type == 0 ) {
					gl.newGame();
					gl.loadGameMap();					
				} else {
					// Answer 0 in the in-game menu closes the active scene, if any, and opens the
					// main menu before this window closes.
					Scene scene = gl.getScene();
					if ( scene != null )
						scene.close();
					gl.loadGameMenu(0);
				}
				this.close();
			}
		}
	}

	public void destroy() {
		// Frees only the resource setBar loaded for types 1 and 2, then removes child windows such
		// as an open tip.
		if (barType == 1) {
			((ImageModule) bar).dispose();
		} else if (barType == 2) {
			((Animation) bar).dispose();
		}
		this.removeAll();
	}
	
    public void onFocusChanged(boolean newFocus) {
    	super.onFocusChanged(newFocus);
    	if ( newFocus ) {
    		if("AUER".equals("TM")) {
    			IAdHandler handler = GameMainLogic.getInstance().getAdHandler(
    					1);
    			if (handler != null) {
    				handler.layout(10, 13);
    				handler.showAds(true, true, 1, 5);
    			}
    		}
    	} else {
    		if("AUER".equals("TM")) {
    			IAdHandler handler = GameMainLogic.getInstance().getAdHandler(
    					1);
    			if (handler != null) {
    				handler.close();
    			}            	
    		}    		
    	}
    }	
	
}
