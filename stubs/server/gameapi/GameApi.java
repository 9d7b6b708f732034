/*
 * A plain stand-in for the game's server, which can't be had here. It follows shared/api.md: it
 * keeps the users, tokens, chosen teams, picks and votes that the app sends and answers from
 * them, with the leagues, teams, players, fixtures (one per team, with its manager's pick) and
 * sponsors of data.json. The fans' pick is the most picked player per slot over the stored user
 * picks. The fixture's state follows its kick-off and the clock: the kick-off is set when the
 * stand-in starts (kickOffMinutes from then), and setKickOff moves it, so each state can be
 * reached. It also serves the game's web pages and the sponsor banners.
 */
package gameapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameApi {

    private static final long MINUTE = 60 * 1000L;
    private static final String DATA = "stubs/server/gameapi/data.json";

    private final JSONObject data;
    private final HttpServer server;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    /** Picks by "predicted|live" + user + fixture + team. */
    private final Map<String, JSONObject> picks = new HashMap<>();
    private int nextUserId = 1;
    private long kickOff;

    public GameApi(int port, long kickOffMinutes) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        setKickOff(System.currentTimeMillis() + kickOffMinutes * MINUTE);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Moves every fixture's kick-off, and so its state. */
    public void setKickOff(long time) {
        kickOff = time - time % 1000;
    }

    // ================= requests =================

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] reply;
        String type = "application/json";
        try {
            if (path.startsWith("/sponsors/")) {
                // Any path under /sponsors/ gets the same sponsor.png, whatever sponsor the path
                // names.
                reply = Files.readAllBytes(Paths.get("stubs/server/gameapi/sponsor.png"));
                type = "image/png";
            } else if (path.startsWith("/pages/")) {
                reply = page(path.substring(7), query).getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                Object out;
                synchronized (this) {
                    out = route(method, path, query, in, exchange.getRequestHeaders().getFirst("X-Auth-Token"));
                }
                reply = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            reply = error(500, "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static final List<String> WORDS = List.of("leagues", "teams", "team", "users", "login", "password",
            "forgot", "search", "names", "sponsor", "players", "fixtures", "summary", "managerspick", "fanspick",
            "predicted", "live", "subs", "formation", "game", "pick", "move", "star", "motm", "hairdryer");

    private Object route(String method, String path, Map<String, String> query, JSONObject in, String token)
            throws JSONException {
        // Ids become "*": POST /users/3/leagues/1/fixtures/f1/teams/t1/pick -> p[1] = "3", p[5] = "f1" ...
        String[] p = path.substring(1).split("/");
        StringBuilder shape = new StringBuilder(method);
        for (String segment : p) {
            shape.append('/').append(WORDS.contains(segment) ? segment : "*");
        }
        String route = shape.toString().replaceFirst("/", " /");
        switch (route) {
            case "GET /leagues":
                return leagues();
            case "GET /leagues/*/teams":
                return teams(p[1]);
            case "POST /users":
                return register(in);
            case "POST /login":
                return login(in);
            case "POST /password/forgot":
                return userByEmail(in.optString("email")) == null
                        ? error(404, "No account with that e-mail") : success();
            case "GET /users/search":
                return search(query.get("q"));
            case "POST /users/names":
                return names(in.optJSONArray("ids"));
        }
        JSONObject user = userByToken(token);
        if (user == null) {
            return error(401, "Invalid access token");
        }
        String userId = "" + user.getInt("userId");
        switch (route) {
            case "POST /leagues/*/team":
                return registerTeam(user, p[1], in.optString("teamId"));
            case "GET /teams/*/sponsor":
                return sponsor(p[1]);
            case "GET /leagues/*/teams/*/players":
                return players(p[3]);
            case "GET /fixtures/*/summary":
                return summary(fixture(p[1]));
            case "POST /fixtures/*/teams/*/star/*":
            case "POST /fixtures/*/teams/*/motm/*":
            case "POST /fixtures/*/teams/*/hairdryer/*":
                return vote(user, fixture(p[1]), p[3], p[4], p[5]);
            case "GET /leagues/*/fixtures/*/teams/*/managerspick":
                return managersPick(fixture(p[3]), p[5]);
            case "GET /leagues/*/fixtures/*/teams/*/fanspick/live":
                return fansPick("live", fixture(p[3]), p[5]);
            case "GET /leagues/*/fixtures/*/teams/*/fanspick/predicted":
                JSONObject fans = fansPick("predicted", fixture(p[3]), p[5]);
                JSONObject mine = picks.get(key("predicted", user.getInt("userId"), fixture(p[3]), p[5]));
                return fans.put("stats", new JSONObject().put("predicted_user_agree", agree(mine, fans)));
            case "POST /leagues/*/fixtures/*/users/*/subs":
                return p[5].equals(userId) ? substitute(user, fixture(p[3]), in) : notYours();
            case "POST /leagues/*/fixtures/*/users/*/formation":
                return p[5].equals(userId) ? formation(user, fixture(p[3]), in.optString("formation")) : notYours();
        }
        if (!p[0].equals("users") || !p[1].equals(userId)) {
            return route.startsWith("GET /users") || route.startsWith("POST /users") || route.startsWith("DELETE /users")
                    ? notYours() : error(404, "Unknown call " + method + " " + path);
        }
        switch (route) {
            case "DELETE /users/*":
                users.remove(user.getInt("userId"));
                return success();
            case "POST /users/*/password":
                if (!user.getString("password").equals(in.optString("old_password"))) {
                    return error(400, "The current password is wrong");
                }
                user.put("password", in.optString("new_password"));
                return success();
            case "GET /users/*/leagues/*/teams/*/game":
                return game(user, p[5]);
            case "POST /users/*/leagues/*/fixtures/*/teams/*/pick":
                return savePick("predicted", user, fixture(p[5]), p[7], in);
            case "POST /users/*/leagues/*/fixtures/*/teams/*/pick/move":
                return savePick("live", user, fixture(p[5]), p[7], in);
        }
        return error(404, "Unknown call " + method + " " + path);
    }

    private static JSONObject notYours() {
        return error(403, "Invalid access token for this user");
    }

    // ================= accounts =================

    private JSONObject register(JSONObject in) throws JSONException {
        if (userByEmail(in.optString("email")) != null) {
            return error(409, "An account with this e-mail already exists");
        }
        JSONObject user = new JSONObject(in.toString());
        user.put("userId", nextUserId++);
        user.put("userToken", UUID.randomUUID().toString());
        users.put(user.getInt("userId"), user);
        return userReply(user);
    }

    private JSONObject login(JSONObject in) throws JSONException {
        JSONObject user = userByEmail(in.optString("email"));
        if (user == null || !user.getString("password").equals(in.optString("password"))) {
            return error(401, "Wrong e-mail or password");
        }
        user.put("userToken", UUID.randomUUID().toString());
        return userReply(user);
    }

    private JSONObject userReply(JSONObject user) throws JSONException {
        JSONObject reply = new JSONObject()
                .put("userId", user.getInt("userId"))
                .put("name", user.optString("name"))
                .put("userToken", user.getString("userToken"))
                .put("seasonId", 1)
                .put("over18", Period.between(LocalDate.parse(user.optString("dob", "2000-01-01")),
                        LocalDate.now()).getYears() >= 18);
        if (user.has("teamId")) {
            reply.put("leagues", new JSONArray().put(new JSONObject()
                    .put("leagueId", user.getInt("leagueId")).put("teamId", user.getString("teamId"))));
        }
        return reply;
    }

    private JSONObject registerTeam(JSONObject user, String leagueId, String teamId) throws JSONException {
        if (league(leagueId) == null || !teamIds(league(leagueId)).contains(teamId)) {
            return error(404, "No such team in this league");
        }
        user.put("leagueId", Integer.parseInt(leagueId)).put("teamId", teamId);
        return success();
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject user : users.values()) {
            if (user.optString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject userByToken(String token) {
        for (JSONObject user : users.values()) {
            if (user.optString("userToken").equals(token)) {
                return user;
            }
        }
        return null;
    }

    private JSONArray search(String q) throws JSONException {
        JSONArray found = new JSONArray();
        String wanted = q == null ? "" : q.toLowerCase().replace(" ", "");
        for (JSONObject user : users.values()) {
            if (!wanted.isEmpty() && user.optString("name").toLowerCase().replace(" ", "").contains(wanted)) {
                found.put(new JSONObject().put("userId", user.getInt("userId")).put("name", user.optString("name")));
            }
        }
        return found;
    }

    private JSONArray names(JSONArray ids) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject user = users.get(Integer.parseInt(ids.get(i).toString().replaceAll("@.*", "")));
            if (user != null) {
                found.put(new JSONObject().put("id", user.getInt("userId")).put("name", user.optString("name")));
            }
        }
        return found;
    }

    // ================= leagues, teams, players =================

    private JSONArray leagues() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray leagues = data.getJSONArray("leagues");
        for (int i = 0; i < leagues.length(); i++) {
            out.put(new JSONObject().put("id", leagues.getJSONObject(i).getString("id"))
                    .put("name", leagues.getJSONObject(i).getString("name")));
        }
        return out;
    }

    private Object teams(String leagueId) throws JSONException {
        JSONObject league = league(leagueId);
        if (league == null) {
            return error(404, "No such league");
        }
        JSONArray out = new JSONArray();
        for (String id : teamIds(league)) {
            JSONObject team = team(id);
            out.put(new JSONObject().put("id", id).put("name", team.getString("name"))
                    .put("short_name", team.getString("short_name")));
        }
        return out;
    }

    private JSONObject sponsor(String teamId) throws JSONException {
        JSONObject team = team(teamId);
        return team == null ? error(404, "No sponsor")
                : new JSONObject().put("link", team.getString("link")).put("sponsor_id", team.getString("sponsor_id"));
    }

    private Object players(String teamId) throws JSONException {
        JSONObject team = team(teamId);
        if (team == null) {
            return error(404, "No such team");
        }
        JSONArray out = new JSONArray();
        JSONArray players = team.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            JSONArray p = players.getJSONArray(i);
            out.put(new JSONObject().put("player_id", p.getString(0)).put("first_name", p.getString(1))
                    .put("last_name", p.getString(2)).put("known_name", p.getString(3)).put("position", p.getString(4)));
        }
        return out;
    }

    private JSONObject league(String id) throws JSONException {
        JSONArray leagues = data.getJSONArray("leagues");
        for (int i = 0; i < leagues.length(); i++) {
            if (leagues.getJSONObject(i).getString("id").equals(id)) {
                return leagues.getJSONObject(i);
            }
        }
        return null;
    }

    private List<String> teamIds(JSONObject league) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < league.getJSONArray("teams").length(); i++) {
            ids.add(league.getJSONArray("teams").getString(i));
        }
        return ids;
    }

    private JSONObject team(String id) throws JSONException {
        return data.getJSONObject("teams").optJSONObject(id);
    }

    // ================= fixtures and their state =================

    private JSONObject fixtureOfTeam(String teamId) throws JSONException {
        JSONArray fixtures = data.getJSONArray("fixtures");
        for (int i = 0; i < fixtures.length(); i++) {
            JSONObject f = fixtures.getJSONObject(i);
            if (f.getString("home").equals(teamId) || f.getString("away").equals(teamId)) {
                return f;
            }
        }
        throw new JSONException("No fixture for team " + teamId);
    }

    private JSONObject fixture(String optaId) throws JSONException {
        JSONArray fixtures = data.getJSONArray("fixtures");
        for (int i = 0; i < fixtures.length(); i++) {
            if (fixtures.getJSONObject(i).getString("optaId").equals(optaId)) {
                return fixtures.getJSONObject(i);
            }
        }
        throw new JSONException("No fixture " + optaId);
    }

    /** Minutes since kick-off on the wall clock: 45 of play, 15 of half time, 45 of play. */
    private long wallMinutes() {
        return Math.floorDiv(System.currentTimeMillis() - kickOff, MINUTE);
    }

    private String state() {
        long m = wallMinutes();
        return m < -60 ? "pre_match" : m < 0 ? "lineup_announced" : m < 105 ? "live" : "post_match";
    }

    /** The match clock: 0 before kick-off, at most 90. */
    private int matchMinute() {
        long m = Math.max(0, wallMinutes());
        return (int) (m < 45 ? m : m < 60 ? 45 : Math.min(90, m - 15));
    }

    private String liveState() {
        long m = wallMinutes();
        return m < 0 ? "PreMatch" : m < 45 ? "FirstHalf" : m < 60 ? "HalfTime" : m < 105 ? "SecondHalf" : "FullTime";
    }

    private int goals(JSONObject fixture, String side) throws JSONException {
        int goals = 0;
        JSONArray all = fixture.getJSONArray("goals");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("side").equals(side) && happened(all.getJSONObject(i))) {
                goals++;
            }
        }
        return goals;
    }

    private boolean happened(JSONObject event) throws JSONException {
        return !state().startsWith("pre") && !state().equals("lineup_announced") && event.getInt("minute") <= matchMinute();
    }

    private JSONObject summary(JSONObject fixture) throws JSONException {
        return new JSONObject().put("homeScore", goals(fixture, "home")).put("awayScore", goals(fixture, "away"))
                .put("matchTime", matchMinute()).put("state", liveState());
    }

    // ================= game data =================

    private JSONObject game(JSONObject user, String teamId) throws JSONException {
        JSONObject f = fixtureOfTeam(teamId);
        String state = state();
        int userId = user.getInt("userId");
        JSONObject game = new JSONObject().put("state", state);
        game.put("fixture", new JSONObject().put("id", f.getInt("id")).put("optaId", f.getString("optaId"))
                .put("homeFansPickId", 1).put("homeManagersPickId", 2).put("awayFansPickId", 3).put("awayManagersPickId", 4)
                .put("venue", f.getString("venue"))
                .put("kickoff", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(kickOff)))
                .put("homeId", f.getString("home")).put("awayId", f.getString("away"))
                .put("homeScore", goals(f, "home")).put("awayScore", goals(f, "away"))
                .put("state", liveState()).put("matchTime", matchMinute()).put("leagueId", f.getInt("leagueId")));
        JSONObject predicted = picks.get(key("predicted", userId, f, teamId));
        JSONObject predictedFans = fansPick("predicted", f, teamId);
        if (predicted != null) {
            game.put("predicted_user_pick", predicted);
        }
        game.put("predicted_fans_pick", predictedFans);
        JSONObject stats = new JSONObject().put("predicted_user_agree", agree(predicted, predictedFans));
        if (state.equals("lineup_announced")) {
            game.put("managers_pick", managersPick(f, teamId));
        }
        if (state.equals("live") || state.equals("post_match")) {
            JSONObject live = livePick(userId, f, teamId);
            JSONObject liveFans = fansPick("live", f, teamId);
            JSONObject managers = managersPick(f, teamId);
            if (live != null) {
                game.put("live_user_pick", live);
            }
            game.put("live_fans_pick", liveFans.put("motm", mostVoted(f, teamId, "motm")));
            game.put("managers_pick", managers);
            game.put("red_cards", managers.getJSONArray("red_cards"));
            stats.put("live_user_agree", agree(live, liveFans)).put("percent_agree_managers", agree(live, managers));
        }
        return game.put("stats", stats);
    }

    private String key(String kind, int userId, JSONObject fixture, String teamId) throws JSONException {
        return kind + "|" + userId + "|" + fixture.getString("optaId") + "|" + teamId;
    }

    /** At kick-off the live pick starts as the predicted one. */
    private JSONObject livePick(int userId, JSONObject fixture, String teamId) throws JSONException {
        String key = key("live", userId, fixture, teamId);
        JSONObject predicted = picks.get(key("predicted", userId, fixture, teamId));
        if (!picks.containsKey(key) && predicted != null) {
            picks.put(key, new JSONObject(predicted.toString()).put("pickId", UUID.randomUUID().toString())
                    .put("subs", new JSONArray()).put("subsMade", 0));
        }
        return picks.get(key);
    }

    private JSONObject savePick(String kind, JSONObject user, JSONObject fixture, String teamId, JSONObject body)
            throws JSONException {
        JSONArray team = body.optJSONArray("team");
        if (team == null || team.length() != 11) {
            return error(400, "A pick needs eleven players");
        }
        JSONArray slots = new JSONArray();
        for (int i = 0; i < team.length(); i++) {
            slots.put(new JSONObject().put("player_id", team.getJSONObject(i).getString("player_id"))
                    .put("position", team.getJSONObject(i).getInt("pitch_position")));
        }
        String key = key(kind, user.getInt("userId"), fixture, teamId);
        JSONObject pick = kind.equals("live") ? livePick(user.getInt("userId"), fixture, teamId) : picks.get(key);
        if (pick == null) {
            pick = new JSONObject().put("pickId", UUID.randomUUID().toString());
            if (kind.equals("live")) {
                pick.put("subs", new JSONArray()).put("subsMade", 0);
            }
            picks.put(key, pick);
        }
        pick.put("formation", dashed(body.optString("formation"))).put("team", slots);
        return new JSONObject().put("percentageAgree", agree(pick, fansPick(kind, fixture, teamId)));
    }

    private JSONObject substitute(JSONObject user, JSONObject fixture, JSONObject in) throws JSONException {
        String teamId = user.getString("teamId");
        JSONObject live = livePick(user.getInt("userId"), fixture, teamId);
        if (live == null || !state().equals("live")) {
            return error(400, "Substitutions are made during the match");
        }
        if (live.getInt("subsMade") >= 3) {
            return error(400, "No substitutions left");
        }
        JSONArray team = live.getJSONArray("team");
        for (int i = 0; i < team.length(); i++) {
            if (team.getJSONObject(i).getString("player_id").equals(in.optString("sub_off"))) {
                team.getJSONObject(i).put("player_id", in.optString("sub_on"));
                live.getJSONArray("subs").put(new JSONObject().put("out", in.optString("sub_off"))
                        .put("minute", in.optInt("minute")));
                live.put("subsMade", live.getInt("subsMade") + 1);
                return new JSONObject().put("subs_left", 3 - live.getInt("subsMade"));
            }
        }
        return error(400, "That player is not in your team");
    }

    private JSONObject formation(JSONObject user, JSONObject fixture, String formation) throws JSONException {
        JSONObject live = livePick(user.getInt("userId"), fixture, user.getString("teamId"));
        if (live == null) {
            return error(400, "No live pick");
        }
        live.put("formation", dashed(formation));
        return success();
    }

    private JSONObject vote(JSONObject user, JSONObject fixture, String teamId, String kind, String playerId)
            throws JSONException {
        JSONObject live = livePick(user.getInt("userId"), fixture, teamId);
        if (live == null) {
            return error(400, "No live pick to vote with");
        }
        live.put(kind, playerId);
        return success();
    }

    private String mostVoted(JSONObject fixture, String teamId, String kind) throws JSONException {
        Map<String, Integer> votes = new HashMap<>();
        for (Map.Entry<String, JSONObject> e : picks.entrySet()) {
            if (e.getKey().startsWith("live|") && e.getKey().endsWith(fixture.getString("optaId") + "|" + teamId)
                    && e.getValue().has(kind)) {
                votes.merge(e.getValue().getString(kind), 1, Integer::sum);
            }
        }
        return votes.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }

    /** The most picked player per slot, and the most picked formation, over the stored picks. */
    private JSONObject fansPick(String kind, JSONObject fixture, String teamId) throws JSONException {
        Map<Integer, Map<String, Integer>> slots = new HashMap<>();
        Map<String, Integer> formations = new HashMap<>();
        for (Map.Entry<String, JSONObject> e : picks.entrySet()) {
            if (!e.getKey().startsWith(kind + "|") || !e.getKey().endsWith("|" + fixture.getString("optaId") + "|" + teamId)) {
                continue;
            }
            formations.merge(e.getValue().getString("formation"), 1, Integer::sum);
            JSONArray team = e.getValue().getJSONArray("team");
            for (int i = 0; i < team.length(); i++) {
                slots.computeIfAbsent(team.getJSONObject(i).getInt("position"), s -> new HashMap<>())
                        .merge(team.getJSONObject(i).getString("player_id"), 1, Integer::sum);
            }
        }
        JSONArray team = new JSONArray();
        List<String> chosen = new ArrayList<>();
        for (int slot = 1; slot <= 11; slot++) {
            Map<String, Integer> counts = slots.getOrDefault(slot, new HashMap<>());
            String best = counts.entrySet().stream().filter(c -> !chosen.contains(c.getKey()))
                    .max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
            if (best != null) {
                chosen.add(best);
                team.put(new JSONObject().put("player_id", best).put("position", slot));
            }
        }
        String formation = formations.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey).orElse("4-4-2");
        return new JSONObject().put("formation", formation).put("team", team);
    }

    /** The manager's starting eleven and bench, with the subs and red cards made so far. */
    private JSONObject managersPick(JSONObject fixture, String teamId) throws JSONException {
        JSONObject pick = fixture.getJSONObject("managers_pick").getJSONObject(teamId);
        List<String> team = new ArrayList<>();
        List<String> bench = new ArrayList<>();
        for (int i = 0; i < pick.getJSONArray("team").length(); i++) {
            team.add(pick.getJSONArray("team").getString(i));
        }
        for (int i = 0; i < pick.getJSONArray("subs").length(); i++) {
            bench.add(pick.getJSONArray("subs").getString(i));
        }
        JSONArray subsMade = new JSONArray();
        for (int i = 0; i < pick.getJSONArray("subs_made").length(); i++) {
            JSONObject sub = pick.getJSONArray("subs_made").getJSONObject(i);
            if (happened(sub)) {
                // The starting eleven and the bench stay as named; who went off is in subs_made.
                subsMade.put(new JSONObject().put("sub_off", sub.getString("sub_off")).put("minute", sub.getInt("minute")));
            }
        }
        JSONArray redCards = new JSONArray();
        JSONArray cards = fixture.getJSONArray("red_cards");
        String side = fixture.getString("home").equals(teamId) ? "home" : "away";
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.getString("side").equals(side) && happened(card)) {
                redCards.put(new JSONObject().put("playerId", team.get(card.getInt("slot") - 1)).put("minute", card.getInt("minute")));
            }
        }
        JSONArray slots = new JSONArray();
        for (int i = 0; i < team.size(); i++) {
            slots.put(new JSONObject().put("player_id", team.get(i)).put("position", i + 1));
        }
        JSONArray subs = new JSONArray();
        for (int i = 0; i < bench.size(); i++) {
            subs.put(new JSONObject().put("player_id", bench.get(i)).put("position", i + 12));
        }
        return new JSONObject().put("formation", pick.getString("formation")).put("team", slots)
                .put("subs", subs).put("subs_made", subsMade).put("red_cards", redCards);
    }

    /** Percentage of the pick's players that the other team also holds. */
    private int agree(JSONObject pick, JSONObject other) throws JSONException {
        if (pick == null || other == null) {
            return 0;
        }
        List<String> theirs = new ArrayList<>();
        for (int i = 0; i < other.getJSONArray("team").length(); i++) {
            theirs.add(other.getJSONArray("team").getJSONObject(i).getString("player_id"));
        }
        int same = 0;
        for (int i = 0; i < pick.getJSONArray("team").length(); i++) {
            if (theirs.contains(pick.getJSONArray("team").getJSONObject(i).getString("player_id"))) {
                same++;
            }
        }
        return same * 100 / 11;
    }

    // ================= pages =================

    private String page(String name, Map<String, String> q) throws JSONException {
        String body;
        switch (name) {
            case "terms":
                body = "<h1>Terms and conditions</h1><p>Picks are for fun. Be kind in chat.</p>";
                break;
            case "about":
                body = "<h1>About</h1><p>Pick your team, compare it with the fans and the manager.</p>";
                break;
            case "player":
                body = "<h1>Player</h1>" + playerPage(q.get("playerId"));
                break;
            case "stats":
            case "votes":
                JSONObject f = fixture(q.get("fixtureId"));
                JSONObject s = summary(f);
                body = "<h1>" + team(f.getString("home")).getString("name") + " " + s.getInt("homeScore") + " - "
                        + s.getInt("awayScore") + " " + team(f.getString("away")).getString("name") + "</h1>"
                        + (name.equals("votes") ? "<p>Man of the match: "
                        + mostVoted(f, q.get("teamId"), "motm") + "</p>" : "<p>" + s.getString("state") + "</p>");
                break;
            case "pick":
                body = "<h1>A fan's pick</h1>" + sharedPick(q.get("pickId"));
                break;
            default:
                body = "<h1>Sponsor " + q.get("id") + "</h1>";
        }
        return "<html><body>" + body + "</body></html>";
    }

    private String playerPage(String playerId) throws JSONException {
        for (java.util.Iterator<String> ids = data.getJSONObject("teams").keys(); ids.hasNext(); ) {
            String teamId = ids.next();
            JSONArray players = team(teamId).getJSONArray("players");
            for (int i = 0; i < players.length(); i++) {
                if (players.getJSONArray(i).getString(0).equals(playerId)) {
                    return "<p>" + players.getJSONArray(i).getString(1) + " " + players.getJSONArray(i).getString(2)
                            + ", " + players.getJSONArray(i).getString(4) + ", " + team(teamId).getString("name") + "</p>";
                }
            }
        }
        return "<p>Unknown player</p>";
    }

    private String sharedPick(String pickId) throws JSONException {
        for (JSONObject pick : picks.values()) {
            if (pick.getString("pickId").equals(pickId)) {
                return "<p>" + pick.getString("formation") + ": " + pick.getJSONArray("team") + "</p>";
            }
        }
        return "<p>No such pick</p>";
    }

    // ================= helpers =================

    private static String dashed(String formation) {
        return formation.contains("-") ? formation : String.join("-", formation.split(""));
    }

    private static JSONObject error(int code, String reason) {
        try {
            return new JSONObject().put("code", code).put("reason", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", "true");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            Matcher m = Pattern.compile("([^&=]+)=([^&]*)").matcher(raw);
            while (m.find()) {
                q.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
