/*
 * Shows a full-screen exit confirmation drawn with Graphics and turns touches into exit or cancel
 * actions. A touch down highlights the button under the finger by storing its key code in mKey and
 * repainting. The release posts that key to the RefreshRec handler after DELAY_TIME ms, and the
 * handler cancels through the callback, switches to the second ask page, or finishes the activity.
 * pointerReleased tests touches against the positions that Graphics.drawImage recorded on each
 * Image during the last paint, so a paint must happen before touches can hit. The ask mode lives
 * in a static flag shared by every instance.
 */
package cn.telvebex.animation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.telvebex.api.GameInterface;

public class GameExitView extends View {
	// 偏移边缘
	private int mOffsetMargin = 10;
	// 屏幕宽 高
	private int mScreenWidth;
	private int mScreenHeight;
	// 按键
	private static final int KEY_YES = -21;
	private static final int KEY_NO = -22;
	private static final int KEY_EXIT = -23;
	private static final int KEY_CONFIRM = -24;
	private static final int KEY_MORE = -25;
	// 延时
	private static final int DELAY_TIME = 80;
	// 当前按键
	private int mKey;
	// 图片
	private Image mExitYes;
	private Image mExitYesFocus;
	private Image mExitNo;
	private Image mExitNoFocus;
	private Image mExitToChannel;
	private Image mExitToChannelFocus;
	private Image mExitOK;
	private Image mExitOKFocus;
	private Image mExitAsk;
	private Image mExitMoreAsk;
	private Image mExitBackground;
	private RefreshRec mRefreshHandler;
	/**
	 * Shared by all instances; each constructor overwrites it with densityDpi / 240, so 480 dpi
	 * gives 2.0.
	 */
	public static float sRatio = 1;
	private Bitmap mCanvasImg;
	private Graphics mCanvasGraphics;
	/**
	 * Static, so the current page survives from one instance to the next until reset.
	 */
	private static boolean sMoreGameAsk = false;
	private Activity mActivity;
	private GameInterface.GameExitCallback mCallback;

	public GameExitView(Activity context, GameInterface.GameExitCallback callback) {
		super(context);
		Image.context = this.mActivity = context;
		mCallback = callback;
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		sRatio = dm.densityDpi / 240.0f;

		// The compound assignment truncates back to int: at 360 dpi 10 * 1.5 gives 15, and at 160
		// dpi 10 * 0.666 gives 6.
		mOffsetMargin *= sRatio;

		initSplash(context);
	}

	/**
	 * Same setup as the other constructor, but it first sets the shared ask flag, so the dialog
	 * can open directly on the second page.
	 */
	public GameExitView(Activity context, GameInterface.GameExitCallback callback, boolean isMoreGameAsk) {
		super(context);
		setMoreGameAsk(isMoreGameAsk);
		Image.context = this.mActivity = context;
		mCallback = callback;
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		sRatio = dm.densityDpi / 240.0f;
		mOffsetMargin *= sRatio;
		initSplash(context);

	}

	/**
	 * Loads the images in order; an exception stops at the failing image, leaves it and every
	 * later one null, and is swallowed. The handler is created after the try so it exists even
	 * then.
	 */
	public void initSplash(Context context) {
		try {
			mExitYes = Image.createImage("/OpeningAnimation/g_yes.png");
			mExitYesFocus = Image.createImage("/OpeningAnimation/g_yes_hl.png");
			mExitNo = Image.createImage("/OpeningAnimation/g_no.png");
			mExitNoFocus = Image.createImage("/OpeningAnimation/g_no_hl.png");
			mExitToChannel = Image.createImage("/OpeningAnimation/g_ok.png");
			mExitToChannelFocus = Image.createImage("/OpeningAnimation/g_ok_hl.png");
			mExitOK = Image.createImage("/OpeningAnimation/g_exit.png");
			mExitOKFocus = Image.createImage("/OpeningAnimation/g_exit_hl.png");
			mExitAsk = Image.createImage("/OpeningAnimation/g_exit_ask.png");
			mExitMoreAsk = Image.createImage("/OpeningAnimation/g_more_ask.png");
			mExitBackground = Image.createImage("/OpeningAnimation/g_bg_exit.png");

		} catch (Exception e) {
		}

		mRefreshHandler = new RefreshRec();
	}

