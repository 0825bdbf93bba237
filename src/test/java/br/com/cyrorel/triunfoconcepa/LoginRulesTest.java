/*
 * Checks how LoginService reacts to repeated, failing and stored logins against the fake server
 * that the test base class provides. All the tests drive the one LoginService singleton. Each test
 * waits either on isLoggedIn or on the events collected by a listener, so the listener from
 * events() must be registered before the action whose events are counted. The no-argument
 * requestLogin follows an earlier login, after the API was switched off and on again or after a
 * Facebook id was stored.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import br.com.cyrorel.lib.util.SharedPreferencesHelper;
import br.com.cyrorel.triunfoconcepa.enums.LoginEnum;
import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;
import br.com.cyrorel.triunfoconcepa.services.api.TwitterRequest;

import com.facebook.AccessToken;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginRulesTest extends AppTestCase {
    private static LoginService login() {
        return LoginService.getInstance();
    }

    private void loginAna() throws InterruptedException {
        login().requestLogin("ana.souza@exemplo.com.br", LoginService.hashNSalt("rodovia123"));
        // requestLogin returns before the answer arrives, so the helper waits until isLoggedIn
        // turns true.
        waitFor("logged in", () -> login().isLoggedIn());
    }

    /** The events the login listeners get from now on. */
    private static List<LoginEnum> events() {
        // Copy-on-write lets a listener on another thread append while the test thread polls the
        // size and compares the list, without a ConcurrentModificationException.
        List<LoginEnum> events = new CopyOnWriteArrayList<>();
        // Only events raised after this registration are recorded, and the notify flag is ignored.
        login().addLoginEventListener((e, notify) -> events.add(e));
        return events;
    }

    @Test
    public void completeRegistrationNoticeComesOnce() throws Exception {
        List<LoginEnum> events = events();
        login().activateNotifyNewFacebook();
        for (int i = 0; i < 2; i++)
            login().requestLogin("ana.souza@exemplo.com.br", LoginService.hashNSalt("rodovia123"));
        // isLoggedIn is already true after the first login, so the second login can only be seen
        // as a second event.
        waitFor("two logins", () -> events.size() == 2);
        // The complete-registration notice must come for the first login only; the second login
        // reports a plain LOGADO.
        assertEquals(Arrays.asList(LoginEnum.CONCLUIR_CADASTRO, LoginEnum.LOGADO), events);
    }

    @Test
    public void networkFailureKeepsTheStoredLogin() throws Exception {
        List<LoginEnum> events = events();
        loginAna();
        BackgroundJobsTest.apiDown(true);
        login().requestLogin();
        // The first event comes from loginAna and the second from the attempt made while the API
        // is down.
        waitFor("failed attempt", () -> events.size() == 2);
        BackgroundJobsTest.apiDown(false);
        login().requestLogin();
        waitFor("logged in again", () -> login().isLoggedIn());
    }

    @Test
    public void emailLoginIsKeptOverAnOlderFacebookId() throws Exception {
        SharedPreferencesHelper.setString(activity, LoginService.FkidTag, "100200300400");
        List<LoginEnum> events = events();
        loginAna();
        login().requestLogin();
        // There are two events, one from loginAna and one from the stored login, and the user must
        // still be the email account.
        waitFor("stored login", () -> events.size() == 2);
        assertEquals("Ana Souza", login().getCurrentUser().getNome());
    }

    @Test
    public void failedFacebookRegistrationIsReported() throws Exception {
        login().setAccessTokenFB(new AccessToken("900800700", "Bruno Farias", "bruno.farias@exemplo.com.br"));
        BackgroundJobsTest.apiDown(true);
        login().firstFacebookLogin(LoginEnum.PRIMEIRA_VEZ_FACEBOOK);
        waitFor("error shown", () -> dialog("Não foi possível realizar o login\nTente novamente"));
    }

    @Test
    public void wrongPasswordLogsOutAndTellsTheUser() throws Exception {
        loginAna();
        login().requestLogin("ana.souza@exemplo.com.br", LoginService.hashNSalt("errada"));
        // A refused password after a successful login must end the session rather than keep the
        // old one.
        waitFor("refused", () -> !login().isLoggedIn());
        // idle runs pending main-thread work so that the alert dialog exists before it is read.
        idle();
        assertEquals("Usuário ou senha inválidos",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void storedFacebookIdLogsInAfterNewHandshake() throws Exception {
        SharedPreferencesHelper.setString(activity, LoginService.FkidTag, "100200300400");
        assertFalse(login().isLoggedIn());
        // kill(false) followed by a fresh request makes the engine start over, and the stored
        // Facebook id alone must then log the user in.
        APIEngine.getInstance().kill(false);
        new TwitterRequest().executeArray();
        waitFor("auto-login", () -> login().isLoggedIn());
        assertEquals("Carlos Pereira", login().getCurrentUser().getNome());
    }
}
