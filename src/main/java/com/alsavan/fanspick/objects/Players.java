/*
 * Holds one footballer's identity, which Sugar ORM persists, plus on-pitch layout and view state
 * that the @Ignore fields keep out of the table. switchPlayerData overwrites a slot's identity
 * with another player's. The slot keeps its pitch position, coordinates and view, and its shirt is
 * re-derived from the chosen team id held by DataModel.
 */
package com.alsavan.fanspick.objects;

import android.view.View;

import com.alsavan.fanspick.data.DataModel;
import com.google.gson.annotations.Expose;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Players extends SugarRecord<Players> {

    @Expose
    @Ignore
    private transient View playerView;

    @Expose
    @Ignore
    private String pitchType;

    @Expose
    @Ignore
    private int pitchPosition,xPosition,yPosition,viewHeight,viewWidth;

    /**
     * Not persisted, and unlike the fields above it is not marked for Gson export.
     */
    @Ignore
    private int minuteSubedOff;

    /**
     * These seven strings are the only columns this class adds to the id that SugarRecord
     * supplies.
     */
    private String shirt,playerId,teamId,firstName,lastName,knownName,positionType;

    public Players(){

    }

    public View getPlayerView() {
        return playerView;
    }

    public void setPlayerView(View playerView) {
        this.playerView = playerView;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getShirt() {
        return shirt;
    }

    public void setShirt(String shirt) {
        this.shirt = shirt;
    }

    /**
     * teamId has no setter, so this constructor is the only place shown that sets it.
     */
    public Players(String playerId, String teamId, String firstName, String lastName, String knownName, String positionType, String shirt){

        this.playerId = playerId;
        this.firstName = firstName;
        this.knownName = knownName;
        this.teamId = teamId;
        this.lastName = lastName;
        this.positionType = positionType;
        this.shirt = shirt;
    }

    public String getPlayerId(){
        return playerId;
    }

    public String getFirstName(){

        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getKnownName() {
        return knownName;
    }

    public void setKnownName(String kownName) {
        this.knownName = kownName;
    }

    public String getPositionType() {
        return positionType;
    }

    public void setFirstName(String firstname) {
        this.firstName = firstname;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPositionType(String positionType) {
        this.positionType = positionType;
    }

    public void setPitchPosition(int pitchPosition) {
        this.pitchPosition = pitchPosition;
    }

    public int getPitchPosition() {
        return pitchPosition;
    }

    public void setXPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public int getXPosition() {
        return xPosition;
    }

    public void setYPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    public int getyPosition() {
        return yPosition;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getMinuteSubedOff() {
        return minuteSubedOff;
    }

    public void setMinuteSubedOff(int minuteSubedOff) {
        this.minuteSubedOff = minuteSubedOff;
    }

    public void setPitchType(String pitchType) {
        this.pitchType = pitchType;
    }

    public String getPitchType() {
        return pitchType;
    }

    /**
     * Copies name, position and id from playerSwitch, but leaves teamId, the pitch fields, the
     * view and minuteSubedOff as they were. The copied positionType must be non-null, or the check
     * below throws. Example: a Goalkeeper gets the shirt goalkeeper; any other position with
     * chosen team id 7 gets 7_shirt_of.
     */
    public void switchPlayerData(Players playerSwitch){

        firstName = playerSwitch.getFirstName();
        lastName = playerSwitch.getLastName();
        positionType = playerSwitch.getPositionType();
        knownName = playerSwitch.getKnownName();
        playerId = playerSwitch.getPlayerId();

        if(positionType.equals("Goalkeeper")){
            shirt = "goalkeeper";
        } else
            shirt = DataModel.getInstance().getUserData().getChoosenTeamId()+"_shirt_of";
    }

    /**
     * Treats a slot as empty when its last name is the empty string; a null last name throws
     * instead of counting as empty.
     */
    public Boolean isPlayerPositionEmpty(){
        return getLastName().equals("") ? true : false;
    }
}
