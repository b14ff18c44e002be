/*
 * Shows a full-screen opening sequence as a custom View: a sound-choice screen, then a timed logo
 * animation, and then it finishes the activity and hands the sound answer to a GameInterface
 * callback. A RefreshRec handler drives it. Each queued message calls tick, which runs update to
 * advance the state machine and posts a redraw. That redraw's paint pass draws the current state
 * and increments mTimer, the frame counter that update reads. Ticks keep coming only while
 * mStartAnimation is true, which a touch release on a sound button sets, and images loaded in
 * initSplash are released by cleanSplash through destroySplash at the end.
 */
package cn.telvebex.animation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.telvebex.api.GameInterface;

public class OpeningAnimation extends View
{
    /**
     * Set by the constructor to densityDpi / 240, so a 480 dpi screen gives 2.0 and a 160 dpi
     * screen about 0.67; being static, the last constructed instance wins.
     */
    public static float sRatio = 1F;

    /**
     * Static answer from the sound screen: processKey sets it, update reads it to start the
     * opening sound, and the completion callback receives it.
     */
    public static boolean sIsMusicOn = false;
    
    /**
     * Redraw count for STATE_DRAW_STAR and for the ANIMI_3 hold; at one 85 ms tick per redraw that
     * hold lasts about 1.7 s.
     */
    private static final int DELAY_TIME = 20;

    /**
     * Target tick period in milliseconds; tick subtracts the time update took before rescheduling.
     */
    private static final long PAINT_TIME = 85;

    /**
     * KEY_YES and KEY_NO are the codes touches store in mKey; paint shows the highlighted button
     * for them and processKey treats them as answers.
     */
    private static final int KEY_YES = -21;

    private static final int KEY_NO = -22;

    private Image mStar;

    private Image mTitle;

    private Image mSoundAsk;

    private Image mSoundYes;

    private Image mSoundNo;

    private Image mSoundYesFocus;

    private Image mSoundNoFocus;

    /**
     * Three logo columns, indexes 0 to 2, laid out left to right across the mRocker width; mMid
     * holds the rotating image for the same columns.
     */
    private Image[] mLogo;
    
    private Image[] mMid;

    private Image mLogoNew;

    private Image mCMCCGameTitle;

    private Image mRocker;

    private Graphics mCanvasGraphics;
    
    private Bitmap mCanvasImg;

    /**
     * Last key or touch code; paint reads it for button focus, processKey for the answer, and
     * update resets it to 0 after leaving a state.
     */
    private int mKey;

    /**
     * The sequence starts on the sound screen; mDisplaySoundAsk is consulted only when leaving
     * STATE_DRAW_STAR.
     */
    private int mCurrentState = STATE_DRAW_SOUNDASK;

    private static final int STATE_DRAW_STAR = 0;
    

    private static final int STATE_DRAW_SOUNDASK = 1;

    private static final int STATE_DRAW_LOGO = 2;

    private static final int STATE_DESTROYED = 3;// 动画播放结束

    /**
     * Sub-states of STATE_DRAW_LOGO, advanced 0 to 3 by update: single logo with its title, bare
     * rocker, row-by-row rotation from mAnimationInfo, then the three logos held still.
     */
    private static final int ANIMI_0 = 0;
    
    private static final int ANIMI_1 = 1;

    private static final int ANIMI_2 = 2;

    private static final int ANIMI_3 = 3;

    private boolean mDisplaySoundAsk;

    private int mAnimationState;

    private int mTimer;

    /**
     * Tick queues the next tick only while this is true; it starts false and a button release sets
     * it.
     */
    private boolean mStartAnimation;

    private RefreshRec mRefreshHandler;

    static boolean sPaused = false;

    /**
     * When false, tick skips update and destroys the splash instead.
     */
    private boolean mUseTimer = true;

    /**
     * Pixel shift for logos: a -2 entry adds 2*mStep (6) to y, a -4 entry subtracts mStep (3).
     */
    private int mStep = 3;

    private int mOffsetMargin = 10; // 声音选择界面间隙

