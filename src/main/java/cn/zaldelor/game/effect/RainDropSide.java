package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

/*
 * 侧风型雨滴， 风向可以改变
 */
class RainDropSide
{
	private static final int C_DROP_SPEED = 36;
	private static final int C_MIN_DROP_LEN = 10;   // 最小雨滴长度
	private static final int C_RANDOM_DROP_LEN = 20;

	private boolean  _isValid;
	private int _x;
	private int _y;
	private int _offsetX;
	private int _offsetY;
	private int _vx;
	private int _vy;

	/**
	 * These camera sizes are static and shared by all drops, so the last setCamera call applies to
	 * every RainSide.
	 */
	private static int _camW;
	private static int _camH;
	
	final static void setCamera(int camw, int camh)
	{
		_camW = camw;
		_camH = camh;
	}
	


	final boolean isValid()
	{
		return _isValid;
	}
	
	final void setInvalid()
	{
		_isValid = false;
	}
	
	final void reset(int windDir)
	{
		_isValid = true;
		
		final int offsetY = C_MIN_DROP_LEN + TMFunctions.RandomPositive(C_RANDOM_DROP_LEN);
		int x = TMFunctions.RandomPositive(_camW);
		int y = TMFunctions.RandomPositive(_camH);
		// The drop starts somewhere in the band one screen height above the top.
		y -= _camH; // just like move out of screen from top

		// unknown wind direction keeps the previous horizontal offset and speed
		int offsetX = _offsetX;
		// Any other wind value keeps the previous offset and speed.
		int v = _vx;

		switch (windDir)
		{
			case RainSide.C_BLOW_NONE:
				offsetX = 0;
				v = 0;
				break;
			case RainSide.C_BLOW_TO_LEFT:
				// With left wind the drop starts in the screen-width band to the right, so it
				// drifts into view.
				x += _camW; // just like move out from right side of screen
				// The slant equals the drop length, which matches vx = vy = 36 so the streak
				// follows its motion.
				offsetX = -offsetY;
				v = -C_DROP_SPEED;
				break;
			case RainSide.C_BLOW_TO_RIGHT:
				x -= _camW; // just like move out from left side of screen
				offsetX = offsetY;
				v = C_DROP_SPEED;
				break;
			default:
				break;
		}
		
		_x = x;
		_y = y;
		_vx = v;
		_offsetX = offsetX;
		_offsetY = offsetY;
		_vy = C_DROP_SPEED;
	}
	
	
	final boolean update()
	{
		boolean result = true;
		_x += _vx;
		_y += _vy;

		// A drop becomes free for reuse as soon as its top reaches the bottom edge.
		if (_y >= _camH)
		{
			setInvalid();
			result = false;
		}
		
		return result;
	}
	
	
	final void draw(ICanvas g)
	{
		int x0 = _x;
		int y0 = _y;
		int x1 = x0+_offsetX;
		int y1 = y0+_offsetY;
		// The drop is skipped while its lower end is still above the screen.
		if (y1 > 0) // is in screen ?
		{
			int left = 0;
			int right = 0;
			if (x0 > x1)
			{
				left = x1;
				right = x0;
			}
			else
			{
				left = x0;
				right = x1;
			}
			// The drop is drawn only if its horizontal span overlaps 0..camW.
			if (right > 0 && left < _camW)
			{
				g.drawLine(x0, y0, x1, y1);
			}
		}
	}
	
	
	RainDropSide()
	{
		setInvalid();
	}
}
