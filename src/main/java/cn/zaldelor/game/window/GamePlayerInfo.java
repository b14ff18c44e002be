/*
 * Shows a full-screen, five-tab window over the player's tasks, guns, shop, honors and status, and
 * lets the player buy shop items with experience and equip guns. Tabs cycle through changeTab,
 * whose loader points items at the tab's list and resets the description panel's scroll.
 * keyEventHandler first turns touch presses, drags and releases into the same key codes the
 * hardware keys use, then handles every code in one switch. Each draw paints the frame, the page
 * markers and buttons, and then the active tab. The draw methods compute rows, and the key handler
 * later reads that value.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.game.ad.WapsAD;
import cn.zaldelor.game.engine.GameTask;
import cn.zaldelor.game.game.Gun;
import cn.zaldelor.game.game.Item;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

import java.util.Vector;

public class GamePlayerInfo extends AbstractWindow implements IWindow
{
    /**
     * Source of the border corners, border lines and title animation. The page markers and buttons
     * come from the image module loaded beside it.
     */
    private Animation ani;
    private ImageModule im;

    /**
     * Current animation frames. drawBack advances them once per draw, so the border animates at
     * the frame rate.
     */
    private int corner_frame;
    private int line_frame;
    private int arrow_frame;
    private int title_frame;

    /**
     * Corner actions in drawBack's order: top-left, top-right, bottom-left, bottom-right.
     */
    private int[] corner_act = new int[]{4, 5, 6, 7};
    /**
     * Border line actions for top, bottom, left and right. The list separators reuse the first
     * one.
     */
    private int[] line_act = new int[]{8, 9, 10, 11};
    private int[] arrow_act = new int[]{2, 3};
    private int title_act = 12;

    /**
     * Pixel layout of the panel inside the 480-by-800 area that drawBack fills and the touch code
     * tests.
     */
    private static int CORNER = 17;
    private static int TOP = 52;
    private static int ITEM_HEIGHT = 65;
    private static int ICON_WIDTH = 150;
    private static int LINE_LENGTH = 8;
    private static int LINE_WIDTH = 6;

    /**
     * The panel spans x LEFT..RIGHT and y TOP..BOTTOM. The 80 px band below BOTTOM holds the page
     * markers and the buttons.
     */
    private static int LEFT = 2;
    private static int RIGHT = 478;
    private static int BOTTOM = 720;

    /**
     * Active tab, 0..4. It starts at 2, the shop list that init loads.
     */
    private int tab = 2;

    /**
     * items aliases the list of the active tab, and the key handler bounds its selection against
     * it. shops, tasks and honors are built once and then reused.
     */
    private Vector items;
    private Vector shops;
    private Vector tasks;
    private Vector honors;

    private Player player;
    /**
     * listItem is the selected index into items. drawIndex is the index of the first visible row.
     */
    private int listItem = 0;
    private int drawIndex = 0;

    /**
     * rows is set by the tab's draw method on every frame, so navigation uses the value from the
     * last frame drawn. desc_height is the height of the description panel, set to 160 by every
     * loader.
     */
    private int rows;
    private int desc_height;

    /**
     * One page marker per tab. This matches the five entries of tabTitle.
     */
    private byte PAGE = 5;

    private String[] tabTitle;
    private GameText playerStatus;
    private GameText playerStatusInfo;

    /**
     * isinit stays false until the first event arrives. bSelected is set by a press in the list
     * area and is consumed by the following release or cancelled by a drag scroll.
     */
    private boolean isinit;
    private boolean bSelected;

    /**
     * offX is the horizontal marquee offset of the selected row's text. offY is the vertical
     * scroll of the description panel. Both are shared by all tabs and reset whenever the
     * selection moves.
     */
    private int offX;
    private int offY;

    /**
     * Anchor of the current touch. It is re-based each time a drag triggers a scroll or a swipe,
     * so long drags act in steps.
     */
    private int dragX;
    private int dragY;

    /**
     * The constructor loads everything at once, so the window is ready to draw and opens on the
     * shop tab.
     */
    public GamePlayerInfo()
    {
        init();
    }

    /**
     * init bypasses changeTab, so listItem and drawIndex keep their field defaults of 0.
     */
    public void init()
    {
        ani = Animation.load("I_System.xani");
        im = ImageModule.load("I_System.xmod");
        title_frame = ani.setActCurrentFrame(title_act, 0);
        arrow_frame = ani.setActCurrentFrame(arrow_act[0], 0);
        // The player is fetched once here, and every tab reads this same object.
        player = GameMainLogic.getInstance().getPlayer();

        // The title order matches the tab indices 0..4 that changeTab and drawContent dispatch on.
        tabTitle = new String[]
                {
                        GameMainLogic.getString(22),
                        GameMainLogic.getString(23),
                        GameMainLogic.getString(24),
                        GameMainLogic.getString(25),
                        GameMainLogic.getString(26)};
        corner_frame = ani.setActCurrentFrame(corner_act[0], 0);
        line_frame = ani.setActCurrentFrame(line_act[0], 0);

        loadShops();
    }

    /**
     * loadGuns is not cached. Each visit re-wraps every gun description, and the player's own gun
     * vector becomes items, so changes to the guns show up directly.
     */
    private void loadGuns()
    {
        Gun gun;
        for (int i = 0; i < player.getGuns().size(); i++)
        {
            gun = (Gun) player.getGuns().elementAt(i);
            // The wrap width is RIGHT - LEFT - CORNER = 478 - 2 - 17 = 459 px. Every loader uses
            // the same width.
            gun.setDescArr(GameText.getStrings(gun.getDesc(), RIGHT - LEFT - CORNER));
        }
        desc_height = 160;
        // offY = 12 - 160 = -148 makes the description start just below the panel's visible area;
        // drawShop explains the scroll.
        offY = 12 - desc_height;
        items = player.getGuns();
    }

    /**
     * Builds the shop list only on the first call. Later calls reuse it and only reset the panel
     * state.
     */
    private void loadShops()
    {
        if (shops == null)
        {
            shops = new Vector(2, 2);
            // GAME_SHOP is a global in the Lua environment, read as a 1-based array of item ids.
            // If it is absent, the shop stays empty.
            LuaTable t = (LuaTable) GameMainLogic.getInstance().getLuaState().getEnvironment().rawget("GAME_SHOP");
            if (t != null)
            {
                Item item;
                for (int i = 1, id, n = t.len(); i <= n; i++)
                {
                    // Each entry goes through long to int, so a fractional Lua number is
                    // truncated.
                    id = (int) BaseLib.rawTonumber(t.rawget(i)).longValue();
                    item = Item.getItem(id);
                    item.setDescArr(GameText.getStrings(item.getDesc(), RIGHT - LEFT - CORNER));
                    shops.addElement(item);
                }
            }
        }
        // These three lines run on every call, even when the cached list is reused, so returning
        // to the tab restarts the description scroll.
        desc_height = 160;
        offY = 12 - desc_height;
        items = shops;
    }

    /**
     * Builds the visible task list once from the player's tasks. Names and descriptions come from
     * the GAME_TASKS Lua table.
     */
    private void loadTasks()
    {
        if (tasks == null)
        {
            tasks = new Vector(2, 2);
            // The table may be absent. Tasks then get no name from Lua and are kept only if a name
            // was already set.
            LuaTable ltTasks = (LuaTable) GameMainLogic.getInstance().getLuaState().getEnvironment().rawget("GAME_TASKS");
            GameTask task;
            for (int i = 0; i < player.getTasks().size(); i++)
            {
                task = (GameTask) player.getTasks().elementAt(i);
                if (task.isShow())
                {
                    if (ltTasks != null)
                    {
                        // Lua arrays are 1-based, so task id 0 reads entry 1.
                        LuaTable ltTask = (LuaTable) ltTasks.rawget(task.getId() + 1);
                        if (ltTask != null)
                        {
                            task.setName(BaseLib.rawTostring(ltTask.rawget("name")));
                            LuaTable ltStatus = (LuaTable) ltTask.rawget("status");
                            LuaTable status;
                            // Every status entry is scanned. If several match the task's current
                            // status, the text of the last match is the one kept.
                            for (int j = 1; j <= ltStatus.len(); j++)
                            {
                                status = (LuaTable) ltStatus.rawget(j);
                                if (BaseLib.rawTonumber(status.rawget(1)).longValue() == task.getStatus())
                                {
                                    task.setDescs(GameText.getStrings(BaseLib.rawTostring(status.rawget(2)), RIGHT - LEFT - CORNER));
                                }
                            }
                        }
                    }
                    // A task with a null name is left out of the list even when isShow is true.
                    if (task.getName() != null)
                    {
                        tasks.addElement(task);
                    }
                }
            }
        }
        desc_height = 160;
        offY = 12 - desc_height;
        items = tasks;
    }

    /**
     * Same pattern as loadShops, using GAME_HONOR. Whether an honor is owned is not stored here;
     * drawHonor reads it from the player's bit mask on each frame.
     */
    private void loadHonors()
    {
        if (honors == null)
        {
            honors = new Vector(2, 2);
            LuaTable t = (LuaTable) GameMainLogic.getInstance().getLuaState().getEnvironment().rawget("GAME_HONOR");
            if (t != null)
            {
                Item honor;
                for (int i = 1, id, n = t.len(); i <= n; i++)
                {
                    id = (int) BaseLib.rawTonumber(t.rawget(i)).longValue();
                    honor = Item.getItem(id);
                    honor.setDescArr(GameText.getStrings(honor.getDesc(), RIGHT - LEFT - CORNER));
                    honors.addElement(honor);
                }
            }
        }
        desc_height = 160;
        offY = 12 - desc_height;
        items = honors;
    }

    /**
     * Rebuilt on each visit to the status tab, so the numbers are a snapshot taken when the tab
     * opened. They do not refresh while it stays open.
     */
    private void loadStatus()
    {
        // sb collects the ten labels. sbInfo collects the ten values, one per line, in the same
        // order, so the two columns line up row by row.
        StringBuffer sb = new StringBuffer();
        StringBuffer sbInfo = new StringBuffer();
        sb.append(GameMainLogic.getString(27));
        sbInfo.append(player.getHp());
        sb.append(GameMainLogic.getString(28));
        sbInfo.append("\n");
        sbInfo.append(player.getMaxHp());
        sb.append(GameMainLogic.getString(29));
        sbInfo.append("\n");
        sbInfo.append(player.getMp());
        sb.append(GameMainLogic.getString(30));
        sbInfo.append("\n");
        sbInfo.append(player.getMaxMp());
        sb.append(GameMainLogic.getString(31));
        sbInfo.append("\n");
        sbInfo.append(player.getRankName());
        sb.append(GameMainLogic.getString(32));
        sbInfo.append("\n");
        // Rank is shown 1-based out of 9. For example, getRank() of 0 is shown as "1/9".
        sbInfo.append(player.getRank() + 1);
        sbInfo.append("/9");
        sb.append(GameMainLogic.getString(33));
        sbInfo.append("\n");
        sbInfo.append(player.getExp());
        sb.append(GameMainLogic.getString(34));
        sbInfo.append("\n");
        sbInfo.append(player.getExpConsumed());
        sb.append(GameMainLogic.getString(35));
        sbInfo.append("\n");
        // mapStat is likewise shown 1-based out of 12. gunStat is shown as it is, out of 5.
        sbInfo.append(player.mapStat() + 1);
        sbInfo.append("/12");
        sb.append(GameMainLogic.getString(36));
        sbInfo.append("\n");
        sbInfo.append(player.gunStat());
        sbInfo.append("/5");

        // The text objects are created once and reused. The init calls below refill them on every
        // visit.
        if (playerStatus == null)
        {
            playerStatus = new GameText();
            playerStatus.setTxtMode(4, 0, GameText.COLOR_SILVER);
            playerStatus.initScrollBar(0, new Long(0), 4, 0, new Long(GameText.COLOR_SILVER), 4);
        }

        if (playerStatusInfo == null)
        {
            playerStatusInfo = new GameText();
            playerStatusInfo.setTxtMode(4, 0, GameText.COLOR_SILVER);
            playerStatusInfo.initScrollBar(0, new Long(0), 4, 0, new Long(GameText.COLOR_SILVER), 4);
        }


        // The label column starts at x 17. The value column starts at x 287 = LEFT + 15 +
        // ICON_WIDTH * 9 / 5 = 2 + 15 + 270, the same value given as the label column's third
        // argument, so the columns meet there. Both get a height of 720 - 52 - 17 = 651.
        playerStatus.init(sb.toString(),
                LEFT + 15,
                TOP + 7,
                LEFT + 15 + ICON_WIDTH * 9 / 5,
                BOTTOM - TOP - CORNER);

        playerStatusInfo.init(sbInfo.toString(),
                LEFT + 15 + ICON_WIDTH * 9 / 5,
                TOP + 7,
                RIGHT - LEFT - 30,
                BOTTOM - TOP - CORNER);

    }

    /**
     * Works in two stages. Touch events 2 (press), 4 (drag) and 3 (release) carry x in the upper
     * 16 bits of key and y in the lower 16 bits, and are translated into key codes. The second
     * switch then handles those codes and the hardware keys alike.
     */
    public void keyEventHandler(int key, int evt)
    {
        // The first event after construction, and every evt 1, only sets isinit and is otherwise
        // ignored.
        if (evt == 1 || !isinit)
        {
            isinit = true;
            return;
        }
        switch (evt)
        {
            case 2:
                // Unpacking example: key 0x00C80190 gives px 200 and py 400.
                int px = ((key >> 16) & 0xFFFF);
                int py = (key & 0xFFFF);
                dragY = py;
                dragX = px;
                // A tap outside the zones below is no key.
                key = -1;

                // Zones are tested in order. In the bottom band, TXT_H * 3 / 2 high, the left
                // corner gives confirm key 0 and the right corner gives close key 1. In the header
                // strip (y ≤ 52), the left third gives the previous tab and the right third gives
                // the next tab. Anything in between arms bSelected for the release.
                if (py >= 0 && px >= 0 && px <= 480 && py <= 800)
                {
                    if (py > 800 - GameText.TXT_H * 3 / 2)
                    {
                        if (px <= GameText.TXT_W * 4 && px >= 0)
                        {
                            key = 0;
                        }
                        else if (px >= 480 - GameText.TXT_W * 4)
                        {
                            key = 1;
                        }
                    }
                    else if (py <= TOP)
                    {
                        if (px < 160)
                        {
                            key = 52;
                        }
                        else if (px > 320)
                        {
                            key = 54;
                        }
                    }
                    else
                    {
                        bSelected = true;
                    }
                    // Tested last, so it overrides any key chosen above for a press in this box in
                    // the right third, just below the header. bSelected stays set because the
                    // press also lies in the list area.
                    if (px > 320 && py < 114 && py > 57)
                    {
                        key = 9;
                    }
                }
                break;
            // Vertical distance is checked first. Dragging more than 50 px down shows earlier
            // rows, and dragging up shows later rows while any remain. Each step re-bases dragY,
            // so a long drag moves one row per 50 px, and it cancels the pending tap selection.
            case 4:
                int px_drag = ((key >> 16) & 0xFFFF);
                int py_drag = (key & 0xFFFF);
                if (py_drag - dragY > 50 && py_drag - dragY <= 800)
                {
                    if (drawIndex > 0)
                    {
                        drawIndex--;
                        dragY = py_drag;
                        bSelected = false;
                        // Leaving here skips the horizontal swipe check. When the list cannot
                        // scroll further, control falls through to that check instead.
                        break;
                    }
                }
                else if (dragY - py_drag > 50 && dragY - py_drag <= 800)
                {
                    if (drawIndex + rows < items.size())
                    {
                        drawIndex++;
                        dragY = py_drag;
                        bSelected = false;
                        break;
                    }
                }
                // A horizontal swipe over 160 px acts as a tab key: leftward gives 54 (next tab)
                // and rightward gives 52 (previous tab).
                if (dragX - px_drag > 160 && dragX - px_drag <= 480)
                {
                    key = 54;
                    dragX = px_drag;
                }
                else if (px_drag - dragX > 160 && px_drag - dragX <= 480)
                {
                    key = 52;
                    dragX = px_drag;
                }
                break;
            // Acts only if the press armed bSelected in the list area and no drag scroll cancelled
            // it since.
            case 3:
                if (bSelected)
                {
                    int py_click = (key & 0xFFFF);
                    if (py_click >= 0 && py_click <= 800)
                    {
                        // 69 = TOP + LINE_WIDTH * 2 + 5 is the top of the first gun row. Example:
                        // py 200 with drawIndex 0 gives (200 - 69) / 65 = 2.
                        int index = (py_click - (TOP + LINE_WIDTH * 2 + 5)) / ITEM_HEIGHT + drawIndex;
                        // Shop rows are drawn lower, below the experience header, so the index is
                        // moved back by one row on that tab.
                        if (tab == 2)
                            index--;
                        if (index < items.size() && index >= 0)
                        {
                            // Tapping the row that is already selected acts as confirm key 0.
                            // Tapping another row only selects it.
                            if (listItem == index)
                            {
                                key = 0;
                            }
                            else
                            {
                                listItem = index;
                            }
                        }
                    }
                    bSelected = false;
                }
                break;
        }

        switch (key)
        {
            case 3:
            case 52:
                // Adding the length keeps the left operand non-negative. For example, tab 0 gives
                // (5 + 0 - 1) % 5 = 4, the last tab.
                tab = (tabTitle.length + tab - 1) % tabTitle.length;
                changeTab(tab);
                break;
            case 4:
            case 54:
                // Wraps forward, so tab 4 gives 0.
                tab = (tab + 1) % tabTitle.length;
                changeTab(tab);
                break;
            case 1:
            case 8:
                close();
                break;
            case 5:
            case 50:
                // On the status tab, up/down scroll both status columns instead of moving a list
                // selection.
                if (tab == tabTitle.length - 1)
                {
                    playerStatus.keyEventHandler(key, evt);
                    playerStatusInfo.keyEventHandler(key, evt);
                    break;
                }
                // Moves the selection up and clamps it at 0. The window scrolls one row once the
                // selection leaves its top. Resetting offY and offX restarts the description
                // scroll and the marquee for the new row.
                listItem--;
                if (listItem <= 0)
                    listItem = 0;

                if (listItem < drawIndex)
                    drawIndex--;
                offY = 12 - desc_height;
                offX = 0;
                break;
            case 6:
            case 56:
                if (tab == tabTitle.length - 1)
                {
                    playerStatus.keyEventHandler(key, evt);
                    playerStatusInfo.keyEventHandler(key, evt);
                    break;
                }
                // Clamps at the last index. Scrolling relies on rows from the last frame drawn to
                // know where the visible window ends.
                listItem++;
                if (listItem >= items.size())
                    listItem = items.size() - 1;
                if (listItem >= drawIndex + rows)
                    drawIndex++;
                offY = 12 - desc_height;
                offX = 0;
                break;
            case 0:
            case 2:
            case 53:
                // Only the gun and shop tabs act on confirm. The resulting tip, if any, is added
                // as a child window.
                GameTip gameTip = null;
                switch (tab)
                {
                    case 0:
                        break;
                    case 1:
                        // listItem indexes the player's gun vector, the same list drawGun shows.
                        Gun gun = (Gun) player.getGuns().elementAt(listItem);
                        if (gun != null)
                        {
                            // An unowned gun only shows tip 38. Gun id 14 only shows tip 39.
                            // Player subclasses 2 and 3 get tip 42. Only the remaining case equips
                            // the gun and shows tip 41.
                            if (!gun.isHave())
                            {
                                gameTip = new GameTip(20, 266, GameMainLogic.getString(38), 0, GameText.COLOR_SILVER);
                                break;
                            }
                            switch (gun.getId())
                            {
                                case 14:
                                    gameTip = new GameTip(20, 266, GameMainLogic.getString(39), 0, GameText.COLOR_SILVER);
                                    break;
                                default:
                                    if (player.getSubclass() == 3 || player.getSubclass() == 2)
                                    {
                                        gameTip = new GameTip(20, 266, GameMainLogic.getString(42), 0, GameText.COLOR_SILVER);
                                        break;
                                    }
                                    player.equipGun(gun.getId(), true);
                                    gameTip = new GameTip(20, 266, GameMainLogic.getString(41), 0, GameText.COLOR_SILVER);
                                    break;
                            }
                        }
                        break;
                    case 2:
                        // An empty shop leaves listItem at 0 or, after a down key, at -1: no row.
                        if (listItem < 0 || listItem >= shops.size())
                            break;
                        Item item = (Item) shops.elementAt(listItem);
                        // Cost is compared with experience, the value buyItem spends. Too little
                        // experience shows the tip without calling buyItem.
                        if (player.getExp() < item.getCost())
                        {// 本钱不够
                            gameTip = new GameTip(20, 200, GameMainLogic.getString(37), 0, GameText.COLOR_SILVER);
                            break;
                        }

                        // buyItem returns tip text for both a refusal and a completed purchase.
                        String str = buyItem(item);
                        if (str != null)
                            gameTip = new GameTip(20, 266, str, 0, GameText.COLOR_SILVER);
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                }
                if (gameTip != null)
                    add(gameTip);
                break;
            case 9:
                //显示广告
                ((WapsAD) GameMainLogic.getInstance().getAdHandler(2)).showAds();
                break;
        }
    }

    /**
     * Resets the selection and scroll to the top, then runs the loader for the new tab. The status
     * loader fills its text objects instead, so on that tab items still refers to the previous
     * tab's list.
     */
    private void changeTab(int tab)
    {
        listItem = 0;
        drawIndex = 0;
        switch (tab)
        {
            case 0:
                loadTasks();
                break;
            case 1:
                loadGuns();
                break;
            case 2:
                loadShops();
                break;
            case 3:
                loadHonors();
                break;
            case 4:
                loadStatus();
                break;
        }
    }

    /**
     * Each case below refuses certain purchases by returning a tip without charging anything.
     * Otherwise the cost moves from experience into expConsumed and the item is picked up.
     * Example: exp 500 and cost 120 leave exp 380 and add 120 to expConsumed.
     */
    private String buyItem(Item item)
    {
        String strTip = GameMainLogic.getString(43);
        switch (item.getId())
        {
            case 1:
            case 2:
            case 3:
            case 4:
                // Items 1–4 are checked against the gun whose id is 10 higher; item 2 checks gun
                // 12. The purchase is refused only when that gun is owned and holds 999 or more
                // bullets.
                Gun g = player.getGun(item.getId() + 10);
                if (g != null && g.isHave())
                {
                    if (g.getBullets() >= 999)
                    {
                        strTip = GameMainLogic.getString(87);
                        return strTip;
                    }
                }
                break;
            // These ids name guns directly, and the purchase is refused when that gun is already
            // owned.
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                Gun gun = player.getGun(item.getId());
                if (gun != null && gun.isHave())
                {
                    strTip = GameMainLogic.getString(46);
                    return strTip;
                }
                break;
            case 34:
                if (player.isHaveMap(34))
                {
                    strTip = GameMainLogic.getString(47);
                    return strTip;
                }
                break;
            // Item 50 is refused at full hp. Item 51 is refused at full mp.
            case 50:
                if (player.getHp() >= player.getMaxHp())
                {
                    strTip = GameMainLogic.getString(44);
                    return strTip;
                }
                break;
            case 51:
                if (player.getMp() >= player.getMaxMp())
                {
                    strTip = GameMainLogic.getString(45);
                    return strTip;
                }
                break;
        }
        // Cost is not rechecked here; the confirm handler has already compared experience with it.
        player.setExp(player.getExp() - item.getCost());
        player.setExpConsumed(player.getExpConsumed() + item.getCost());
        item.pick(player, true);
        return strTip;
    }

    public void draw(ICanvas g)
    {
        // The call order sets the layering: backdrop first, then markers and buttons, and the tab
        // content last, on top.
        super.draw(g);

        drawBack(g);

        drawPage(g);

        drawButton(g);

        drawContent(g);
    }

    /**
     * Centres five markers with gaps of half a marker width: left = (480 - 5w - 2w) / 2. With w =
     * 20 this gives 170, markers at 170, 200, …, 290, and the last ending at 310, which leaves 170
     * px on each side. Vertically they are centred in the 80 px band below BOTTOM.
     */
    private void drawPage(ICanvas g)
    {
        float w = im.getSptWidth(68);
        float h0 = im.getSptHeight(68);
        float h = im.getSptHeight(70);
        float left = (480.0f - PAGE * w - w / 2.0f * (PAGE - 1)) / 2.0f;
        for (int i = 0; i < PAGE; i++)
        {
            im.draw(g, (int) (left + i * (3.0f * w / 2.0f)), BOTTOM + (int) (800 - BOTTOM - h - h0) / 2, 68, 0);
            if (tab == i)
            {
                // The active tab gets image 7 drawn over its marker, offset 4 px right and 5 px
                // down.
                im.draw(g, (int) (left + i * (3.0f * w / 2.0f) + 4), (int) (800 - BOTTOM - h - h0) / 2 + BOTTOM + 5, 7, 0);
            }
        }
    }

    /**
     * The loop draws only where i equals tab, so one set of buttons appears. Image 70 at
     * bottom-left is shown only on the gun and shop tabs, the only tabs where confirm (key 0 from
     * a bottom-left tap) does anything. Image 69 at bottom-right is always shown, over the close
     * zone.
     */
    private void drawButton(ICanvas g)
    {
        float w = im.getSptWidth(70);
        float h = im.getSptHeight(70);
        for (int i = 0; i < PAGE; i++)
        {
            if (tab == i)
            {
                if (tab == 2 || tab == 1)
                {
                    im.draw(g, 0, (int) (800 - h), 70, 0);
                }
                im.draw(g, (int) (480 - w), (int) (800 - h), 69, 0);
            }
        }

    }

    private void drawBack(ICanvas g)
    {
        // Dims the whole 480-by-800 area with a translucent fill before the border is drawn over
        // it.
        g.fillTransparentRect(0, 0, 480, 800, 0x122243, 70);

        corner_frame = ani.nextFrame(corner_act[0], corner_frame);
        line_frame = ani.nextFrame(line_act[0], line_frame);
        arrow_frame = ani.nextFrame(arrow_act[0], arrow_frame);

        // Ceiling division of the span by the segment length. w = 478 - 2 - 34 = 442 gives 55 with
        // remainder 2, so 56 segments. The last one overhangs into the corner piece, which is
        // drawn afterwards on top of it.
        int w = RIGHT - LEFT - CORNER * 2;
        int count;
        if (w % LINE_LENGTH == 0)
        {
            count = w / LINE_LENGTH;
        }
        else
        {
            count = w / LINE_LENGTH + 1;
        }
        for (int i = 0; i < count; i++)
        {
            ani.draw(g, (LEFT + CORNER) + i * LINE_LENGTH, TOP, line_act[0], line_frame, 0, false);
            ani.draw(g, (LEFT + CORNER) + i * LINE_LENGTH, BOTTOM, line_act[1], line_frame, 0, false);
        }

        // h = 720 - 52 - 34 = 634, which gives 79 with remainder 2, so 80 segments per side.
        int h = BOTTOM - TOP - CORNER * 2;

        if (h % LINE_LENGTH == 0)
        {
            count = h / LINE_LENGTH;
        }
        else
        {
            count = h / LINE_LENGTH + 1;
        }
        for (int i = 0; i < count; i++)
        {
            ani.draw(g, LEFT, (TOP + CORNER) + i * LINE_LENGTH, line_act[2], line_frame, 0, false);
            ani.draw(g, RIGHT, (TOP + CORNER) + i * LINE_LENGTH, line_act[3], line_frame, 0, false);
        }

        // Corners are drawn after the lines so they cover the overhanging segment ends.
        ani.draw(g, LEFT, TOP, corner_act[0], corner_frame, 0, false);
        ani.draw(g, RIGHT, TOP, corner_act[1], corner_frame, 0, false);
        ani.draw(g, LEFT, BOTTOM, corner_act[2], corner_frame, 0, false);
        ani.draw(g, RIGHT, BOTTOM, corner_act[3], corner_frame, 0, false);

        title_frame = ani.nextFrame(title_act, title_frame);

        ani.draw(g, 240, TOP, title_act, title_frame, 0, false);

        // With the literal "CN" both comparisons are false, so the else branch and its TXT_W * 3 /
        // 2 offsets run. The header shows the previous, current and next tab names, wrapping the
        // same way as the key handler.
        if ("CN".trim().equals("EN") || "CN".trim().equals("KR"))
        {
            GameText.drawString(g, tabTitle[(tabTitle.length + tab - 1) % tabTitle.length],
                    GameText.TXT_W * 2 + 120, TOP / 2 - GameText.TXT_H_H / 3, 0x6699cc, 8);
            GameText.drawString(g, tabTitle[tab],
                    240, TOP / 2 - GameText.TXT_H_H / 3, 0x336699F0FCFFL, 1);
            GameText.drawString(g, tabTitle[(tab + 1) % tabTitle.length],
                    360 - GameText.TXT_W * 2, TOP / 2 - GameText.TXT_H_H / 3, 0x6699cc, 4);
        }
        else
        {
            GameText.drawString(g, tabTitle[(tabTitle.length + tab - 1) % tabTitle.length],
                    GameText.TXT_W * 3 / 2 + 120, TOP / 2 - GameText.TXT_H_H / 3, 0x6699cc, 8);
            GameText.drawString(g, tabTitle[tab],
                    240, TOP / 2 - GameText.TXT_H_H / 3, 0x336699F0FCFFL, 1);
            GameText.drawString(g, tabTitle[(tab + 1) % tabTitle.length],
                    360 - GameText.TXT_W * 3 / 2, TOP / 2 - GameText.TXT_H_H / 3, 0x6699cc, 4);
        }
    }

    private void drawContent(ICanvas g)
    {
        switch (tab)
        {
            case 0:
                drawTask(g);
                break;
            case 1:
                drawGun(g);
                break;
            case 2:
                drawShop(g);
                break;
            case 3:
                drawHonor(g);
                break;
            case 4:
                drawStatus(g);
                break;
        }
    }

    /**
     * Each frame, draws the shop list, the selected item's description panel and a scrollbar. rows
     * is recomputed here for the key handler.
     */
    private void drawShop(ICanvas g)
    {

        String award = GameMainLogic.getString(54) + player.getExp();
        g.setColor(GameText.COLOR_SILVER);
        // The header shows the experience total, the amount buyItem spends.
        GameText.drawString(g, award, 240, TOP + LINE_WIDTH, GameText.COLOR_SILVER, 1);

        //绘制花纹
        int count = (RIGHT - LEFT - LINE_WIDTH * 2) / LINE_LENGTH;
        for (int i = 0; i < count; i++)
        {
            //绘制下划线
            ani.draw(g, LEFT - 1 + LINE_WIDTH + i * LINE_LENGTH, TOP + GameText.TXT_H * 3 / 2, line_act[0], line_frame, 0, false);
            //绘制底封线
            ani.draw(g, LEFT - 1 + LINE_WIDTH + i * LINE_LENGTH, BOTTOM - desc_height, line_act[0], line_frame, 0, false);
        }

        // count truncates, so one extra segment on each line closes the gap at the right inner
        // edge.
        ani.draw(g, RIGHT + 1 - LINE_WIDTH - LINE_LENGTH, TOP + GameText.TXT_H * 3 / 2, line_act[0], line_frame, 0, false);
        ani.draw(g, RIGHT + 1 - LINE_WIDTH - LINE_LENGTH, BOTTOM - desc_height, line_act[0], line_frame, 0, false);

        // Fits whole 65 px rows between the header and the description panel. The result is also
        // what the key handler and the scrollbar use.
        rows = (BOTTOM - TOP - GameText.TXT_H * 3 / 2 - desc_height - LINE_WIDTH * 3) / ITEM_HEIGHT;

        // Stops at the end of the list, so a short list leaves its lower rows empty.
        for (int i = 0; i < rows && drawIndex + i < shops.size(); i++)
        {
            Item item = (Item) shops.elementAt(drawIndex + i);

            if (drawIndex + i == listItem)
            {
                g.setColor(GameText.COLOR_YELLOW1);
            }
            else
            {
                g.setColor(GameText.COLOR_SILVER);
            }
            StringBuffer sb = new StringBuffer();
            sb.append(item.getName());
            String name = sb.toString();
            String cost = String.valueOf(item.getCost());

            // The icon gets the top of the following row, (i + 1) * ITEM_HEIGHT, while the text of
            // the same row uses i * ITEM_HEIGHT.
            item.drawIcon(g, LEFT + ITEM_HEIGHT + LINE_WIDTH, TOP + GameText.TXT_H * 3 / 2 + LINE_WIDTH * 2 + (i + 1) * ITEM_HEIGHT);

            // The clip keeps this row's text out of the icon column and the neighbouring rows. It
            // is 2 px taller than a row.
            g.setClip(LEFT + ICON_WIDTH,
                    TOP + GameText.TXT_H * 3 / 2 + LINE_WIDTH * 2 + ITEM_HEIGHT * i,
                    RIGHT - LEFT - 25 - ICON_WIDTH,
                    ITEM_HEIGHT + 2);
            int width = GameText.SMALL_FONT.stringWidth(name);
            if ("CN".trim().equals("EN") || "CN".trim().equals("KR"))
            {
                g.drawString(cost,
                        RIGHT - ITEM_HEIGHT * 3 / 2,
                        TOP + GameText.TXT_H * 2 + LINE_WIDTH * 2 - 2 + ITEM_HEIGHT * i, 0);
                if (drawIndex + i == listItem && width > RIGHT - LEFT - 15 - ICON_WIDTH - (RIGHT - ITEM_HEIGHT * 3 / 2))
                {
                    g.setClip(LEFT + ICON_WIDTH, TOP + GameText.TXT_H * 3 / 2 + LINE_WIDTH * 2 + ITEM_HEIGHT * i, RIGHT - LEFT - 15 - ICON_WIDTH - ITEM_HEIGHT * 3 / 2, ITEM_HEIGHT + 2);
                    g.drawString(name,
                            LEFT + ICON_WIDTH - offX,
                            TOP + GameText.TXT_H * 2 + LINE_WIDTH * 2 - 2 + ITEM_HEIGHT * i, 0);
                    offX += 2;
                    if (offX >= width)
                    {
                        offX = -(RIGHT - LEFT - 15 - ICON_WIDTH - ITEM_HEIGHT * 3 / 2);
                    }
                    g.drawString(cost,
                            RIGHT - ITEM_HEIGHT * 3 / 2,
                            TOP + GameText.TXT_H * 2 + LINE_WIDTH * 2 - 2 + ITEM_HEIGHT * i, 0);
                }
                else
                {
                    g.drawString(cost,
                            RIGHT - ITEM_HEIGHT * 3 / 2,
                            TOP + GameText.TXT_H * 2 + LINE_WIDTH * 2 - 2 + ITEM_HEIGHT * i, 0);
                    g.setClip(LEFT + ICON_WIDTH, TOP + GameText.TXT_H * 3 / 2 + LINE_WIDTH * 2 + ITEM_HEIGHT * i, RIGHT - LEFT - 5 - ICON_WIDTH - ITEM_HEIGHT * 3 / 2, ITEM_HEIGHT + 2);

                    g.drawString(name,
                            LEFT + ICON_WIDTH,
                            TOP + GameText.TXT_H * 2 + LINE_WIDTH * 2 - 2 + ITEM_HEIGHT * i, 0);
                }
            }
            else
            {
                // Marquee for a selected name wider than the 301 px clip (478 - 2 - 25 - 150). The
                // name shifts left 2 px per frame, and once offX reaches the name width it jumps
                // to -301 so the name re-enters from the right. Example: a 340 px name wraps after
                // 170 frames.
                if (drawIndex + i == listItem && width > RIGHT - LEFT - 25 - ICON_WIDTH)
                {
                    g.drawString(name,
                            LEFT + ICON_WIDTH - offX,
                            TOP + GameText.TXT_H * 2 + LINE_WIDTH * 2 - 2 + ITEM_HEIGHT * i, 0);
                    offX += 2;
                    if (offX >= width)
                    {
                        offX = -(RIGHT - LEFT - 25 - ICON_WIDTH);
                    }
                    g.drawString(cost,
                            RIGHT - ITEM_HEIGHT * 3 / 2,
                            TOP + GameText.TXT_H * 2 + LINE_WIDTH * 2 - 2 + ITEM_HEIGHT * i, 0);
                }
                else
                {
                    g.drawString(name,
                            LEFT + ICON_WIDTH,
                            TOP + GameText.TXT_H * 2 + LINE_WIDTH * 2 - 2 + ITEM_HEIGHT * i, 0);
                    g.drawString(cost,
                            RIGHT - ITEM_HEIGHT * 3 / 2,
                            TOP + GameText.TXT_H * 2 + LINE_WIDTH * 2 - 2 + ITEM_HEIGHT * i, 0);
                }
            }
            // Undoes the row clip before the next row or the description panel.
            g.restore();

            // Only the selected row's description is drawn, in the panel below the list.
            if (drawIndex + i == listItem && item.getDescArr() != null)
            {
                int totalH = item.getDescArr().length * GameText.TXT_H;
                // offY grows 1 px per frame from -148, so the first line starts at y - offY = 565
                // + 148 = 713, the bottom edge of the 148 px clip, and rises. Text taller than 148
                // px keeps rising until offY passes its height, then restarts. Shorter text stops
                // at offY 0, with its first line at the top of the panel.
                offY++;
                if (totalH > desc_height - 12)
                {
                    if (offY > totalH)
                    {
                        offY = 12 - desc_height;
                    }
                }
                else
                {
                    if (offY >= 0)
                    {
                        offY = 0;
                    }
                }

                // 720 - 160 + 5 = 565, the top of the description text area.
                int y = BOTTOM - desc_height + 5;

                g.setClip(LEFT + 7, y, RIGHT - LEFT - LINE_WIDTH * 2, desc_height - 12);
                for (int j = 0; j < item.getDescArr().length; j++)
                {
                    g.drawString(item.getDescArr()[j], LEFT + 7, GameText.TXT_H * j + y - offY, 0);
                }
                g.restore();
            }
        }
        int i;
        // Pages = ceiling of size / rows; for example, 10 items in 4 rows gives 3 pages. The bar
        // appears only above one page, which means size > rows, so the mark argument size - rows
        // is at least 1.
        if (shops.size() % rows == 0)
        {
            i = shops.size() / rows;
        }
        else
        {
            i = shops.size() / rows + 1;
        }
        if (i > 1)
        {
            drawScrollbar(g, RIGHT - 11,
                    TOP + GameText.TXT_H * 3 / 2 + LINE_WIDTH * 2 + 4,
                    4,
                    BOTTOM - TOP
                            - GameText.TXT_H * 2
                            - desc_height
                            - LINE_WIDTH * 3,
                    i,
                    shops.size() - rows,
                    drawIndex, shops.size() - rows);
        }
    }

    /**
     * Relies on loadStatus having created both text objects, which changeTab(4) does before this
     * tab can be shown.
     */
    private void drawStatus(ICanvas g)
    {
        playerStatus.draw(g);
        playerStatusInfo.draw(g);


    }

    /**
     * Each frame, draws the gun list with ownership and ammunition, the selected gun's description
     * and a scrollbar, recomputing rows.
     */
    private void drawGun(ICanvas g)
    {
        //绘制底下划线
        int count = (RIGHT - LEFT - LINE_WIDTH * 2 + 2) / LINE_LENGTH;
        for (int i = 0; i < count; i++)
        {
            ani.draw(g, (LEFT - 1 + LINE_WIDTH) + i * LINE_LENGTH, BOTTOM - desc_height, line_act[0], line_frame, 0, false);

        }
        ani.draw(g, RIGHT + 1 - LINE_WIDTH - LINE_LENGTH, BOTTOM - desc_height, line_act[0], line_frame, 0, false);

        int gunSize = player.getGuns().size();
        // (668 - 160 - 17) / 65 = 491 / 65 = 7 rows.
        rows = (BOTTOM - TOP - desc_height - (LINE_WIDTH * 2 + 5)) / ITEM_HEIGHT;

        for (int i = 0; i < rows && drawIndex + i < gunSize; i++)
        {
            Gun gun = (Gun) player.getGuns().elementAt(drawIndex + i);

            if (drawIndex + i == listItem)
            {
                g.setColor(GameText.COLOR_YELLOW1);
            }
            else
            {
                g.setColor(GameText.COLOR_SILVER);
            }
            StringBuffer sb = new StringBuffer();
            sb.append(gun.getName());
            String name = sb.toString();

            // Empty for an owned gun, string 55 otherwise.
            String isHave = new String(gun.isHave() ? "" : GameMainLogic.getString(55));

            // Gun 10 shows "∞" when owned and "0" when not. Every other gun shows its bullet
            // count.
            String bullets = new String((gun.getId() == 10 && gun.isHave() ? "∞" : (gun.getId() == 10 ? "0" : String.valueOf(gun.getBullets()))));

            gun.drawIcon(g, LEFT + ITEM_HEIGHT + LINE_WIDTH, TOP + LINE_WIDTH * 2 + 5 + (i + 1) * ITEM_HEIGHT);
            g.setClip(LEFT + ICON_WIDTH,
                    TOP + LINE_WIDTH * 2 + 8 + ITEM_HEIGHT * i,
                    RIGHT - LEFT - 15 - ICON_WIDTH,
                    ITEM_HEIGHT + 2);
            int width = GameText.SMALL_FONT.stringWidth(name);
            if ("CN".trim().equals("EN") || "CN".trim().equals("KR"))
            {
                if (gun.isHave())
                {
                    if (drawIndex + i == listItem && width > RIGHT - LEFT - 15 - ICON_WIDTH - ITEM_HEIGHT * 3 / 2)
                    {
                        g.drawString(bullets,
                                RIGHT - ITEM_HEIGHT * 3 / 2 + 10,
                                TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                        g.setClip(LEFT + ICON_WIDTH,
                                TOP + LINE_WIDTH * 2 + 8 + ITEM_HEIGHT * i,
                                RIGHT - LEFT - 15 - ICON_WIDTH - ITEM_HEIGHT * 3 / 2,
                                ITEM_HEIGHT + 2);
                        g.drawString(name,
                                LEFT + ICON_WIDTH - offX,
                                TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                        offX += 2;
                        if (offX >= width)
                        {
                            offX = -(RIGHT - LEFT - 15 - ICON_WIDTH - ITEM_HEIGHT * 3 / 2);
                        }
                    }
                    else
                    {
                        g.drawString(isHave,
                                LEFT + ICON_WIDTH * 2,
                                TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                        g.drawString(bullets,
                                RIGHT - ITEM_HEIGHT * 3 / 2 + 10,
                                TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                        g.setClip(LEFT + ICON_WIDTH,
                                TOP + LINE_WIDTH * 2 + 8 + ITEM_HEIGHT * i,
                                RIGHT - LEFT - 15 - ICON_WIDTH - ITEM_HEIGHT * 3 / 2,
                                ITEM_HEIGHT + 2);
                        g.drawString(name,
                                LEFT + ICON_WIDTH,
                                TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);

                    }
                }
                else
                {
                    if (drawIndex + i == listItem && width > ITEM_HEIGHT * 3 / 2 - 20)
                    {

                        g.drawString(name,
                                LEFT + ICON_WIDTH,
                                TOP + LINE_WIDTH * 2 + 5 + ITEM_HEIGHT * i, 0);

                        g.drawString(bullets,
                                RIGHT - ITEM_HEIGHT * 3 / 2 - offX,
                                TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                        offX += 2;
                        if (offX >= width)
                        {
                            offX = -(ITEM_HEIGHT * 3 / 2 - 20);
                        }
                    }
                    else
                    {
                        g.drawString(name,
                                LEFT + ICON_WIDTH,
                                TOP + LINE_WIDTH * 2 + 5 + ITEM_HEIGHT * i, 0);

                        g.drawString(isHave,
                                LEFT + ICON_WIDTH,
                                TOP + LINE_WIDTH * 2 + 5 + GameText.TXT_H + ITEM_HEIGHT * i, 0);
                        g.drawString(bullets,
                                RIGHT - ITEM_HEIGHT * 3 / 2 + 10,
                                TOP + LINE_WIDTH * 2 + 5 + GameText.TXT_H + ITEM_HEIGHT * i, 0);
                    }
                }

            }
            else
            {
                // With "CN" this branch runs. For a selected name wider than 77 px (97 - 20), the
                // name stays fixed, the bullet text scrolls instead, and the ownership label is
                // not drawn. offX wraps to -77.
                if (drawIndex + i == listItem && width > ITEM_HEIGHT * 3 / 2 - 20)
                {

                    g.drawString(name,
                            LEFT + ICON_WIDTH,
                            TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    g.drawString(bullets,
                            RIGHT - ITEM_HEIGHT * 3 / 2 - offX,
                            TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    offX += 2;
                    if (offX >= width)
                    {
                        offX = -(ITEM_HEIGHT * 3 / 2 - 20);
                    }
                }
                else
                {
                    // A normal row shows the name, the ownership label at x 302 (2 + 300) and the
                    // bullets at x 391 (478 - 97 + 10).
                    g.drawString(name,
                            LEFT + ICON_WIDTH,
                            TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    g.drawString(isHave,
                            LEFT + ICON_WIDTH * 2,
                            TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    g.drawString(bullets,
                            RIGHT - ITEM_HEIGHT * 3 / 2 + 10,
                            TOP + LINE_WIDTH * 2 + 5 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                }
            }
            g.restore();

            // Same description scroll as drawShop. Here the clip and the text sit 1 px further
            // right.
            if (drawIndex + i == listItem && gun.getDescArr() != null)
            {
                int totalH = gun.getDescArr().length * GameText.TXT_H;
                offY++;
                if (totalH > desc_height - 12)
                {
                    if (offY > totalH)
                    {
                        offY = 12 - desc_height;
                    }
                }
                else
                {
                    if (offY >= 0)
                    {
                        offY = 0;
                    }
                }
                int y = BOTTOM - desc_height + 5;
                g.setClip(LEFT + 8, y, RIGHT - LEFT - LINE_WIDTH * 2, desc_height - 12);
                for (int j = 0; j < gun.getDescArr().length; j++)
                {
                    g.drawString(gun.getDescArr()[j], LEFT + 8, GameText.TXT_H * j + y - offY, 0);
                }
                g.restore();
            }
        }

        int i;
        // Same page count and scrollbar rule as the shop, with a shorter track starting at TOP +
        // 13.
        if (gunSize % rows == 0)
        {
            i = gunSize / rows;
        }
        else
        {
            i = gunSize / rows + 1;
        }
        if (i > 1)
        {
            drawScrollbar(g, RIGHT - 11,
                    TOP + 13,
                    4,
                    BOTTOM - TOP - desc_height - LINE_WIDTH * 3 - GameText.TXT_H,
                    i,
                    gunSize - rows,
                    drawIndex, gunSize - rows);
        }
    }

    /**
     * Task rows hold only a name, with no icon. The selected task's status text goes in the
     * description panel.
     */
    private void drawTask(ICanvas g)
    {
        //绘制底下划线
        int count = (RIGHT - LEFT - LINE_WIDTH * 2 + 2) / LINE_LENGTH;
        for (int i = 0; i < count; i++)
        {
            ani.draw(g, (LEFT - 1 + LINE_WIDTH) + i * LINE_LENGTH, BOTTOM - desc_height, line_act[0], line_frame, 0, false);
        }
        ani.draw(g, RIGHT + 1 - LINE_WIDTH - LINE_LENGTH, BOTTOM - desc_height, line_act[0], line_frame, 0, false);

        // (668 - 160 - 10) / 65 = 498 / 65 = 7 rows.
        rows = (BOTTOM - TOP - desc_height - 10) / ITEM_HEIGHT;

        for (int i = 0; i < rows && drawIndex + i < tasks.size(); i++)
        {
            GameTask task = (GameTask) tasks.elementAt(drawIndex + i);
            if (task != null && task.getName() != null)
            {

                if (drawIndex + i == listItem)
                {
                    g.setColor(GameText.COLOR_YELLOW1);
                }
                else
                {
                    g.setColor(GameText.COLOR_SILVER);
                }

                g.setClip(LEFT + GameText.TXT_W,
                        TOP + LINE_WIDTH * 2 + 8 + ITEM_HEIGHT * i,
                        RIGHT - LEFT - 25 - GameText.TXT_W,
                        ITEM_HEIGHT + 2);
                int width = GameText.SMALL_FONT.stringWidth(task.getName());
                // The marquee clip here is 478 - 2 - 25 - TXT_W wide, starting one text width in
                // from LEFT.
                if (drawIndex + i == listItem && width > RIGHT - LEFT - 25 - GameText.TXT_W)
                {
                    g.drawString(task.getName(),
                            LEFT + GameText.TXT_W - offX,
                            TOP + LINE_WIDTH * 2 + 8 + ITEM_HEIGHT * i, 0);
                    offX += 2;
                    if (offX >= width)
                    {
                        offX = -(RIGHT - LEFT - 25 - GameText.TXT_W);
                    }
                }
                else
                {
                    g.drawString(task.getName(),
                            LEFT + GameText.TXT_W,
                            TOP + LINE_WIDTH * 2 + 8 + ITEM_HEIGHT * i, 0);
                }
                g.restore();

                // getDescs is filled by loadTasks from the matched status entry. When it is null,
                // no panel text is drawn.
                if (drawIndex + i == listItem && task.getDescs() != null)
                {
                    int totalH = task.getDescs().length * GameText.TXT_H;
                    offY++;
                    if (totalH > desc_height - 12)
                    {
                        if (offY > totalH)
                        {
                            offY = 12 - desc_height;
                        }
                    }
                    else
                    {
                        if (offY >= 0)
                        {
                            offY = 0;
                        }
                    }
                    int y = BOTTOM - desc_height + 5;
                    g.setClip(LEFT + 8, y, RIGHT - LEFT - LINE_WIDTH * 2, desc_height - 12);
                    for (int j = 0; j < task.getDescs().length; j++)
                    {
                        g.drawString(task.getDescs()[j], LEFT + 8, GameText.TXT_H * j + y - offY, 0);
                    }
                    g.restore();
                }
            }
        }

        int i;
        if (tasks.size() % rows == 0)
        {
            i = tasks.size() / rows;
        }
        else
        {
            i = tasks.size() / rows + 1;
        }
        if (i > 1)
        {
            drawScrollbar(g, RIGHT - 11,
                    TOP + 13,
                    4,
                    BOTTOM - TOP - desc_height - LINE_WIDTH * 3 - GameText.TXT_H,
                    i,
                    tasks.size() - rows,
                    drawIndex, tasks.size() - rows);
        }
    }

    /**
     * Draws the honor list with an owned or not-owned label from the player's honor bits, plus the
     * selected honor's description and a scrollbar.
     */
    private void drawHonor(ICanvas g)
    {
        //绘制底下划线
        int count = (RIGHT - LEFT - LINE_WIDTH * 2 + 2) / LINE_LENGTH;
        for (int i = 0; i < count; i++)
        {
            ani.draw(g, (LEFT - 1 + LINE_WIDTH) + i * LINE_LENGTH, BOTTOM - desc_height, line_act[0], line_frame, 0, false);
        }
        ani.draw(g, RIGHT + 1 - LINE_WIDTH - LINE_LENGTH, BOTTOM - desc_height, line_act[0], line_frame, 0, false);

        // (668 - 160 - 10) / 65 = 7 rows, as for tasks.
        rows = (BOTTOM - TOP - desc_height - 10) / ITEM_HEIGHT;

        for (int i = 0; i < rows && drawIndex + i < honors.size(); i++)
        {
            Item item = (Item) honors.elementAt(drawIndex + i);

            if (drawIndex + i == listItem)
            {
                g.setColor(GameText.COLOR_YELLOW1);
            }
            else
            {
                g.setColor(GameText.COLOR_SILVER);
            }
            StringBuffer sb = new StringBuffer();
            sb.append(item.getName());
            // The four spaces are part of the measured width, so they count toward the marquee
            // threshold.
            sb.append("    ");
            String isHave;
            // Honor ids map to bits from 70 upward. For example, id 73 tests bit 3 (mask 8) of
            // getHonors().
            if ((player.getHonors() & (1 << (item.getId() - 70))) != 0)
            {
                isHave = GameMainLogic.getString(56);
            }
            else
            {
                isHave = GameMainLogic.getString(57);
            }

            String name = sb.toString();
            item.drawIcon(g, LEFT + ITEM_HEIGHT + 4, TOP + LINE_WIDTH * 2 + 5 + (i + 1) * ITEM_HEIGHT);
            // The clip starts at ICON_WIDTH * 2 / 3 = 100. The CN branch below draws its text from
            // x 152, inside that clip.
            g.setClip(LEFT + ICON_WIDTH * 2 / 3,
                    TOP + LINE_WIDTH * 2 + 8 + ITEM_HEIGHT * i,
                    RIGHT - LEFT - 15 - ICON_WIDTH * 2 / 3,
                    ITEM_HEIGHT + 2);
            int width = GameText.SMALL_FONT.stringWidth(name);
            if ("CN".trim().equals("EN") || "CN".trim().equals("KR"))
            {
                if (drawIndex + i == listItem && width > RIGHT - LEFT - 15 - ICON_WIDTH * 2 / 3)
                {
                    g.drawString(name,
                            LEFT + ICON_WIDTH * 2 / 3 - offX,
                            TOP + LINE_WIDTH * 2 + 5 + 8 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    offX += 2;
                    if (offX >= width)
                    {
                        offX = -(RIGHT - LEFT - 15 - ICON_WIDTH * 2 / 3);
                    }
                }
                else
                {
                    g.drawString(name,
                            LEFT + ICON_WIDTH * 2 / 3,
                            TOP + LINE_WIDTH * 2 + 5 + 8 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    if ("CN".trim().equals("KR"))
                    {
                        g.drawString(isHave,
                                RIGHT - (ICON_WIDTH * 4 / 4 - 15),
                                TOP + LINE_WIDTH * 2 + 5 + 8 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    }
                    else
                    {
                        g.drawString(isHave,
                                RIGHT - (ICON_WIDTH * 4 / 3 - 15),
                                TOP + LINE_WIDTH * 2 + 5 + 8 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    }
                }
            }
            else
            {
                // The marquee threshold is 301 px, as in the shop. A normal row also puts the
                // ownership label at x 478 - (200 - 15) = 293.
                if (drawIndex + i == listItem && width > RIGHT - LEFT - 25 - ICON_WIDTH)
                {
                    g.drawString(name,
                            LEFT + ICON_WIDTH - offX,
                            TOP + LINE_WIDTH * 2 + 5 + 8 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    offX += 2;
                    if (offX >= width)
                    {
                        offX = -(RIGHT - LEFT - 25 - ICON_WIDTH);
                    }
                }
                else
                {
                    g.drawString(name,
                            LEFT + ICON_WIDTH,
                            TOP + LINE_WIDTH * 2 + 5 + 8 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                    g.drawString(isHave,
                            RIGHT - (ICON_WIDTH * 4 / 3 - 15),
                            TOP + LINE_WIDTH * 2 + 5 + 8 + (ITEM_HEIGHT - GameText.TXT_H) / 2 + ITEM_HEIGHT * i, 0);
                }
            }
            g.restore();

            if (drawIndex + i == listItem && item.getDescArr() != null)
            {
                int totalH = item.getDescArr().length * GameText.TXT_H;
                offY++;
                if (totalH > desc_height - 12)
                {
                    if (offY > totalH)
                    {
                        offY = 12 - desc_height;
                    }
                }
                else
                {
                    if (offY >= 0)
                    {
                        offY = 0;
                    }
                }
                int y = BOTTOM - desc_height + 5;
                g.setClip(LEFT + 8, y, RIGHT - LEFT - LINE_WIDTH * 2, desc_height - 12);
                for (int j = 0; j < item.getDescArr().length; j++)
                {
                    g.drawString(item.getDescArr()[j], LEFT + 8, GameText.TXT_H * j + y - offY, 0);
                }
                g.restore();
            }
        }

        int i;
        if (honors.size() % rows == 0)
        {
            i = honors.size() / rows;
        }
        else
        {
            i = honors.size() / rows + 1;
        }
        if (i > 1)
        {
            drawScrollbar(g, RIGHT - 11,
                    TOP + 13,
                    4,
                    BOTTOM - TOP - desc_height - LINE_WIDTH * 3 - GameText.TXT_H,
                    i,
                    honors.size() - rows,
                    drawIndex, honors.size() - rows);
        }
    }

    /**
     * The thumb height is height / pages. At the last scroll position (startIndex == endIndex) the
     * thumb is pinned to the bottom. Otherwise it moves in integer steps of (height - thumbH) /
     * mark per row. Example: height 400 and 3 pages give a 133 px thumb; with mark 6 the step is
     * 44, so startIndex 3 gives y + 132 and 6 gives y + 267.
     */
    private void drawScrollbar(ICanvas g, int x, int y, int width, int height, int pages, int mark, int startIndex, int endIndex)
    {
        int startY;
        int thumbH = height / pages;
        if (startIndex == endIndex)
        {
            startY = y + height - thumbH;
        }
        else
        {
            startY = y + (height - thumbH) / mark * startIndex;
        }

        g.setColor(GameText.COLOR_SILVER);
        g.fillRect(x, startY, width, thumbH);

        // The black outline spans the full track and is drawn after the silver thumb, on top of
        // its edges.
        g.setColor(GameText.COLOR_BLACK);
        g.drawRect(x, y, width, height);
    }
}
