/*
 * Lists the two player kinds, ACS and RTSA, as enum constants.
 */
package com.zallevan.client.player;

public enum PlayerType {
    /**
     * ACS播放器
     */
    PLAYER_ACS,
    /**
     * RTSA播放器
     */
    PLAYER_RTSA,
}
