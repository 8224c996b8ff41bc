/*
 * Holds one int player state in a lazily created shared instance; the field is volatile, so a
 * value set on one thread is seen by readers on other threads.
 */
package com.valsaro.player.playermanager;

/**
 * The state that the caller's player reports.
 */
public class PlayerManager {
    private static PlayerManager instance;
    private volatile int state;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
