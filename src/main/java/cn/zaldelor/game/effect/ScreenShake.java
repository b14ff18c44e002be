/*
 * Shakes the game view for a few frames and can optionally flash the screen white. It is a single
 * shared window that start() adds to the game logic. Each start adds 8 frames. Each draw moves the
 * view one pixel one way or the other and counts down. When the count runs out, it restores the
 * saved focus and out-of-screen setting and closes itself. Key events go to the player so that
 * control continues during the shake.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.game.AbstractActor;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameView;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class ScreenShake extends AbstractWindow implements IWindow{
	private int x;
	private int y;
	private int times;
	private int flashTimes;
	private boolean flash;
	private boolean mapAutoScroll;
	private boolean allowOutScreen;
	private AbstractActor focus;
	private static final ScreenShake instance=new ScreenShake();
	
	public static void start(boolean flash){
		instance.setFocusUpdate(false);
		instance.shake(flash);
	}
	
	private void shake(boolean flash){
		GameMainLogic gl = GameMainLogic.getInstance();
		GameView gc = gl.getGameView();
		// The camera focus and the map bounds are taken off for the shake and put back in
		// resume(); a shake already running keeps what it saved.
		if(!gl.contains(this))
		{
			focus = gc.getFocus();
			allowOutScreen = gc.isEnableOutScreen();
		}
		gc.setFocus(null);
		gc.enableOutScreen(true);
		// Calling start again during a shake adds 8 more frames instead of restarting the count.
		times += 8;
		
		if(!gl.contains(this))
		{
			gl.add(this);
		}
		this.flash=flash;
		flashTimes=0;
	}
	
	private void resume(){
		GameMainLogic gl = GameMainLogic.getInstance();
		GameView gc = gl.getGameView();
		gc.enableOutScreen(allowOutScreen);
		gc.setFocus(focus);
		times = 0;
		close();
	}
	
	/**
	 * Input goes to the player, so movement keeps working while this window is on top.
	 */
	public void keyEventHandler(int keyCode, int keyEvt){
		Player p=GameMainLogic.getInstance().getPlayer();
		if(p!=null)
		{
			p.keyEventHandler(keyCode,keyEvt);
		}	
	}
	
	public void draw(ICanvas g) {
		GameMainLogic gl=GameMainLogic.getInstance();
		GameView gc=gl.getGameView();
		if(times <= 0)
		{
			// x and y are never assigned in this class, so they stay 0. The view is therefore put
			// back to (0,0) before the focus returns.
			gc.shake(x, y);
			resume();
		}
		else
		{
			
			times--;
			int tempx;
			int tempy;
			
			// With x and y at 0, the offset alternates between (−1,−1) and (1,1) on successive
			// frames.
			if(times%2 == 0)
			{
				tempx = x - 1;
				tempy = y - 1;
			}
			else
			{
				tempx = x + 1;
				tempy = y + 1;
			}
			
			gc.shake(tempx, tempy);
			// flashTimes goes 1, 2, 3, 4 over the first four draws, and flash is cleared on the
			// fifth. The white fill therefore appears only on the first and third frames, and only
			// when start was given true.
			if(flashTimes++>3)
			{
				flash=false;
			}
			if(flash && flashTimes%2 != 0)
			{
				g.setColor(0xffffff);
				// The fill size is fixed at 480×800 and does not follow the camera size.
				g.fillRect(0, 0, 480, 800);
			}
		}
	}
	
}
