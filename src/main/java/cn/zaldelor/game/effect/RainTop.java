/*
 * Runs top-down rain that streaks towards the camera centre, using a ring of RainDropTop objects
 * of size frequence × 8. Each draw resets the next frequence drops at random points in a spawn
 * area twice the camera size, centred on it. It then updates and draws every drop. Each slot is
 * reused every 8 draws, and that matches the drops' velocity, which covers about half the distance
 * to the observe point in 8 steps. Construction sets the shared observe point to the camera
 * centre.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.TMFunctions;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class RainTop extends AbstractWindow implements IWindow
{
	// 顶风下雨类
	
	
	private static final int C_DEFAULT_RAIN_COLOR = 0xffffff;		// 默认雨的颜色
	private static final int C_DEFAULT_DROP_FREQUENCE = 2;			// 默认雨滴数量（每次一帧）
	private static final int C_DEFAULT_DROP_STEP = 8;				// 默认雨滴跨度
	
	
	
	
	private int _camW;												// 摄像机宽度 
	private int _camH;												// 摄像机高度
	private int _rainColor;											// 雨线颜色
	private int _frequence;											// 每帧产生雨滴数量

	
	
	private RainDropTop[] _rain;										// 整体所需的雨
	private int _rainAreaW;											// 雨产生的区域（以观察点为中心）
	private int _rainAreaH;		
	private int _rainAreaX;											// (摄像机x为原点)
	private int _rainAreaY;											// (摄像机y为原点)
	private int _rainIndex;											// 雨顺序产生，此为索引
	

	
	
	public RainTop(int camw, int camh)
	{
		initialize(camw, camh);
		initRainDrop(C_DEFAULT_DROP_FREQUENCE);
	}
	
	public RainTop(int camw, int camh, int frequence)
	{
		initialize(camw, camh);
		initRainDrop((frequence <= 0) ? C_DEFAULT_DROP_FREQUENCE : frequence);
	}
	
	private final void initialize(int camw, int camh)
	{
		setCameraSize(camw, camh);
		calculateRainArea();
		RainDropTop.setObservePoint(camw>>(1), camh>>(1));
		setColor(C_DEFAULT_RAIN_COLOR);
	}
	
	private final void setCameraSize(int camw, int camh)
	{
		_camW = camw;
		_camH = camh;
	}
	
	private final void calculateRainArea()
	{
		_rainAreaW = _camW<<(1);
		_rainAreaH = _camH<<(1);
		// Shift binds looser than minus, so this is (camW − 2·camW)>>1 = −camW/2. For a width of
		// 480 the area spans −240 to 720.
		_rainAreaX = _camW - _rainAreaW>>(1);
		_rainAreaY = _camH - _rainAreaH>>(1);
	}
	
	public final void setColor(int color)
	{
		_rainColor = color;
	}
	
	
	
	public final void setFrequence(int newFrequence)
	
	{
		// Growing copies the existing drops and creates new ones for the extra slots. Shrinking
		// keeps only the first newRainSize, because remainRain is then negative and the loop does
		// not run. The ring index restarts at 0.
		if (newFrequence > 0 && newFrequence != _frequence)
		{
			int newRainSize = newFrequence * C_DEFAULT_DROP_STEP;
			RainDropTop[] newRain = new RainDropTop[newRainSize];
			int oldRainSize = _rain.length;
			int minRainSize = Math.min(newRainSize, oldRainSize);
			System.arraycopy(_rain, 0, newRain, 0, minRainSize);

			int remainRain = newRainSize-oldRainSize;
			for (int i=0;i<remainRain;++i)
			{
				newRain[oldRainSize+i] = new RainDropTop();
			}
			_frequence = newFrequence;
			_rain = null;
			_rain = newRain;
			_rainIndex = 0;
		}
	}
	
	private final void initRainDrop(int frequence)
	{
		_frequence = frequence;
		int rainSize = _frequence * C_DEFAULT_DROP_STEP;
		RainDropTop[] rain = new RainDropTop[rainSize];
		for (int i=0;i<rainSize;i++)
		{
			rain[i] = new RainDropTop();
		}
		_rainIndex = 0;
		_rain = rain;
	}
	
	
	public final void draw(ICanvas g)
	{
		// Drops are reset before the update pass, so a fresh drop moves once before its first
		// draw.
		produceRainDrop();
		setEnvironment(g);
		RainDropTop[] rain = _rain;
		int rainSize = rain.length;
		final int camW = _camW;
		final int camH = _camH;
		for (int i=0; i<rainSize; ++i)
		{
			rain[i].update();
			rain[i].draw(g, camW, camH);
		}
		
	}
	
	private final void setEnvironment(ICanvas g)
	{
		g.restore();
		g.setColor(_rainColor);
	}
	
	private final void produceRainDrop()
	{
		final int x = _rainAreaX;
		final int y = _rainAreaY;
		final int w = _rainAreaW;
		final int h = _rainAreaH;
		final RainDropTop[] rain = _rain;
		for (int i=0;i<_frequence;++i)
		{
			int xx = x + TMFunctions.RandomPositive(w);
			int yy = y + TMFunctions.RandomPositive(h);
			// The index is only wrapped after the loop. This works because the ring length is
			// always frequence*8, an exact multiple of the per-frame count. With frequence 2 and
			// length 16, the index goes 0, 2, …, 16 and then wraps to 0.
			rain[_rainIndex++].reset(xx, yy);
		}
		if (_rainIndex == rain.length)
		{
			_rainIndex = 0;
		}
	}
	
}
