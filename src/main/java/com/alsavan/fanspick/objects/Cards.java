/*
 * Pairs a player with a minute value; both are set once in the constructor and only read
 * afterwards.
 */
package com.alsavan.fanspick.objects;

public class Cards {

    private Players player;
    private int minutes;

    public Cards(Players player, int minutes) {
        this.player = player;
        this.minutes = minutes;
    }

    public Players getPlayer() {
        return player;
    }

    public int getMinutes() {
        return minutes;
    }
}
