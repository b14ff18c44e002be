/*
 * Shows a pause overlay whose contents come from the Lua global "gamePause", called once with this
 * window during construction. Taps in the right corner of the bottom strip, or key codes 1 and 8,
 * close it. Each draw updates ad handler 0. Gaining focus lays out and shows the ads, and losing
 * focus closes them.
 */
package cn.zaldelor.game.window;

import cn.zaldelor.engine.ICanvas;
import cn.zaldelor.game.ad.IAdHandler;
import cn.zaldelor.game.realcorpseisland.GameMainLogic;
import cn.zaldelor.lua.LuaClosure;
import cn.zaldelor.window.AbstractWindow;
import cn.zaldelor.window.IWindow;

public class GamePause extends AbstractWindow implements IWindow {
    public GamePause() {
        setFullScreen(true);
        setFocusUpdate(true);

        // The Lua script runs in the constructor, so the window's components exist before its
        // first draw.
        init();
    }

    private void init() {
        GameMainLogic gl = GameMainLogic.getInstance();
        // rawget reads the global without metatable lookup; the value must be a LuaClosure or the
        // cast fails.
        LuaClosure luaExecutor = (LuaClosure) gl.getLuaState().getEnvironment()
                .rawget("gamePause");

        gl.getLuaState().call(luaExecutor, this, null, null);
    }

    public void keyEventHandler(int key, int event) {
        // Events 1, 3 and 4 are ignored entirely.
        if (event != 1 && event != 3 && event != 4) {
            if (event == 2) {
                int px = (key >> 16) & 0xffff;
                int py = key & 0xffff;
                // A tap outside the zones below is no key.
                key = -1;
                if (py >= 0 && px >= 0 && px <= 480
                        && py <= 800) {
                    // The bottom strip is 1.5 text lines tall. Its left four character widths map
                    // to 0 and its right four to 1.
                    if (py > 800 - GameText.TXT_H * 3 / 2) {
                        if (px <= GameText.TXT_W * 4) {
                            key = 0;
                        } else if (px >= 480 - GameText.TXT_W * 4) {
                            key = 1;
                        }
                    }
                }
            }
            // Only 1 or 8 closes the window; a left-zone tap (0) does nothing here.
            if (key == 1 || key == 8)
                close();
        }
    }

    public void draw(ICanvas g) {
        super.draw(g);

        if ("AUER".equals("TM")) {
            IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);
            if (handler != null) {
                handler.update();
            }
        } else if ("AUER".equals("AUER")) {
            // The ad handler is refreshed on every frame while paused.
            IAdHandler handler = GameMainLogic.getInstance().getAdHandler(0);
            if (handler != null) {
                handler.update();
            }
        }
    }

    public void destroy() {
        this.removeAll();
    }

    public void onFocusChanged(boolean focus) {
        super.onFocusChanged(focus);

        if (focus) {
            if ("AUER".equals("TM")) {
                IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);

                if (handler != null) {
                    handler.layout(10, 13);
                    handler.showAds(true, true, 0, 4);
                }
            } else if ("AUER".equals("AUER")) {
                // On gaining focus, handler 0 is laid out at 10, 13 and shown.
                IAdHandler handler = GameMainLogic.getInstance().getAdHandler(0);

                if (handler != null) {
                    handler.layout(10, 13);
                    handler.showAds(true, false, 0, 0);
                }
            }
        } else {
            if ("AUER".equals("TM")) {
                IAdHandler handler = GameMainLogic.getInstance().getAdHandler(1);

                if (handler != null) {
                    handler.close();
                }
            } else if ("AUER".equals("AUER")) {
                // Losing focus closes the same handler that focus gain showed.
                IAdHandler handler = GameMainLogic.getInstance().getAdHandler(0);

                if (handler != null) {
                    handler.close();
                }
            }
        }
    }
}
