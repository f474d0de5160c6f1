/*
 * Hosts the game under the phone's application manager, showing the engine's canvas on each start
 * and switching the engine's shared pause flag on resume and pause.
 */
package com.obmgame.engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameEngine;

// The MIDlet the phone starts: it shows the game's canvas and runs the engine
public class GameMIDlet extends MIDlet {
    public static GameMIDlet s_instance;
    private boolean started;

    public GameMIDlet() {
        s_instance = this;
    }

    protected void startApp() {
        GameEngine engine = GameEngine.getInstance();
        Display.getDisplay(this).setCurrent(GameEngine.canvas);
        // startApp runs again after every pause, so the engine thread must be started only once.
        if (!started) {
            started = true;
            engine.startThread();
        }
        GameEngine.paused = false;
    }

    protected void pauseApp() {
        GameEngine.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
