/*
 * Draws top-down snow as a window, using a ring buffer of flakes that is recycled a few at a time.
 * Each flake respawns at a random spot in a snow area 1.25 times the camera size, then flies
 * toward the camera centre while shrinking. The buffer holds frequence * 16 flakes and each draw
 * respawns frequence of them. So every flake gets 16 updates between respawns, which matches the
 * 16-step travel the flakes compute. draw clips to the camera before plotting.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.TMFunctions;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;


public class SnowTop extends AbstractWindow implements IWindow
{

	private static final int C_DEFAULT_SNOW_COLOR = 0xFFFFFF;

	private static final int C_DEFAULT_DROP_FREQUENCE = 1;

	private static final int C_DEFAULT_DROP_STEP = SnowFlakeTop.C_DEFAULT_DROP_STEP;

	private int _snowColor;

	private SnowFlakeTop[] _snow;

	private int _dropFrequence;

	private int _snowIndex;

	private int _snowAreaX, _snowAreaY;

	private int _snowAreaW;

	private int _snowAreaH;

	private int _camW, _camH;


	public SnowTop(int camw, int camh)
	{
		initialize(camw, camh);

		initSnowDrop(C_DEFAULT_DROP_FREQUENCE);

		return;
	}

	public SnowTop(int camw, int camh, int frequence)
	{
		initialize(camw, camh);

		initSnowDrop(frequence <= 0 ? C_DEFAULT_DROP_FREQUENCE : frequence);

		return;
	}

	private final void initialize(int camw, int camh)
	{
		setCameraSize(camw, camh);

		calculateSnowArea();

		// The observe point is static in SnowFlakeTop, so the most recently created SnowTop sets
		// it for all flakes.
		SnowFlakeTop.setObservePoint(camw >> 1, camh >> 1);

		setColor(C_DEFAULT_SNOW_COLOR);

		return;
	}

	private final void setCameraSize(int camw, int camh)
	{
		_camW = camw;
		_camH = camh;
	}

	private final void calculateSnowArea()
	{
		_snowAreaW = _camW + (_camW >> 2);
		_snowAreaH = _camH + (_camH >> 2);

		// The area is centred on the camera, so its origin is negative: a 480-wide camera gives an
		// area width of 600 and x of -60.
		_snowAreaX = (_camW - _snowAreaW) >> 1;
		_snowAreaY = (_camH - _snowAreaH) >> 1;

		return;
	}

	public final void setColor(int color)
	{
		_snowColor = color;

		return;
	}

	/**
	 * Keeps the first min(old, new) flakes and creates idle ones for any extra slots. It restarts
	 * the ring at 0 so the index stays a multiple of the new frequence.
	 */
	public final void setFrequence(int newFrequence)
	{
		if(newFrequence <= 0 || newFrequence == _dropFrequence)
		{
			return;
		}

		int newSnowSize = newFrequence * C_DEFAULT_DROP_STEP;
		SnowFlakeTop[] newSnow = new SnowFlakeTop[newSnowSize];
		int oldSnowSize = _snow.length;
		int minSnowSize = Math.min(newSnowSize, oldSnowSize);
		System.arraycopy(_snow, 0, newSnow, 0, minSnowSize);

		int remainSnow = newSnowSize - oldSnowSize;
		if(remainSnow > 0)
		{
			for(int i = 0; i < remainSnow; ++i)
			{
				newSnow[oldSnowSize + i] = new SnowFlakeTop();
			}
		}

		_dropFrequence = newFrequence;

		_snow = null;
		_snow = newSnow;

		_snowIndex = 0;

		return;
	}

	private final void initSnowDrop(int frequence)
	{
		_dropFrequence = frequence;

		int snowSize = _dropFrequence * C_DEFAULT_DROP_STEP;

		SnowFlakeTop[] snow = new SnowFlakeTop[snowSize];
		for(int i = 0; i < snowSize; ++i)
		{
			// New flakes start parked with size 0 and are not drawn until produceSnowDrop reaches
			// them.
			snow[i] = new SnowFlakeTop();
		}

		_snowIndex = 0;

		_snow = snow;

		return;
	}

	@Override
	public final void draw(ICanvas g)
	{
		// Respawning before updating means a fresh flake has already taken one step of movement
		// and shrinking when it is first drawn.
		produceSnowDrop();

		setEnvironment(g);

		SnowFlakeTop[] snow = _snow;

		int snowSize = snow.length;
		int camw = _camW;
		int camh = _camH;

		for(int i = 0; i < snowSize; ++i)
		{
			snow[i].update();

			snow[i].draw(g, camw, camh);
		}

		return;
	}

	private final void setEnvironment(ICanvas g)
	{
		g.setClip(0, 0, _camW, _camH);

		g.setColor(_snowColor);

		return;
	}

	// Recycles the next flakes of the ring buffer at random spots of the snow area
	private final void produceSnowDrop()
	{
		int areaX = _snowAreaX;
		int areaY = _snowAreaY;
		int areaW = _snowAreaW;
		int areaH = _snowAreaH;

		SnowFlakeTop[] snow = _snow;
		for(int i = 0; i < _dropFrequence; ++i)
		{
			int x = areaX + TMFunctions.RandomPositive(areaW);
			int y = areaY + TMFunctions.RandomPositive(areaH);

			snow[_snowIndex++].reset(x, y);
		}

		// The length is a multiple of _dropFrequence, so the index lands exactly on the length and
		// one equality check is enough to wrap it.
		if(_snowIndex == snow.length)
		{
			_snowIndex = 0;
		}

		return;
	}

}
