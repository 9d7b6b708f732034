/*
 * Exercises sign-in, registration, password reset and change, and the settings screen against the
 * game API on port 8085, which each test starts afresh. Accounts are made straight on the API with
 * account(), then the UI is driven with typed text, taps and dialog choices, while waitFor runs
 * the main looper until answers from the app's worker threads show. Tests check the screen started
 * next, what the DataModel singleton holds, and the API's own answers to direct calls. Where a
 * test stops the GameApi part-way, it assigns a new one to the same field so the teardown stops
 * the live server.
 */
package com.alsavan.fanspick.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.library.ui.MaterialDesignUI.views.CheckBox;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import gameapi.GameApi;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {

    /**
     * Returns straight after the tap without waiting, so each caller picks what to wait for: the
     * screen finishing, or a dialog.
     */
    private LoginActivity logIn(String email, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.email_edittext, email);
        type(login, R.id.password_edittext, password);
        tap(login, R.id.login_button);
        return login;
    }

    @Test
    public void loginLoadsTheGameAndOpensTheMenu() throws Exception {
        // League 1 and team t1, so the t1 read back below comes from this account's login.
        account("fan@club.com", "secret1", "1", "t1");
        final LoginActivity login = logIn("fan@club.com", "secret1");
        waitFor(() -> login.isFinishing());
        // Read before the login screen goes; the menu is then built from this intent.
        Intent menu = nextStarted(login);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // A successful login fills DataModel with the game and user data and stores the details,
        // which getUserDetails then reports as true.
        assertEquals("pre_match", DataModel.getInstance().getGameData().getGameState());
        assertEquals("t1", DataModel.getInstance().getUserData().getChoosenTeamId());
        assertTrue(DataModel.getInstance().getUserDetails());
        MenuActivity home = open(MenuActivity.class, menu);
        assertEquals("Picks", home.getSupportActionBar().getTitle());
    }

    @Test
    public void loginSendsNothingWithAnEmptyFieldAndShowsWrongPasswordAndNoConnection() throws Exception {
        account("fan@club.com", "secret1", "1", "t1");
        // With the password empty no dialog shows and the screen stays; both are checked straight
        // after the tap, with no wait.
        LoginActivity empty = logIn("fan@club.com", "");
        assertEquals("", dialogText());
        assertFalse(empty.isFinishing());

        final LoginActivity wrong = logIn("fan@club.com", "nope");
        // A wrong password shows the failure dialog and stores no details.
        waitFor(() -> dialogText().contains("Wrong e-mail or password"));
        assertTrue(dialogText().contains("Login failed"));
        assertFalse(DataModel.getInstance().getUserDetails());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app reports no connection, even with the right details.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn("fan@club.com", "secret1");
        waitFor(() -> dialogText().contains("No connection"));
    }

    @Test
    public void storedDetailsSignInAtLoginStart() throws Exception {
        // League 2 and team t3, so the t3 read back afterwards can only come from this account's
        // login.
        account("fan@club.com", "secret1", "2", "t3");
        // Stored details make the login screen sign in by itself as it starts, with nothing typed,
        // then finish and start the menu.
        DataModel.getInstance().setUserDetails("fan@club.com", "secret1");
        final LoginActivity login = open(LoginActivity.class, null);
        waitFor(() -> login.isFinishing());
        assertEquals(MenuActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("t3", DataModel.getInstance().getUserData().getChoosenTeamId());
    }

    @Test
    public void registerPicksLeagueTeamDateCountryGenderThenOpensTheMenu() throws Exception {
        final RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.first_name_edittext, "Ann");
        type(register, R.id.last_name_edittext, "Lee");
        type(register, R.id.email_edittext, "ann@club.com");
        type(register, R.id.password_edittext, "pass99");
        type(register, R.id.confirm_password_edittext, "pass99");

        // The team picker refuses before a league is chosen; the NEUTRAL button closes the notice.
        touch(register, R.id.team_edittext);
        assertTrue(dialogText().contains("Please choose a league first."));
        press(DialogAction.NEUTRAL);
        // A picker closed without a choice leaves the others free.
        touch(register, R.id.country_edittext);
        // Idling after the cancel runs the dialog's cancel handling, which clears dialogShown.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse((Boolean) field(register, "dialogShown"));
        waitFor(() -> field(register, "mLeaguesList") != null);
        touch(register, R.id.league_edittext);
        choose("Southern League");
        waitFor(() -> field(register, "mTeamsList") != null && !(Boolean) field(register, "dialogShown"));
        touch(register, R.id.team_edittext);
        choose("Westfield Town");

        touch(register, R.id.dob_edittext);
        DatePickerDialog date = (DatePickerDialog) register.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // A birth date in the future, 1 January 2090 with the month zero-based, is refused with
        // the invalid_dob error on the field.
        date.onDayOfMonthSelected(2090, 0, 1);
        date.notifyOnDateListener();
        assertEquals(register.getString(R.string.invalid_dob), ((MaterialEditText) register.findViewById(R.id.dob_edittext)).getError());
        touch(register, R.id.dob_edittext);
        // Looked up again after the second touch rather than reusing the earlier reference.
        date = (DatePickerDialog) register.getFragmentManager().findFragmentByTag("Datepickerdialog");
        date.onDayOfMonthSelected(1995, 2, 5);
        date.notifyOnDateListener();
        // Shown as day-month-year with a one-based month and no padding: month 2 appears as 3.
        assertEquals("5-3-1995", ((TextView) register.findViewById(R.id.dob_edittext)).getText().toString());

        touch(register, R.id.country_edittext);
        choose("Wales");
        ((CheckBox) register.findViewById(R.id.female_checkBox)).performClick();
        assertFalse(((CheckBox) register.findViewById(R.id.male_checkBox)).isCheck());

        // The terms text starts WebActivity with the webview_terms type, which loads TERMS_URL.
        tap(register, R.id.terms_cond_text);
        Intent terms = nextStarted(register);
        assertEquals("webview_terms", terms.getStringExtra(Values.WEBVIEW_TYPE));
        WebActivity page = open(WebActivity.class, terms);
        assertEquals(Values.TERMS_URL, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        ((CheckBox) register.findViewById(R.id.terms_and_condition_checkbox)).performClick();
        // With the server away the submit says so; the form stays for another try.
        gameApi.stop();
        // The submit fails with the API stopped; NEGATIVE closes the dialog and the filled form
        // stays for the retry.
        tap(register, R.id.confirm_button);
        waitFor(() -> dialogText().contains("Registration failed"));
        press(DialogAction.NEGATIVE);
        // Assigned to the field so the teardown stops this server rather than the one already
        // stopped.
        gameApi = new GameApi(8085, 120);
        tap(register, R.id.confirm_button);
        waitFor(() -> register.isFinishing());
        assertEquals(MenuActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        // Westfield Town, picked under Southern League, is team t4 on this API.
        assertEquals("t4", DataModel.getInstance().getUserData().getChoosenTeamId());
        assertEquals("Ann Lee", DataModel.getInstance().getUserData().getName());
        // The account's first league id, less one, is 1: the league stored at registration is 2.
        assertEquals(1, call("POST", "login", new org.json.JSONObject().put("email", "ann@club.com")
                .put("password", "pass99"), null).getJSONArray("leagues").getJSONObject(0).getInt("leagueId") - 1);
    }

    @Test
    public void registerTeamListErrorShowsAndFormChecksStopTheSubmit() throws Exception {
        // The server goes away after the leagues came: the team list error shows, OK closes.
        final RegisterActivity broken = open(RegisterActivity.class, null);
        // Waiting for the leagues before stopping the API makes only the team request fail.
        waitFor(() -> field(broken, "mLeaguesList") != null);
        gameApi.stop();
        touch(broken, R.id.league_edittext);
        choose("Northern League");
        waitFor(() -> dialogText().contains("Registration failed"));
        // The error leaves no picker flagged as showing; NEGATIVE then closes the dialog and
        // finishes the screen.
        assertFalse((Boolean) field(broken, "dialogShown"));
        press(DialogAction.NEGATIVE);
        assertTrue(broken.isFinishing());
        // Before the leagues have come the league field opens nothing.
        RegisterActivity early = open(RegisterActivity.class, null);
        // Touched before any leagues have loaded.
        touch(early, R.id.league_edittext);
        assertFalse((Boolean) field(early, "dialogShown"));
        // A new API for the form checks; the earlier screens stay open until the teardown closes
        // them.
        gameApi = new GameApi(8085, 120);

        RegisterActivity register = open(RegisterActivity.class, null);
        // An empty form is refused at once with a dialog, so no wait is needed.
        tap(register, R.id.confirm_button);
        assertTrue(dialogText().contains("Please check your details"));
        // The picker fields are typed straight in as "x", so only the e-mail format and the
        // password match can fail.
        for (int id : new int[]{R.id.first_name_edittext, R.id.last_name_edittext, R.id.dob_edittext,
                R.id.country_edittext, R.id.league_edittext, R.id.team_edittext}) {
            type(register, id, "x");
        }
        type(register, R.id.email_edittext, "not-an-email");
        type(register, R.id.password_edittext, "pass99");
        type(register, R.id.confirm_password_edittext, "pass98");
        tap(register, R.id.confirm_button);
        // One submit sets both field errors together.
        assertEquals(register.getString(R.string.invalid_email),
                ((MaterialEditText) register.findViewById(R.id.email_edittext)).getError());
        assertEquals(register.getString(R.string.invalid_confirm_password),
                ((MaterialEditText) register.findViewById(R.id.confirm_password_edittext)).getError());
        // Every field is filled: the closing message names what else is checked.
        assertTrue(dialogText().contains("matching passwords and the terms accepted"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgotAndChangePassword() throws Exception {
        account("fan@club.com", "secret1", "1", "t1");
        LoginActivity login = open(LoginActivity.class, null);
        tap(login, R.id.forgot_button);
        Intent forgot = nextStarted(login);
        // The forgot button marks the password screen with FORGOT_PASSWORD in the PASSWORD_TYPE
        // extra; settings opens the same screen to change a password.
        assertEquals(Values.FORGOT_PASSWORD, forgot.getStringExtra(Values.PASSWORD_TYPE));
        PasswordActivity reset = open(PasswordActivity.class, forgot);
        // An unknown e-mail gets the no-account dialog; the known one then gets the sent-mail
        // dialog.
        type(reset, R.id.email_edittext, "who@club.com");
        tap(reset, R.id.confirm_button);
        waitFor(() -> dialogText().contains("No account with that e-mail"));
        type(reset, R.id.email_edittext, "fan@club.com");
        tap(reset, R.id.confirm_button);
        waitFor(() -> dialogText().contains("We have sent you an e-mail"));

        final LoginActivity signedIn = logIn("fan@club.com", "secret1");
        // Waiting for the chat sign-in too, so the chat is signed in with the old password before
        // it changes.
        waitFor(() -> signedIn.isFinishing() && chatSignedIn());
        SettingsActivity settings = open(SettingsActivity.class, null);
        tap(settings, R.id.update_password);
        PasswordActivity change = open(PasswordActivity.class, nextStarted(settings));
        type(change, R.id.old_password_edittext, "secret1");
        type(change, R.id.new_password_edittext, "secret2");
        // New and confirm passwords differ: the refusal shows at once, before any request.
        type(change, R.id.confirm_password_edittext, "secret3");
        tap(change, R.id.confirm_button);
        assertTrue(dialogText().contains("do not match"));
        // With matching new passwords, a wrong current one is refused by the server.
        type(change, R.id.old_password_edittext, "wrong");
        type(change, R.id.confirm_password_edittext, "secret2");
        tap(change, R.id.confirm_button);
        waitFor(() -> dialogText().contains("The current password is wrong"));
        type(change, R.id.old_password_edittext, "secret1");
        tap(change, R.id.confirm_button);
        waitFor(() -> dialogText().contains("Your password has been changed"));
        // The new password is stored in DataModel, and the API accepts it at login.
        assertEquals("secret2", DataModel.getInstance().getPassword());
        assertTrue(call("POST", "login", new org.json.JSONObject().put("email", "fan@club.com")
                .put("password", "secret2"), null).has("userToken"));

        // The chat password is the app's: the next login signs in to the chat with the new one.
        JabberManager.getInstance().logout();
        final LoginActivity again = logIn("fan@club.com", "secret2");
        waitFor(() -> again.isFinishing());
        waitFor(() -> chatSignedIn());
    }

    @Test
    public void settingsPushSwitchIsKeptAndDeleteAccountEndsAtLogin() throws Exception {
        account("fan@club.com", "secret1", "1", "t1");
        final LoginActivity login = logIn("fan@club.com", "secret1");
        waitFor(() -> login.isFinishing());
        SettingsActivity settings = open(SettingsActivity.class, null);
        com.alsavan.library.ui.MaterialDesignUI.views.Switch push =
                (com.alsavan.library.ui.MaterialDesignUI.views.Switch) settings.findViewById(R.id.notification_checkbox);
        // The push switch starts on; one click unsubscribes from OneSignal and stores "false" as
        // text.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(com.onesignal.OneSignal.isSubscribed());
        assertEquals("false", DataModel.getInstance().getPushNotifications());
        SettingsActivity again = open(SettingsActivity.class, null);
        // A new settings screen reads the stored "false" and shows the switch off.
        assertFalse(((android.widget.Switch) again.findViewById(R.id.notification_checkbox)).isChecked());

        tap(again, R.id.delete_account_layout);
        // POSITIVE confirms the deletion; the screen finishes and starts the login screen.
        press(DialogAction.POSITIVE);
        waitFor(() -> again.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // No details stay stored, the local UserData table is empty, and the API answers the old
        // login with code 401.
        assertFalse(DataModel.getInstance().getUserDetails());
        assertTrue(com.alsavan.fanspick.objects.UserData.listAll(com.alsavan.fanspick.objects.UserData.class).isEmpty());
        assertEquals(401, call("POST", "login", new org.json.JSONObject().put("email", "fan@club.com")
                .put("password", "secret1"), null).getInt("code"));
        // With nothing stored a new login screen stays open rather than signing in by itself.
        assertFalse(open(LoginActivity.class, null).isFinishing());
    }
}
