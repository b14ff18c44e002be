/*
 * Provides the Lua-callable functions a game script uses, through a table placed in the Lua
 * environment under the global name "game". Scripts use these functions to create and command
 * actors, load maps, titles and sounds, add windows and weather effects, and read or change player
 * and task state. register fills that table with one GameLib instance per routing index, pairing
 * each with its script name. When a script calls one, call switches on the instance's index to a
 * private static handler. The handler reads its arguments by position from the LuaCallFrame, works
 * through the GameMainLogic singleton's scene, player, view and music, pushes its results, and
 * returns how many it pushed. The index constants, the names array and the switch cases must stay
 * aligned.
 */
package cn.zaldelor.game.engine;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Map;
import cn.zaldelor.game.effect.RainSide;
import cn.zaldelor.game.effect.RainTop;
import cn.zaldelor.game.effect.SnowSide;
import cn.zaldelor.game.effect.SnowTop;
import cn.zaldelor.game.effect.WinEffect;
import cn.zaldelor.game.game.AbstractActor;
import cn.zaldelor.game.game.Aeroplane;
import cn.zaldelor.game.game.Armour;
import cn.zaldelor.game.game.Blast;
import cn.zaldelor.game.game.Building;
import cn.zaldelor.game.game.Gameable;
import cn.zaldelor.game.game.Bullet;
import cn.zaldelor.game.game.Gun;
import cn.zaldelor.game.game.Item;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.game.Scene;
import cn.zaldelor.game.game.Smoke;
import cn.zaldelor.game.game.Soldier;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.realcorpseisland.GameMusic;
import cn.zaldelor.game.util.Constant;
import cn.zaldelor.game.window.GameDialog;
import cn.zaldelor.game.window.GameTip;
import cn.zaldelor.game.window.GameTitle;
import cn.zaldelor.game.window.GeneralWindow;
import cn.zaldelor.lua.BaseLib;
import cn.zaldelor.lua.JavaFunction;
import cn.zaldelor.lua.LuaCallFrame;
import cn.zaldelor.lua.LuaState;
import cn.zaldelor.lua.LuaTable;
import cn.zaldelor.lua.LuaTableImpl;
import cn.zaldelor.window.IWindow;

public final class GameLib implements JavaFunction
{
    /**
     * Shared by every LuaState that registers the library, and filled once by initFunctions. Slot
     * i holds the instance whose index is i, so register can pair it with names[i].
     */
    private static GameLib[] functions;                                     // 函数数组
   
    // 路由函数的索引
    private static final byte FUNC_CREATEACTOR              = 0;
    private static final byte FUNC_ACTOR_INFO               = 1;
    private static final byte FUNC_ACTOR_GET                = 2;
    
    private static final byte FUNC_SETCOMMAND               = 3;
    private static final byte FUNC_SCHEDULECOMMAND          = 4;
    private static final byte FUNC_STOPCOMMAND              = 5;
    
    private static final byte FUNC_LOADMAP                  = 6;
    private static final byte FUNC_MAPLOOPSCROLL            = 7;
    private static final byte FUNC_STOPMAPLOOPSCROLL        = 8;
    
    private static final byte FUNC_SETCAMERAFOCUS           = 9;
    private static final byte FUNC_SET_EFFECT               = 10;
    
    private static final byte FUNC_SCENE_EFFECT             = 11;
    private static final byte FUNC_ADD_COMPONENT            = 12;
    private static final byte FUNC_REMOVE_COMPONENT         = 13;
    
    private static final byte FUNC_LOADTITLE                = 14;
    private static final byte FUNC_LOADSOUND                = 15;
    
    private static final byte FUNC_DIALOG                   = 16;
    private static final byte FUNC_TIP                      = 17;
    
    private static final byte FUNC_GETDEVICEINFO            = 18;
    
    private static final byte FUNC_PLAYER_BASEINFO          = 19;
    private static final byte FUNC_PLAYER_EXTINFO           = 20;
    private static final byte FUNC_PLAYER_GUN               = 21;
    private static final byte FUNC_PLAYER_MAP               = 22;
    private static final byte FUNC_PLAYER_KILLRECORD        = 23;
    private static final byte FUNC_PLAYER_AWARD             = 24;
    private static final byte FUNC_GAMEOVER                 = 25;
    
    private static final byte FUNC_GET_TASKS                = 26;
    private static final byte FUNC_SET_TASK                 = 27;
    
    private static final byte FUNC_ENTER_GAME               = 28;
    
    private static final byte FUNC_REMOVE_GUNS              = 29;

    /**
     * Sizes both the names and functions arrays and bounds the registration loop. Adding a script
     * function needs a new index below this count, a higher count, a name entry and a case in
     * call.
     */
    private static final byte NUM_FUNCTIONS                 = 30;           // 函数的总数

    // 函数名字数组
    private static final String[] names = new String[NUM_FUNCTIONS];
    /**
     * Fills the script-visible names by index, so the key a script uses selects the handler. For
     * example, game.createActor maps to index 0 and so to createActor.
     */
    static
    {
        names[FUNC_CREATEACTOR]                 = "createActor";
        names[FUNC_ACTOR_INFO]                  = "getInfo";
        names[FUNC_ACTOR_GET]                   = "getActor";
        
        names[FUNC_SETCOMMAND]                  = "setCommand";
        names[FUNC_SCHEDULECOMMAND]             = "scheduleCommand";
        names[FUNC_STOPCOMMAND]                 = "stopCommand";
        
        names[FUNC_LOADMAP]                     = "loadMap";
        names[FUNC_MAPLOOPSCROLL]               = "mapLoopScroll";
        names[FUNC_STOPMAPLOOPSCROLL]           = "stopMapLoopScroll";
        
        names[FUNC_SETCAMERAFOCUS]              = "setCameraFocus";
        names[FUNC_SET_EFFECT]                  = "setWinEffect";
        
        names[FUNC_SCENE_EFFECT]                = "sceneEffect";
        names[FUNC_ADD_COMPONENT]               = "addComponent";
        names[FUNC_REMOVE_COMPONENT]            = "removeComponent";
        
        names[FUNC_LOADTITLE]                   = "loadTitle";
        names[FUNC_LOADSOUND]                   = "loadSound";
        
        names[FUNC_DIALOG]                      = "dialog";
        names[FUNC_TIP]                         = "tip";
  
        names[FUNC_GETDEVICEINFO]               = "getDeviceInfo";
        
        names[FUNC_PLAYER_BASEINFO]             = "getPlayerInfo";
        names[FUNC_PLAYER_EXTINFO]              = "getPlayerExtInfo";
        names[FUNC_PLAYER_GUN]                  = "getPlayerGunInfo";
        names[FUNC_PLAYER_MAP]                  = "isHaveMap";
        names[FUNC_PLAYER_KILLRECORD]           = "getKillRecord";
        names[FUNC_PLAYER_AWARD]                = "awardPlayer";
        names[FUNC_GAMEOVER]                    = "gameOver";
        
        names[FUNC_GET_TASKS]                   = "getTasks";
        names[FUNC_SET_TASK]                    = "setTask";
        
        names[FUNC_ENTER_GAME]                  = "enterGame";
        
        names[FUNC_REMOVE_GUNS]                 = "removeGuns";
    }