	private void cls(Graphics g) {
		// setColor forces full alpha, so this fills the screen with opaque black.
		g.setColor(0x00000);
		g.fillRect(0, 0, mScreenWidth, mScreenHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// A new screen-sized bitmap is made on every draw, but Graphics paints onto the view's
			// canvas argument; the bitmap is kept only so destroySplash can recycle it.
			mCanvasImg = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
			mCanvasGraphics = new Graphics(canvas, mCanvasImg);
			paint(mCanvasGraphics);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void paint(Graphics g) {
		cls(g);

		// Both buttons share one row above the bottom margin: height 1920, button height 100 and
		// margin 20 give y = 1800. The anchor flags only set text alignment in Graphics, so x,y is
		// each image's top-left corner.
		int y = mScreenHeight - mExitYes.getHeight() - mOffsetMargin;

		if (isMoreGameAsk()) {
			// On the second page, the channel image is on the left and the exit image on the
			// right; the focused version is drawn when mKey matches its key.
			g.drawImage(mKey == KEY_CONFIRM ? mExitToChannelFocus : mExitToChannel, mOffsetMargin, y, Graphics.HCENTER
					| Graphics.VCENTER);
			g.drawImage(mKey == KEY_EXIT ? mExitOKFocus : mExitOK, mScreenWidth - mExitOK.getWidth() - mOffsetMargin, y,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			g.drawImage(mKey == KEY_YES ? mExitYesFocus : mExitYes, mOffsetMargin, y, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(mKey == KEY_NO ? mExitNoFocus : mExitNo, mScreenWidth - mExitNo.getWidth() - mOffsetMargin, y,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		// 绘制背景
		g.drawImage(mExitBackground, (mScreenWidth - mExitBackground.getWidth()) / 2, (mScreenHeight - mExitBackground
				.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

		if (isMoreGameAsk()) {
			// 绘制询问
			g.drawImage(mExitMoreAsk, (mScreenWidth - mExitMoreAsk.getWidth()) / 2, (mScreenHeight - mExitMoreAsk
					.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		} else {
			// 绘制询问
			g.drawImage(mExitAsk, (mScreenWidth - mExitAsk.getWidth()) / 2,
					(mScreenHeight - mExitAsk.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Carries out a key's action after the delay posted by pointerReleased; message what codes are
	 * the KEY_ constants.
	 */
	class RefreshRec extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == KEY_NO) {
				// Resetting the flag makes the next dialog start on the first page.
				setMoreGameAsk(false);
				if (mCallback != null)
					mCallback.onCancelExit();
			} else if (msg.what == KEY_YES) {
				// "Yes" on the first page does not exit; it flips to the second page and redraws.
				setMoreGameAsk(true);
				postInvalidate();
			} else if (msg.what == KEY_CONFIRM || msg.what == KEY_MORE) {
				setMoreGameAsk(false);
				// Reached by the confirm button and also by a release outside both buttons on the
				// second page; the URL opens before the activity finishes.
				GameInterface.openUrl(GameExitView.this.mActivity, GameInterface.G_10086_CN_EXIT);
				GameExitView.this.mActivity.finish();
				if (mCallback != null)
					mCallback.onConfirmExit();
			} else if (msg.what == KEY_EXIT) {
				setMoreGameAsk(false);
				GameExitView.this.mActivity.finish();
				if (mCallback != null)
					mCallback.onConfirmExit();
			}
		}

		/**
		 * Uses what 0, which handleMessage ignores.
		 */
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

		public void sleep(long delayMillis, int key) {
			// Removes a pending message with the same key, so repeated releases lead to a single
			// action.
			removeMessages(key);
			sendMessageDelayed(obtainMessage(key), delayMillis);
		}
	};

	public void keyPressed(int keyCode) {
		mKey = keyCode;
	}

	/**
	 * With isOver false (touch down) this only highlights and redraws; with true (touch up) it
	 * also schedules the action. Each hit box is an image's bounds grown by mOffsetMargin on every
	 * side.
	 */
	public void pointerReleased(int x, int y, boolean isOver) {
		if (isMoreGameAsk()) {
			if (x >= mExitToChannel.getX() - mOffsetMargin
					&& x <= mExitToChannel.getX() + mExitToChannel.getWidth() + mOffsetMargin
					&& y >= mExitToChannel.getY() - mOffsetMargin
					&& y <= mExitToChannel.getY() + mExitToChannel.getHeight() + mOffsetMargin) {
				keyPressed(KEY_CONFIRM);
				if (isOver) {
					mRefreshHandler.sleep(DELAY_TIME, KEY_CONFIRM);
				} else {
					postInvalidate();
				}
			} else if (x >= mExitOK.getX() - mOffsetMargin
					&& x <= mExitOK.getX() + mExitOK.getWidth() + mOffsetMargin && y >= mExitOK.getY() - mOffsetMargin
					&& y <= mExitOK.getY() + mExitOK.getHeight() + mOffsetMargin) {
				keyPressed(KEY_EXIT);
				if (isOver) {
					mRefreshHandler.sleep(DELAY_TIME, KEY_EXIT);
				} else {
					postInvalidate();
				}
			} else {
				// On the second page, a release outside both buttons is sent at once as KEY_MORE,
				// which the handler treats like confirm.
				keyPressed(0);
				if (isOver) {
					mRefreshHandler.sleep(0, KEY_MORE);
				} else {
					postInvalidate();
				}
			}
		} else {
			if (x >= mExitYes.getX() - mOffsetMargin && x <= mExitYes.getX() + mExitYes.getWidth() + mOffsetMargin
					&& y >= mExitYes.getY() - mOffsetMargin && y <= mExitYes.getY() + mExitYes.getHeight() + mOffsetMargin) {
				keyPressed(KEY_YES);
				if (isOver) {
					mRefreshHandler.sleep(DELAY_TIME, KEY_YES);
				} else {
					postInvalidate();
				}
			} else if (x >= mExitNo.getX() - mOffsetMargin && x <= mExitNo.getX() + mExitNo.getWidth() + mOffsetMargin
					&& y >= mExitNo.getY() - mOffsetMargin && y <= mExitNo.getY() + mExitNo.getHeight() + mOffsetMargin) {
				keyPressed(KEY_NO);
				if (isOver) {
					mRefreshHandler.sleep(DELAY_TIME, KEY_NO);
				} else {
					postInvalidate();
				}
			} else {
				// On the first page, a touch outside both buttons only clears the highlight, even
				// on release.
				keyPressed(0);
				postInvalidate();
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Only down and up are handled and moves are ignored; returning true keeps the rest of the
		// gesture coming to this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointerReleased(x, y, false);
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased(x, y, true);
			break;
		}
		return true;
	}

	// ************************************************************
	// ********************** 释放资源(AllReSource) ************
	// ************************************************************

	public void destroySplash() {
		// Recycles every image and the canvas bitmap, then nulls the fields; the null checks let
		// it run after a partial load. paint dereferences these fields, so nothing should be drawn
		// afterwards.
		try {
			if (mExitYes != null)
				mExitYes.recycle();
			if (mExitYesFocus != null)
				mExitYesFocus.recycle();
			if (mExitNo != null)
				mExitNo.recycle();
			if (mExitNoFocus != null)
				mExitNoFocus.recycle();
			if (mExitToChannel != null)
				mExitToChannel.recycle();
			if (mExitToChannelFocus != null)
				mExitToChannelFocus.recycle();
			if (mExitOK != null)
				mExitOK.recycle();
			if (mExitOKFocus != null)
				mExitOKFocus.recycle();
			if (mExitAsk != null)
				mExitAsk.recycle();
			if (mExitMoreAsk != null)
				mExitMoreAsk.recycle();
			if (mExitBackground != null)
				mExitBackground.recycle();

			// 释放画布
			if (mCanvasImg != null && !mCanvasImg.isRecycled()) {
				mCanvasImg.recycle();
				mCanvasImg = null;
			}
			mExitYes = null;
			mExitYesFocus = null;
			mExitNo = null;
			mExitNoFocus = null;
			mExitToChannel = null;
			mExitToChannelFocus = null;
			mExitOK = null;
			mExitOKFocus = null;
			mExitAsk = null;
			mExitMoreAsk = null;
			mExitBackground = null;
			mCanvasGraphics = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Garbage collection is requested whether or not recycling threw.
			System.gc();
		}

	}

	/**
	 * Static, so this changes the page for every GameExitView.
	 */
	public static void setMoreGameAsk(boolean isMoreGameAsk) {
		GameExitView.sMoreGameAsk = isMoreGameAsk;
	}

	public static boolean isMoreGameAsk() {
		return sMoreGameAsk;
	}
}
