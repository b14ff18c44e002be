/*
 * Runs side-wind rain from a fixed pool of RainDropSide objects, with frequence × 10 slots. Each
 * draw clips to the camera and sets the colour. It moves every live drop and draws those still
 * above the bottom edge. Then it respawns up to frequence dead drops with the current wind
 * direction. Changing the wind kills every drop so that all rain restarts from the matching screen
 * edge. The camera size given to RainDropSide is static, so it is shared by all drops.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class RainSide extends AbstractWindow implements IWindow
{
	// 侧风下雨类

	
	
	private static final int C_DEFAULT_RAIN_COLOR = 0xFFFFFF;		// 默认雨的颜色
	private static final int C_DEFAULT_DROP_FREQUENCE = 1;			// 默认雨滴数量（每次一帧）
	private static final int C_DEFAULT_WIND_DIRECTION = 0;			// 默认风向（无风）
	/**
	 * The default frequency of 1 gives a pool of 10 drops.
	 */
	private static final int C_RAIN_DROP_NUM_RATE = 10;				// 总雨滴数量 = 雨滴生成频率 * 基准频率（10）
	
	
	public static final int C_BLOW_NONE = 0;						// 定义无风
	/**
	 * These values are matched in RainDropSide.reset. Any other value keeps each drop's previous
	 * horizontal offset and speed.
	 */
	public static final int C_BLOW_TO_RIGHT = 2;					// 定义向右吹
	public static final int C_BLOW_TO_LEFT = 1;						// 定义向左吹风

	
	
	private int _camW;												// 摄像机宽度
	private int _camH;												// 摄像机高度
	private int _color;												// 雨线颜色
	
	private RainDropSide[] _rain;
	private int _frequence;
	private int _windDirection;


	public final void setWindDirection(int direction)
	{
		if (_windDirection != direction)
		{
			_windDirection = direction;
			// All drops are marked dead, so the next draws respawn them slanted the new way.
			clearRainDrop();
		}
	}
	
	
	public final void setColor(int color)
	{
		_color = color;
	}
	
	private final void setCameraSize(int camw, int camh)
	{
		_camW = camw;
		_camH = camh;
	}
	
	public final void setFrequence(int newFrequence)
	{
		// The pool is not resized. A higher value only respawns more drops per frame until the
		// pool is full, and 0 or less respawns none.
		_frequence = newFrequence;
	}
	
	
	
	
	
	public RainSide(int camw, int camh)
	{
		initialize(camw, camh);
		initRainDrop(C_DEFAULT_DROP_FREQUENCE);
	}
	
	public RainSide(int camw, int camh, int frequence)
	{
		initialize(camw, camh);
		initRainDrop((frequence <= 0) ? C_DEFAULT_DROP_FREQUENCE : frequence);
	}
	
	private final void initialize(int camw, int camh)
	{
		setCameraSize(camw, camh);
		// The camera size is static, so the most recently constructed RainSide sets it for every
		// drop.
		RainDropSide.setCamera(camw, camh);
		setColor(C_DEFAULT_RAIN_COLOR);
		_windDirection = C_DEFAULT_WIND_DIRECTION;
	}
	
	private final void initRainDrop(int frequence)
	{
		_frequence = frequence;
		int num = frequence * C_RAIN_DROP_NUM_RATE;
		RainDropSide[] rain = new RainDropSide[num];
		for (int i=0;i<num;i++)
		{
			rain[i] = new RainDropSide();
		}
		
		_rain = rain;
	}
	
	
	public final void draw(ICanvas g)
	{
		setEnvironment(g);
		
		RainDropSide[] rain = _rain;
		int size = rain.length;
		for (int i=0; i<size; ++i)
		{
			final RainDropSide r = rain[i];
			if (r.isValid())
			{
				// update moves the drop first and returns false once it reaches the bottom, where
				// it is also marked dead. That drop is not drawn.
				if (r.update())
				{
					r.draw(g);
				}
			}
		}
		
		// Drops respawn after drawing and start above the screen, so they appear on later frames.
		produceRainDrop();
	}
	
	
	private final void setEnvironment(ICanvas g)
	{
		g.setClip(0, 0, _camW, _camH);
		g.setColor(_color);
	}
	
	
	private final void produceRainDrop()
	{
		for (int i=0; i<_frequence; ++i)
		{
			RainDropSide r = getInvalidRainDrop();
			if (r != null)
			{
				r.reset(_windDirection);
			}
			else
			{
				// When no slot is dead the pool is full, so the rest of this frame's quota is
				// skipped.
				break;
			}
		}
	}
	
	/**
	 * Linear scan that returns the first dead slot. It returns null when all slots are live.
	 */
	private final RainDropSide getInvalidRainDrop()
	{
		RainDropSide[] rain = _rain;
		int size = rain.length;
		for (int i=0; i<size; ++i)
		{
			if (!rain[i].isValid())
			{
				return rain[i];
			}
		}
		
		return null;
	}

	
	private final void clearRainDrop() // when wind direction changed
	{
		RainDropSide[] rain = _rain;
		int size = rain.length;
		for (int i=0; i<size; ++i)
		{
			rain[i].setInvalid();
		}
	}
}