	/**
	 * Chosen at construction and never changed. call switches on it, so each instance always runs
	 * the same handler.
	 */
	private int index;

    // 构造函数
    public GameLib(int index)
    {
        this.index = index;
    }

    /**
     * 注册所有函数。
     * <p>
     * @param state LuaState
     */
    public static void register(LuaState state)
    {
        // Builds the instances before they are stored, so the loop below never reads a null array.
        // A second register call reuses the same instances and only builds a new table.
        initFunctions();
        LuaTable table = new LuaTableImpl();
        // The table becomes the global "game" in the state's environment. rawset stores it without
        // going through any metatable.
        state.getEnvironment().rawset("game", table);

        // 注册应用程序库函数
        for (int i = 0; i < NUM_FUNCTIONS; ++i)
        {
            // Stores instance i under name i. This is why functions and names must share the same
            // index order.
            table.rawset(names[i], functions[i]);
        }
    }

    /**
     * The lock plus the null check make the array get built only once, even if register runs on
     * several threads. Later calls leave the existing instances untouched.
     */
    private static synchronized void initFunctions()
    {
        if (functions == null)
        {
            functions = new GameLib[NUM_FUNCTIONS];
            for (int i = 0; i < NUM_FUNCTIONS; ++i)
            {
                functions[i] = new GameLib(i);
            }
        }
    }

    public String toString()
    {
        // Gives the script-facing name, for example "game.getInfo" for index 1. An index beyond
        // the names array falls back to Object's default text.
        return index < names.length ? "game." + names[index] : super.toString();
    }

    /**
     * 根据索引号路由到实际的处理函数
     * <p>
     * @param callFrame LuaCallFrame
     * @param nArguments number of arguments
     * @return 函数的返回值数目
     */
    public int call(LuaCallFrame callFrame, int nArguments)
    {
        // Stays 0 when no case matches, so the script then receives no return values.
        int result = 0;
        switch (index)
        {
            case FUNC_CREATEACTOR:
                result = createActor(callFrame, nArguments);
                break;
            case FUNC_ACTOR_INFO:
                result = getInfo(callFrame, nArguments);
                break;
            case FUNC_ACTOR_GET:
                result = getActor(callFrame, nArguments);
                break;
            case FUNC_SETCOMMAND:
                result = setCommand(callFrame, nArguments);
                break;
            case FUNC_SCHEDULECOMMAND:
                result = scheduleCommand(callFrame, nArguments);
                break;
            case FUNC_STOPCOMMAND:
                result = stopCommand(callFrame, nArguments);
                break;
            case FUNC_LOADMAP:
                result = loadMap(callFrame, nArguments);
                break;
            case FUNC_MAPLOOPSCROLL:
                result = mapLoopScroll(callFrame, nArguments);
                break;
            case FUNC_STOPMAPLOOPSCROLL:
                result = stopMapLoopScroll(callFrame, nArguments);
                break;
            case FUNC_SETCAMERAFOCUS:
                result = setCameraFocus(callFrame, nArguments);
                break;
            case FUNC_SET_EFFECT:
                result = setWinEffect(callFrame, nArguments);
                break; 
            case FUNC_SCENE_EFFECT:
                result = sceneEffect(callFrame, nArguments);
                break;
            case FUNC_ADD_COMPONENT:
                result = addComponent(callFrame, nArguments);
                break;
            case FUNC_REMOVE_COMPONENT:
                result = removeComponent(callFrame, nArguments);
                break;
            case FUNC_LOADTITLE:
                result = loadTitle(callFrame, nArguments);
                break;
            case FUNC_LOADSOUND:
                result = loadSound(callFrame, nArguments);
                break;
            case FUNC_DIALOG:
                result = dialog(callFrame, nArguments);
                break;
            case FUNC_TIP:
                result = tip(callFrame, nArguments);
                break; 
            case FUNC_GETDEVICEINFO:
                result = getDeviceInfo(callFrame, nArguments);
                break; 
            case FUNC_PLAYER_BASEINFO:
                result = playerInfo(callFrame, nArguments);
                break; 
            case FUNC_PLAYER_EXTINFO:
                result = playerExtInfo(callFrame, nArguments);
                break; 
            case FUNC_PLAYER_GUN:
                result = playerGunInfo(callFrame, nArguments);
                break;         
            case FUNC_PLAYER_MAP:
                result = isHaveMap(callFrame, nArguments);
                break;           
            case FUNC_PLAYER_KILLRECORD:
                result = getPlayerKillRecord(callFrame, nArguments);
                break;  
            case FUNC_PLAYER_AWARD:
                result = awardPlayer(callFrame, nArguments);
                break;              
            case FUNC_GAMEOVER:
                result = gameOver(callFrame, nArguments);
                break;    
            case FUNC_GET_TASKS:
                result = getTasks(callFrame, nArguments);
                break;    
            case FUNC_SET_TASK:
                result = setTask(callFrame, nArguments);
                break;  
            case FUNC_ENTER_GAME:
                result = enterGame(callFrame, nArguments);
                break;  
            case FUNC_REMOVE_GUNS:
                result = removeGuns(callFrame, nArguments);
                break;                 
        }

        return result;
    }

