package com.alsavan.fanspick.data.network;

import com.alsavan.fanspick.data.Values;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The full URL of every game API call, under Values.API_URL.
 */
public class APIDirectory {

    /**
     * The base is taken from the constant when the object is built, and every method below appends
     * to it with no leading slash, since API_URL already ends in one.
     */
    private final String base = Values.API_URL;

    public String leaguesList() {
        return base + "leagues";
    }

    public String teamsList(String leagueId) {
        return base + "leagues/" + leagueId + "/teams";
    }

    public String register() {
        return base + "users";
    }

    public String registerTeam(String leagueId) {
        return base + "leagues/" + leagueId + "/team";
    }

    public String login() {
        return base + "login";
    }

    /**
     * A Boolean is joined into the string as its text, so true gives "over18=true" and a null
     * gives "over18=null".
     */
    public String sponsor(String teamId, Boolean over18) {
        return base + "teams/" + teamId + "/sponsor?over18=" + over18;
    }

    public String forgotPassword() {
        return base + "password/forgot";
    }

    public String updatePassword(String userId) {
        return base + "users/" + userId + "/password";
    }

    public String deleteAccount(String userId) {
        return base + "users/" + userId;
    }

    public String gameData(String userId, String leagueId, String teamId) {
        return base + "users/" + userId + "/leagues/" + leagueId + "/teams/" + teamId + "/game";
    }

    public String teamPlayersList(String leagueId, String teamId) {
        return base + "leagues/" + leagueId + "/teams/" + teamId + "/players";
    }

    public String createUserPick(String userId, String leagueId, String fixtureId, String teamId) {
        return base + "users/" + userId + "/leagues/" + leagueId + "/fixtures/" + fixtureId
                + "/teams/" + teamId + "/pick";
    }

    /**
     * Reuses the pick URL and adds "/move", so the pick path and the move path always stay in
     * step.
     */
    public String movePitch(String userId, String leagueId, String fixtureId, String teamId) {
        return createUserPick(userId, leagueId, fixtureId, teamId) + "/move";
    }

    public String chooseStar(String fixtureId, String teamId, String playerId) {
        return vote(fixtureId, teamId, "star", playerId);
    }

    public String chooseMOTM(String fixtureId, String teamId, String playerId) {
        return vote(fixtureId, teamId, "motm", playerId);
    }

    public String chooseHairDryer(String fixtureId, String teamId, String playerId) {
        return vote(fixtureId, teamId, "hairdryer", playerId);
    }

    /**
     * Shared by the three vote builders: chooseMOTM("f1", "t2", "p3") gives base +
     * "fixtures/f1/teams/t2/motm/p3".
     */
    private String vote(String fixtureId, String teamId, String vote, String playerId) {
        return base + "fixtures/" + fixtureId + "/teams/" + teamId + "/" + vote + "/" + playerId;
    }

    public String liveSubbing(String leagueId, String fixtureId, String userId) {
        return base + "leagues/" + leagueId + "/fixtures/" + fixtureId + "/users/" + userId + "/subs";
    }

    public String chooseFormation(String leagueId, String fixtureId, String userId) {
        return base + "leagues/" + leagueId + "/fixtures/" + fixtureId + "/users/" + userId + "/formation";
    }

    public String preFanspickUpdate(String leagueId, String fixtureId, String teamId) {
        return teamFixture(leagueId, fixtureId, teamId) + "/fanspick/predicted";
    }

    public String fixtureSummary(String fixtureId) {
        return base + "fixtures/" + fixtureId + "/summary";
    }

    public String managersUpdate(String leagueId, String fixtureId, String teamId) {
        return teamFixture(leagueId, fixtureId, teamId) + "/managerspick";
    }

    public String fanspickUpdate(String leagueId, String fixtureId, String teamId) {
        return teamFixture(leagueId, fixtureId, teamId) + "/fanspick/live";
    }

    /**
     * Prefix shared by the predicted, live and managers updates; preFanspickUpdate("1", "2", "3")
     * gives base + "leagues/1/fixtures/2/teams/3/fanspick/predicted".
     */
    private String teamFixture(String leagueId, String fixtureId, String teamId) {
        return base + "leagues/" + leagueId + "/fixtures/" + fixtureId + "/teams/" + teamId;
    }

    /**
     * Form-encodes the query, so "a b" becomes "q=a+b" and "&" becomes "%26". UTF-8 is a charset
     * every Java runtime must support, so the declared exception does not arise in practice.
     */
    public String chatSearch(String query) throws UnsupportedEncodingException {
        return base + "users/search?q=" + URLEncoder.encode(query, "UTF-8");
    }

    public String usernames() {
        return base + "users/names";
    }
}
