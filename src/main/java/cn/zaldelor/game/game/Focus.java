/*
 * Drives the aiming reticle: keyboard and touch events set a direction, speed and flags, and tick
 * moves it and advances its animation. The single shared instance stores its position relative to
 * the screen, while getX, getY and getAttackBox add the camera offset to give world coordinates.
 * Every move is clamped so the reticle's attack box stays between the horizontal limits and above
 * the player. After each move the player is told through adjustActionByFocus.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameView;

/**
 * 鼠标或方向键控制
 */
public class Focus {

	/**
	 * Created when the class loads and reached only through getInstance, since the constructor is
	 * private, so every caller shares one reticle position.
	 */
	private static Focus instance = new Focus();

	private Animation ani;

	// 当前动作id
	private byte type;

	// 当前帧号
	private short frame;

	// 位置坐标
	private int x;

	private int y;

	/**
	 * Set by a movement key-down and cleared by key-up or pen-up; tick moves the reticle only
	 * while this is true.
	 */
	private boolean bMove;

	private boolean bFire;

	/**
	 * Read by move as 4 left, 8 right, 16 up and 32 down.
	 */
	private byte dir;

	/**
	 * Pixels moved per tick: 32 for the four main direction keys, 16 for keys 1 and 3.
	 */
	private int moveSpeed;

	public static Focus getInstance() {
		return instance;
	}

	private Focus() {
		this.x = 240;
		this.y = 266;

		ani = Animation.load("I_Focus.xani");
	}

	/**
	 * Hands the current frame to the animation so it can pick the matching frame in the new
	 * action; the id is narrowed to a byte.
	 */
	public void setType(int id) {
		this.frame = this.ani.setActCurrentFrame(id, this.frame);
		this.type = (byte) id;
	}

	public void draw(ICanvas g) {
		// 全动画绘制
		this.ani.draw(g, this.x, this.y, this.type, this.frame, 0, false);
	}

	/**
	 * Moving first means the clamp in move uses the attack box of the frame that is still shown.
	 */
	public void tick() {
		if (this.bMove) {
			this.move();
		}
		this.frame = this.ani.nextFrame(this.type, this.frame);
	}

	/**
	 * Turns the frame's box, relative to the reticle, into world coordinates: box [-10,-10,10,10]
	 * at x=240 with camera x 100 gives 330..350. The array is changed in place; a frame without a
	 * box gives null.
	 */
	public int[] getAttackBox() {
		int[] rect = this.ani.getAttackBox(this.type, this.frame);
		if (rect == null) {
			rect = null;
		} else {
			GameView gc = GameMainLogic.getInstance().getGameView();
			rect[0] = rect[0] + this.x + gc.getCameraX();
			rect[1] = rect[1] + this.y + gc.getCameraY();
			rect[2] = rect[2] + this.x + gc.getCameraX();
			rect[3] = rect[3] + this.y + gc.getCameraY();
		}

		return rect;
	}

	public void keyEventHandler(int key, int evt) {
		// key 键位 evt 事件号(0:key-down 1:key-up 2:key-hold 3:pen-up 4:pen-down
		// 5:pen-hold )
		if (evt == 4) {
			// 触摸屏pen-down
			// key高位为x坐标 key低位为y坐标
			int x = (key >> 16 & 0xFFFF);
			int y = (key & 0xFFFF);
			this.bFire = true;
			this.moveTo(x, y - 130);
		} else if (evt == 0) {
			// 键盘按下
			switch (key) {
			case 4:
			case 54:
				// 按键6
				this.bMove = true;
				this.dir = 8;
				this.moveSpeed = 32;
				break;
			case 5:
			case 50:
				// 按键2
				this.bMove = true;
				this.dir = 16;
				this.moveSpeed = 32;
				break;
			case 2:
			case 53:
				// 按键5
				this.bFire = true;
				break;
			case 6:
			case 56:
				// 按键8
				this.bMove = true;
				this.dir = 32;
				this.moveSpeed = 32;
				break;
			case 3:
			case 52:
				// 按键4
				this.bMove = true;
				this.dir = 4;
				this.moveSpeed = 32;
				break;
			case 49:
				// 按键1
				this.bMove = true;
				this.dir = 4;
				this.moveSpeed = 16;
				break;
			case 51:
				// 按键3
				this.bMove = true;
				this.dir = 8;
				this.moveSpeed = 16;
				break;
			}

		} else if (evt == 1 || evt == 3) {
			// 键盘抬起 或 触摸屏pen-up
			this.bMove = false;
			this.bFire = false;
		}
	}

	/** 移动到指定位置 */
	private void moveTo(int x, int y) {
		this.x = x;
		this.y = y;

		Player player = GameMainLogic.getInstance().getPlayer();
		GameView gc = GameMainLogic.getInstance().getGameView();

		// 以瞄准框的半宽半高限制范围
		int[] box = this.getAttackBox();
		// The subtraction binds before the shift, so a box 20 wide gives halfW 10.
		int halfW = box[2] - box[0] >> 1;
		int halfH = box[3] - box[1] >> 1;

		// Keeps x within [halfW, 480-halfW] so the box never crosses either side.
		this.x = (short) (this.x <= halfW ? halfW : this.x);
		this.x = (short) (this.x >= 480 - halfW ? 480 - halfW : this.x);

		this.y = (short) (this.y <= halfH ? halfH : this.y);
		// The lower limit is 32 pixels above the player's screen y, which is the player's world y
		// minus the camera y.
		this.y = (short) (this.y >= player.getY() - gc.getCameraY() - 32 ? player
				.getY()
				- gc.getCameraY() - 32 : this.y);

		player.adjustActionByFocus(this);
	}

	/** 方向移动 */
	private void move() {
		Player player = GameMainLogic.getInstance().getPlayer();
		GameView gc = GameMainLogic.getInstance().getGameView();

		int[] box = this.getAttackBox();
		int halfW = box[2] - box[0] >> 1;
		int halfH = box[3] - box[1] >> 1;

		if (this.dir == 4) {
			// 向左
			this.x = (short) (this.x - this.moveSpeed <= halfW ? halfW : this.x - this.moveSpeed);
		} else if (this.dir == 8) {
			// 向右
			this.x = (short) (this.x + this.moveSpeed >= 480 - halfW ? 480 - halfW : this.x
					+ this.moveSpeed);
		} else if (this.dir == 16) {
			// 向上
			this.y = (short) (this.y - this.moveSpeed <= halfH ? halfH : this.y - this.moveSpeed);
		} else if (this.dir == 32) {
			// 向下
			this.y = (short) (this.y + this.moveSpeed >= player.getY() - gc.getCameraY() - 32 ? player.getY()
					- gc.getCameraY() - 32 : this.y + this.moveSpeed);
		}

		player.adjustActionByFocus(this);
	}

	/**
	 * Adds the camera offset so callers such as projectile aiming get a world coordinate.
	 */
	public int getX() {
		GameView gc = GameMainLogic.getInstance().getGameView();

		return this.x + gc.getCameraX();
	}

	public int getY() {
		GameView gc = GameMainLogic.getInstance().getGameView();

		return this.y + gc.getCameraY();
	}

}
