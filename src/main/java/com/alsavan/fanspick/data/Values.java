package com.alsavan.fanspick.data;

import com.alsavan.library.tools.Config;

/**
 * Intent extra keys, page addresses, pitch proportions and the server settings.
 */
public class Values {

    // ===== Servers: all on this machine =====
    /** Host of the game API, the chat directory and the XMPP server. */
    public static final String SERVER_HOST = "127.0.0.1";
    /** Base of every game API URL (APIDirectory) and of the game's web pages. */
    public static final String API_URL = "http://" + SERVER_HOST + ":8085/";
    /** The chat directory's Authorization token. */
    public static final String CHAT_API_TOKEN = "fanspick-chat-token";

    // ===== Intent extras =====
    public static final String MENU_TAB = "menu_tab";
    public static final String INTRO_MENU = "intro_menu";
    public static final String PASSWORD_TYPE = "password_type";
    public static final String FORGOT_PASSWORD = "forgot_password";
    public static final String UPDATE_PASSWORD = "update_password";
    public static final String WEBVIEW_TYPE = "webview_type";
    public static final String WEBVIEW_ACTIONTITLE = "webview_actiontitle";
    public static final String PLAYERID = "player_id";

    // ===== Pages =====
    public static final String SPONSOR_URL = API_URL + "sponsors/";
    /**
     * These three end in "?" because callers append the query.
     */
    public static final String STATS_URL = API_URL + "pages/stats?";
    public static final String VOTES_URL = API_URL + "pages/votes?";
    public static final String PLAYER_PROFILE_URL = API_URL + "pages/player?";
    public static final String TERMS_URL = API_URL + "pages/terms";
    public static final String ABOUT_URL = API_URL + "pages/about";

    // ===== Pitch: height / width =====
    public static final float PITCH_RATIO = 1.25f;
    /**
     * Both ratios are height over width: at 1.1 a 400 px wide view is 440 px high, and at 1.25 it
     * is 500 px high.
     */
    public static final float PITCH_SHIRT_RATIO = 1.1f;

    /** Height of the sponsor slider, as a fraction of the screen width. */
    public static float getSliderHeight() {
        // The value is the same at every screen size, e.g. 0.16 × 1080 px ≈ 173 px.
        return 0.16f;
    }

    /** Space above the sponsor slider, as a fraction of the screen width. */
    public static float getSliderMargin() {
        // BaseActivity.onCreate sets SMALLEST_WIDTH in dp. Screens wider than 600 dp get half the
        // margin.
        return Config.SMALLEST_WIDTH > 600 ? 0.01f : 0.02f;
    }

    /** The page that shows a user's predicted or live pick to others. */
    public static String getShareURL(boolean live, String pickId) {
        // pickId is appended as given, e.g. getShareURL(true, "7") ends in
        // pages/pick?type=live&pickId=7.
        return API_URL + "pages/pick?type=" + (live ? "live" : "predicted") + "&pickId=" + pickId;
    }
}
