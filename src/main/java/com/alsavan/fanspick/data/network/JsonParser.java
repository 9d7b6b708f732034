/*
 * Turns JSON response bodies from the server into the app's model objects, and for several
 * responses also writes them to the local database or to the DataModel singleton. The list parsers
 * for leagues, teams and chat search return new objects. The saving parsers look up an existing
 * row by its id with find, then either update that row or save a new one, so repeated responses
 * don't add duplicate rows. The game-data path builds a Fixture and five Team picks: getPicksList
 * loads the stored players and labels their pitch roles, and completeTeam pads partial line-ups.
 * The later update methods change the GameData that DataModel already holds, so one must be held
 * before they run, and every pick lookup only finds players that have already been stored, for
 * example by parseTeamPlayers.
 */
package com.alsavan.fanspick.data.network;

import android.content.Context;

import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.Cards;
import com.alsavan.fanspick.objects.Fixture;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.fanspick.objects.GameData;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.fanspick.objects.Leagues;
import com.alsavan.fanspick.objects.Person;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.objects.Team;
import com.alsavan.fanspick.objects.UserData;
import com.alsavan.fanspick.observers.PlayersObserver;
import com.alsavan.library.tools.Log;
import com.amazonaws.services.s3.AmazonS3Client;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    private final String TAG = getClass().getSimpleName();

    public JsonParser(Context context) {
    }

    /**
     * Each array element becomes one Leagues built from its "id" and "name". optString gives empty
     * strings for missing keys. Nothing is saved, and malformed JSON throws JSONException from the
     * JSONArray constructor.
     */
    public List<Leagues> parseLeaguesList(String data) throws JSONException {
        List<Leagues> leaguesList = new ArrayList<>();

        JSONArray json = new JSONArray(data);

        for (int i = 0; i < json.length(); i++) {
            JSONObject league = json.optJSONObject(i);

            String leagueId = league.optString("id");
            String leagueName = league.optString("name");

            Leagues leagues = new Leagues(leagueId, leagueName);
            leaguesList.add(leagues);
        }

        return leaguesList;
    }

    /**
     * Builds one Teams object per element and puts the list on the league object it was passed. It
     * returns that same instance, so the caller's object is changed in place. The whole response
     * is logged before parsing.
     */
    public Leagues parseTeamList(String data, Leagues leagueDetails) throws JSONException {
        Log.d(TAG, "parseTeam " + data);
        List<Leagues.Teams> teamsList = new ArrayList<>();

        JSONArray json = new JSONArray(data);

        for (int i = 0; i < json.length(); i++) {
            JSONObject teamObject = json.optJSONObject(i);

            Leagues.Teams teams = new Leagues.Teams();

            teams.setTeamId(teamObject.optString("id"));
            teams.setTeamName(teamObject.optString("name"));
            teams.setShortTeamName(teamObject.optString("short_name"));

            teamsList.add(teams);
        }

        leagueDetails.setLeagueTeams(teamsList);

        return leagueDetails;
    }

    /**
     * Stores teams without returning them. A team is saved only when no row with its team_id
     * exists yet, so a later response with a changed name or short name leaves the existing row as
     * it was.
     */
    public void parseSaveTeamList(String data) throws JSONException {

        JSONArray json = new JSONArray(data);

        for (int i = 0; i < json.length(); i++) {
            JSONObject teamObject = json.optJSONObject(i);

            Leagues.Teams teams = new Leagues.Teams();

            teams.setTeamId(teamObject.optString("id"));
            teams.setTeamName(teamObject.optString("name"));
            teams.setShortTeamName(teamObject.optString("short_name"));

            List<Leagues.Teams> teamsList;
            teamsList = Leagues.Teams.find(Leagues.Teams.class, "team_id = ?", teams.getTeamId());
            if (teamsList.size() == 0) {
                teams.save();
            }
        }
    }

    /**
     * Upserts the row for the user in the response, then passes the user id to DataModel. Through
     * the optInt and optBoolean defaults, a missing numeric field reads as 0 and a missing
     * "over18" reads as false.
     */
    public void parseUserData(String data) throws JSONException {
        Log.d(TAG, "user data " + data);

        JSONObject json = new JSONObject(data);

        int userId = json.optInt("userId");
        String name = json.optString("name");
        String userToken = json.optString("userToken");
        int seasonId = json.optInt("seasonId");
        boolean over18 = json.optBoolean("over18");

        int leagueId = 0;
        // Stays null when there are no leagues, so on the update path the stored chosen team is
        // overwritten with null.
        String teamChosenId = null;
        JSONArray leagues;
        leagues = json.optJSONArray("leagues");

        if (leagues != null && leagues.length() != 0) {
            // Only the first league is used; an empty array counts as no leagues.
            JSONObject leagueObject = leagues.optJSONObject(0);
            // A league entry without "leagueId" gives -1, which is stored as the string "-1". When
            // there are no leagues, "0" is stored instead.
            leagueId = leagueObject.optInt("leagueId", -1);

            // optString gives an empty string when the first league entry has no "teamId".
            teamChosenId = leagueObject.optString("teamId");
        }

        UserData userData = new UserData();
        // The int id is stored as text, e.g. 42 becomes "42". The find below uses the same form,
        // so the lookup matches the saved row.
        userData.setUserId("" + userId);
        userData.setName(name);
        userData.setUserToken(userToken);
        userData.setSeasonId(seasonId);
        userData.setChoosenLeagueId("" + leagueId);
        userData.setChoosenTeamId(teamChosenId);
        userData.setOver18(over18);

        List<UserData> userDataList;
        // The user row is keyed by user_id.
        userDataList = UserData.find(UserData.class, "user_id = ?", "" + userId);
        if (userDataList.size() == 0) {
            userData.save();
        } else {
            // The existing row is updated field by field instead of saving the new object. The row
            // keeps its database identity, and no second row for the same user appears.
            UserData previousUserData = userDataList.get(0);

            previousUserData.setUserId("" + userId);
            previousUserData.setName(name);
            previousUserData.setUserToken(userToken);
            previousUserData.setSeasonId(seasonId);
            previousUserData.setChoosenLeagueId("" + leagueId);
            previousUserData.setChoosenTeamId(teamChosenId);
            previousUserData.setOver18(over18);

            previousUserData.save();
        }

        // Called only after the row has been written, on both the insert path and the update path.
        DataModel.getInstance().setUserData(userId);
    }

    /**
     * Returns the agreement percentage from the response, or 0 when "percentageAgree" is absent or
     * not numeric.
     */
    public int parseCreatePick(String data) throws JSONException {
        Log.d(TAG, "create response " + data);
        int percentage;

        JSONObject json = new JSONObject(data);
        percentage = json.optInt("percentageAgree");

        return percentage;
    }

    /**
     * Returns 0 when "subs_left" is missing or can't be read as a number.
     */
    public int parseSubsLeft(String data) throws JSONException {
        int subsLeft;

        JSONObject json = new JSONObject(data);
        subsLeft = json.optInt("subs_left");

        return subsLeft;
    }

    /**
     * Logs the raw body, parses it, and hands the object to gameData, which does all the database
     * writes. The result is returned to the caller and is not stored in DataModel here.
     */
    public GameData parseGameData(String data) throws JSONException {
        Log.d(TAG, "game data " + data);

        JSONObject jsonObject = new JSONObject(data);

        GameData gameData = gameData(jsonObject);

        return gameData;
    }

    /**
     * Builds the full game snapshot: the fixture, five picks (predicted user, live user, predicted
     * fans, live fans and manager), red cards, substitutions made and agreement stats. A pick that
     * is absent from the JSON, or whose team array resolves to no stored players, is flagged as
     * empty instead of being left out. Only the "live" state also derives the user's bench from
     * the manager's pick.
     */
    private GameData gameData(JSONObject jsonObject) {

        String state = jsonObject.optString("state");

        JSONObject fixture = jsonObject.optJSONObject("fixture");
        Fixture fixtureDetails = new Fixture();

        int fixtureId = fixture.optInt("id");
        String opta = fixture.optString("optaId");
        int homeFansPickId = fixture.optInt("homeFansPickId");
        int homeManagersPickId = fixture.optInt("homeManagersPickId");
        int awayFansPickId = fixture.optInt("awayFansPickId");
        int awayManagersPickId = fixture.optInt("awayManagersPickId");
        String venue = fixture.optString("venue");
        String kickOff = fixture.optString("kickoff");
        String homeId = fixture.optString("homeId");
        String awayId = fixture.optString("awayId");
        int homeScore = fixture.optInt("homeScore");
        int awayScore = fixture.optInt("awayScore");
        String fixtureState = fixture.optString("state");
        int matchTime = fixture.optInt("matchTime");
        int leagueId = fixture.optInt("leagueId");

        // The fixture is tied to the current user id from DataModel, not to any id in the JSON.
        fixtureDetails.setUserId("" + DataModel.getInstance().getUserId());
        fixtureDetails.setFixtureId("" + fixtureId);
        fixtureDetails.setOptaId(opta);
        fixtureDetails.setHomeFansPickId(homeFansPickId);
        fixtureDetails.setHomeManagersPickId(homeManagersPickId);
        fixtureDetails.setAwayFansPickId(awayFansPickId);
        fixtureDetails.setAwayManagersPickId(awayManagersPickId);
        fixtureDetails.setVenue(venue);
        fixtureDetails.setKickOff(kickOff);
        fixtureDetails.setHomeId(homeId);
        fixtureDetails.setAwayId(awayId);
        fixtureDetails.setHomeScore(homeScore);
        fixtureDetails.setAwayScore(awayScore);
        fixtureDetails.setFixtureState(fixtureState);
        fixtureDetails.setMatchMinute(matchTime);
        fixtureDetails.setLeagueId(leagueId);

        List<Fixture> fixtureList;
        // Only one fixture row is kept per user. The first row found for this user id is
        // overwritten with the new match, so a new fixture replaces the old one instead of adding
        // a row.
        fixtureList = Fixture.find(Fixture.class, "user_id = ?", "" + DataModel.getInstance().getUserId());
        if (fixtureList.size() == 0) {
            fixtureDetails.save();
        } else {
            Fixture oldFixture = fixtureList.get(0);

            oldFixture.setFixtureId("" + fixtureId);
            oldFixture.setOptaId(opta);
            oldFixture.setHomeFansPickId(homeFansPickId);
            oldFixture.setHomeManagersPickId(homeManagersPickId);
            oldFixture.setAwayFansPickId(awayFansPickId);
            oldFixture.setAwayManagersPickId(awayManagersPickId);
            oldFixture.setVenue(venue);
            oldFixture.setKickOff(kickOff);
            oldFixture.setHomeId(homeId);
            oldFixture.setAwayId(awayId);
            oldFixture.setHomeScore(homeScore);
            oldFixture.setAwayScore(awayScore);
            oldFixture.setFixtureState(fixtureState);
            oldFixture.setMatchMinute(matchTime);
            oldFixture.setLeagueId(leagueId);

            oldFixture.save();
        }


        // All five picks start as new Teams, so GameData is always given a Team object for each
        // pick, even an empty one.
        Team predictedUserPick = new Team();
        Team userPick = new Team();
        Team predictedFanspick = new Team();
        Team livefanspick = new Team();
        Team managersPick = new Team();

        List<Cards> cardsList = new ArrayList<>();

        JSONObject predictedJsonObject = jsonObject.optJSONObject("predicted_user_pick");
        if (predictedJsonObject != null) {
            String pickId = predictedJsonObject.optString("pickId");
            String predictedFormation = predictedJsonObject.optString("formation");
            // The stored formation has its dashes removed, e.g. "4-4-2" becomes "442".
            // getPicksList still gets the dashed form and strips the dashes itself.
            String formation = predictedFormation.replace("-", "");
            JSONArray predictedUserPickArray = predictedJsonObject.optJSONArray("team");

            ArrayList<Players> predictedUserPickList = getPicksList(predictedUserPickArray, predictedFormation);

            predictedUserPick.setFormation(formation);
            predictedUserPick.setTeamList(predictedUserPickList);
            predictedUserPick.setPickId(pickId);

            // Only a partly filled line-up is padded. With 11 players nothing is missing, and with
            // none the team is flagged empty instead. For example, 8 players in distinct positions
            // get 3 placeholders in the free positions.
            if (!(predictedUserPickList.size() == 11) && !(predictedUserPickList.size() == 0)) {
                predictedUserPick = completeTeam(predictedUserPick);
            }
            if (predictedUserPickList.size() == 0) {
                predictedUserPick.setTeamEmpty(true);
            }
        } else {
            predictedUserPick.setTeamEmpty(true);
        }

        JSONObject userPickJsonObject = jsonObject.optJSONObject("live_user_pick");
        List<Players> subsList = new ArrayList<>();
        List<Players> managersSubsList = new ArrayList<>();

        if (userPickJsonObject != null) {
            String liveFormation = userPickJsonObject.optString("formation");
            String pickId = userPickJsonObject.optString("pickId");
            JSONArray liveUserPickArray = userPickJsonObject.optJSONArray("team");

            ArrayList<Players> userPickList = getPicksList(liveUserPickArray, liveFormation);

            // Unlike the predicted picks, the live user pick is never padded with placeholders.
            userPick.setFormation(liveFormation.replace("-", ""));
            userPick.setTeamList(userPickList);
            userPick.setPickId(pickId);

            if (userPickList.size() == 0) {
                userPick.setTeamEmpty(true);
            }

            // Each entry in "subs" becomes a bare Players that holds only the id of the player
            // taken off (from "out") and the minute. These entries go to GameData's list of subs
            // made, not to the team.
            JSONArray subsArray = userPickJsonObject.optJSONArray("subs");

            if (subsArray != null) {
                if (!(subsArray.length() == 0)) {

                    for (int p = 0; p < subsArray.length(); p++) {
                        JSONObject subs = subsArray.optJSONObject(p);

                        Players player = new Players(subs.optString("out"), null, null, null, null, null, null);
                        player.setMinuteSubedOff(subs.optInt("minute"));

                        subsList.add(player);
                    }
                }
            }

            int subsMade = userPickJsonObject.optInt("subsMade");
            String motmPlayerId = userPickJsonObject.optString("motm");
            String starPlayerId = userPickJsonObject.optString("star");
            String hairdryerPlayerId = userPickJsonObject.optString("hairdryer");

            // An empty id means nothing was chosen for that award, so the lookup and setter are
            // skipped. optString also returns "" when the key is missing.
            if (!motmPlayerId.equals("")) {
                List<Players> playersList = Players.find(Players.class, "player_id = ?", "" + motmPlayerId);
                userPick.setManOfTheMatch(playersList.get(0));
            }
            if (!starPlayerId.equals("")) {
                List<Players> playersList = Players.find(Players.class, "player_id = ?", "" + starPlayerId);
                userPick.setStar(playersList.get(0));
            }
            if (!hairdryerPlayerId.equals("")) {
                List<Players> playersList = Players.find(Players.class, "player_id = ?", "" + hairdryerPlayerId);
                userPick.setHairDryer(playersList.get(0));
            }

            userPick.setSubsMade(subsMade);
        } else {
            userPick.setTeamEmpty(true);
        }

        JSONObject predictedFansPickJsonObject = jsonObject.optJSONObject("predicted_fans_pick");
        if (predictedFansPickJsonObject != null) {
            String predictedFansformation = predictedFansPickJsonObject.optString("formation");
            // This pick passes the already stripped formation to getPicksList; the dashed and
            // stripped forms split into the same digits.
            String predictedFansFormation = predictedFansformation.replace("-", "");
            predictedFansformation = predictedFansFormation;
            JSONArray predictedFansPickArray = predictedFansPickJsonObject.optJSONArray("team");

            ArrayList<Players> predictedFansPickList = getPicksList(predictedFansPickArray, predictedFansformation);

            predictedFanspick.setFormation(predictedFansformation);
            predictedFanspick.setTeamList(predictedFansPickList);

            if (!(predictedFansPickList.size() == 11) && !(predictedFansPickList.size() == 0)) {
                predictedFanspick = completeTeam(predictedFanspick);
            }

            if (predictedFansPickList.size() == 0) {
                predictedFanspick.setTeamEmpty(true);
            }
        } else {
            predictedFanspick.setTeamEmpty(true);
        }

        JSONObject livefanspickJsonObject = jsonObject.optJSONObject("live_fans_pick");
        if (livefanspickJsonObject != null) {
            String liveFansPickformation = livefanspickJsonObject.optString("formation");
            String liveFanspickFormation = liveFansPickformation.replace("-", "");

            JSONArray liveFansPickArray = livefanspickJsonObject.optJSONArray("team");

            ArrayList<Players> liveFansPickList = getPicksList(liveFansPickArray, liveFansPickformation);

            livefanspick.setFormation(liveFanspickFormation);
            livefanspick.setTeamList(liveFansPickList);

            String motmPlayerId;
            // isNull is checked first because optString turns a JSON null into the text "null",
            // which is not empty and would otherwise be used as a player id.
            if (livefanspickJsonObject.isNull("motm")) {
                motmPlayerId = "";
            } else {
                motmPlayerId = livefanspickJsonObject.optString("motm");
            }
            if (!motmPlayerId.equals("")) {
                List<Players> playersList = Players.find(Players.class, "player_id = ?", "" + motmPlayerId);
                livefanspick.setManOfTheMatch(playersList.get(0));
            }
            if (liveFansPickList.size() == 0) {
                livefanspick.setTeamEmpty(true);
            }
        } else {
            livefanspick.setTeamEmpty(true);
        }

        JSONObject managersPickJsonObject = jsonObject.optJSONObject("managers_pick");
        if (managersPickJsonObject != null) {
            String managersFormation = managersPickJsonObject.optString("formation");
            String strippedManagersFormation = managersFormation.replace("-", "");
            JSONArray managersPickArray = managersPickJsonObject.optJSONArray("team");

            // The starting eleven get their roles from the formation. The bench is parsed with the
            // "-1" marker, so each bench player is labelled Substitution.
            ArrayList<Players> managersPickList = getPicksList(managersPickArray, managersFormation);

            JSONArray managersSubs = managersPickJsonObject.optJSONArray("subs");
            ArrayList<Players> managersSubsArrayList = getPicksList(managersSubs, "-1");

            managersPick.setFormation(strippedManagersFormation);
            managersPick.setTeamList(managersPickList);
            managersPick.setSubsList(managersSubsArrayList);

            if (managersPickList.size() == 0) {
                managersPick.setTeamEmpty(true);
            }

            // Substitutions already made are read from "subs_made", where the player taken off is
            // under "sub_off", not under the "out" key that the user pick uses.
            JSONArray subsArray = managersPickJsonObject.optJSONArray("subs_made");

            if (subsArray != null) {
                if (!(subsArray.length() == 0)) {

                    for (int p = 0; p < subsArray.length(); p++) {
                        JSONObject subs = subsArray.optJSONObject(p);

                        Players player = new Players(subs.optString("sub_off"), null, null, null, null, null, null);
                        player.setMinuteSubedOff(subs.optInt("minute"));

                        managersSubsList.add(player);
                    }
                }
            }

        } else {
            managersPick.setTeamEmpty(true);
        }

        // In any other state, setSubsList is not called on the live user pick.
        if (state.equals("live")) {
            // Manager's players (starters and subs) not in the user's live team are the user's available subs
            ArrayList<Players> userSubsList = new ArrayList<>();

            // Players are matched by player id, not by object identity. For example, if the
            // manager starts A, B and C with D on the bench, and the user's team has A and D, the
            // user's subs become B and C.
            for (Players t : managersPick.getTeamList()) {
                Boolean containsObject = false;
                for (Players l : userPick.getTeamList()) {
                    if (t.getPlayerId().equals(l.getPlayerId())) {
                        containsObject = true;
                        break;
                    }
                }
                if (!containsObject) {
                    userSubsList.add(t);
                }
            }
            for (Players s : managersPick.getSubsList()) {
                Boolean containsObject = false;
                for (Players l : userPick.getTeamList()) {
                    if (s.getPlayerId().equals(l.getPlayerId())) {
                        containsObject = true;
                        break;
                    }
                }
                if (!containsObject) {
                    userSubsList.add(s);
                }
            }
            userPick.setSubsList(userSubsList);
        }

        // One cards list instance is shared by the live user, live fans and manager picks, so a
        // change made through one pick shows in all three. The predicted picks get no cards.
        if (jsonObject.has("red_cards")) {
            JSONArray cardsArray = jsonObject.optJSONArray("red_cards");

            for (int i = 0; i < cardsArray.length(); i++) {
                JSONObject cardsObject = cardsArray.optJSONObject(i);

                int cardTime = cardsObject.optInt("minute");

                // A card whose player id isn't stored keeps a null player but is still added to
                // the list.
                Players playerCarded = null;
                List<Players> playersList = Players.find(Players.class, "player_id = ?", cardsObject.optString("playerId"));
                if (playersList.size() != 0) {
                    playerCarded = playersList.get(0);
                }

                Cards cards = new Cards(playerCarded, cardTime);
                cardsList.add(cards);
            }

            userPick.setCardsList(cardsList);
            livefanspick.setCardsList(cardsList);
            managersPick.setCardsList(cardsList);
        }

        GameData gameData = new GameData(fixtureDetails, predictedUserPick, userPick, predictedFanspick, livefanspick, managersPick, state);
        gameData.setSubsMade(subsList);
        gameData.setManagersSubsMade(managersSubsList);

        // Each agreement figure is 0 when its key is missing from "stats".
        JSONObject jsonStats = jsonObject.optJSONObject("stats");

        gameData.setFanspickPredictedAgree(jsonStats.optInt("predicted_user_agree"));
        gameData.setFanspickLiveAgree(jsonStats.optInt("live_user_agree"));
        gameData.setManagersLiveAgree(jsonStats.optInt("percent_agree_managers"));

        return gameData;
    }

    /**
     * Resolves each entry's player_id against the stored players, copies the entry's "position"
     * onto the player found, and labels its role. Entries whose id isn't stored are logged and
     * dropped, so the result can be shorter than the JSON array. A null array gives an empty list.
     */
    private ArrayList<Players> getPicksList(JSONArray jsonArray, String formation) {

        ArrayList<Players> playerList = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Players player;
                String playerId;
                JSONObject pickObject = jsonArray.optJSONObject(i);
                playerId = pickObject.optString("player_id");

                List<Players> playersList = Players.find(Players.class, "player_id = ?", playerId);
                if (playersList.size() != 0) {
                    player = playersList.get(0);
                    int pitchPosition = pickObject.optInt("position");
                    // The pitch position is set on the object that find returned, and that object
                    // is what goes into the result.
                    player.setPitchPosition(pitchPosition);

                    playerList.add(player);
                } else {
                    Log.d(TAG, "player Id " + playerId);
                }
            }

            // "-1" marks a list of substitutes rather than a formation
            if (!formation.equals("-1")) {
                String formationDone;
                // Both dashed and dash-free inputs work, because the dashes are removed here
                // before splitting.
                if (formation.contains("-")) {
                    formation = formation.replace("-", "");
                }
                formationDone = formation;

                // Split the formation into single digits, e.g. "442" -> {"4", "4", "2"}
                String[] formationDoneArray = formationDone.split("(?!^)");

                for (Players p : playerList) {
                    // Position 1 is the goalkeeper whatever the formation. The defender range
                    // starts at 2, so this label is never overwritten. Positions outside 1 to 11,
                    // such as the 0 that optInt gives for a missing "position", match no branch
                    // and get no pitch type here.
                    if (p.getPitchPosition() == 1) {
                        p.setPitchType("Goalkeeper");
                    }
                    // With formation "442": defendersPosition = 6 and midPosition = 10, so
                    // positions 2-5 are defenders, 6-9 midfielders and 10-11 forwards.
                    int defendersPosition = Integer.parseInt(formationDoneArray[0]) + 2;
                    int midPosition = Integer.parseInt(formationDoneArray[0]) + Integer.parseInt(formationDoneArray[1]) + 2;
                    if (2 <= p.getPitchPosition() && p.getPitchPosition() < defendersPosition) {
                        p.setPitchType("Defender");
                    } else if (defendersPosition <= p.getPitchPosition() && p.getPitchPosition() < midPosition) {
                        p.setPitchType("Midfielder");
                    } else if (midPosition <= p.getPitchPosition() && p.getPitchPosition() <= 11) {
                        p.setPitchType("Forward");
                    }
                }
            } else {
                for (Players p : playerList) {
                    p.setPitchType("Substitution");
                }
            }
        }
        return playerList;
    }

    // Fills every empty pitch position (1-11) with a placeholder player of the matching type
    private Team completeTeam(Team team) {
        // The formation must be dash-free, because it is split into single characters and each of
        // the first three is parsed as a number. Every caller in this class strips the dashes
        // first.
        String formation = team.getFormation();
        String[] formationArray = formation.split("(?!^)");

        List<Players> playersList = team.getTeamList();
        // Walks positions 1 to 11 and checks each one against every listed player; only free
        // positions get a placeholder. The ranges match getPicksList. With "433":
        // defendersPosition is 6, so defenders are 2-5; midPosition is 9, so midfielders are 6-8;
        // forMost is 12, so forwards are 9-11.
        for (int i = 1; i < 12; i++) {
            Boolean positionEmpty = true;
            for (Players t : playersList) {
                if (t.getPitchPosition() == i) {
                    positionEmpty = false;
                    break;
                }
            }
            if (positionEmpty) {

                if (i == 1) {
                    // A placeholder has an empty player id and the user's chosen team id from
                    // DataModel, so user data must already be loaded when padding happens.
                    Players player = new Players("", DataModel.getInstance().getUserData().getChoosenTeamId(), "", "", "", "Goalkeeper", "gk_grey_plus");
                    player.setPitchType("Goalkeeper");
                    player.setPitchPosition(1);
                    playersList.add(player);
                }

                int defendersPosition = Integer.parseInt(formationArray[0]) + 2;
                Log.d(TAG, "defenders position - " + defendersPosition);
                // The inner loops only test whether i falls inside each role's range. The ranges
                // don't overlap and all start at 2 or above, so at most one placeholder is added
                // for each free position.
                for (int j = 2; j < defendersPosition; j++) {
                    if (j == i) {
                        Players player = new Players("", DataModel.getInstance().getUserData().getChoosenTeamId(), "", "", "", "Defender", "outfield_grey_plus");
                        player.setPitchType("Defender");
                        player.setPitchPosition(i);
                        playersList.add(player);
                    }
                }

                int midPosition = Integer.parseInt(formationArray[1]) + defendersPosition;
                Log.d(TAG, "midfield position - " + midPosition);
                for (int j = defendersPosition; j < midPosition; j++) {
                    if (j == i) {
                        Players player = new Players("", DataModel.getInstance().getUserData().getChoosenTeamId(), "", "", "", "Midfielder", "outfield_grey_plus");
                        player.setPitchType("Midfielder");
                        player.setPitchPosition(i);
                        playersList.add(player);
                    }
                }

                int forMost = Integer.parseInt(formationArray[2]) + midPosition;
                Log.d(TAG, "forward position - " + forMost);
                for (int j = midPosition; j < forMost; j++) {
                    if (j == i) {
                        Players player = new Players("", DataModel.getInstance().getUserData().getChoosenTeamId(), "", "", "", "Forward", "outfield_grey_plus");
                        player.setPitchType("Forward");
                        player.setPitchPosition(i);
                        playersList.add(player);
                    }
                }
            }
        }
        // The list being set is the same one taken from the team, with the placeholders appended
        // after the real players.
        team.setTeamList(playersList);

        return team;
    }

    /**
     * Upserts every player in the response for the given team, then reports all stored players of
     * that team through the observer, so the callback list also includes rows saved earlier. On
     * update, only the names and position type change; the stored team id and shirt are kept. A
     * JSONException from malformed data is thrown before the observer is called.
     */
    public void parseTeamPlayers(String teamId, PlayersObserver observer, String data) throws JSONException {

        JSONArray playersArray = new JSONArray(data);
        String firstName, lastName, knownName, playerId, position;
        String shirt;

        for (int i = 0; i < playersArray.length(); i++) {
            JSONObject player = playersArray.optJSONObject(i);

            firstName = player.optString("first_name");
            lastName = player.optString("last_name");
            knownName = player.optString("known_name");
            playerId = player.optString("player_id");
            position = player.optString("position");

            // Goalkeepers get a fixed shirt name. Outfield shirts are built from the user's chosen
            // team id, e.g. chosen team "12" gives "12_shirt_of".
            if (position.equals("Goalkeeper")) {
                shirt = "goalkeeper";
            } else {
                shirt = DataModel.getInstance().getUserData().getChoosenTeamId() + "_shirt_of";
            }

            Players playerDetails = new Players(playerId, teamId, firstName, lastName, knownName, position, shirt);

            List<Players> playersList;
            playersList = Players.find(Players.class, "player_id = ?", "" + playerId);
            if (playersList.size() == 0) {
                playerDetails.save();
            } else {
                Players playerOnDb = playersList.get(0);
                playerOnDb.setLastName(lastName);
                playerOnDb.setFirstName(firstName);
                playerOnDb.setKnownName(knownName);
                playerOnDb.setPositionType(position);

                playerOnDb.save();
            }
        }

        List<Players> playersList = Players.find(Players.class, "team_id = ?", teamId);

        observer.onSuccess(playersList);
    }

    /**
     * Replaces the predicted fans pick in the GameData held by DataModel with the pick in the
     * response, padded as in the initial parse when it is partly filled. The agreement figure is
     * updated only when a "stats" object is present.
     */
    public void parsePreFansPickUpdate(String response) throws JSONException {

        JSONObject fanspickObject = new JSONObject(response);

        String formation = fanspickObject.optString("formation").replace("-", "");

        JSONArray playersArray = fanspickObject.optJSONArray("team");
        ArrayList<Players> playersArrayList = getPicksList(playersArray, formation);

        Team fanspick = new Team();
        fanspick.setFormation(formation);
        fanspick.setTeamList(playersArrayList);

        if (!(playersArrayList.size() == 11) && !(playersArrayList.size() == 0)) {
            fanspick = completeTeam(fanspick);
        }

        JSONObject statsObject = fanspickObject.optJSONObject("stats");
        if (statsObject != null) {
            DataModel.getInstance().getGameData().setFanspickPredictedAgree(statsObject.optInt("predicted_user_agree"));
        }

        DataModel.getInstance().getGameData().setPredictedFansPick(fanspick);
        // The game data is set back onto itself: it was changed in place, and the setter saves it to
        // the preferences.
        DataModel.getInstance().setGameData(DataModel.getInstance().getGameData());
    }

    /**
     * Updates only the score, match minute and live state of the stored fixture; all other fixture
     * fields stay as they were. The state goes to setLiveState, not to the fixture state set
     * during the initial parse. The GameData is then set back on DataModel so the change is
     * stored.
     */
    public void parseFixtureSummary(String response) throws JSONException {
        JSONObject fixture = new JSONObject(response);

        DataModel.getInstance().getGameData().getFixture().setHomeScore(fixture.optInt("homeScore"));
        DataModel.getInstance().getGameData().getFixture().setAwayScore(fixture.optInt("awayScore"));
        DataModel.getInstance().getGameData().getFixture().setMatchMinute(fixture.optInt("matchTime"));
        DataModel.getInstance().getGameData().getFixture().setLiveState(fixture.optString("state"));

        DataModel.getInstance().setGameData(DataModel.getInstance().getGameData());

        Log.d(TAG, "matchTime " + fixture.optInt("matchTime"));
    }

    /**
     * Replaces the manager's pick with a new Team holding the starters and bench from the
     * response. Because the Team is new, cards from earlier parses are not carried over unless
     * this response has "red_cards", which are then shared across the same three picks as in
     * gameData.
     */
    public void parseManagersUpdate(String response) throws JSONException {

        JSONObject managersPickObject = new JSONObject(response);

        // The formation is passed with its dashes. getPicksList strips them for its own use, and
        // the Team keeps the dash-free form, as in the initial parse.
        String formation = managersPickObject.optString("formation");
        JSONArray standJsonArray = managersPickObject.optJSONArray("team");
        ArrayList<Players> standList = getPicksList(standJsonArray, formation);

        JSONArray subJsonArray = managersPickObject.optJSONArray("subs");
        ArrayList<Players> subList = getPicksList(subJsonArray, "-1");

        Team managersPick = new Team();
        managersPick.setFormation(formation.replace("-", ""));
        managersPick.setTeamList(standList);
        managersPick.setSubsList(subList);

        DataModel.getInstance().getGameData().setManagersPick(managersPick);
        DataModel.getInstance().setGameData(DataModel.getInstance().getGameData());

        if (managersPickObject.has("red_cards")) {
            JSONArray cardsArray = managersPickObject.optJSONArray("red_cards");
            ArrayList<Cards> cardsList = new ArrayList<>();

            for (int i = 0; i < cardsArray.length(); i++) {
                JSONObject cardsObject = cardsArray.optJSONObject(i);

                int cardTime = cardsObject.optInt("minute");

                Players playerCarded = null;
                List<Players> playersList = Players.find(Players.class, "player_id = ?", cardsObject.optString("playerId"));
                if (playersList.size() != 0) {
                    playerCarded = playersList.get(0);
                }

                Cards cards = new Cards(playerCarded, cardTime);
                cardsList.add(cards);
            }

            DataModel.getInstance().getGameData().getLiveUserPick().setCardsList(cardsList);
            DataModel.getInstance().getGameData().getManagersPick().setCardsList(cardsList);
            DataModel.getInstance().getGameData().getLiveFanspick().setCardsList(cardsList);
        }
    }

    /**
     * Reuses the existing live fans pick object and only swaps its formation and team list. Its
     * man of the match and cards from earlier parses are kept, and the line-up is not padded.
     */
    public void parseFanspickUpdate(String response) throws JSONException {
        JSONObject fanspickObject = new JSONObject(response);

        Team fanspick = DataModel.getInstance().getGameData().getLiveFanspick();

        String formation = fanspickObject.optString("formation").replace("-", "");

        JSONArray playersArray = fanspickObject.optJSONArray("team");
        ArrayList<Players> playersArrayList = getPicksList(playersArray, formation);

        fanspick.setFormation(formation);
        fanspick.setTeamList(playersArrayList);

        DataModel.getInstance().getGameData().setLiveFanspick(fanspick);
        DataModel.getInstance().setGameData(DataModel.getInstance().getGameData());
    }

    /**
     * Turns search results into Person entries and leaves out the current user. The photo address
     * comes from the S3 client as the URL of an object named after the user id, e.g. id 42 gives
     * the URL of "42.jpg" in the bucket named in the call.
     */
    public ArrayList<Person> parseChatSearch(String data) throws JSONException {
        ArrayList<Person> searchList = new ArrayList<>();

        JSONArray searchArray = new JSONArray(data);

        for (int i = 0; i < searchArray.length(); i++) {
            JSONObject personObject = searchArray.optJSONObject(i);
            int userId = personObject.optInt("userId");
            String name = personObject.optString("name");

            AmazonS3Client amazonS3Client = DataModel.getInstance().getAmazonS3Client();
            String photoUrl = amazonS3Client.getResourceUrl("fanspickusers", userId + ".jpg");

            Person person = new Person("" + userId, name, photoUrl);

            // Compared by numeric id against DataModel, so the current user is never in their own
            // results.
            if (userId != DataModel.getInstance().getUserId()){
                searchList.add(person);
            }
        }

        return searchList;
    }

    /**
     * Builds member entries for a group chat from id and name pairs, renames any matching stored
     * friend, and writes the member list onto the group row stored for the current user. Returns
     * that stored row, or null when the group isn't stored for this user. The groupChat argument
     * is read only for its id.
     */
    public GroupChat parseUsernames(String data, GroupChat groupChat) throws JSONException {
        ArrayList<Friends> groupChatArrayList = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(data);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject usernameObject = jsonArray.optJSONObject(i);
            int id = usernameObject.optInt("id");
            String name = usernameObject.optString("name");

            // A single trailing space is removed, e.g. "x y " becomes "x y". Only one space is
            // trimmed.
            char lastLetter = name.charAt(name.length() - 1);
            String lastLetterAsString = "" + lastLetter;
            if (lastLetterAsString.equals(" ")) {
                name = name.substring(0, name.length() - 1);
            }

            AmazonS3Client amazonS3Client = DataModel.getInstance().getAmazonS3Client();
            String photoUrl = amazonS3Client.getResourceUrl("fanspickusers", id + ".jpg");

            // Each member's chat address is its id plus a fixed suffix, and its friend flag comes
            // from JabberManager.
            Friends member = new Friends("" + DataModel.getInstance().getUserId(), "" + id, id + "@kodkod", name, photoUrl, JabberManager.getInstance().isPersonFriend("" + id), null);

            List<Friends> friendsList;
            // Only friends already stored for the current user are renamed. Members who aren't
            // stored friends are still added to the list, but nothing is saved for them.
            friendsList = Friends.find(Friends.class, "main_user_id = ? and user_id = ?", "" + DataModel.getInstance().getUserId(), "" + id);
            if (friendsList.size() != 0) {
                Friends friends = friendsList.get(0);

                friends.setFriendName(name);
                friends.save();
            }
            groupChatArrayList.add(member);
        }
        List<GroupChat> groupChatList;
        groupChatList = GroupChat.find(GroupChat.class, "group_id = ? and user_id = ?", "" + groupChat.getGroupId(), "" + DataModel.getInstance().getUserId());
        if (groupChatList.size() != 0) {
            GroupChat group = groupChatList.get(0);

            group.setMembersList(groupChatArrayList);
            group.save();

            return group;
        }

        return null;
    }
}
