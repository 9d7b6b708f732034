/*
 * Holds one substitution: the player coming on, the player going off, the match minute and the
 * pitch position. All four are fixed at construction.
 */
package com.alsavan.fanspick.objects;

public class Substitutions {

    private Players subbingOn;
    private Players subbingOff;
    private int minutes;
    private int pitchPosition;

    public Substitutions(Players subbingOn,Players subbingOff, int minutes, int pitchPosition){
        this.subbingOn = subbingOn;
        this.subbingOff = subbingOff;
        this.minutes = minutes;
        this.pitchPosition = pitchPosition;
    }

    public Players getSubbingOn(){
        return subbingOn;
    }

    public Players getSubbingOff(){
        return subbingOff;
    }

    public int getMinutes(){
        return minutes;
    }

    public int getPitchPosition(){
        return pitchPosition;
    }
}
