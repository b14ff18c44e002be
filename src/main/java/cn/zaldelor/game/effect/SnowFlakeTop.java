/*
 * Models one flake in a top-down snowfall, all in 10-bit fixed point, flying from its spawn point
 * toward a shared observe point while shrinking. reset places the flake and computes a constant
 * velocity. Each update moves it one step and scales its size down, and draw plots a square until
 * the size drops below one pixel.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;

class SnowFlakeTop
{

	static final int C_DEFAULT_DROP_STEP = 16;

	private static final int C_SHORTEN_RATE = 910;

	/**
	 * 1024/16 = 64, so multiplying by this and shifting right by 10 divides by 16.
	 */
	private static final int C_DEFAULT_DROP_STEP_RECIPROCAL = 1024 / C_DEFAULT_DROP_STEP;

	private static final int C_DISAPPEAR_RATE = 614;

	private static final int C_INIT_SIZE = 1024 * 5;

	// Number of fractional bits in the fixed-point coordinates
	private static final int C_RADIX_POINT_POS = 10;

	private int _x, _y;

	private int _vx, _vy;

	private int _size;

	private static int _observePointX;

	private static int _observePointY;

	SnowFlakeTop()
	{
		invalid();

		return;
	}

	// Parks the flake far outside the visible area
	private final void invalid()
	{
		_x = 0xFFFFFF;
		_y = 0xFFFFFF;

		_vx = 0;
		_vy = 0;

		_size = 0;

		return;
	}

	final void reset(int x, int y)
	{
		calculateMove(x, y);

		return;
	}

	private final void calculateMove(int x, int y)
	{
		_x = x << C_RADIX_POINT_POS;
		_y = y << C_RADIX_POINT_POS;

		int distanceX = _observePointX - _x;
		int distanceY = _observePointY - _y;

		// The flake covers 614/1024, about 60%, of the distance to the observe point over 16
		// updates. Example: spawning at (0,0) with the observe point at (240,400) gives distanceX
		// 245760, moveX 147360 and _vx 9210, about 9 pixels a frame.
		int moveX = (distanceX * C_DISAPPEAR_RATE) >> C_RADIX_POINT_POS;
		int moveY = (distanceY * C_DISAPPEAR_RATE) >> C_RADIX_POINT_POS;

		_vx = (moveX * C_DEFAULT_DROP_STEP_RECIPROCAL) >> C_RADIX_POINT_POS;
		_vy = (moveY * C_DEFAULT_DROP_STEP_RECIPROCAL) >> C_RADIX_POINT_POS;

		_size = C_INIT_SIZE;

		return;
	}

	final void update()
	{
		_x += _vx;
		_y += _vy;

		// Size shrinks by 910/1024 on each update. 5120 becomes 4550, drawn as 4 pixels, after one
		// step, and it falls below 1024 after 14 steps, when it is no longer drawn.
		_size = (_size * C_SHORTEN_RATE) >> C_RADIX_POINT_POS;

		return;
	}

	final void draw(ICanvas g, int camw, int camh)
	{
		int x = _x >> C_RADIX_POINT_POS;
		int y = _y >> C_RADIX_POINT_POS;
		int size = _size >> C_RADIX_POINT_POS;

		if(x > 0 && x < camw && y > 0 && y < camh && size != 0)
		{
			g.fillRect(x, y, size, size);
		}

		return;
	}

	/**
	 * Static, so every flake heads for the same point.
	 */
	static final void setObservePoint(int x, int y)
	{
		_observePointX = x << C_RADIX_POINT_POS;
		_observePointY = y << C_RADIX_POINT_POS;

		return;
	}

}
