package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import br.com.cyrorel.lib.util.SharedPreferencesHelper;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;
import br.com.cyrorel.triunfoconcepa.services.api.TwitterRequest;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginRulesTest extends AppTestCase {
    private static LoginService login() {
        return LoginService.getInstance();
    }

    private void loginAna() throws InterruptedException {
        login().requestLogin("ana.souza@exemplo.com.br", LoginService.hashNSalt("rodovia123"));
        waitFor("logged in", () -> login().isLoggedIn());
    }

    @Test
    public void wrongPasswordLogsOutAndTellsTheUser() throws Exception {
        loginAna();
        login().requestLogin("ana.souza@exemplo.com.br", LoginService.hashNSalt("errada"));
        waitFor("refused", () -> !login().isLoggedIn());
        idle();
        assertEquals("Usuário ou senha inválidos",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void storedFacebookIdLogsInAfterNewHandshake() throws Exception {
        SharedPreferencesHelper.setString(activity, LoginService.FkidTag, "100200300400");
        assertFalse(login().isLoggedIn());
        APIEngine.getInstance().kill(false);
        new TwitterRequest().executeArray();
        waitFor("auto-login", () -> login().isLoggedIn());
        assertEquals("Carlos Pereira", login().getCurrentUser().getNome());
    }
}
