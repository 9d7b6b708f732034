/*
 * A small working replacement for the chat directory REST service that the app calls at
 * <host>:9090/plugins/restapi/v1/ (shared/chat.md), which can't be had here. It keeps the
 * friends, friend requests and rooms itself and hands the XMPP side on to ejabberd's HTTP API:
 * accounts (register, unregister), rooms (create_room_with_opts, destroy_room) and memberships
 * (set_room_affiliation). Every call must carry the token of Values.CHAT_API_TOKEN.
 */
package chatdirectory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatDirectory {

    private static final String BASE = "/plugins/restapi/v1/";
    private static final String DOMAIN = "kodkod";
    private static final String ROOMS = "conference." + DOMAIN;

    private final HttpServer server;
    private final String token;
    private final String ejabberd;
    /** Chat users by id, with their names. */
    private final Map<String, String> names = new HashMap<>();
    /** Confirmed friendships, both ways: user id to friend ids. */
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** Requests waiting for an answer: asked user id to the ids that asked. */
    private final Map<String, Set<String>> requests = new HashMap<>();
    /**
     * Names, friends, requests and rooms live only in these maps for the life of the process, so a
     * new instance starts with none of them, unlike the imitated service, which keeps them between
     * runs.
     */
    private final Map<String, JSONObject> rooms = new LinkedHashMap<>();

    /**
     * @param token    the Authorization every call must carry
     * @param ejabberd base of ejabberd's HTTP API, e.g. http://127.0.0.1:5281/api/
     */
    public ChatDirectory(int port, String token, String ejabberd) throws IOException {
        this.token = token;
        this.ejabberd = ejabberd;
        // It listens on the loopback address at the given port only, whereas the service it
        // imitates is reached on the chat host at port 9090, so only callers on this machine can
        // reach it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply = failure("unauthorized");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String[] p = URLDecoder.decode(exchange.getRequestURI().getPath().substring(BASE.length()),
                        StandardCharsets.UTF_8).split("/");
                synchronized (this) {
                    reply = route(exchange.getRequestMethod(), p, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                }
            }
        } catch (Exception e) {
            reply = failure(e.toString());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // Every reply goes out with status 200, including the missing-token case and every
        // failure, so only the body tells them apart, unlike the imitated REST service, which
        // answers failures with error status codes such as 401.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Success is an empty body, as the app expects; a list is JSON. */
    private String route(String method, String[] p, JSONObject in) throws Exception {
        boolean roster = p.length > 2 && p[0].equals("users") && p[2].equals("roster");
        if (p[0].equals("users") && p.length == 1 && method.equals("POST")) {
            return register(in.getString("username"), in.getString("password"), in.optString("name"));
        } else if (roster && p.length == 3) {
            return method.equals("GET") ? roster(p[1]) : ask(p[1], local(in.getString("jid")));
        } else if (roster && p[3].equals("friendrequests")) {
            return friendRequests(p[1]);
        } else if (roster && p[3].equals("handleinvite")) {
            return answer(p[1], local(in.getString("jid")), p[4].equals("accept"));
        } else if (roster && method.equals("DELETE")) {
            set(friends, p[1]).remove(local(p[3]));
            set(friends, local(p[3])).remove(p[1]);
            return "";
        } else if (p[0].equals("chatrooms") && p.length == 1 && method.equals("POST")) {
            return createRoom(in);
        } else if (p[0].equals("chatrooms") && p[1].equals("roomslist")) {
            return roomsOf(p[2]);
        } else if (p[0].equals("chatrooms") && p.length == 2 && method.equals("DELETE")) {
            return deleteRoom(p[1]);
        } else if (p[0].equals("chatrooms") && p.length == 4 && p[2].equals("members")) {
            return member(p[1], p[3], method.equals("POST"));
        }
        return failure("unknown call " + method + " " + String.join("/", p));
    }

    // ================= accounts and friends =================

    private String register(String user, String password, String name) throws IOException, JSONException {
        names.put(user, name);
        String result = ejabberd("register", new JSONObject().put("user", user).put("host", DOMAIN).put("password", password));
        if (result.contains("already registered")) {
            // A chat account that lost its password gets the app's one again.
            String changed = ejabberd("change_password", new JSONObject().put("user", user).put("host", DOMAIN).put("newpass", password));
            if (!changed.equals("0")) {
                return failure(changed);
            }
        } else if (!result.contains("successfully registered")) {
            return failure(result);
        }
        return "";
    }

    private String roster(String user) throws JSONException {
        JSONArray items = new JSONArray();
        for (String friend : set(friends, user)) {
            items.put(item(friend).put("subscriptionType", "3"));
        }
        for (Map.Entry<String, Set<String>> asked : requests.entrySet()) {
            if (asked.getValue().contains(user)) {
                items.put(item(asked.getKey()).put("subscriptionType", "0").put("receivedInvite", "1"));
            }
        }
        return new JSONObject().put("rosterItem", items).toString();
    }

    private String friendRequests(String user) throws JSONException {
        JSONArray items = new JSONArray();
        for (String asking : set(requests, user)) {
            items.put(item(asking));
        }
        return items.length() == 0 ? "{}" : new JSONObject().put("rosterItem", items).toString();
    }

    private String ask(String user, String other) {
        if (!other.equals(user) && !set(friends, user).contains(other)) {
            set(requests, other).add(user);
        }
        return "";
    }

    private String answer(String user, String asking, boolean accept) {
        if (!set(requests, user).remove(asking)) {
            return failure("no request from " + asking);
        }
        if (accept) {
            set(friends, user).add(asking);
            set(friends, asking).add(user);
        }
        return "";
    }

    private JSONObject item(String user) throws JSONException {
        return new JSONObject().put("jid", user + "@" + DOMAIN).put("name", names.getOrDefault(user, user));
    }

    // ================= rooms =================

    private String createRoom(JSONObject in) throws IOException, JSONException {
        String room = in.getString("roomName");
        JSONArray options = new JSONArray()
                .put(option("title", in.optString("naturalName")))
                .put(option("description", in.optString("description")))
                .put(option("members_only", in.optString("membersOnly", "true")))
                .put(option("persistent", in.optString("persistent", "true")));
        String created = ejabberd("create_room_with_opts", new JSONObject().put("name", room)
                .put("service", ROOMS).put("host", DOMAIN).put("options", options));
        if (!created.equals("0")) {
            return failure(created);
        }
        String owner = local(in.getJSONObject("owners").getString("owner"));
        List<String> members = new ArrayList<>();
        JSONArray list = in.getJSONObject("members").optJSONArray("member");
        for (int i = 0; list != null && i < list.length(); i++) {
            members.add(local(list.getString(i)));
        }
        affiliation(room, owner, "owner");
        for (String member : members) {
            affiliation(room, member, "member");
        }
        rooms.put(room, new JSONObject().put("roomName", room).put("naturalName", in.optString("naturalName"))
                .put("description", in.optString("description")).put("owner", owner)
                .put("members", new JSONArray(members)));
        touch(room);
        return "";
    }

    private String roomsOf(String user) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject room : rooms.values()) {
            JSONArray members = room.getJSONArray("members");
            boolean member = room.getString("owner").equals(user);
            JSONArray jids = new JSONArray();
            for (int i = 0; i < members.length(); i++) {
                member |= members.getString(i).equals(user);
                jids.put(members.getString(i) + "@" + DOMAIN);
            }
            if (member) {
                list.put(new JSONObject().put("roomName", room.getString("roomName"))
                        .put("naturalName", room.getString("naturalName"))
                        .put("description", room.getString("description"))
                        .put("modificationDate", room.getString("modificationDate"))
                        .put("owners", new JSONObject().put("owner", room.getString("owner") + "@" + DOMAIN))
                        .put("members", new JSONObject().put("member", jids)));
            }
        }
        return list.length() == 0 ? "{}" : new JSONObject().put("chatRoom", list).toString();
    }

    private String deleteRoom(String room) throws IOException, JSONException {
        if (rooms.remove(room) == null) {
            return failure("no room " + room);
        }
        ejabberd("destroy_room", new JSONObject().put("name", room).put("service", ROOMS));
        return "";
    }

    private String member(String room, String user, boolean add) throws IOException, JSONException {
        JSONObject info = rooms.get(room);
        if (info == null) {
            return failure("no room " + room);
        }
        JSONArray members = info.getJSONArray("members");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < members.length(); i++) {
            if (!members.getString(i).equals(user)) {
                kept.put(members.getString(i));
            }
        }
        if (add) {
            kept.put(user);
        }
        info.put("members", kept);
        affiliation(room, user, add ? "member" : "none");
        touch(room);
        return "";
    }

    private void touch(String room) throws JSONException {
        rooms.get(room).put("modificationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
    }

    private void affiliation(String room, String user, String affiliation) throws IOException, JSONException {
        ejabberd("set_room_affiliation", new JSONObject().put("name", room).put("service", ROOMS)
                .put("jid", user + "@" + DOMAIN).put("affiliation", affiliation));
    }

    private static JSONObject option(String name, String value) throws JSONException {
        return new JSONObject().put("name", name).put("value", value);
    }

    // ================= helpers =================

    /** Calls ejabberd's HTTP API and returns its answer as text. */
    private String ejabberd(String command, JSONObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(ejabberd + command).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        boolean ok = c.getResponseCode() < 400;
        byte[] answer = (ok ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        return new String(answer, StandardCharsets.UTF_8).replace("\"", "");
    }

    private static Set<String> set(Map<String, Set<String>> map, String user) {
        return map.computeIfAbsent(user, u -> new LinkedHashSet<>());
    }

    private static String local(String jid) {
        return jid.replaceAll("@.*", "");
    }

    /** A failure is a JSON object without a "code" key. */
    private static String failure(String reason) {
        try {
            return new JSONObject().put("error", reason).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
