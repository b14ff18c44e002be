/*
 * Draws a spinning fan of filled triangles that radiate from a centre point and are clipped to the
 * camera rectangle. On construction it stores the camera size and derives a radius. It also puts
 * the centre in the middle of the camera, picks white, and spreads six ray angles evenly at 0, 60,
 * …, 300 degrees. Each draw call advances every angle by the angular speed. It then fills one
 * triangle from the centre to two points on the circle, at the ray angle and 20 degrees past it.
 * The centre and radius are held in fixed point with 10 fraction bits.
 */
package cn.zaldelor.game.effect;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.TMFunctions;

public class CircleRay
{
	// 旋转放射效果
	
	private static final int C_RADIX_POINT_POS = 10;			// 定点小数点位数，必须与TMFunctions对应
	private static final int C_DEFAULT_ANGLE_SPEED = 10;			// 默认角速度，必须是正的
	private static final int C_RAY_ANGLE_DISTANCE = 20;			// 默认三角形射线的夹角(角度值)
	private static final int C_MAX_RAY_NUM = 6;
	
	
	private int _ray[];											// 当前射线的角度(角度值)
	private int _camW;											// 摄像机宽度
	private int _camH;											// 摄像机高度
	private int _rayColor;										// 射线颜色
	private int _radius;										// 射线半径
	private int _centerX;										// 中心点（摄像机左上角为原点）
	private int _centerY;
	private int _angleSpeed;
	
	public final void setAngleSpeed(int angleSpeed)
	{
		_angleSpeed = angleSpeed;
	}
	
	public final void setCenter(int x, int y)
	{
		_centerX = x << C_RADIX_POINT_POS;
		_centerY = y << C_RADIX_POINT_POS;
	}
	
	public final void setColor(int color)
	{
		_rayColor = color;
	}
	
	
	public CircleRay(int camw, int camh)
	{
		initialize(camw, camh);
		setAngleSpeed(C_DEFAULT_ANGLE_SPEED);
	}
	
	
	public CircleRay(int camw, int camh, int angleSpeed)
	{
		initialize(camw, camh);
		setAngleSpeed(angleSpeed);
	}
	
	
	private final void initialize(int camw, int camh)
	{
		setCameraSize(camw, camh);
		calculateRadius();
		setCenter(camw >> 1, camh >> 1);
		setColor(0xffffff);
		initRayData();
	}
	
	
	private final void setCameraSize(int camw, int camh)
	{
		_camW = camw;
		_camH = camh;
	}
	
	
	private final void calculateRadius()
	{
		// The radius is the longer camera side plus one eighth. For 480×800 that is 800<<10 =
		// 819200, plus 102400, giving 921600, which is 900 pixels. The triangle tips therefore
		// land well beyond the screen edges.
		_radius = Math.max(_camW, _camH) << C_RADIX_POINT_POS;
		_radius += _radius >> 3;
	}
	
	private final void initRayData()
	{
		int ray[] = new int[C_MAX_RAY_NUM];
		
		final int angle = 360/C_MAX_RAY_NUM;
		int i=0;
		// The step is 360/6 = 60 degrees, so the rays start evenly spaced around the circle.
		for(i=0; i<C_MAX_RAY_NUM; ++i){
			ray[i] = i*angle;
		}
		_ray = ray;
	}
	
	
	
	
	public final void draw(ICanvas g)
	{
		setEnvironment(g);
		
		int ray[] = _ray;
		int i = 0;
		for(i=0; i<C_MAX_RAY_NUM; ++i){
			// The angle is updated in place in the shared array, so the rotation carries over
			// between frames. The speed is in degrees per draw call.
			ray[i] += _angleSpeed;
			drawRay(g, ray[i]);
		}

	}
	
	
	private final void setEnvironment(ICanvas g)
	{
		g.setClip(0, 0, _camW, _camH);
		g.setColor(_rayColor);
	}
	
	
	
	private final void drawRay(ICanvas g, int angle)
	{
		final int x = _centerX;
		final int y = _centerY;
		final int r = _radius;
	
		
		// The sin·r product is shifted right once to remove the trig scale. The result is still a
		// fixed-point offset added to the fixed-point centre, and the next shift converts it to
		// pixels.
		int x1 = x + ((TMFunctions.sin(angle) * r) >> C_RADIX_POINT_POS);
		int y1 = y + ((TMFunctions.cos(angle) * r) >> C_RADIX_POINT_POS);

		x1 = x1 >> C_RADIX_POINT_POS;
		y1 = y1 >> C_RADIX_POINT_POS;
		
		// The second edge sits 20 degrees further on, which sets how wide each ray's wedge is.
		final int angle2 = angle + C_RAY_ANGLE_DISTANCE;
		int x2 = x + ((TMFunctions.sin(angle2) * r) >> C_RADIX_POINT_POS);
		int y2 = y + ((TMFunctions.cos(angle2) * r) >> C_RADIX_POINT_POS);

		x2 = x2 >> C_RADIX_POINT_POS;
		y2 = y2 >> C_RADIX_POINT_POS;
		
		
		final int cx = x >> C_RADIX_POINT_POS;
		final int cy = y >> C_RADIX_POINT_POS;
		g.fillTriangle(cx, cy, x1, y1, x2, y2);
	}
}
