/*
 * Models one radial rain streak that moves from its spawn point towards a shared observe point,
 * for a top-down view. On reset, velocity and trail are derived from the fixed-point distance to
 * that point. The velocity covers about half the distance (514/1024) over 8 steps. The trail
 * starts at one sixth of the distance and shrinks to 819/1024, about 80%, after each update. All
 * coordinates have 10 fraction bits, and the observe point is static, so moving it redirects every
 * drop reset after the move.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;

/*
 *  顶风型雨滴， 有风向， 不可改变
 *  如果需要改变只能建立新的
 */

class RainDropTop
{
	private static final int C_RADIX_POINT_POS = 10;			// 定点小数点位数，必须与TMFunctions对应
	
	static final int C_DEFAULT_DROP_STEP = 8;
	/**
	 * 1024/8 = 128, which is one eighth in fixed point.
	 */
	private static final int C_DEFAULT_DROP_STEP_RECIPROCAL = (1<<C_RADIX_POINT_POS)/C_DEFAULT_DROP_STEP; // 雨滴跨度的倒数

	private static final int C_DISAPPEAR_RATE = 514; // 一次运动消失率
	private static final int C_TRAIL_LEN_RATE = (1<<C_RADIX_POINT_POS)/6;  // 消失后会产生数个运动，设置每个运动距离的比率
	private static final int C_TRAIL_LEN_SHORTEN_RATE = 819;  // 每次运动后 距离的缩短比率

	private int _x;
	private int _y;
	private int _vx;
	private int _vy;
	
	// 可共享的
	private static int _observePointX;  // 可改变的
	private static int _observePointY;
	
	private int _trailOffSetX;
	private int _trailOffSetY;
	
	

	
	
	RainDropTop()
	{
		invalid();
	}
	
	private final void invalid()
	{
		// Shifted to pixels this is 16383. The draw bounds test rejects it unless the camera is
		// wider than that, so a fresh drop stays invisible.
		_x = 16777215;
		_y = 16777215;
		_vx = 0;
		_vy = 0;
		_trailOffSetX = 0;
		_trailOffSetY = 0;
	}
	
	final void reset(int x, int y)
	{
		calculateMove(x, y);
	}
	
	private final void calculateMove(int x, int y)
	{
		// setObservePoint must have been called beforehand, because the distances below are
		// measured from it.
		_x = x<<C_RADIX_POINT_POS;
		_y = y<<C_RADIX_POINT_POS;

		final int distanceX = _observePointX-_x;
		final int distanceY = _observePointY-_y;

		final int moveX = (distanceX * C_DISAPPEAR_RATE)>>C_RADIX_POINT_POS;
		final int moveY = (distanceY * C_DISAPPEAR_RATE)>>C_RADIX_POINT_POS;
		
		// Worked example for a drop 100 px left of the point. distanceX = 102400, moveX =
		// 102400*514>>10 = 51400, and vx = 51400*128>>10 = 6425, about 6.3 px per update. The
		// trail is 102400*170>>10 = 17000, about 16.6 px.
		_vx = (moveX * C_DEFAULT_DROP_STEP_RECIPROCAL)>>C_RADIX_POINT_POS;
		_vy = (moveY * C_DEFAULT_DROP_STEP_RECIPROCAL)>>C_RADIX_POINT_POS;
		
		_trailOffSetX = (distanceX * C_TRAIL_LEN_RATE)>>C_RADIX_POINT_POS;
		_trailOffSetY = (distanceY * C_TRAIL_LEN_RATE)>>C_RADIX_POINT_POS;
	}
	
	final void update()
	{
		_x += _vx;
		_y += _vy;

		_trailOffSetX = (_trailOffSetX * C_TRAIL_LEN_SHORTEN_RATE)>>C_RADIX_POINT_POS;
		_trailOffSetY = (_trailOffSetY * C_TRAIL_LEN_SHORTEN_RATE)>>C_RADIX_POINT_POS;
	}
	
	final void draw(ICanvas g, int camw, int camh)
	{
		int x0 = _x>>C_RADIX_POINT_POS;
		int y0 = _y>>C_RADIX_POINT_POS;
		int x1 = (_x+_trailOffSetX)>>C_RADIX_POINT_POS;
		int y1 = (_y+_trailOffSetY)>>C_RADIX_POINT_POS;
		// Only the trail end is tested. A line whose start is off screen is still drawn if its end
		// is inside.
		if (x1 > 0 && x1 < camw && y1 > 0 && y1 <camh) // is in screen ?
		{
			g.drawLine(x0, y0, x1, y1);
		}
	}
	
	// 可改变一个观察点既可，所有雨滴自然会依照这个方向扩散下落
	static final void setObservePoint(int x, int y)
	{
		_observePointX = x<<C_RADIX_POINT_POS;
		_observePointY = y<<C_RADIX_POINT_POS;
	}
}