    /**
     * Reads the first argument as a Lua boolean and passes it to the scene's gameOver, but only
     * when a scene is loaded. The script gets no values back.
     */
    private static int gameOver(LuaCallFrame callFrame, int nArguments)
    {
        Scene scene     = GameMainLogic.getInstance().getScene();
        boolean success = ((Boolean)callFrame.get(0)).booleanValue();
        
        if ( scene != null )
        {
            scene.gameOver(success);
        }
        
        return 0;
    }
    
    /**
     * Returns one table of the current player's stats with numbers stored as Long values. The
     * "player" key holds the Player object itself, so a script can pass it back into other
     * functions.
     */
    private static int playerInfo(LuaCallFrame callFrame, int nArguments)
    {
        Player player   = GameMainLogic.getInstance().getPlayer();
        LuaTable t      = new LuaTableImpl();
        
        t.rawset("player", player);
        t.rawset("subclass", new Long(player.getSubclass()));
        t.rawset("hp", new Long(player.getHp()));
        t.rawset("maxHp", new Long(player.getMaxHp()));
        t.rawset("mp", new Long(player.getMp()));
        t.rawset("maxMp", new Long(player.getMaxMp()));
        t.rawset("rank", new Long(player.getRank()));
        // The reported exp excludes what was bought. For example, getExp 500 with expBuyed 200
        // gives 300.
        t.rawset("exp", new Long(player.getExp()-player.expBuyed));
        t.rawset("exp_consumed", new Long(player.getExpConsumed()));
        t.rawset("map", new Long(player.mapStat()));
        t.rawset("gun", new Long(player.gunStat()));
        t.rawset("honor", new Long(player.getHonors()));
        
        callFrame.push(t);
        
        return 1;
    }
    
    /**
     * Returns a second, smaller table of the player's running counters: picks, buys and levels.
     */
    private static int playerExtInfo(LuaCallFrame callFrame, int nArguments)
    {
        Player player   = GameMainLogic.getInstance().getPlayer();
        LuaTable t      = new LuaTableImpl();
        
        t.rawset("player", player);
        t.rawset("picks", new Long(player.getPicks()));
        t.rawset("buys", new Long(player.getBuys()));
        t.rawset("levels", new Long(player.getLevels()));
        
        callFrame.push(t);
        
        return 1;
    }
    
    /**
     * Looks up the gun by the numeric id in the first argument. A table is pushed only when that
     * gun exists; otherwise nothing is returned and the script sees nil.
     */
    private static int playerGunInfo(LuaCallFrame callFrame, int nArguments)
    {
        Player player   = GameMainLogic.getInstance().getPlayer();
        int id          = (int)BaseLib.rawTonumber(callFrame.get(0)).longValue();
        Gun gun         = player.getGun(id);
        
        if ( gun != null )
        {
            LuaTable t      = new LuaTableImpl();
                
            t.rawset("player", player);
            t.rawset("isHave", new Boolean(gun.isHave()));
            t.rawset("bullets", new Long(gun.getBullets()));
            
            callFrame.push(t);
            
            return 1;
        }
        
        return 0;
    }
    
    /**
     * Shared by getTasks and setTask to build the task list. It returns null when the player has
     * no tasks, so callers can push nothing. Keys are the vector positions starting at 0; for
     * example, two tasks are stored under keys 0 and 1, and scripts must read them from 0.
     */
    private static LuaTable getTasks()
    {
        Player player   = GameMainLogic.getInstance().getPlayer();
        int size        = player.getTasks().size();
        LuaTable t      = null;
        
        if ( size > 0 )
        {
            t = new LuaTableImpl();
        }
        
        for ( int i = 0; i < size; ++i )
        {
            // Every element of the player's task vector is cast to GameTask, so that vector must
            // hold only GameTask objects.
            GameTask task   = (GameTask)player.getTasks().elementAt(i);
            LuaTable tTask  = new LuaTableImpl();
            
            tTask.rawset("id", new Long(task.getId()));
            tTask.rawset("status", new Long(task.getStatus()));
            tTask.rawset("paramer", new Long(task.getParamer()));
            tTask.rawset("show", new Boolean(task.isShow()));
            
            t.rawset(i, tTask);
        }
        
        return t;
    }
    
    /**
     * Pushes the task list when it is non-empty and returns 1; with no tasks it returns 0, so the
     * script sees nil.
     */
    private static int getTasks(LuaCallFrame callFrame, int nArguments)
    {
        LuaTable t = getTasks();
        
        if ( t == null )
        {
            return 0;
        }

        callFrame.push(t);
        
        return 1;
    }
    
    /**
     * Arguments by position are id, status, paramer and a boolean show. An existing task with that
     * id is updated in place; otherwise a new one is created. All four fields are written before
     * the task goes to player.setTask. The refreshed task list is then returned, in the same shape
     * as getTasks.
     */
    private static int setTask(LuaCallFrame callFrame, int nArguments)
    {
        Player player       = GameMainLogic.getInstance().getPlayer();
        int id              = (int)BaseLib.rawTonumber(callFrame.get(0)).longValue();
        int status          = (int)BaseLib.rawTonumber(callFrame.get(1)).longValue();
        int paramer         = (int)BaseLib.rawTonumber(callFrame.get(2)).longValue();
        boolean show        = ((Boolean)callFrame.get(3)).booleanValue();
        GameTask task       = null;
        
        task = player.getTask(id);
        
        // A new task is created only when the player has none with this id, which keeps ids from
        // being duplicated in the list.
        if ( task == null )
        {
            task = new GameTask();
        }
        
        task.setId(id);
        task.setStatus(status);
        task.setParamer(paramer);
        task.setShow(show);
        
        player.setTask(task);
        
        LuaTable t = getTasks();
        
        if ( t == null )
        {
            return 0;
        }

        callFrame.push(t);
        
        return 1;
    }
    
    /**
     * The script passes a 0-based selection, and the level loaded is one higher. For example, 0
     * loads level 1 and 2 loads level 3. A negative selection loads nothing.
     */
    private static int enterGame(LuaCallFrame callFrame, int nArguments)
    {
        int selected = (int)BaseLib.rawTonumber(callFrame.get(0)).longValue();
        
        if ( selected >= 0 )
        {
            GameMainLogic.getInstance().loadGameLevel(selected+1);
        }
        
        return 0;
    }
    
