/*
 * Fixed width and height constants, 480 by 800, for other code to read.
 */
package cn.zaldelor.game.engine;

public class DeviceInfo
{
  public static final int WIDTH = 480;
  public static final int HEIGHT = 800;
}
