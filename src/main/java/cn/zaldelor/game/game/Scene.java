/*
 * A single game level: it runs the level's compiled Lua script, holds the map, cloud layer,
 * z-sorted actors and dropped items, and ticks and draws them each frame. Player input, menu
 * shortcuts and game events are forwarded to the script's global `event` closure. gameOver freezes
 * input and the script. closing adds a finishing WinEffect whose completion, seen in event, opens
 * the game-over screen and closes the scene. destroy releases animations, the map and the script
 * resource.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.engine.Map;
import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.effect.Cloud;
import cn.zaldelor.game.effect.WinEffect;
import cn.zaldelor.game.engine.Commands;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.game.window.GamePlayerAttribute;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.lua.LuaState;
import cn.zaldelor.lua.ResourceManager;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

import java.util.Vector;

public class Scene extends AbstractWindow implements IWindow {

    private LuaState luaState;
    /**
     * Lua handler read from the script's globals after it runs; null before loadLevel, or when the
     * script defines none, and again after gameOver, which silences luaEvent.
     */
    private LuaClosure event = null;
    private Map map;
    /**
     * Kept in ascending z order by addActor, so drawing in list order paints higher z on top.
     */
    private Vector actors = new Vector(8, 2);
    private Vector drops = new Vector(2, 2);
    Cloud cloud;
    private WinEffect winEffect;
    private String luaName;
    public IWindow gs;
    /**
     * Remembered by gameOver so event can pass the outcome to the game-over screen once the
     * closing effect ends.
     */
    private boolean success;
    private boolean bCompleted;

    public void loadLevel(int level) {
        // The script name is built from the number, e.g. level 3 gives "level3.luac"; destroy uses
        // the same name to remove the resource.
        StringBuffer sb = new StringBuffer();
        sb.append("level");
        sb.append(level);
        sb.append(".luac");
        luaName = sb.toString();
        luaState = GameMainLogic.getInstance().getLuaState();
        LuaClosure callback = luaState.loadByteCodeFromResource(luaName, luaState.getEnvironment());
        // The chunk must run before `event` is read, since running it is what defines that global.
        luaState.call(callback, null, null, null);
        event = (LuaClosure) luaState.getEnvironment().rawget("event");
        IWindow win = new GamePlayerAttribute();
        addComponent(win);
        add(new WinEffect((byte) 19));
    }

    public Vector getActors() {
        return actors;
    }

    public void addActor(AbstractActor actor) {
        // 默认位置正序插入
        for (int i = 0; i < actors.size(); i++) {
            AbstractActor tmp = (AbstractActor) actors.elementAt(i);
            // New actors go before the first one with a strictly greater z, so equal z keeps
            // insertion order; with z values [0,1,1,3], a new z=1 actor lands at index 3.
            if (tmp.getZ() > actor.getZ()) {
                actors.insertElementAt(actor, i);
                return;
            }
        }
        actors.addElement(actor);
    }

    public void updateActor(AbstractActor actor) {
        // Needed after an actor's z changes, because the list is only sorted when an actor is
        // inserted.
        actors.removeElement(actor);
        addActor(actor);
    }

    public AbstractActor getFreeActor(int type, int subclass) {
        for (int i = 0; i < actors.size(); i++) {
            AbstractActor actor = (AbstractActor) actors.elementAt(i);
            // Pool lookup: an idle actor of the type matches if it already has this subclass or is
            // unassigned (-1), in which case it takes the subclass; the match is marked busy, and
            // null means the caller must create one.
            if (actor.getType() == type && actor.isIdle()) {
                if (actor.getSubclass() == subclass) {
                    actor.setIdle(false);
                    return actor;
                } else if (actor.getSubclass() == -1) {
                    actor.setIdle(false);
                    actor.setSubclass((byte) subclass);
                    return actor;
                }
            }
        }
        return null;
    }

    public Map loadMap(String name, boolean buffered, int mapBufferAffix, boolean bMapLoop, byte[] velocity) {
        map = Map.load(name);
        // 480 and 800 are the same bounds that keyEventHandler uses for touch positions.
        map.init(buffered, mapBufferAffix, bMapLoop, velocity, 480, 800);
        return map;
    }

    public Map getMap() {
        return map;
    }

    public void dropItem(Item drop) {
        drops.addElement(drop);
    }

    public void removeDropItem(Item drop) {
        drops.removeElement(drop);
    }

    @Override
    public void tick() {
        if (map != null) {
            map.tick();
        }
        if (cloud != null) {
            cloud.tick();
        }
        for (int i = 0; i < actors.size(); i++) {
            AbstractActor actor = (AbstractActor) actors.elementAt(i);
            // Actors flagged as children are skipped here and in draw.
            if (!actor.isChild()) {
                actor.tick();
            }
        }
    }

    @Override
    public void draw(ICanvas g) {
        if (map != null) {
            map.draw(g);
        }
        if (cloud != null) {
            cloud.draw(g);
        }
        for (int i = 0; i < actors.size(); i++) {
            AbstractActor actor = (AbstractActor) actors.elementAt(i);
            if (!actor.isChild()) {
                actor.draw(g);
            }
        }
        // Drops are drawn over all actors but are not ticked here.
        for (int i = 0; i < drops.size(); i++) {
            Item drop = (Item) drops.elementAt(i);
            drop.draw(g);
        }
        if ("AUER".equals("TM")) {
            IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
            if (handler != null) {
                handler.update();
            }
        } else if ("AUER".equals("AUER")) {
            IAdHandler handler = GameMainLogic.getInstance().getAdHandler(0);
            if (handler != null) {
                handler.update();
            }
        }
        // Child components such as the attribute panel and win effects draw last, over the scene.
        super.draw(g);
    }

    @Override
    public void keyEventHandler(int key, int evt) {
        // Once the level is completed all input is ignored.
        if (bCompleted) {
            return;
        }
        GameMainLogic gl = GameMainLogic.getInstance();
        if (evt == 2) {
            // pointer position is packed as (x << 16) | y
            int px = (key >> 16) & 0xffff;
            // E.g. a touch at (30, 760) arrives as (30 << 16) | 760 and unpacks to px 30, py 760,
            // which becomes key 0.
            int py = key & 0xffff;
            // touches in the bottom bar map to the left and right corner buttons
            if (py >= 0 && px >= 0 && px <= 480 && py <= 800 && py > 740) {
                if (px <= 68) {
                    key = 0;
                } else if (px >= 412) {
                    key = 1;
                }
            }
        }
        // Key 0 or 8 opens the game menu and key 1 opens the player info, for both remapped
        // touches and evt 0; the early return keeps the player from also getting the key, but the
        // script still gets event 9.
        if (evt == 2 || evt == 0) {
            switch (key) {
                case 0:
                case 8:
                    gl.loadGameMenu(1);
                    luaEvent(9, new Long(evt), new Long(key));
                    return;
                case 1:
                    gl.loadPlayerInfo();
                    luaEvent(9, new Long(evt), new Long(key));
                    return;
            }
        }

        gl.getPlayer().keyEventHandler(key, evt);
        luaEvent(9, new Long(evt), new Long(key));
    }

    public void luaEvent(int evt, Object obj, Object value) {
        if (event != null) {
            luaState.call(event, new Long(evt), obj, value);
        }
    }

    public void clearEnemy() {
        for (int i = 0; i < actors.size(); i++) {
            AbstractActor actor = (AbstractActor) actors.elementAt(i);
            Commands commands = actor.getCommands();
            if(commands != null) {
                commands.clear();
            }
            // Every actor loses its queued commands, but only live, non-child actors other than
            // the player, buildings, blasts and big effects are killed, and those already
            // initialising, deleting, dead or flashing out are left alone.
            if (actor != GameMainLogic.getInstance().getPlayer() && actor.getType() != Gameable.ACTOR_TYPE_BUILDING && actor.getType() != Gameable.ACTOR_TYPE_BLAST
                    && actor.getType() != Gameable.ACTOR_TYPE_BIGEFFECT && actor.getState() != Gameable.ACTOR_STATE_INIT && actor.getState() != Gameable.ACTOR_STATE_DELING
                    && actor.getState() != Gameable.ACTOR_STATE_DEAD && actor.getState() != Gameable.ACTOR_STATE_DELFLASHING && !actor.isChild()) {
                actor.toDie(false);
            }
        }
    }

    public void gameOver(boolean success) {
        this.success = success;
        // Cleared first, so script callbacks raised while the enemies die are not delivered.
        event = null;
        bCompleted = true;
        if (success) {
            clearEnemy();
        }
        GameMainLogic.getInstance().getPlayer().gameOver(success);
    }

    public void closing() {
        // Kept in a field so event can tell this effect's completion apart from the level-start
        // WinEffect added in loadLevel.
        winEffect = new WinEffect((byte) 20);
        add(winEffect);
    }

    @Override
    public void destroy() {
        AbstractActor actor;
        if (actors != null) {
            for (int i = 0; i < actors.size(); i++) {
                actor = (AbstractActor) actors.elementAt(i);
                if(actor.getAni() != null) {
                    actor.getAni().dispose();
                }
            }
            actors.removeAllElements();
        }
        ResourceManager.remove(luaName);
        if (drops != null) {
            drops.removeAllElements();
            drops = null;
        }
        if (map != null) {
            map.dispose();
            map = null;
        }
        if (cloud != null) {
            removeComponent(cloud);
            cloud = null;
        }
        event = null;
        System.gc();
    }

    @Override
    public void event(int evt, Object win, Object value) {
        super.event(evt, win, value);
        GameMainLogic gl = GameMainLogic.getInstance();
        // The closing effect reports evt 0 with value 0; only then is the game-over screen loaded
        // with the stored outcome and the scene closed. value must be an Integer here.
        if (evt == 0 && ((Integer) value).intValue() == 0 && win == winEffect) {
            gl.loadGameOver(success);
            close();
        }
    }

    @Override
    public void onFocusChanged(boolean focus) {
        super.onFocusChanged(focus);
        // On gaining focus, ad handler 0 is laid out and shown; on losing it, that handler is
        // closed.
        if (focus) {
            if ("AUER".equals("TM")) {
                IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
                if (handler != null) {
                    handler.layout(10, 13);
                    handler.showAds(true, true, 1, 10);
                }
            } else if ("AUER".equals("AUER")) {
                IAdHandler handler = GameMainLogic.getInstance().getAdHandler(0);
                if (handler != null) {
                    handler.layout(10, 13);
                    handler.showAds(true, true, 10, 10);
                }
            }
        } else {
            if ("AUER".equals("TM")) {
                IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
                if (handler != null) {
                    handler.close();
                }
            } else if ("AUER".equals("AUER")) {
                IAdHandler handler = GameMainLogic.getInstance().getAdHandler(0);
                if (handler != null) {
                    handler.close();
                }
            }
        }
    }

}