    /**
     * Pushes a Lua boolean saying whether the player owns the map numbered by the first argument.
     */
    private static int isHaveMap(LuaCallFrame callFrame, int nArguments)
    {
        Player player   = GameMainLogic.getInstance().getPlayer();
        int map         = (int)BaseLib.rawTonumber(callFrame.get(0)).longValue();
        
        callFrame.push(new Boolean(player.isHaveMap(map)));
        
        return 1;
    }
    
    /**
     * Takes an actor type and subclass and pushes the player's kill count for that pair as one
     * number.
     */
    private static int getPlayerKillRecord(LuaCallFrame callFrame, int nArguments)
    {
        Player player   = GameMainLogic.getInstance().getPlayer();
        int type        = (int)BaseLib.rawTonumber(callFrame.get(0)).longValue();
        int subclass    = (int)BaseLib.rawTonumber(callFrame.get(1)).longValue();
        
        callFrame.push(new Long(player.getKillRecord(type, subclass)));
        
        return 1;
    }
    
    /**
     * The single argument is a table in which every key is optional, and absent keys leave that
     * stat alone. hp, maxHp, mp and maxMp are added to the current value; for example, hp 20 on a
     * current 100 gives 120. A negative value therefore lowers the stat.
     */
    private static int awardPlayer(LuaCallFrame callFrame, int nArguments)
    {
        Player player   = GameMainLogic.getInstance().getPlayer();
        LuaTable t      = (LuaTable)callFrame.get(0);
        Object obj      = t.rawget("hp");
        
        if ( obj != null )
        {
            // The sum is cast to short, so a total above 32767 wraps around instead of being
            // clamped.
            player.setHp((short)(player.getHp()+BaseLib.rawTonumber(obj).longValue()));
        }
        
        obj      = t.rawget("maxHp");
        
        if ( obj != null )
        {
            player.setMaxHp((short)(player.getMaxHp()+BaseLib.rawTonumber(obj).longValue()));
        }
        
        obj      = t.rawget("mp");
        
        if ( obj != null )
        {
            player.setMp((short)(player.getMp()+BaseLib.rawTonumber(obj).longValue()));
        }
        
        obj      = t.rawget("maxMp");
        
        if ( obj != null )
        {
            player.setMaxMp((short)(player.getMaxMp()+BaseLib.rawTonumber(obj).longValue()));
        }
        
        obj      = t.rawget("exp");
        
        if ( obj != null )
        {
            // Awarded exp is scaled by the player's multiplier before being added. For example,
            // exp 50 with a multiplier of 2 on a current 300 gives 400.
            player.setExp(((int)BaseLib.rawTonumber(obj).longValue())*player.getMultiExp()+player.getExp());
        }
        
        // item is a 1-based Lua array of item ids, read from 1 up to its length.
        obj      = t.rawget("item");
        
        if ( obj != null )
        {
            // Reuses t for the item array; the award table itself is not read again after this
            // point.
            t       = (LuaTable)obj;
            
            int len = t.len();

            for ( int i = 1; i <= len; ++i )
            {
                int id  = (int)BaseLib.rawTonumber(t.rawget(i)).longValue();
                Item item = Item.getItem(id);
                
                // 编号 70 起为荣誉
                if ( id < Item.HONOR_0 )
                {
                    // Ordinary items are added only when not already held, so awarding a held item
                    // does not create a second entry.
                    if ( !player.isHaveItem(id) )
                    {
                        player.addItem(item);
                    }
                }
                else
                {
                    // Honors are tracked as bits in getHonors: an honor id maps to bit id minus
                    // HONOR_0. For example, HONOR_0+3 tests bit 3, whose value is 8, and the honor
                    // is added only while that bit is clear.
                    if ( (1<<(id-Item.HONOR_0)&player.getHonors()) == 0 )
                    {
                        player.addItem(item); 
                    }
                }
                
                // pick runs for every listed id, whether or not the item was newly added above.
                item.pick(player, false);
            }
        }
        
        return 0;
    }

    /**
     * Returns two values, width then height, so a script writes local w, h = game.getDeviceInfo().
     */
    private static int getDeviceInfo(LuaCallFrame callFrame, int nArguments)
    {
        callFrame.push(new Long(DeviceInfo.WIDTH));
        callFrame.push(new Long(DeviceInfo.HEIGHT));
        
        return 2;
    }
    
