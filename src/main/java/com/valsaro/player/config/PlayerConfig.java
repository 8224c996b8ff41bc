/*
 * Exposes the static playerSupportCheck flag, off by default, through a getter.
 */
package com.valsaro.player.config;

public class PlayerConfig {
    /**
     * Whether a vid download checks that the device supports the player, set by the caller.
     */
    public static boolean playerSupportCheck = false;

    public static boolean isPlayerSupportCheckEnabled() {
        return playerSupportCheck;
    }
}
