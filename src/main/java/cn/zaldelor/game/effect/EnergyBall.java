/*
 * Draws a flickering jagged ring around a centre point. It walks the angle from 0 up to 90 degrees
 * in steps of the density. At each step it picks a radius that is randomly jittered and
 * alternately raised, then mirrors the point into all four quadrants. Each new point is joined by
 * a line to the previous point in the same quadrant, which closes the full circle. Two 4×2 point
 * buffers are swapped after each step, so the previous point never needs copying. The _isHigh
 * field flips on every draw, so the high and low spikes trade places from frame to frame and the
 * ring appears to pulse.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

public class EnergyBall
{
	// 圆球辐射能量波的效果类
	
	
	private static final int C_QUADRANT_NUM = 4;					// 象限数

	private static final int C_DRAW_ROUND_START_ANGLE = 0;			// 整个圆画线开始的角度
	private static final int C_DRAW_ROUND_END_ANGLE = 90;			// 整个圆画线结束的角度
	
	
	private static final int C_DEFAULT_ANGLE_DENSITY = 1;			// 默认的角度密度
	private static final int C_RADIX_POINT_POS = 10;				// 小数点位置，必须保持和TMFunctions中的定义一致

	private static final int C_DEFAULT_COLOR = 0xE5C46B;			// 默认颜色
	
	private static final int C_POS_X = 0;							// 存储x坐标的索引
	private static final int C_POS_Y = 1;							// 存储y坐标的索引
	private static final int C_STORE_DATA_NUM = 2;					// 存储数据的数量（x,y）
	private int _centerX;											// 能量球中心x
	private int _centerY;											// 能量球中心y
	private int _radius;											// 能量球半径（必须为正）
	private int _range;												// 能量波的范围（必须为正）
	private int _density;											// 画整个圆所需要的角度密度
	private int _color;  											// 设置画整个圆的颜色
	
	private boolean _isHigh;
	private int _newData[][];
	private int _oldData[][];
	
	
	
	
	public final void setCenterPos(int x, int y)
	{
		_centerX = x;
		_centerY = y;
	}
	
	public final void setRadius(int radius)
	{
		_radius = radius;
	}
	
	public final void setRange(int range)
	{
		_range = range;
	}
	
	public final void setDensity(int density)
	{
		_density = density;
	}
	
	public final void setColor(int color)
	{
		_color = color;
	}
	
	
	public EnergyBall(int x, int y, int radius, int range)
	{
		// The buffers are allocated once here and reused on every draw, one x,y pair for each
		// quadrant.
		_newData = new int[C_QUADRANT_NUM][C_STORE_DATA_NUM];
		_oldData = new int[C_QUADRANT_NUM][C_STORE_DATA_NUM];
		
		setCenterPos(x, y);
		setRadius(radius);
		setRange(range);
		setDensity(C_DEFAULT_ANGLE_DENSITY);
		setColor(C_DEFAULT_COLOR);
	}
	
	
	
	public EnergyBall(int x, int y, int radius, int range, int density)
	{
		_newData = new int[C_QUADRANT_NUM][C_STORE_DATA_NUM];
		_oldData = new int[C_QUADRANT_NUM][C_STORE_DATA_NUM];
		
		setCenterPos(x, y);
		setRadius(radius);
		setRange(range);
		setDensity(density);
		setColor(C_DEFAULT_COLOR);
	}
	
	
	
	public final void draw(ICanvas g)
	{
		g.setColor(_color);
		
		// The field is flipped on each draw, so the first point starts high on one frame and low
		// on the next.
		_isHigh = !_isHigh;
		boolean isHigh =_isHigh;
		
		final int radius = _radius;
		// Only half of _range is used. For example, radius 20 and range 10 give a low point of 20
		// plus RandomPositive(5), and a high point with 5 more added.
		final int range = _range >> 1;
		final int delta = range;
		final int density = _density;
		final int x = _centerX;
		final int y = _centerY;
		
		
		int angle = C_DRAW_ROUND_START_ANGLE;
		int buffer[][] =  _newData;
		int lastbuffer[][] = _oldData;
		int drawRadius;
		int dx;
		int dy;
		drawRadius = radius + TMFunctions.RandomPositive(delta);
		if(isHigh){
			drawRadius += range;
		}
		dx = (TMFunctions.sin(angle) * drawRadius)>>C_RADIX_POINT_POS;
		dy = (TMFunctions.cos(angle) * drawRadius)>>C_RADIX_POINT_POS;
		// The four copies are (+dx,+dy), (+dx,−dy), (−dx,−dy) and (−dx,+dy). One quarter-circle
		// walk therefore covers the whole ring.
		lastbuffer[0][C_POS_X] = x + dx;
		lastbuffer[0][C_POS_Y] = y + dy;
		lastbuffer[1][C_POS_X] = x + dx;
		lastbuffer[1][C_POS_Y] = y - dy;
		lastbuffer[2][C_POS_X] = x - dx;
		lastbuffer[2][C_POS_Y] = y - dy;
		lastbuffer[3][C_POS_X] = x - dx;
		lastbuffer[3][C_POS_Y] = y + dy;		
		// The density must be positive or the angle never reaches 90. With density 1 there are 90
		// steps and 360 lines. With density 7 the last step lands at 91.
		while(angle < C_DRAW_ROUND_END_ANGLE)
		{
			angle += density;
			// isHigh flips for every point, so consecutive points alternate between high and low.
			isHigh = !isHigh;
			drawRadius = radius + TMFunctions.RandomPositive(delta);
			if(isHigh){
				drawRadius += range;
			}
			dx = (TMFunctions.sin(angle) * drawRadius)>>C_RADIX_POINT_POS;
			dy = (TMFunctions.cos(angle) * drawRadius)>>C_RADIX_POINT_POS;
			buffer[0][C_POS_X] = x + dx;
			buffer[0][C_POS_Y] = y + dy;
			buffer[1][C_POS_X] = x + dx;
			buffer[1][C_POS_Y] = y - dy;
			buffer[2][C_POS_X] = x - dx;
			buffer[2][C_POS_Y] = y - dy;
			buffer[3][C_POS_X] = x - dx;
			buffer[3][C_POS_Y] = y + dy;
			
			int quadrant = 0;
			
			for (quadrant = 0;quadrant < C_QUADRANT_NUM;quadrant++)
			{
				g.drawLine(lastbuffer[quadrant][C_POS_X], 
									lastbuffer[quadrant][C_POS_Y],
									buffer[quadrant][C_POS_X], 
									buffer[quadrant][C_POS_Y]);
			}
			
			// Swapping the references makes the point just drawn become the start of the next
			// segment.
			int temp[][] = buffer;
			buffer = lastbuffer;
			lastbuffer = temp;
		}
	}
}
