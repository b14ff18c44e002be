/*
 * Draws side-view snow as a window. The flakes live in a snow area 1.25 times the camera size,
 * with the camera centred inside it. Each draw call steps every flake's physics under the current
 * wind and then plots it. Flakes are first scattered evenly over a 4x4 grid of that area, and
 * setSum can later grow or shrink the set. Wind set by setWind lasts for one draw only, since draw
 * clears it afterwards.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.TMFunctions;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class SnowSide extends AbstractWindow implements IWindow
{


	private final static int C_DEFAULT_MAX_SNOW_NUM = 96;

	private final static int C_DEFAULT_SNOW_COLOR = 0xFFFFFF;

	private final static int C_INIT_AREA_COL_NUM = 4;

	private final static int C_INIT_AREA_ROW_NUM = 4;

	private int _snowColor;

	private SnowFlakeSide[] _snow;

	/**
	 * Camera size in pixels; _cameraX and _cameraY hold the camera's offset within the snow area.
	 */
	private int _cameraW;
	private int _cameraH;

	private int _cameraX;

	private int _cameraY;
	private int _snowAreaW;
	private int _snowAreaH;
	
	private int _windVx;

	private int _windVy;

	public SnowSide(int cameraW, int cameraH)
	{
		initialize(cameraW, cameraH);

		initSnowFlake(C_DEFAULT_MAX_SNOW_NUM);

		return;
	}

	public SnowSide(int cameraW, int cameraH, int maxSnowNum)
	{
		initialize(cameraW, cameraH);

		initSnowFlake(maxSnowNum <= 0 ? C_DEFAULT_MAX_SNOW_NUM : maxSnowNum);

		return;
	}

	/**
	 * Keeps the first min(old, new) flakes unchanged and places any extra ones at random across
	 * the whole snow area. Unlike the constructors, it does not round the count to a multiple of
	 * 16. A non-positive or unchanged count does nothing.
	 */
	public final void setSum(int newSnowNum)
	{
		if(newSnowNum <= 0)
		{
			return;
		}

		int oldSnowNum = _snow.length;
		if(newSnowNum == oldSnowNum)
		{
			return;
		}

		SnowFlakeSide[] newSnow = new SnowFlakeSide[newSnowNum];
		int minSnowSize = Math.min(newSnowNum, oldSnowNum);
		System.arraycopy(_snow, 0, newSnow, 0, minSnowSize);

		int remainSnow = newSnowNum - oldSnowNum;
		if(remainSnow > 0)
		{

			for(int i = 0; i < remainSnow; ++i)
			{
				int snowX = TMFunctions.RandomPositive(_snowAreaW);
				int snowY = TMFunctions.RandomPositive(_snowAreaH);

				newSnow[oldSnowNum + i] = new SnowFlakeSide(snowX, snowY);
			}
		}

		_snow = null;
		_snow = newSnow;

		return;
	}

	private final void initialize(int cameraW, int cameraH)
	{
		initWeatherArea(cameraW, cameraH);

		setColor(C_DEFAULT_SNOW_COLOR);

		return;
	}

	private final void initWeatherArea(int cameraW, int cameraH)
	{
		_cameraW = cameraW;
		_cameraH = cameraH;

		// Example: a 480x800 camera gives a 600x1000 snow area and a camera offset of (60, 100).
		_snowAreaW = cameraW + (cameraW >> 2);
		_snowAreaH = cameraH + (cameraH >> 2);

		_cameraX = (_snowAreaW - cameraW) >> 1;
		_cameraY = (_snowAreaH - cameraH) >> 1;

		return;
	}

	private final void initSnowFlake(int maxSnowNum)
	{
		// Round up so that every grid cell gets the same number of flakes
		int remainSnowNum = maxSnowNum % (C_INIT_AREA_COL_NUM * C_INIT_AREA_ROW_NUM);
		// Example: 100 flakes leave a remainder of 4, so the count becomes 112, which is 7 per
		// cell.
		maxSnowNum = (remainSnowNum == 0 ? maxSnowNum : maxSnowNum + ((C_INIT_AREA_COL_NUM * C_INIT_AREA_ROW_NUM) - remainSnowNum));

		SnowFlakeSide[] snow = new SnowFlakeSide[maxSnowNum];
		int counter = 0;
		int snowNumInArea = maxSnowNum / (C_INIT_AREA_COL_NUM * C_INIT_AREA_ROW_NUM);

		int areaWidth = _snowAreaW / C_INIT_AREA_COL_NUM;
		int areaHeight = _snowAreaH / C_INIT_AREA_ROW_NUM;

		for(int currentRow = 0; currentRow < C_INIT_AREA_ROW_NUM; ++currentRow)
		{
			int currentAreaY = currentRow * areaHeight;
			int currentAreaX = 0;

			for(int currentCol = 0; currentCol < C_INIT_AREA_COL_NUM; ++currentCol)
			{
				for(int currentAreaCounter = 0; currentAreaCounter < snowNumInArea; ++currentAreaCounter)
				{
					int snowX = currentAreaX + TMFunctions.RandomPositive(areaWidth);
					int snowY = currentAreaY + TMFunctions.RandomPositive(areaHeight);

					snow[counter++] = new SnowFlakeSide(snowX, snowY);
				}

				currentAreaX += areaWidth;
			}
		}

		_snow = snow;

		// The action area is static in SnowFlakeSide, so creating another SnowSide replaces the
		// wrap bounds for all flakes.
		SnowFlakeSide.setActionArea(_snowAreaW, _snowAreaH);

		return;
	}

	@Override
	public final void draw(ICanvas g)
	{
		setEnvironment(g);

		SnowFlakeSide[] snow = _snow;

		int windVx = _windVx;
		int windVy = _windVy;

		int cameraX = _cameraX;
		int cameraY = _cameraY;
		int cameraW = _cameraW;
		int cameraH = _cameraH;

		int len = snow.length;
		for(int i = 0; i < len; ++i)
		{
			// Each flake is moved before it is drawn, so the frame shows its updated position.
			snow[i].update(windVx, windVy);

			snow[i].draw(g, cameraX, cameraY, cameraW, cameraH);
		}

		// Because the wind is cleared here, callers must call setWind before every draw to keep a
		// steady wind.
		clearWind();

		return;
	}

	private final void setEnvironment(ICanvas g)
	{
		g.restore();

		g.setColor(_snowColor);

		return;
	}

	public final void setColor(int color)
	{
		_snowColor = color;

		return;
	}

	public final void setWind(int vx, int vy)
	{
		_windVx = vx;
		_windVy = vy;

		return;
	}
	private final void clearWind()
	{
		_windVx = 0;
		_windVy = 0;

		return;
	}

}
