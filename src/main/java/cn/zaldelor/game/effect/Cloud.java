/*
 * Draws a sun sprite and twelve cloud sprites from Cloud.xani and moves them once per tick. Clouds
 * come in pairs that share a speed and an action, chosen by i/2. One cloud of each pair starts at
 * x=240 and the other at x=720. Each cloud drifts left and wraps back to 720. While the player's
 * state is 4, the sun and the clouds also rise.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class Cloud extends AbstractWindow implements IWindow{
	private int counts = 12;
	private Animation ani;
	private int[] x;
	private int[] y;
	private byte[] vx = {2, 4, 6, 8, 10,12};
	private byte[] vy = {4, 5, 6, 7, 8, 9};
	private byte[] act = {0, 1, 2, 3, 4,5};
	private int sunY = 0;
	private int sunAct = 6;

	public Cloud(){
		x = new int[counts];
		y = new int[counts];
		ani = Animation.load("Cloud.xani");
		
		for(int i = 0; i < counts; i++){
			if(i%2 == 0){
				x[i] = 48*5;
			}
			else{
				x[i] = 48*15;
			}
			
			// Each pair sits at its own height, starting at 480. For example, i=2 or i=3 gives
			// 1*800/13 + 480 = 541.
			y[i] = (i/2)*800/13+ 480;
		}
	}
	
	public void draw(ICanvas g) {
		
		 if (ani != null)
         {
			 int ai, frame;
			 ai = sunAct;
             frame = ani.setActCurrentFrame(ai, 0);
             frame = ani.nextFrame(ai, frame);
             ani.draw(g, 240,sunY, ai, frame, 0, false);
             
             for(int i = 0; i < counts; i++){
            	 // The action index is shared per pair, so act, vx and vy each need counts/2 = 6
            	 // entries.
            	 ai = act[i/2];
            	 frame = ani.setActCurrentFrame(ai, 0);
            	 frame = ani.nextFrame(ai, frame);
            	 ani.draw(g, x[i],y[i], ai, frame, 0, false);
             }
         }
		
	}

	public void tick() {
		GameMainLogic gml = GameMainLogic.getInstance();
		Player p = gml.getPlayer();
		
		if(p.getState() == 4)
		{
			sunY -= 2;
		}
		
		for(int i = 0; i < counts; i++){
			x[i] -= vx[i/2];
			if(p.getState() == 4){
				y[i] -= vy[i/2];
			}
			// Once a cloud has gone 240 pixels past the left edge, it jumps back to x=720.
			if(x[i]<=-48*5){
				x[i] = 48*15;
			}
		}
		return;
	}

	public void destroy() {
		if(ani != null)
		{
			ani.dispose();
		}
	}

}
