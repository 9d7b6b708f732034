/*
 * Stores one match for the Sugar ORM: teams, venue, kick-off, scores, match minute, league and the
 * ids of the fans' and managers' picks for each side. It is a plain record whose fields change
 * only through its setters. It holds no logic and checks no values, so any state string or score
 * is stored as given.
 */
package com.alsavan.fanspick.objects;

import com.orm.SugarRecord;

public class Fixture extends SugarRecord<Fixture> {

    /**
     * Team, fixture and state identifiers are kept as text, while the league id on the next line
     * is an int.
     */
    private String mOptaId, mVenue, mKickOff, mHomeId, mAwayId, mFixtureState, mLiveState, fixtureId;
    private int mHomeScore, mAwayScore, mMatchMinute, mLeagueId;
    /**
     * There is one pick id per side for both the fans' and the managers' choice; each defaults to
     * 0 until set.
     */
    private int mHomeFansPickId,  mHomeManagersPickId, mAwayFansPickId, mAwayManagersPickId;
    /**
     * Has a setter but no getter in this class.
     */
    private String userId;


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFixtureId(){
        return fixtureId;
    }

    /**
     * fixtureId is a second string id, separate from both the Sugar row id and mOptaId.
     */
    public void setFixtureId(String fixtureId){
        this.fixtureId = fixtureId;
    }

    public String getOptaId() {
        return mOptaId;
    }

    public void setOptaId(String optaId) {
        this.mOptaId = optaId;
    }

    public int getHomeFansPickId() {
        return mHomeFansPickId;
    }

    public void setHomeFansPickId(int fansPick) {
        this.mHomeFansPickId = fansPick;
    }

    public int getHomeManagersPickId() {
        return mHomeManagersPickId;
    }

    public void setHomeManagersPickId(int managerPick) {
        this.mHomeManagersPickId = managerPick;
    }


    public int getAwayFansPickId() {
        return mAwayFansPickId;
    }

    public void setAwayFansPickId(int fansPick) {
        this.mAwayFansPickId = fansPick;
    }

    public int getAwayManagersPickId() {
        return mAwayManagersPickId;
    }

    public void setAwayManagersPickId(int managerPick) {
        this.mAwayManagersPickId = managerPick;
    }



    public String getVenue() {
        return mVenue;
    }

    public void setVenue(String mVenue) {
        this.mVenue = mVenue;
    }

    /**
     * Kick-off is held as raw text; nothing here parses it.
     */
    public String getKickOff() {
        return mKickOff;
    }

    public void setKickOff(String kickOff) {
        this.mKickOff = kickOff;
    }

    public String getHomeId() {
        return mHomeId;
    }

    public void setHomeId(String homeId) {
        this.mHomeId = homeId;
    }

    public String getAwayId() {
        return mAwayId;
    }

    public void setAwayId(String awayId) {
        this.mAwayId = awayId;
    }

    public int getHomeScore() {
        return mHomeScore;
    }

    public void setHomeScore(int homeScore) {
        this.mHomeScore = homeScore;
    }

    public int getAwayScore() {
        return mAwayScore;
    }

    public void setAwayScore(int awayScore) {
        this.mAwayScore = awayScore;
    }

    public String getFixtureState() {
        return mFixtureState;
    }

    public void setFixtureState(String state) {
        this.mFixtureState = state;
    }

    public String getLiveState() {
        return mLiveState;
    }

    public void setLiveState(String state) {
        this.mLiveState = state;
    }

    public int getMatchMinute() {
        return mMatchMinute;
    }

    public void setMatchMinute(int matchMinute) {
        this.mMatchMinute = matchMinute;
    }

    public int getLeagueId() {
        return mLeagueId;
    }

    public void setLeagueId(int leagueId) {
        this.mLeagueId = leagueId;
    }


}
