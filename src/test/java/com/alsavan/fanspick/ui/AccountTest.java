package com.alsavan.fanspick.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;

import org.junit.Test;

public class AccountTest extends AppTest {

    @Test
    public void loginLoadsTheGameAndOpensTheMenu() throws Exception {
        account("fan@club.com", "secret1", "1", "t1");
        final LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.email_edittext, "fan@club.com");
        type(login, R.id.password_edittext, "secret1");
        tap(login, R.id.login_button);
        waitFor(() -> login.isFinishing());
        Intent menu = nextStarted(login);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("pre_match", DataModel.getInstance().getGameData().getGameState());
        assertEquals("t1", DataModel.getInstance().getUserData().getChoosenTeamId());
        assertTrue(DataModel.getInstance().getUserDetails());
        MenuActivity home = open(MenuActivity.class, menu);
        assertEquals("Picks", home.getSupportActionBar().getTitle());
    }
}
