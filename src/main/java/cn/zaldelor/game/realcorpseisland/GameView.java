/*
 * Hosts the game on a SurfaceView: a GameThread renders each frame into a fixed 480x800 bitmap
 * through GameCanvas, after moving the camera and calling GameMainLogic's tick and draw, then
 * stretches that bitmap onto the surface. Frames are paced to at most one per 100 ms. Key and
 * touch input goes into GameKeyboard and is passed to GameMainLogic while holding the surface
 * holder's lock, the same lock each frame draws under, so input handling never runs in the middle
 * of a tick or draw. The camera is the top-left corner of the 480x800 view on the map; it follows
 * the focus actor or a lock point at a capped speed and stays inside the map unless out-of-screen
 * movement is enabled.
 */
package cn.zaldelor.game.realcorpseisland;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.zaldelor.engine.GameCanvas;
import cn.zaldelor.engine.Map;
import cn.zaldelor.game.game.AbstractActor;
import cn.zaldelor.game.util.Constant;
import cn.zaldelor.game.window.GameText;
import cn.zaldelor.lua.ResourceManager;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private Map map;
	private GameActivity gameActivity;
	/** 用于控制游戏线程 */
    private GameThread thread;
    /** Handle key input */
    private GameKeyboard keyboard;
    /** 游戏程序入口类的单例 */
	private GameMainLogic gl;
	/** 镜头坐标X */
	private int mCamx = 0;
	/** 镜头坐标Y */
	private int mCamy = 0;
	/** 镜头是否锁定 */
	private boolean mIsLock;
	/** 镜头锁定坐标X */
	private int mLockCx;
	/** 镜头锁定坐标Y */
	private int mLockCy;
	/** 是否允许镜头移出地图边界 */
	private boolean enableOutScreen = false;
	/** 是否退出游戏 */
	private boolean isExit;
	/** 镜头追随对象 */
	private AbstractActor focus;

    /**
     * Render loop owned by the view: created in the constructor, started in surfaceCreated and
     * ended by surfaceDestroyed.
     */
    class GameThread extends Thread {
    	private final SurfaceHolder mSurfaceHolder;
    	private Bitmap imgBuffer;
    	private GameCanvas gameCanvas;
    	private Paint mPaint;
    	/**
    	 * Surface size, starting at 1; onTouchEventHandler divides by these values to map touches
    	 * onto the logical screen.
    	 */
    	private int mCanvasHeight = 1;
    	private int mCanvasWidth = 1;
    	/**
    	 * Destination rectangle covering the whole surface; the 480x800 bitmap is stretched into
    	 * it.
    	 */
    	private Rect  mRect;
    	/** Cleared by surfaceDestroyed, which ends run(). */
    	private volatile boolean mRun = true;
    	/**
    	 * Target frame time in ms, so at most 10 frames a second.
    	 */
    	public static final int FRAME_INTERVAL = 100; //100
    	
        public GameThread(SurfaceHolder surfaceHolder, Context context,
                Handler handler) {
            mSurfaceHolder = surfaceHolder;
            // Fixed logical resolution; the camera clamps and the touch scaling all assume
            // 480x800.
            imgBuffer = Bitmap.createBitmap(480,800,Bitmap.Config.ARGB_8888);
            gameCanvas = new GameCanvas(new Canvas(imgBuffer),imgBuffer.getWidth(),imgBuffer.getHeight());
            gameCanvas.setFont(GameText.SMALL_FONT);
            mPaint = new Paint();
            mPaint.setFilterBitmap(true);
        }

        public void setSurfaceSize(int width, int height) {
            // synchronized to make sure these all change atomically
            synchronized (mSurfaceHolder) {
                mCanvasWidth = width;
                mCanvasHeight = height;
                mRect = new Rect(0,0,mCanvasWidth,mCanvasHeight);
            }
        }

        public void pause() {
            // Taking and dropping the lock makes this return only once any frame or input handling
            // that holds it has finished.
            synchronized (mSurfaceHolder) {
            }
        }

        public void setRunning(boolean b) {
            mRun = b;
        }
        
        private void doDraw(Canvas canvas) {
        	if (canvas != null) {
    			// 同步镜头位置
    			updateCamera(focus);
    			gl.tick();
    			gl.draw(gameCanvas);
    			canvas.drawBitmap(imgBuffer, null, mRect, mPaint);
        	}
        }

        @Override
        public void run() {
        	long start = 0;
        	while(mRun){
        		try {
        			start = System.currentTimeMillis();
        			Canvas c = null;
        			try {
        				// The canvas can be null while the surface is unavailable; doDraw then
        				// skips the frame, but the loop still sleeps.
        				c = mSurfaceHolder.lockCanvas(null);
        				synchronized (mSurfaceHolder) {
        					doDraw(c);
        				}
        			} finally {
        				// The finally block posts a locked canvas even when drawing throws.
        				if (c != null) {
        					mSurfaceHolder.unlockCanvasAndPost(c);
        				}
        			}
        			// Sleeps for the rest of the interval: a 30 ms frame sleeps 70 ms, and a frame
        			// over 100 ms starts the next one at once.
        			long elapsed = System.currentTimeMillis() - start;
        			if(elapsed<FRAME_INTERVAL){
        				sleep(FRAME_INTERVAL-elapsed);
        			}
                } catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
    }

    /**
     * Constructor GameView
     * 
     * @param context
     * @param attrs
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        try{
        	// Falls back from the hardware type to GPU, then to normal, if setting a type throws.
        	holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        } catch (Exception err) {
        	try {
				holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			} catch (Exception err2) {
				holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			}
        }
        ResourceManager.getInstance().init(context);
        keyboard = new GameKeyboard();
        gl = GameMainLogic.getInstance();
        // Registering the view lets other classes reach it through GameMainLogic; GameMusic uses
        // its context to get the AudioManager.
        gl.setGameView(this);
        gl.init();
        // No thread is made in the layout editor.
        if(isInEditMode()==false)
        {
           // create thread only; it's started in surfaceCreated()
           thread = new GameThread(holder, context, new Handler() {
               @Override
               public void handleMessage(Message m) {
               }
           });
        }
        
        setFocusable(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing focus pauses the game unless it is exiting; regaining focus resumes music only
        // when no pause screen is shown and sound is on.
        if (!hasWindowFocus) {
            if (thread != null) {
            	if(!isExit){
            		gl.gamePaused();
            	}
            }
        } else {
        	gl.setFormWindow(null);
        	if(gl.getGamePause() == null && gl.isSoundOn()){
        		gl.getMusic().play(true);
        	}
        }
    }

    /*
     * callback from SurfaceHolder.Callback for changes to the view
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Sets the size used to scale both drawing and touches.
        thread.setSurfaceSize(width, height);
    }

    /**
     * Invoked when the Surface has been created and is ready to be used.
     * 
     * @param holder
     *            the SurfaceHolder whose surface is being created
     */
    public void surfaceCreated(SurfaceHolder holder) {

    	// A thread can be started only once, and surfaceCreated runs again whenever the surface is
    	// recreated: a thread that surfaceDestroyed ended is replaced by a new one.
    	if(!thread.isAlive()){
    		// The replacement starts with mRun true, so the loop runs again.
    		if(thread.getState() == Thread.State.TERMINATED){
    			thread = new GameThread(holder, getContext(), null);
    		}
    		thread.start();
    	}
    }

    /**
     * Invoked when the Surface has been destroyed and must no longer be touched.
     * WARNING: after this method returns, the Surface/Canvas must never be
     * touched again!
     * 
     * @param holder
     *            the SurfaceHolder whose surface is being destroyed
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// The thread ends with the surface, and is waited for, as it may be drawing.
    	thread.setRunning(false);
    	// join is retried until it completes, so an interrupt cannot let this return while the
    	// thread may still be drawing.
    	boolean retry = true;
    	while (retry) {
    		try {
    			thread.join();
    			retry = false;
    		} catch (InterruptedException e) {
    		}
    	}
    }
    
    public boolean onTouch(View v, MotionEvent event) {
    	return true;
	}
    
    public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	public void onKeyDownHandler(int keyCode, KeyEvent msg){
    	keyboard.keyEvent(GameKeyboard.KEY_PRESSED, keyCode);
		synchronized(thread.mSurfaceHolder)
		{
			gl.keyHandler(keyboard.next(), keyboard.getLastEvent());
		}
    }
    
    public void onKeyUpHandler(int keyCode, KeyEvent msg){
    	keyboard.keyEvent(GameKeyboard.KEY_RELEASED, keyCode);
		synchronized(thread.mSurfaceHolder)
		{
			gl.keyHandler(keyboard.next(), keyboard.getLastEvent());
		}
    }
    
    public void onTouchEventHandler(MotionEvent e){
    	// 触摸坐标换算到480x800的逻辑画面
    	int x = (int) e.getX() * 480 / thread.mCanvasWidth;
    	int y = (int) e.getY() * 800 / thread.mCanvasHeight;
		// Packs both coordinates into one int, x in the high 16 bits and y in the low 16: x 240
		// and y 400 give 0x00F00190.
		int keyCode = ((x << 16) & 0xFFFF0000) | (0x0000FFFF & y);
		// Actions other than down, up and move record no event, but keyHandler is still called
		// below.
		switch (e.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		keyboard.keyEvent(GameKeyboard.POINTER_PRESSED, keyCode);
    		break;
    	case MotionEvent.ACTION_UP:
    		keyboard.keyEvent(GameKeyboard.POINTER_RELEASED, keyCode);
    		break;
    	case MotionEvent.ACTION_MOVE:
    		keyboard.keyEvent(GameKeyboard.POINTER_DRAGGED, keyCode);
    		break;
    	}
    	synchronized(thread.mSurfaceHolder)
    	{
    		gl.keyHandler(keyboard.next(), keyboard.getLastEvent());
    	}
	}
    
    public GameActivity getGameActivity() {
		return gameActivity;
	}

	public void setGameActivity(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}
    
    public boolean isEnableOutScreen() {
		return enableOutScreen;
	}

	public AbstractActor getFocus() {
		return focus;
	}

	public void enableOutScreen(boolean enableOutScreen) {
		this.enableOutScreen = enableOutScreen;
	}

	public final void setMap(Map map){
    	this.map = map;
    	// The map starts at the current camera position.
    	this.map.initXY(mCamx, mCamy);
    }
    
    public final void setFocus(AbstractActor focus){
    	this.focus = focus;
    	if(focus != null){
    		// Jumps straight to the actor; the map must already be set, since initCamera calls
    		// map.initXY.
    		initCamera(focus.getCameraXByActor(), focus.getCameraYByActor());
    	}
    }
    
    public void init(){
    	mCamx = 0;
    	mCamy = 0;
    	mIsLock = false;
    	focus = null;
    	enableOutScreen = false;
    	// After this, setMap must run again before any camera call that touches the map.
    	map = null;
    }

	public final void initCamera(int x, int y) {
		// Clears any lock, so the next updateCamera follows its target again.
		mIsLock = false;
		mCamx = x;
		mCamy = y;
		if (!enableOutScreen) {
			validityCheckCamera();
		}
		map.initXY(mCamx, mCamy);
	}
	
	public final boolean isStableCamera(int mapw, int maph){
		int camx = mCamx;
		int camy = mCamy;
		int lockx = mLockCx;
		int locky = mLockCy;
		if (!enableOutScreen) {
			// Clamps the lock point the way validityCheckCamera clamps the camera: on a 1000-wide
			// map, a lock x of 900 becomes 520.
			lockx = Math.max(Math.min(lockx, mapw - 480), 0);
			locky = Math.max(Math.min(locky, maph - 800), 0);
		}
		if (camx == lockx && camy == locky) {
			return true;
		}
		return false;
	}

	public final void lockCamera(int cx, int cy) {
		mLockCx = cx;
		mLockCy = cy;
		// While locked, updateCamera heads for this point and ignores the target it is given.
		mIsLock = true;
	}

	public final void unlockCamera() {
		mIsLock = false;
	}

	public final void updateCamera(AbstractActor target) {
		if (target != null) {
			updateCamera(target.getCameraXByActor(), target.getCameraYByActor());
		}
	}

	public final void updateCamera(int x, int y) {
		// Nothing to do when unlocked and already on target; a locked camera is always stepped
		// toward the lock point.
		if (!mIsLock && mCamx == x && mCamy == y) {
			return;
		}
		int cx, cy;

		if (mIsLock) {
			cx = mLockCx;
			cy = mLockCy;
		} else {
			cx = x;
			cy = y;
		}
		int camvx = 0;
		int camvy = 0;
		// Each axis moves by C_CAMERA_VX or C_CAMERA_VY when the target is farther than that, and
		// otherwise snaps to it, so a gap takes ceil(gap / step) frames: a gap of 10 with a step
		// of 4 closes in 3 frames, moving 4, 4, then snapping.
		if (mCamx < cx) {
			if (cx - mCamx > Constant.C_CAMERA_VX) {
				camvx = Constant.C_CAMERA_VX;
			} else {
				mCamx = cx;
			}
		} else if (mCamx > cx) {
			if (mCamx - cx > Constant.C_CAMERA_VX) {
				camvx = -Constant.C_CAMERA_VX;
			} else {
				mCamx = cx;
			}
		}
		if (mCamy < cy) {
			if (cy - mCamy > Constant.C_CAMERA_VY) {
				camvy = Constant.C_CAMERA_VY;
			} else {
				mCamy = cy;
			}
		} else if (mCamy > cy) {
			if (mCamy - cy > Constant.C_CAMERA_VY) {
				camvy = -Constant.C_CAMERA_VY;
			} else {
				mCamy = cy;
			}
		}
		mCamx = mCamx + camvx;
		mCamy = mCamy + camvy;

		// Clamping before scrollTo keeps the view within the map edges.
		if (!enableOutScreen) {
			validityCheckCamera();
		}
		map.scrollTo(mCamx, mCamy);
	}

	private final void validityCheckCamera() {
		// max is applied last, so on a map narrower than 480 the camera sits at 0: width 400 gives
		// min(x, -80) and then 0.
		mCamx = Math.min(mCamx, map.getWidth() - 480);
		mCamx = Math.max(mCamx, 0);
		mCamy = Math.min(mCamy, map.getHeight() - 800);
		mCamy = Math.max(mCamy, 0);
	}

	public int getCameraX() {
		return mCamx;
	}

	public int getCameraY() {
		return mCamy;
	}
	
	public void shake(int x, int y){
		// Moves the camera to an absolute point and passes the difference to map.scroll, with no
		// clamping, so the view can go past the map edges here.
		int dltX = x-mCamx;
		int dltY = y-mCamy;
		mCamx = x;
		mCamy = y;
		map.scroll(dltX, dltY);
	}
	
    public Map getMap(){
    	return map;
    }
    
    public GameKeyboard getKeyboard(){
    	return keyboard;
    }
}
