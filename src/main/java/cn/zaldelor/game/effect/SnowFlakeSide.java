/*
 * Simulates one side-view snowflake in 10-bit fixed point. The constructor picks a random mass,
 * which sets the flake's size, weight and inverse mass. update applies gravity plus drag toward
 * the wind velocity, then wraps the position inside an action area. draw plots the flake relative
 * to a camera. The action area is static, so every flake wraps in the last area passed to
 * setActionArea.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

class SnowFlakeSide
{

	private final static int C_RESISTANCE_COEFFICIENT = 3;

	private final static int C_GRAVITY_COEFFICIENT = 2;

	// Number of fractional bits in the fixed-point coordinates
	private final static int C_RADIX_POINT_POS = 10;

	private final static int C_MIN_MASS = 3072;

	private final static int C_RADIUS_UNIT_MASS = C_MIN_MASS;

	private final static int C_MAX_MASS = C_MIN_MASS * 3;

	private int _x;

	private int _y;

	private int _vx;

	private int _vy;

	private int _radius;

	private int _gravity;

	private int _accelerateRate;

	private static int _actionAreaW;

	private static int _actionAreaH;

	SnowFlakeSide(int x, int y)
	{
		_x = x << C_RADIX_POINT_POS;
		_y = y << C_RADIX_POINT_POS;

		_vx = 0;
		_vy = 0;

		// With a mass of 3072, radius is 1 pixel, gravity is 6144 and _accelerateRate is 1048576 /
		// 3072 = 341; a mass of 6144 gives radius 2 and rate 170.
		int mass = C_MIN_MASS + TMFunctions.RandomPositive(C_MAX_MASS - C_MIN_MASS);
		_radius = mass / C_RADIUS_UNIT_MASS;

		_gravity = mass * C_GRAVITY_COEFFICIENT;
		// Reciprocal of the mass in fixed point
		_accelerateRate = (1 << (C_RADIX_POINT_POS << 1)) / mass;

		return;
	}

	final void draw(ICanvas g, int camx, int camy, int camw, int camh)
	{
		int x = (_x >> C_RADIX_POINT_POS) - camx;
		int y = (_y >> C_RADIX_POINT_POS) - camy;

		// Flakes whose screen position lies on or beyond any camera edge are skipped.
		if(x > 0 && x < camw && y > 0 && y < camh)
		{
			g.fillRect(x, y, _radius, _radius);
		}

		return;
	}

	final void update(int outsideVx, int outsideVy)
	{
		int environmentVx = outsideVx << C_RADIX_POINT_POS;
		int environmentVy = outsideVy << C_RADIX_POINT_POS;

		// Drag pulls the velocity toward the wind. Vertical velocity stops changing when 2*mass +
		// 3*(wind - vy) is zero, so it settles at wind + 2*mass/3. For example, mass 3072 with no
		// wind settles at 2048, which is 2 pixels a frame, and heavier flakes fall faster.
		int resistanceX = (environmentVx - _vx) * C_RESISTANCE_COEFFICIENT;
		int resistanceY = (environmentVy - _vy) * C_RESISTANCE_COEFFICIENT;

		int forceX = resistanceX;
		int forceY = _gravity + resistanceY;

		// Multiplying by the fixed-point inverse mass and shifting back gives acceleration in
		// fixed-point pixels per frame per frame.
		int ax = (_accelerateRate * forceX) >> C_RADIX_POINT_POS;
		int ay = (_accelerateRate * forceY) >> C_RADIX_POINT_POS;

		_vx += ax;
		_vy += ay;

		// Velocity is added straight to the fixed-point position, so it is measured in 1/1024
		// pixel per frame.
		_x += _vx;
		_y += _vy;

		adjustPosInActionArea();
	}

	private final void adjustPosInActionArea()
	{
		// Leaving past the left or top edge re-enters from the far edge by adding the area size,
		// while leaving past the right or bottom edge jumps to 0.
		if(_x < 0)
		{
			_x += _actionAreaW;
		}
		else if(_x > _actionAreaW)
		{
			_x = 0;
		}

		if(_y < 0)
		{
			_y += _actionAreaH;
		}
		else if(_y > _actionAreaH)
		{
			_y = 0;
		}

		return;
	}

	static final void setActionArea(int actionW, int actionH)
	{
		_actionAreaW = actionW << C_RADIX_POINT_POS;
		_actionAreaH = actionH << C_RADIX_POINT_POS;

		return;
	}

}