    private MediaPlayer mMusic;

    private Resources mRes = null;

    private boolean mIsLandscapeMode = false;
    
    private int mScreenWidth;
    
    private int mScreenHeight;
    
    /*
        >=0:显示旋转图片;
        -1:不显示;
        -2:向下偏移显示
        -3:normal
        -4:向上偏移显示
     */
    private int[][] mAnimationInfo = { { -1, -1, -1 }, { -1, 0, -1 }, { -1, -1, -1 }, { -1, 0, 1 }, { 1, -1, 2 }, {2,0,1},
    		{ 1, -1, 2 },{-1,-2, 0},{0,-4,-1},{-1,-3,0},{-2,-3,-1},{-4,-3,0},{-3,-3,-1},{-3,-3,-2},{-3,-3,-3}};

	/**
	 * Receives sIsMusicOn when the sequence completes; if null, completion only finishes the
	 * activity and releases resources.
	 */
	private GameInterface.AnimationCompleteCallback mCallback;

    private Activity mActivity;

    public OpeningAnimation(final Activity activity,
            final GameInterface.AnimationCompleteCallback callback) {
    	super(activity);
		mActivity= activity;
		Image.context = activity;
		mCallback = callback;
		try {
			// mRes is used later to look up the opening_sound raw id; if this throws, mRes stays
			// null and mIsLandscapeMode stays false, since both are set inside the try.
			mRes = mActivity.getPackageManager().getResourcesForApplication(
					mActivity.getApplicationInfo());
			mIsLandscapeMode = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mActivity.getWindowManager().getDefaultDisplay(); 
		display.getMetrics(dm);
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		Log.i("Animation", "Screen width=" + mScreenWidth);
		Log.i("Animation", "Screen height=" + mScreenHeight);
		
		// Scale relative to 240 dpi: at 480 dpi the 10 px margin becomes 20, at 160 dpi it becomes
		// (int) 6.67 = 6.
		float density = dm.densityDpi / 240f;
		sRatio = density;
		mOffsetMargin = (int) (mOffsetMargin * density);
    	// Queues the first tick 50 ms out; with mStartAnimation still false, that tick runs update
    	// once and queues no other.
    	initSplash(50,true,activity);
    }

    public void initSplash(int delay, boolean isSoundAsk, Context context) {

        mDisplaySoundAsk = isSoundAsk;
        try {
            // An exception stops loading at that image, leaves the rest null and is swallowed; a
            // null image later makes paint throw inside onDraw's catch.
            mLogo = new Image[3];
            mLogo[0] = Image.createImage("/OpeningAnimation/g_logo_sp.png");
            mLogo[1] = Image.createImage("/OpeningAnimation/g_logo_cmcc.png");
            mLogo[2] = Image.createImage("/OpeningAnimation/g_logo_cp.png");
            mMid = new Image[3];
            mMid[0] = Image.createImage("/OpeningAnimation/g_rotate_left.png");
            mMid[1] = Image.createImage("/OpeningAnimation/g_rotate_mid.png");
            mMid[2] = Image.createImage("/OpeningAnimation/g_rotate_right.png");
            mCMCCGameTitle = Image.createImage("/OpeningAnimation/g_cmcc_title.png");
            mStar = Image.createImage("/OpeningAnimation/g_star.png");
            mTitle = Image.createImage("/OpeningAnimation/g_game_title.png");
            mSoundAsk = Image.createImage("/OpeningAnimation/g_sound_ask.png");
            mSoundYes = Image.createImage("/OpeningAnimation/g_yes.png");
            mSoundNo = Image.createImage("/OpeningAnimation/g_no.png");
            mSoundYesFocus = Image.createImage("/OpeningAnimation/g_yes_hl.png");
            mSoundNoFocus = Image.createImage("/OpeningAnimation/g_no_hl.png");
            mLogoNew = Image.createImage("/OpeningAnimation/g_logo.png");
            mRocker = Image.createImage("/OpeningAnimation/g_rocker.png");

        } catch (Exception e) {
        	
        }
        mRefreshHandler = new RefreshRec();
        mRefreshHandler.sleep(delay);
    }

    /**
     * Every release is null-guarded, so this can run more than once. destroySplash can be reached
     * from both update and tick.
     */
    public void cleanSplash() {
        // Cleared first so tick queues no further ticks after this point.
        mStartAnimation = false;
        for (int i = 0; i < 3; i++) {
            if (mLogo != null && mLogo[i] != null) {
                mLogo[i].recycle();
                mLogo[i] = null;
            }
            if (mMid != null && mMid[i] != null) {
                mMid[i].recycle();
                mMid[i] = null;
            }
        }
        if (mCanvasImg != null && !mCanvasImg.isRecycled()) {
        	mCanvasImg.recycle();
        }
        if (mStar != null) {
        	mStar.recycle();
        }
        if (mSoundAsk != null) {
        	mSoundAsk.recycle();
        }
        if(mCMCCGameTitle!=null){
        	mCMCCGameTitle.recycle();
        }
        if(mTitle != null){
        	mTitle.recycle();
        }
        if(mRocker != null){
        	mRocker.recycle();
        }
        if(mLogoNew != null){
        	mLogoNew.recycle();
        }
        if (mSoundYes != null) {
        	mSoundYes.recycle();
        }
        if (mSoundNo != null) {
        	mSoundNo.recycle();
        }
        if (mSoundYesFocus != null) {
        	mSoundYesFocus.recycle();
        }
        if (mSoundNoFocus != null) {
        	mSoundNoFocus.recycle();
        }
        mLogo = null;
        mMid = null;
        mStar = null;
        mSoundAsk = null;
        mSoundYes = null;
        mSoundNo = null;
        mSoundYesFocus = null;
        mSoundNoFocus = null;
        mLogoNew = null;
		mCMCCGameTitle = null;
		mTitle = null;
		mRocker = null;
        mCanvasImg = null;
        mCanvasGraphics = null;
		// The player is stopped only while playing, then released; a failure here is swallowed
		// after the images are already released.
		if (mMusic != null) {
			try {
				if (mMusic.isPlaying()) {
					mMusic.stop();
				}
				mMusic.release();
				mMusic = null;
			} catch (Exception e) {
				System.gc();
			}
		}
        System.gc();
    }

    /**
     * Advances the state machine once per tick. The paint pass that follows increments mTimer, so
     * an extra redraw between two ticks can raise it by more than one; the checks below therefore
     * compare with >=.
     */
    public void update() {
        switch (mCurrentState) {
            case STATE_DRAW_STAR:
            	// After DELAY_TIME redraws the title gives way to the sound question, or straight
            	// to the logos when the question is disabled.
            	if (mTimer >= DELAY_TIME) {
                    if (mDisplaySoundAsk) {
                        mCurrentState = STATE_DRAW_SOUNDASK;
                    } else {
                        mCurrentState = STATE_DRAW_LOGO;
                    }
                    mTimer = 0;
                    mKey = 0;
                }
            	break;
            case STATE_DRAW_SOUNDASK:
                // processKey returns true only for a yes or no code; anything else keeps the
                // question on screen.
                if (processKey()) {
                    mTimer = 0;
                    mCurrentState = STATE_DRAW_LOGO;
                    mKey = 0;
                }
                break;
            case STATE_DRAW_LOGO:
            	// Checked on every logo tick, but mMusic stays non-null after the first create, so
            	// the sound starts once; a null player or null mRes throws, is swallowed, and the
            	// logos play silently.
            	if (mMusic == null && sIsMusicOn) {
            		try {
						mMusic = MediaPlayer.create(
								mActivity,
								mRes.getIdentifier("opening_sound", "raw",
												mActivity.getPackageName()));
						mMusic.start();
            		} catch (Exception e) {
            		}
            	}
            	switch (mAnimationState) {
	            	case ANIMI_0:
	            		// The single logo holds for 8 redraws, then ANIMI_1 shows the bare rocker
	            		// for 3.
	            		if (mTimer>=8) {
	            			mTimer = 0;
	            			mAnimationState = ANIMI_1;
	            		}
	            		break;
            		case ANIMI_1:
            			if (mTimer>=3) {
	            			mTimer = 0;
	            			mAnimationState = ANIMI_2;
            			}
            			break;
            		case ANIMI_2:
	            		// update sees mTimer only after the previous paint incremented it. The
	            		// last row drawn is therefore index 14, and the switch happens once mTimer
	            		// reaches 15.
	            		if (mTimer>=mAnimationInfo.length) {
	            			mTimer = 0;
	            			mAnimationState = ANIMI_3;
	            		}
            			break;
        			case ANIMI_3:
						if (mTimer >= DELAY_TIME) {
							mTimer = 0;
							mCurrentState = STATE_DESTROYED;
						}
        				break;
            	}
                break;
            case STATE_DESTROYED:
                // The ticker is stopped before finishing, so tick schedules no further
                // tick. Resources are released only after the callback has received sIsMusicOn.
                mUseTimer = false;
                mStartAnimation = false;
        		mActivity.finish();
				if (mCallback != null) {
					mCallback.onAnimationCompleted(sIsMusicOn);
				}
                destroySplash();
                break;
        }
    }

    /**
     * Fills the whole screen black so each state draws on a clean frame.
     */
    private void cls(Graphics g) {
    	g.setColor(0x000000);
    	g.fillRect(0, 0, mScreenWidth, mScreenHeight);
    }

    /**
     * sPaused is static and is never reset here. Once any instance has paused, onResume always
     * restarts the ticker.
     */
    protected void onPause() {
        sPaused = true;
        unloadPage();
    }

    /**
     * unloadPage dropped the handler, so a new one is created and ticking resumes 50 ms later.
     */
    public void onResume() {
        if (sPaused) {
            mRefreshHandler = new RefreshRec();
            mRefreshHandler.sleep(50);
        }
    }

    public void onShow() {

    }

    /**
     * Removes the pending tick and drops the handler; onResume must create a new one before ticks
     * run again.
     */
    public void unloadPage() {
        if (mRefreshHandler != null) {
            mRefreshHandler.removeMessages(0);
            mRefreshHandler = null;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        
    	try {
    		// A new screen-sized bitmap is made on each pass and only the latest stays in
    		// mCanvasImg for cleanSplash; a paint exception is logged and that frame is skipped.
    		mCanvasImg = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
    		mCanvasGraphics = new Graphics(canvas, mCanvasImg);
    		paint(mCanvasGraphics);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    protected void paint(Graphics g) {
        // Each branch ends in mTimer++, so every redraw counts as one frame whatever the state.
        int top = mOffsetMargin;
        int align = Graphics.HCENTER | Graphics.VCENTER;
        switch (mCurrentState) {
            case STATE_DRAW_STAR:
            	cls(g);
                top = (mScreenHeight / 4);
                g.drawImage(mTitle, mScreenWidth / 2 - mTitle.getWidth() / 2, top,
                        Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, mScreenWidth, mScreenHeight);
            	mTimer ++;
            	break;
            case STATE_DRAW_SOUNDASK:
                cls(g);
                // Layout stacks upward from the bottom: height 800, buttons 60 high, margin 20
                // gives 720; in portrait a 40-high question moves it to 720-40-160 = 520, a
                // 100-high logo to 400, and an 80-high title sits at (400-80)/2 = 160.
                top = mScreenHeight - mSoundYes.getHeight() - mOffsetMargin;
                g.drawImage(mKey == KEY_YES ? mSoundYesFocus :mSoundYes, mOffsetMargin, top,
                        align);
                g.drawImage(mKey == KEY_NO ? mSoundNoFocus :mSoundNo, mScreenWidth - mSoundNo.getWidth()
                        - mOffsetMargin, top, align);
                // In landscape the question shares the button row instead of rising above it.
                top -= mIsLandscapeMode? 0 :  mSoundAsk.getHeight() + (mOffsetMargin * 8);
                g.drawImage(mSoundAsk, (mScreenWidth - mSoundAsk.getWidth()) / 2, top,
                        align);
                top -= mLogoNew.getHeight() + mOffsetMargin;
                g.drawImage(mLogoNew, (mScreenWidth - mLogoNew.getWidth()) / 2, top,
                        align);
                top = (top - mTitle.getHeight())/2;
                g.drawImage(mTitle, (mScreenWidth - mTitle.getWidth()) / 2, top,
                        align);
            	mTimer ++;
                break;
            case STATE_DRAW_LOGO:
            	cls(g);
            	// The rocker is drawn behind every logo sub-state; ANIMI_1 has no case here, so it
            	// shows only the rocker.
            	g.drawImage(mRocker, (mScreenWidth - mRocker.getWidth()) / 2,
						(mScreenHeight - mRocker.getHeight()) / 2,align);
            	switch (mAnimationState) {
	            	case ANIMI_0:
	                    // mLogo[1] and mCMCCGameTitle are centred as a pair, the title pushed
	                    // 2*mOffsetMargin further right.
	                    top = (mScreenHeight - mLogo[1].getHeight()) / 2;
	                    g.drawImage(mLogo[1],(mScreenWidth - mLogo[1].getWidth()-mCMCCGameTitle.getWidth())/2 , top,align); 
	                    g.drawImage(mCMCCGameTitle, (mScreenWidth +mLogo[1].getWidth()-mCMCCGameTitle.getWidth()) / 2+(2*mOffsetMargin), (mScreenHeight-mCMCCGameTitle.getHeight()) / 2, align);
	                    mTimer++;
	            		break;
            		case ANIMI_2:
            			int x;
            			int y;
            	    	int W = mRocker.getWidth();
            	    	// Rocker width W is split into thirds starting at fW, each image centred
            	    	// in its third; e.g. screen 480 and W 300 give fW 90, with column 1
            	    	// starting at 190.
            	    	int fW = (mScreenWidth - W) / 2;
            			for (int i = 0; i < 3; i++) {
            				// mTimer picks the row and i the column; any value >= 0 draws mMid[i]
            				// without using the value as an index, and -1 draws nothing for that
            				// column.
            				int index = mAnimationInfo[mTimer][i];
            				x = fW + i * W / 3 + (W / 3 - mLogo[i].getWidth()) / 2;
            				y = (mScreenHeight - mLogo[i].getHeight())/ 2;
            				if (index>=0) {
                				x = fW + i * W / 3 + (W / 3 - mMid[i].getWidth()) / 2;
                				y = (mScreenHeight - mMid[i].getHeight())/ 2;
            	        		g.drawImage(mMid[i],x,y,align);
            				} else if (index==-2) {
            	        		g.drawImage(mLogo[i],x,y + 2*mStep,align);
            				} else if (index==-3) {
            	        		g.drawImage(mLogo[i],x,y,align);
            				} else if (index==-4) {
            	        		g.drawImage(mLogo[i],x,y-mStep,align);
            				}
            			}
	            		mTimer ++;
            			break;
        			case ANIMI_3:
        	        	int logoW = mRocker.getWidth();
        	        	int fixedW = (mScreenWidth - logoW) / 2;
                		for (int i = 0;i < 3;i++) {
                    		// Same column placement as a -3 entry, with all three logos unshifted.
                    		int logoX = fixedW + i * logoW / 3 + (logoW / 3 - mLogo[i].getWidth()) / 2;
                    		int logoY = (mScreenHeight - mLogo[i].getHeight())/ 2;
                    		g.drawImage(mLogo[i],logoX,logoY,align);
                		}
                		mTimer ++;
        				break;
            		default:
                		mTimer ++;
            			break;
            	}
                break;
            default:
                mTimer ++;
                break;
        }
    }

    public boolean processKey() {
        boolean answered = false;
        // The answer also accepts the other listed codes from keyPressed, and is stored in the
        // static sIsMusicOn.
        if (mKey == KEY_YES || mKey == 21 || mKey == -6) {
            sIsMusicOn = true;
            answered = true;
        } else if (mKey == KEY_NO || mKey == 22 || mKey == -7) {
            sIsMusicOn = false;
            answered = true;
        }
        return answered;
    }

    public void tick() {
        if (mUseTimer) {
            // Subtracting update's time keeps ticks about PAINT_TIME apart: 15 ms of work
            // schedules the next tick in 70 ms; 85 ms or more waits only 10 ms.
            long time = System.currentTimeMillis();
        	update();
            // When false no tick is queued, which is how the ticker idles before the first button
            // release and stops at the end.
            if (mStartAnimation) {
                postInvalidate();
                time = System.currentTimeMillis() - time;
                if (time < PAINT_TIME) {
                    mRefreshHandler.sleep(PAINT_TIME - time);
                } else {
                    mRefreshHandler.sleep(10);
                }
            }
        } else {
            // Reached only if a tick runs after update cleared mUseTimer; destroySplash tolerates
            // repeated calls.
            destroySplash();
        }
    }

    public void keyPressed(int key) {
        mKey = key;
    }

    /**
     * Hit boxes are each button's getX/getY bounds widened by mOffsetMargin on every side, and yes
     * is tested first, so it wins where they overlap. A touch down (start false) only sets focus
     * and redraws; a touch up turns on mStartAnimation and queues the first animated tick
     * PAINT_TIME later. Once started, further button taps are ignored.
     */
    public void pointerReleased(int x, int y, boolean start) {
    	if (mSoundYes != null && mSoundNo != null) {
            if (x >= mSoundYes.getX() - mOffsetMargin
                    && x <= mSoundYes.getX() + mSoundYes.getWidth() + mOffsetMargin
                    && y >= mSoundYes.getY() - mOffsetMargin
                    && y <= mSoundYes.getY() + mSoundYes.getHeight() + mOffsetMargin) {
                if (!mStartAnimation) {
                    keyPressed(OpeningAnimation.KEY_YES);
                    mStartAnimation = start;
                    if (mStartAnimation) {
                        mRefreshHandler.sleep(PAINT_TIME);
                    } else {
                        postInvalidate();
                    }
                }
            } else if (x >= mSoundNo.getX() - mOffsetMargin
                    && x <= mSoundNo.getX() + mSoundNo.getWidth() + mOffsetMargin
                    && y >= mSoundNo.getY() - mOffsetMargin
                    && y <= mSoundNo.getY() + mSoundNo.getHeight() + mOffsetMargin) {
                if (!mStartAnimation) {
                    keyPressed(OpeningAnimation.KEY_NO);
                    mStartAnimation = start;
                    if (mStartAnimation) {
                        mRefreshHandler.sleep(PAINT_TIME);
                    } else {
                        postInvalidate();
                    }
                }
            } else {
                // A touch outside both buttons clears the focus. Before the animation starts, its
                // release also opens the link.
                keyPressed(0);
                if (!mStartAnimation && start) {
					GameInterface.openUrl(mContext, "http://games.example/a/?utm=pl1");
				}
            }
    	}
    }

    /**
     * Message 0 is the animation tick and any other code opens the link; built with no Looper
     * argument, it binds to the constructing thread's looper, so tick runs there.
     */
    class RefreshRec extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                tick();
            } else {
				GameInterface.openUrl(mContext,
						"http://games.example/a/?utm=pl1");
            }
        }

        public void sleep(long delay) {
            // Removing pending 0 messages first keeps a single tick queued, so repeated calls
            // reschedule instead of stacking.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        public void sleepMore(long delay) {
            // Same replace-then-queue pattern for message 1, whose handling opens the link.
            this.removeMessages(1);
            sendMessageDelayed(obtainMessage(1), delay);
        }
    }
    
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Down only sets button focus, up makes the choice, moves are ignored.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pointerReleased(x, y, false);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				pointerReleased(x, y, true);
				break;
		}
		// Returning true claims the gesture so the up event follows the down.
		return true;
	}

	public void destroySplash() {
		// Exceptions from either step are logged, not thrown to the caller, which may be update
		// running inside tick.
		try {
			cleanSplash();
			unloadPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
