/*
 * Draws the bottom status panel for the player captured when the window is built. The constructor
 * loads the digit images, the system animation and the icon animation, and records starting
 * frames. Each draw() paints the panel at y 640, the current gun's icon and an animated rank
 * badge. It then shows four capped three-digit numbers: HP, MP, grenades (gun 14) and the primary
 * gun's bullets. A dash replaces the bullet count when there is no primary gun or its id is 10.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.game.Gun;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GamePlayerAttribute extends AbstractWindow implements IWindow {
    /**
     * NUM[d] is the image-module frame drawn for digit d.
     */
    private static byte[] NUM = new byte[]{18, 19, 20, 21, 22, 23, 24, 25,
            26, 27};
    private static byte LINE = 29;
    private static byte RANK_1 = 19;// 一星
    private static byte RANK_FINAL = 27;// 最后
    private static byte HP = 14;
    private static byte MP = 15;
    private static byte BULLET = 16;
    private static byte GRENADE = 17;
    private static byte MOBILE = 18;
    private int gunId;
    /**
     * The player is read once at construction, so a later change of player object is not seen.
     */
    private Player player = GameMainLogic.getInstance().getPlayer();
    private Animation ani, goods;
    private ImageModule im;
    /**
     * offX, offY and dltX set panel positions and digit spacing; panel is the backdrop act.
     */
    private byte offX, offY, dltX, panel;
    private int playerRank;
    private short frame_rank, frame_hp,
            frame_mp, frame_bullet,
            frame_grenade, frame_mobile;

    public GamePlayerAttribute() {
        offX = 17;
        offY = 61;
        dltX = 7;
        panel = 42;

        im = ImageModule.load("I_System.xmod");
        ani = Animation.load("I_System.xani");
        goods = Animation.load("I_Icon.xani");

        // The rank animation act is offset from RANK_1; draw caps it at RANK_FINAL after advancing
        // the frame.
        playerRank = player.getRank() + RANK_1;
        frame_rank = ani.setActCurrentFrame(playerRank, 0);

        frame_hp = ani.setActCurrentFrame(HP, 0);
        frame_mp = ani.setActCurrentFrame(MP, 0);
        frame_bullet = ani.setActCurrentFrame(BULLET, 0);
        frame_grenade = ani.setActCurrentFrame(GRENADE, 0);
        frame_mobile = ani.setActCurrentFrame(MOBILE, 0);
    }

    public void draw(ICanvas g) {
        // 底板
        ani.draw(g, 0, 640, panel, 0, 0, false);
        // 枪械图标
        if (player.getPrimaryGun() == null) {
            gunId = 0;
        } else {
            // The icon act is the gun id mod 10, so id 23 draws act 3, at x 17·4 + 61 + 4 = 133
            // and y 17 + 640 + 61 = 718.
            gunId = player.getPrimaryGun().getId() % 10;
        }
        goods.draw(g, offX * 4 + offY + 4, offX + 640
                + offY, gunId, 0, 0, false);

        // 星级
        int x, y;
        int num;
        x = offX;
        // The rank frame advances once per draw, which animates the badge at x 17, y 739.
        frame_rank = ani.nextFrame(playerRank, frame_rank);
        if (playerRank >= RANK_FINAL) {
            playerRank = RANK_FINAL;
        }
        ani.draw(g, x, 800 - offY, playerRank, frame_rank, 0, false);
        // 生命
        x = offX * 10;
        y = 800 - offY + 10;
        // Digits sit at x + 7, x + 21 and x + 35. Hundreds draw only when nonzero, tens when
        // hundreds or tens are nonzero, and units always. HP 205 draws 2, 0, 5; HP 7 draws only 7
        // at x 170 + 35.
        int hp = player.getHp();
        if (hp >= 1000) {
            hp = 999;
        }

        num = hp / 100;
        if (num != 0)
            im.draw(g, x + dltX, y, NUM[num], 0);
        num = (hp - num * 100) / 10;
        if ((hp / 100 != 0) || !(num == 0))
            im.draw(g, x + dltX * 3, y, NUM[num], 0);
        num = hp % 10;
        im.draw(g, x + dltX * 5, y, NUM[num], 0);
        // 灵魂
        x = offX * offX - 6;
        int mp = player.getMp();
        if (mp >= 1000) {
            mp = 999;
        }

        num = mp / 100;
        if (num > 9) {
            num = 9;
        }
        if (num != 0)
            im.draw(g, x + dltX, y, NUM[num], 0);
        num = (mp - num * 100) / 10;
        if ((mp / 100 != 0) || !(num == 0))
            im.draw(g, x + dltX * 3, y, NUM[num], 0);
        num = mp % 10;
        im.draw(g, x + dltX * 5, y, NUM[num], 0);
        // 手榴弹
        x = 480 - offX * 4 - 2 - dltX;
        y = 800 - offY * 2;
        int ammunition = player.getGun(14).getBullets();
        if (ammunition >= 1000) {
            ammunition = 999;
        }
        num = ammunition / 100;
        if (num != 0)
            im.draw(g, x + dltX, y, NUM[num], 0);
        num = (ammunition - num * 100) / 10;
        if ((ammunition / 100 != 0) || !(num == 0))
            im.draw(g, x + dltX * 3, y, NUM[num], 0);
        num = ammunition % 10;
        im.draw(g, x + dltX * 5, y, NUM[num], 0);
        // 子弹480-offX*11-6
        x = 480 - offX * 11 - 6;
        Gun gun = player.getPrimaryGun();
        if (gun != null && gun.getId() != 10) {
            int ammunition1 = gun.getBullets();
            if (ammunition1 >= 1000) {
                ammunition1 = 999;
            }
            int num1 = ammunition1 / 100;
            if (num1 > 9) {
                num1 = 9;
            }

            if (num1 != 0)
                im.draw(g, x + dltX, y, NUM[num1], 0);
            num1 = (ammunition1 - num1 * 100) / 10;
            if ((ammunition1 / 100 != 0) || !(num1 == 0))
                im.draw(g, x + dltX * 3, y, NUM[num1], 0);
            num1 = ammunition1 % 10;
            im.draw(g, x + dltX * 5, y, NUM[num1], 0);
        } else
            im.draw(g, dltX * 2 + x + 3, y, LINE, 0);
    }
}
