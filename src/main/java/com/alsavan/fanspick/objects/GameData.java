/*
 * Keeps the state of one game for a user. It holds the fixture and five team selections: the
 * user's predicted and live picks, the fans' predicted and live picks, and the manager's pick. It
 * also holds agreement percentages, the squad and the substitutions made so far. Callers fill it
 * through setters and the add methods, query substitutions with playerHasBeenSubbed, and take a
 * shallow copy with getNewGameData. It is a Sugar ORM record.
 */
package com.alsavan.fanspick.objects;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class GameData extends SugarRecord<GameData>{


    private Team mPredictedUserPick, mLiveUserPick, mPredicatedFansPick, mLiveFanspick, mManagersPick;
    private String mGameState;
    private Fixture mFixture;

    /**
     * Percentages are plain ints with no range check; they stay 0 until their setters are called.
     */
    private int mFanspickPredicatedPercentage, mFansPickLivePercentage, mManagersLivePercentage;
    /**
     * The user's subs and the manager's subs are kept in separate lists; both are null until set
     * or first added to.
     */
    private List<Players> mTeamPlayers, mSubsMade, mManagersSubsMade;

    /**
     * An int here, while Fixture keeps its userId as a String; nothing in this class sets it.
     */
    private int userId;

    public GameData() {
    }

    /**
     * Lists and percentages are not taken here; set them afterwards.
     */
    public GameData(Fixture fixture, Team predictedUserPick, Team liveUserPick, Team predictedFansPick, Team liveFanspick, Team managerspick, String gameState) {

        mFixture = fixture;

        mPredictedUserPick = predictedUserPick;
        mLiveUserPick = liveUserPick;
        mManagersPick = managerspick;
        mPredicatedFansPick = predictedFansPick;
        mLiveFanspick = liveFanspick;

        mGameState = gameState;

    }

    public void setGameState(String gameState) {
        mGameState = gameState;
    }

    public Fixture getFixture() {
        return mFixture;
    }

    public void setPredictedUserPick(Team pick) {
        mPredictedUserPick = pick;
    }

    public Team getPredictedUserPick() {
        return mPredictedUserPick;
    }

    public Team getLiveUserPick() {
        return mLiveUserPick;
    }

    public void setLiveUserPick(Team pick) {
        mLiveUserPick = pick;
    }

    public void setManagersPick(Team pick) {
        mManagersPick = pick;
    }

    public Team getManagersPick() {
        return mManagersPick;
    }

    public Team getPredicatedFansPick() {
        return mPredicatedFansPick;
    }

    public void setPredictedFansPick(Team pick) {
        mPredicatedFansPick = pick;
    }

    public Team getLiveFanspick() {
        return mLiveFanspick;
    }


    public void setLiveFanspick(Team pick) {
        mLiveFanspick = pick;
    }

    public String getGameState() {
        return mGameState;
    }

    /**
     * The caller's list is kept by reference, so later changes to it show through here.
     */
    public void setTeamPlayers(List<Players> teamPlayersList) {
        mTeamPlayers = teamPlayersList;
    }

    public List<Players> getTeamPlayers() {
        return mTeamPlayers;
    }


    public void setSubsMade(List<Players> subsMade) {
        mSubsMade = subsMade;
    }

    /**
     * Creates the list on first use, so callers need not call setSubsMade first; a null list
     * passed to setSubsMade is replaced the same way.
     */
    public void addSubMade(Players player) {
        if (mSubsMade == null) {
            mSubsMade = new ArrayList<Players>();
        }
        mSubsMade.add(player);
    }

    public List<Players> getSubsMade() {
        return mSubsMade;
    }

    public void setManagersSubsMade(List<Players> subsMade) {
        mManagersSubsMade = subsMade;
    }

    public void addManagerSubMade(Players player) {
        if (mManagersSubsMade == null) {
            mManagersSubsMade = new ArrayList<Players>();
        }
        mManagersSubsMade.add(player);
    }

    public List<Players> getManagersSubsMade() {
        return mManagersSubsMade;
    }

    /**
     * Matches players by playerId; with no subs made yet, none has been subbed.
     */
    public Boolean playerHasBeenSubbed(Players player) {

        Boolean playerSubbed = false;
        if (mSubsMade == null)
            return playerSubbed;

        for (Players p : mSubsMade) {

            // Compares the ids with equals, so two distinct Players objects with the same id count
            // as a match; the loop stops at the first one.
            if (p.getPlayerId().equals(player.getPlayerId())) {
                playerSubbed = true;
                break;
            }
        }
        return playerSubbed;

    }

    public void setFanspickPredictedAgree(int percentage) {
        mFanspickPredicatedPercentage = percentage;
    }

    public int getFanspickPredicatedPercentage() {
        return mFanspickPredicatedPercentage;
    }

    public void setFanspickLiveAgree(int percentage) {
        mFansPickLivePercentage = percentage;
    }

    public int getFanspickLivePercentage() {
        return mFansPickLivePercentage;
    }

    public void setManagersLiveAgree(int percentage) {
        mManagersLivePercentage = percentage;
    }

    public int getManagersLivePercentage() {
        return mManagersLivePercentage;
    }

    /**
     * The copy shares the same Fixture, Team and list objects rather than cloning them, so once
     * the subs list exists, adding a sub to one shows in the other. The managers' subs list and
     * userId are not carried over and stay at their defaults.
     */
    public GameData getNewGameData() {

        GameData gd = new GameData(mFixture, mPredictedUserPick, mLiveUserPick, mPredicatedFansPick, mLiveFanspick, mManagersPick, mGameState);
        gd.setTeamPlayers(mTeamPlayers);
        gd.setSubsMade(mSubsMade);
        gd.setFanspickLiveAgree(mFansPickLivePercentage);
        gd .setManagersLiveAgree(mManagersLivePercentage);
        gd.setFanspickPredictedAgree(mFanspickPredicatedPercentage);

        return gd;
    }
}