    /**
     * The first argument is a table of optional fields; each absent field keeps the default set
     * below. An optional second argument gives how many actors to create, default 1. Every actor
     * is configured from the same values, and only the first one is pushed back.
     */
    private static int createActor(LuaCallFrame callFrame, int nArguments)
    {
        LuaTable t              = (LuaTable)callFrame.get(0);
        int type                = 0;
        int subclass            = Constant.ACTOR_SUBCLASS_NONE;
        int smoke				= -1;
        int fragment			= -1;

        int x                   = 0;
        int y                   = 0;
        int z                   = 0;
        boolean flipX           = false;
        boolean visable         = false;
        boolean mainActor       = false;

        int MaxHp               = 0;
        int Hp                  = 0;
        int MaxMp               = 0;
        int Mp                  = 0;
        
        Animation ani           = null;
        int action              = 0;
        int drop                = 0;
        int dropProb            = 0;
        LuaTable fire           = null;
        
        int count               = 1;
        
        // The count is read only when exactly two arguments are passed; any other argument count
        // creates one actor.
        if ( nArguments == 2 )
        {
            count = (int)BaseLib.rawTonumber(callFrame.get(1)).longValue();
        }
        
        Object obj = t.rawget("actortype");
        
        if ( obj != null )
        {
            type    = (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        obj = t.rawget("subclass");
        
        if ( obj != null )
        {
            subclass    = (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        obj = t.rawget("x");
        
        // x, y and z are read together, so a table that has x must also hold numeric y and z.
        if ( obj != null )
        {
            x       = (int)BaseLib.rawTonumber(obj).longValue();
            y       = (int)BaseLib.rawTonumber(t.rawget("y")).longValue();
            z       = (int)BaseLib.rawTonumber(t.rawget("z")).longValue();
        }
        
        obj = t.rawget("flipX");
        
        if ( obj != null )
        {
            flipX   = ((Boolean)obj).booleanValue();
        }
        
        obj = t.rawget("flipY");
        
        if ( obj != null )
        {
            boolean flipY = ((Boolean)obj).booleanValue();
        }
        
        obj = t.rawget("MaxHp");
        
        if ( obj != null )
        {
            MaxHp   = (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        obj = t.rawget("Hp");
        
        if ( obj != null )
        {
            Hp      = (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        obj = t.rawget("MaxMp");
        
        if ( obj != null )
        {
            MaxMp   = (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        obj = t.rawget("Mp");
        
        if ( obj != null )
        {
            Mp      = (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        obj = t.rawget("animation");
        
        if ( obj != null )
        {
            // The animation is loaded once, and the same Animation object is given to every actor
            // created in the loop below.
            ani      = Animation.load(BaseLib.rawTostring(obj));
        }
        
        obj = t.rawget("action");
        
        if ( obj != null )
        {
            action  = (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        obj = t.rawget("visable");
        
        if ( obj != null )
        {
            visable = ((Boolean)obj).booleanValue();
        }
        
        obj = t.rawget("drop");
        
        if ( obj != null )
        {
            drop = (int)BaseLib.rawTonumber(obj).longValue();
            // drop_prob is read only together with drop, and a table with drop must also hold
            // drop_prob.
            dropProb = (int)BaseLib.rawTonumber(t.rawget("drop_prob")).longValue();
        }
        
        obj = t.rawget("fire");
        
        if ( obj != null )
        {
            fire = (LuaTable)obj;
        }
        
        obj = t.rawget("MainActor");
        
        if ( obj != null )
        {
            mainActor = ((Boolean)obj).booleanValue();
        }
        
        obj = t.rawget("Smoke");
        if(obj !=null) {
        	smoke= (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        obj = t.rawget("Fragment");
        if(obj !=null) {
        	fragment= (int)BaseLib.rawTonumber(obj).longValue();
        }
		
        Scene scene = GameMainLogic.getInstance().getScene();
        AbstractActor actor = null;
        
        // The update step resets actor to null on each pass. A type with no matching case then
        // yields null rather than the previous pass's actor.
        for ( int i = 0; i < count; ++i, actor = null )
        {
            // A main actor reuses the existing player. A new Player of the given type is built and
            // registered only when none exists, so with a count above 1 every pass works on that
            // same player.
            if ( mainActor )
            {
                actor = GameMainLogic.getInstance().getPlayer();
                
                if ( actor == null )
                {
                    actor = new Player(type);
                    GameMainLogic.getInstance().setPlayer((Player)actor);
                }
            }
            else
            {
                // Types not listed here leave actor null, and nothing is added to the scene for
                // them.
                switch (type)
                {
                    case Constant.ACTOR_SOLDIER:
                        actor = new Soldier();
                        break;
                    case Constant.ACTOR_BUILDING:
                        // Buildings also take the Smoke and Fragment values, which are -1 when the
                        // table omitted them.
                        actor = new Building();
                        ((Building)actor).setSmoke(smoke);
                        ((Building)actor).setFragment(fragment);
                        break;
                    case Constant.ACTOR_BULLET:
                        actor = new Bullet();
                        break;
                    case Constant.ACTOR_ARMOUR:
                        actor = new Armour();
                        break;
                    case Constant.ACTOR_AEROPLANE:
                        actor = new Aeroplane();
                        break;
                    case Constant.ACTOR_BLAST:
                        actor = new Blast();
                        break;
                    case Constant.ACTOR_SMOKE:
                    	actor =  new Smoke();
                    default:
                }
            }
            
            if ( actor != null )
            {
                // A position is applied only when x or y is non-zero or the actor is flipped, so
                // (0,0) without a flip keeps the actor's own default position. EAST is set here
                // and turn(WEST) below changes it when flipped.
                if ( x != 0 || y != 0 || flipX )
                {
                    actor.setXYZD(x, y, 0, Gameable.EAST);
                }

                if ( flipX )
                {
                    actor.turn(Gameable.WEST);
                }

                if ( ani != null )
                {
                    actor.setAni(ani);
                }

                // For action, hp, mp and their maxima, a zero value means "keep the actor's
                // default", so this function cannot set any of them to 0.
                if ( action != 0 )
                {
                    actor.changeAction(action);
                }

                if ( Hp != 0 )
                {
                    actor.setHp((short)Hp);
                }

                if ( MaxHp != 0 )
                {
                    actor.setMaxHp((short)MaxHp);
                }

                if ( Mp != 0 )
                {
                    actor.setMp((short)Mp);
                }

                if ( MaxMp != 0 )
                {
                    actor.setMaxMp((short)MaxMp);
                }
                
                // The drop pair is applied when either part is non-zero, so it must be given
                // together.
                if ( drop != 0 || dropProb != 0 )
                {
                    actor.setDrop(drop, dropProb);
                }

                // ACTOR_SUBCLASS_NONE is the marker for "no subclass given"; any other value is
                // cast to byte and applied.
                if ( subclass != Constant.ACTOR_SUBCLASS_NONE )
                {
                    actor.setSubclass((byte)subclass);
                }

                if ( fire != null )
                {
                    actor.initFireParameter(fire);
                }

                // The actor is added to the scene only when one is loaded. Visible actors are then
                // born at the table's x, y and z, using the direction set above.
                if ( scene != null )
                {
                    scene.addActor(actor);
                }

                if ( visable )
                {
                    // born uses the table's z, while setXYZD above always passes 0 for z.
                    actor.born(x, y, z, actor.getDirection());
                }
            }
            
            // Only the first pass pushes, and the function returns 1 whatever the count. If the
            // first pass built no actor, a null is pushed.
            if ( i == 0 )
            {
                callFrame.push(actor);
            }
        }
        
        return 1;
    }
    
    /**
     * Takes a type and a subclass and asks the scene for a free actor matching both, pushing
     * whatever the scene returns. A scene must already be loaded.
     */
    private static int getActor(LuaCallFrame callFrame, int nArguments)
    {
        int type             = (int)BaseLib.rawTonumber(callFrame.get(0)).longValue();
        int subclass         = (int)BaseLib.rawTonumber(callFrame.get(1)).longValue();
        Scene scene          = GameMainLogic.getInstance().getScene();
        callFrame.push(scene.getFreeActor(type, subclass));
        
        return 1;
    }

    /**
     * Returns a snapshot table of the actor's type, subclass, state, position and direction. Later
     * changes to the actor do not update this table.
     */
    private static int getInfo(LuaCallFrame callFrame, int nArguments)
    {
        AbstractActor actor  = (AbstractActor)callFrame.get(0);
        LuaTable t           = new LuaTableImpl();

        t.rawset("actor_type", new Long(actor.getType()));
        t.rawset("subclass", new Long(actor.getSubclass()));
        t.rawset("state", new Long(actor.getState()));
        t.rawset("x", new Long(actor.getX()));
        t.rawset("y", new Long(actor.getY()));
        t.rawset("z", new Long(actor.getZ()));
        t.rawset("direction", new Long(actor.getDirection()));
        callFrame.push(t);
        
        return 1;
    }
    
    /**
     * The second argument is a 1-based array of command tables, each parsed by addCommand. The
     * actor's existing Commands object is reused if it has one; otherwise a new one is created.
     * Either way the list is stored back on the actor.
     */
    private static int setCommand(LuaCallFrame callFrame, int nArguments)
    {
        AbstractActor actor             = (AbstractActor)callFrame.get(0);
        Commands commands				= actor.getCommands();
        
        if(commands ==null) {
        	commands =new Commands();
        }
        // Clearing first makes the new list replace the old one instead of adding to it.
        commands.clear();
        
        LuaTable t                      = (LuaTable)callFrame.get(1);
        int len                         = t.len();
        
        for ( int i = 1; i <= len; i++ )
        {
            addCommand(commands, (LuaTable)t.rawget(i));
        }
        
        actor.setCommands(commands);

        return 0;
    }
    
    /**
     * Passes the initial and delay values to the actor's existing Commands object. The actor must
     * already hold one, for example from a prior setCommand call, so setCommand comes first.
     */
    private static int scheduleCommand(LuaCallFrame callFrame, int nArguments)
    {
        AbstractActor actor             = (AbstractActor)callFrame.get(0);
        int initial                     = (int)BaseLib.rawTonumber(callFrame.get(1)).longValue();
        int delay                       = (int)BaseLib.rawTonumber(callFrame.get(2)).longValue();

        if ( actor != null )
        {
            actor.getCommands().schedule(initial, delay);
        }

        return 0;
    }
    
    private static int stopCommand(LuaCallFrame callFrame, int nArguments)
    {
        AbstractActor actor             = (AbstractActor)callFrame.get(0);

        // The pair -1, -1 is the value this library passes to stop an actor's command schedule.
        actor.getCommands().schedule(-1, -1);

        return 0;
    }

    /**
     * Arguments by position are map name, buffered flag, buffer affix, loop flag, and an optional
     * array of velocities. The loaded map is also given to the game view and returned, so scripts
     * can pass it to mapLoopScroll.
     */
    private static int loadMap(LuaCallFrame callFrame, int nArguments)
    {
        Scene scene                     = GameMainLogic.getInstance().getScene();
        String mapname                  = BaseLib.rawTostring(callFrame.get(0));
        boolean buffered                = ((Boolean)callFrame.get(1)).booleanValue();
        int bufferAffix                 = (int)BaseLib.rawTonumber(callFrame.get(2)).longValue();
        boolean bMapLoop                = ((Boolean)callFrame.get(3)).booleanValue();
        LuaTable v                      = (LuaTable)callFrame.get(4);
        byte[] velocity                 = null;

        // The optional 1-based Lua array is copied into a 0-based byte array, and each value is
        // truncated to a byte. For example, {2, 300} becomes {2, 44}.
        if ( v != null )
        {
            velocity    = new byte[v.len()];
            for ( int i = 1; i <= v.len(); ++i )
            {
                velocity[i-1] = (byte)BaseLib.rawTonumber(v.rawget(i)).longValue();
            }
        }

        // A scene must already be loaded. Setting the map on the view is what makes it the one the
        // view uses.
        Map map                         = scene.loadMap(mapname, buffered, bufferAffix, bMapLoop, velocity);
        GameMainLogic.getInstance().getGameView().setMap(map);
        
        callFrame.push(map);
        
        return 1;
    }
    
    private static int mapLoopScroll(LuaCallFrame callFrame, int nArguments)
    {
        Map map                         = (Map)callFrame.get(0);
        // Both steps are truncated to a byte, so only values from -128 to 127 keep their value.
        byte stepX                      = (byte)BaseLib.rawTonumber(callFrame.get(1)).longValue();
        byte stepY                      = (byte)BaseLib.rawTonumber(callFrame.get(2)).longValue();

        map.loopScroll(stepX, stepY);

        return 0;
    }

    private static int stopMapLoopScroll(LuaCallFrame callFrame, int nArguments)
    {
        Map map                         = (Map)callFrame.get(0);

        map.setAutoScroll(false);

        return 0;
    }

    /**
     * Hands the actor in the first argument to the game view as its focus.
     */
    private static int setCameraFocus(LuaCallFrame callFrame, int nArguments)
    {
        AbstractActor focus                       = (AbstractActor)callFrame.get(0);

        GameMainLogic.getInstance().getGameView().setFocus(focus);

        return 0;
    }
    
    /**
     * The first argument is an array of logo names and the second an array of title strings, both
     * read from index 1. A third table for the keypress tip is read only when exactly three
     * arguments are passed.
     */
    private static int loadTitle(LuaCallFrame callFrame, int nArguments)
    {
        GameTitle title     = new GameTitle();
        LuaTable t          = (LuaTable)callFrame.get(0);
        int len             = t.len();
        
        for ( int i = 1; i <= len; i++ )
        {
            title.addLogo((String)t.rawget(i));
        }
        
        t       = (LuaTable)callFrame.get(1);
        len     = t.len();
        
        for ( int i = 1; i <= len; i++ )
        {
            title.addTitles((String)t.rawget(i));
        }
        
        if ( nArguments == 3 )
        {
            t           = (LuaTable)callFrame.get(2);
            
            int x       = (int)BaseLib.rawTonumber(t.rawget("x")).longValue();
            int y       = (int)BaseLib.rawTonumber(t.rawget("y")).longValue();
            int color   = (int)BaseLib.rawTonumber(t.rawget("color")).longValue();
            String name = BaseLib.rawTostring(t.rawget("name"));
            int align   = (int)BaseLib.rawTonumber(t.rawget("align")).longValue();
            // Only bg_color is optional here, defaulting to 0; x, y, color, name and align must
            // all be present.
            Object obj  = t.rawget("bg_color");
            int bgColor = 0;
            
            if ( obj != null )
            {
                bgColor = (int)BaseLib.rawTonumber(obj).longValue();
            }
            
            title.setKeypressTip(name, x, y, color, bgColor, align);
        }
        
        GameMainLogic.getInstance().loadTitle(title);
        
        return 0;
    }
    
    private static int setWinEffect(LuaCallFrame callFrame, int nArguments)
    {
        IWindow parent      = (IWindow)callFrame.get(0);
        byte effect         = (byte)BaseLib.rawTonumber(callFrame.get(1)).longValue();
        
        // Only effect ids 0 to 19 are accepted; any other id adds nothing, without an error.
        if ( effect >= 0 && effect <= 19 )
        {
            parent.add(new WinEffect(effect));
        }
        
        return 0;
    }
    
    /**
     * With one argument, the effect goes on the current scene; with two, the first argument names
     * the parent window. The table's effect key picks one of four weather windows sized to the
     * device. Optional wind, color and frequence keys override that window's settings.
     */
    private static int sceneEffect(LuaCallFrame callFrame, int nArguments)
    {
        IWindow parent      = null;
        LuaTable t          = null;
        
        if ( nArguments == 1 )
        {
            parent  = GameMainLogic.getInstance().getScene();
            t       = (LuaTable)callFrame.get(0);
        }
        else
        {
             parent = (IWindow)callFrame.get(0);
             t      = (LuaTable)callFrame.get(1);
        }
        
        if ( parent != null && t != null )
        {
            int effect  = (int)BaseLib.rawTonumber(t.rawget("effect")).longValue();
            IWindow win = null;
            Object obj  = null;
            
            switch (effect)
            {
                case 0:
                {
                    win = new RainSide(DeviceInfo.WIDTH, DeviceInfo.HEIGHT);
                    obj = t.rawget("wind");

                    if ( obj != null )
                    {
                        ((RainSide)win).setWindDirection((int)BaseLib.rawTonumber(obj).longValue());
                    }

                    obj = t.rawget("color");

                    if ( obj != null )
                    {
                        ((RainSide)win).setColor((int)BaseLib.rawTonumber(obj).longValue());
                    }

                    obj = t.rawget("frequence");

                    if ( obj != null )
                    {
                        ((RainSide)win).setFrequence((int)BaseLib.rawTonumber(obj).longValue());
                    }
                }
                break;
                case 1:
                {
                    win = new RainTop(DeviceInfo.WIDTH, DeviceInfo.HEIGHT);
                    obj = t.rawget("color");

                    if ( obj != null )
                    {
                        ((RainTop)win).setColor((int)BaseLib.rawTonumber(obj).longValue());
                    }

                    obj = t.rawget("frequence");

                    if ( obj != null )
                    {
                        ((RainTop)win).setFrequence((int)BaseLib.rawTonumber(obj).longValue());
                    }
                }
                break;
                case 2:
                {
                    win = new SnowSide(DeviceInfo.WIDTH, DeviceInfo.HEIGHT);
                    obj = t.rawget("color");

                    if ( obj != null )
                    {
                        ((SnowSide)win).setColor((int)BaseLib.rawTonumber(obj).longValue());
                    }

                    obj = t.rawget("frequence");

                    // For this effect the frequence key is passed to setSum rather than to a
                    // setFrequence method.
                    if ( obj != null )
                    {
                        ((SnowSide)win).setSum((int)BaseLib.rawTonumber(obj).longValue());
                    }
                }
                break;
                case 3:
                {
                    win = new SnowTop(DeviceInfo.WIDTH, DeviceInfo.HEIGHT);
                    obj = t.rawget("color");

                    if ( obj != null )
                    {
                        ((SnowTop)win).setColor((int)BaseLib.rawTonumber(obj).longValue());
                    }

                    obj = t.rawget("frequence");

                    if ( obj != null )
                    {
                        ((SnowTop)win).setFrequence((int)BaseLib.rawTonumber(obj).longValue());
                    }
                }
                break;
            }
            
            // An effect number outside 0 to 3 leaves win null. Nothing is added, yet a null is
            // still pushed and 1 is returned.
            if ( win != null )
            {
                parent.addComponent(win);
            }
            
            callFrame.push(win);
            
            return 1;
        }
        
        return 0;
    }
    
    /**
     * Uses the same one-or-two argument rule as sceneEffect. It builds a window from the table via
     * createComponent, adds it to the parent, and returns it so the script can later call
     * removeComponent with it.
     */
    private static int addComponent(LuaCallFrame callFrame, int nArguments)
    {
        IWindow parent      = null;
        LuaTable t          = null;
        
        if ( nArguments == 1 )
        {
            parent  = GameMainLogic.getInstance().getScene();
            t       = (LuaTable)callFrame.get(0);
        }
        else
        {
             parent = (IWindow)callFrame.get(0);
             t      = (LuaTable)callFrame.get(1);
        }
        
        if ( parent != null && t != null )
        {
            IWindow win = createComponent(t);
            
            if ( win != null )
            {
                parent.addComponent(win);
            }
            
            callFrame.push(win);
            
            return 1;
        }
        
        return 0;
    }
    
    /**
     * Public, so other code can build the same window from a table. x, y, width, height and
     * win_type are required; align and id default to 0; and the win value is passed to
     * GeneralWindow unconverted.
     */
    public static IWindow createComponent(LuaTable t)
    {
        if ( t == null )
        {
            return null;
        }
        
        int x       = (int)BaseLib.rawTonumber(t.rawget("x")).longValue();
        int y       = (int)BaseLib.rawTonumber(t.rawget("y")).longValue();
        int w       = (int)BaseLib.rawTonumber(t.rawget("width")).longValue();
        int h       = (int)BaseLib.rawTonumber(t.rawget("height")).longValue();
        int type    = (int)BaseLib.rawTonumber(t.rawget("win_type")).longValue();
        int id      = 0;
        Object win  = t.rawget("win");
        Object obj  = t.rawget("align");
        int align   = 0;
        
        if ( obj != null )
        {
            align   = (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        obj         = t.rawget("id");
        
        if ( obj != null )
        {
            id      = (int)BaseLib.rawTonumber(obj).longValue();
        }
        
        return new GeneralWindow(x, y, w, h, type, win, id, align);
    }
    
    /**
     * With one argument, that argument is the window removed from the current scene; with two, the
     * second argument is removed from the first.
     */
    private static int removeComponent(LuaCallFrame callFrame, int nArguments)
    {
        IWindow parent      = null;
        
        if ( nArguments == 1 )
        {
            parent  = GameMainLogic.getInstance().getScene();
        }
        else
        {
             parent = (IWindow)callFrame.get(0);
        }
        
        if ( parent != null )
        {
            // 单参数时为要移除的窗口，否则第二个参数为要移除的窗口
            parent.removeComponent((IWindow)callFrame.get(nArguments == 1 ? 0 : 1));
        }
        
        return 0;
    }
    
    /**
     * Uses the one-or-two argument rule. The whole table is handed to GameDialog, which reads its
     * own fields from it.
     */
    private static int dialog(LuaCallFrame callFrame, int nArguments)
    {
        IWindow parent      = null;
        LuaTable t          = null;
        
        if ( nArguments == 1 )
        {
            parent  = GameMainLogic.getInstance().getScene();
            t       = (LuaTable)callFrame.get(0);
        }
        else
        {
             parent = (IWindow)callFrame.get(0);
             t      = (LuaTable)callFrame.get(1);
        }
        
        if ( parent != null && t != null )
        {
            parent.add(new GameDialog(t));
        }
        
        return 0;
    }
    
    /**
     * Uses the one-or-two argument rule. All keys are required: x, y, tip, ok, cancel and color.
     */
    private static int tip(LuaCallFrame callFrame, int nArguments)
    {
        IWindow parent      = null;
        LuaTable t          = null;
        
        if ( nArguments == 1 )
        {
            parent  = GameMainLogic.getInstance().getScene();
            t       = (LuaTable)callFrame.get(0);
        }
        else
        {
             parent = (IWindow)callFrame.get(0);
             t      = (LuaTable)callFrame.get(1);
        }
        
        if ( parent != null && t != null )
        {
            int x               = (int)BaseLib.rawTonumber(t.rawget("x")).longValue();
            int y               = (int)BaseLib.rawTonumber(t.rawget("y")).longValue();
            String strTip       = BaseLib.rawTostring(t.rawget("tip"));
            String ok           = BaseLib.rawTostring(t.rawget("ok"));
            String cancel       = BaseLib.rawTostring(t.rawget("cancel"));
            int color           = (int)BaseLib.rawTonumber(t.rawget("color")).longValue();
            
            parent.add(new GameTip(x, y, strTip, ok, cancel, color));
        }
        
        return 0;
    }
    
    /**
     * Element 1 of the table is the command code, and the following elements are its parameters by
     * position. For example, a WALK_TO entry is {code, a, b, c}, mapped to params 1 to 3. A code
     * matching no case adds nothing to the list.
     */
    private static void addCommand(Commands commands, LuaTable table)
    {
        Commands.Command command = null;
        int commandCode = (int)BaseLib.rawTonumber(table.rawget(1)).longValue();
        
        switch (commandCode)
        {
            // 一个参数的指令
            case Commands.COMMAND_STAND:
            case Commands.COMMAND_FIRE:
            case Commands.COMMAND_WALK:
            case Commands.COMMAND_JUMP:
            case Commands.COMMAND_TURN:
            {
                command = new Commands.Command();
                command.setCommand((byte)commandCode);
                command.setParam1((int)BaseLib.rawTonumber(table.rawget(2)).longValue());
                
                commands.add(command);
            }
            break;
            // 三个参数的指令
            case Commands.COMMAND_WALK_TO:
            case Commands.COMMAND_WALK_FIRE_TO:
            case Commands.COMMAND_DROP_TO:
            case Commands.COMMAND_DROP_FIRE_TO:
            case Commands.COMMAND_JUMP_TO:
            {
                command = new Commands.Command();
                command.setCommand((byte)commandCode);
                command.setParam1((int)BaseLib.rawTonumber(table.rawget(2)).longValue());
                command.setParam2((int)BaseLib.rawTonumber(table.rawget(3)).longValue());
                command.setParam3((int)BaseLib.rawTonumber(table.rawget(4)).longValue());
                
                commands.add(command);
            }
            break;
            // DISAPPEAR takes no parameters beyond the code.
            case Commands.COMMAND_DISAPPEAR:
            {
                command = new Commands.Command();
                command.setCommand((byte)commandCode);
                
                commands.add(command);
            }
            break;
            case Commands.COMMAND_BORN:
            {
                command = new Commands.Command();
                command.setCommand((byte)commandCode);
                command.setParam1((int)BaseLib.rawTonumber(table.rawget(2)).longValue());
                command.setParam2((int)BaseLib.rawTonumber(table.rawget(3)).longValue());
                command.setParam3((int)BaseLib.rawTonumber(table.rawget(4)).longValue());
                // BORN is the only command whose fourth parameter is a string, read from element
                // 5.
                command.setParam4(BaseLib.rawTostring(table.rawget(5)));
                
                commands.add(command);
            }
            break;
            case Commands.COMMAND_CREATEACTOR:
            {
                command = new Commands.Command();
                command.setCommand((byte)commandCode);
                // Element 2 must be an actor object, such as one returned by createActor, followed
                // by two numbers.
                command.setNewActor((AbstractActor)table.rawget(2));
                command.setParam1((int)BaseLib.rawTonumber(table.rawget(3)).longValue());
                command.setParam2((int)BaseLib.rawTonumber(table.rawget(4)).longValue());
                
                commands.add(command);
            }
            break;
        }
    }
    
    /**
     * Passes the file name to the music object's loadSound; the call is skipped when there is no
     * music object.
     */
    private static int loadSound(LuaCallFrame callFrame, int nArguments)
    {
        String file = BaseLib.rawTostring(callFrame.get(0));
        GameMusic sound = GameMainLogic.getInstance().getMusic();
        
        if ( sound != null )
        {
            sound.loadSound(file);
        }
        
        return 0;
    }
    
    private static int removeGuns(LuaCallFrame callFrame, int nArguments)
    {
        Player player  = GameMainLogic.getInstance().getPlayer();
        // byteValue truncates the id, so only ids from -128 to 127 keep their value.
        byte id        = BaseLib.rawTonumber(callFrame.get(0)).byteValue();
        
        if ( player != null )
        {
            player.removeGuns(id);
        }
        
        return 0;
    }
}
