/*
 * Tests the profile area of the main activity against the fake server. The covered features are
 * email and Facebook login, input checks, registration and data-edit web pages, the
 * forgotten-password request, a login restored from stored credentials, logout, and notification
 * settings. The login helper only fills and submits the form, so each test waits for the profile
 * or login view it expects. Credentials are read from and written to the ISulPrefs preferences
 * that LoginService uses. Results from the WebViewActivity are handed back to the main activity by
 * hand to trigger its result handling.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.cyrorel.triunfoconcepa.services.LoginService;
import br.com.cyrorel.triunfoconcepa.services.api.APIEngine;

import com.facebook.login.LoginManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestCase {

    @After
    public void signOutFacebook() {
        LoginManager.setTestAccount(null, null, null);
    }

    /**
     * Submits the form without waiting; callers wait for the view or dialog they expect.
     */
    private void login(String email, String senha) throws InterruptedException {
        menu(R.id.v_s_menu_perfil);
        ((EditText) activity.findViewById(R.id.st_v_login_user)).setText(email);
        ((EditText) activity.findViewById(R.id.st_v_login_password)).setText(senha);
        activity.findViewById(R.id.st_v_login_login).performClick();
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so this tells which
     * page is really showing.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("ISulPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void emailLoginShowsProfileAndKeepsCredentials() throws Exception {
        server.addUser("Rita Alves", "rita.alves@exemplo.com.br", "serra2024", null);
        login("rita.alves@exemplo.com.br", "serra2024");
        waitFor("profile page", () -> shown(R.id.st_v_profile_root));
        assertTrue(texts(activity.perfilView).containsAll(Arrays.asList("Rita Alves", "rita.alves@exemplo.com.br")));
        // The legal notice dialog follows a successful first login.
        assertTrue(dialog("Avisos Legais"));
        assertEquals("rita.alves@exemplo.com.br", prefs().getString(LoginService.UserTag, null));
        // Only the salted hash of the password is stored, never the plain text.
        assertEquals(LoginService.hashNSalt("serra2024"), prefs().getString(LoginService.PassTag, null));
    }

    @Test
    public void loginChecksInputAndRejectsWrongPassword() throws Exception {
        // An e-mail of blanks counts as missing and is refused with a toast before any request.
        login("  ", "serra2024");
        assertEquals("Informe o E-mail e Senha", ShadowToast.getTextOfLatestToast());
        login("ana.souza@exemplo.com.br", "errada");
        waitFor("error dialog", () -> dialog("Usuário ou senha inválidos"));
        assertFalse(LoginService.getInstance().isLoggedIn());
        // After a refused password, the login page stays up and no session exists.
        assertTrue(shown(R.id.st_v_login_root));
    }

    @Test
    public void firstFacebookLoginRegistersThenLogsIn() throws Exception {
        LoginManager.setTestAccount("900800700", "Bruno Farias", "bruno.farias@exemplo.com.br");
        menu(R.id.v_s_menu_perfil);
        activity.findViewById(R.id.st_v_login_login_fb).performClick();
        waitFor("profile page", () -> shown(R.id.st_v_profile_root));
        // The Facebook id becomes the user's Fuid after the first-time registration.
        assertEquals("900800700", LoginService.getInstance().getCurrentUser().getFuid());
        assertTrue(texts(activity.perfilView).contains("Bruno Farias"));
        assertTrue(texts(activity.perfilView).contains("bruno.farias@exemplo.com.br"));
    }

    @Test
    public void facebookWithoutAccountShowsError() throws Exception {
        menu(R.id.v_s_menu_perfil);
        activity.findViewById(R.id.st_v_login_login_fb).performClick();
        idle();
        // With no Facebook account available, the user gets a toast and stays logged out.
        assertEquals("Não foi possível acessar sua conta do Facebook.\nTente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginService.getInstance().isLoggedIn());
    }

    @Test
    public void registerOpensProfileWebPage() throws Exception {
        menu(R.id.v_s_menu_perfil);
        activity.findViewById(R.id.st_v_login_cadastrar).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(WebViewActivity.TIPO_URL.PERFIL.ordinal(), started.intent.getIntExtra("tipo", -1));
        // Nobody is logged in, so registration sends no user ID; request code 23 keeps it apart
        // from the data edit's 32.
        assertFalse(started.intent.hasExtra(WebViewActivity.ID_TAG));
        assertEquals(23, started.requestCode);
    }

    @Test
    public void editedDataLogsOut() throws Exception {
        int id = server.addUser("Rita Alves", "rita.alves@exemplo.com.br", "serra2024", null).getInt("ID");
        login("rita.alves@exemplo.com.br", "serra2024");
        waitFor("profile page", () -> shown(R.id.st_v_profile_root));
        activity.findViewById(R.id.st_v_profile_meus_dados).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(id, started.intent.getIntExtra(WebViewActivity.ID_TAG, -1));
        assertEquals(32, started.requestCode);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView wv = (WebView) web.findViewById(R.id.act_web_view_web_view);
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("CadastroMobileMobCash.aspx?os=Android&id=" + id + "&sid="));
        // Finishing on the success marker URL makes the web screen set a result code.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "cadastro-triunfoconcepa:true");
        // Delivering that result makes the main activity log out and ask for a new login.
        shadowOf(activity).receiveResult(started.intent, shadowOf(web).getResultCode(), null);
        waitFor("notice", () -> dialog("Dados alterados. Agora você deve realizar seu login novamente."));
        assertFalse(LoginService.getInstance().isLoggedIn());
        assertTrue(shown(R.id.st_v_login_root));
    }

    @Test
    public void forgotPasswordAnswersPerEmail() throws Exception {
        menu(R.id.v_s_menu_perfil);
        EditText user = (EditText) activity.findViewById(R.id.st_v_login_user);
        // Surrounding blanks are trimmed, so the known e-mail still gets the success toast.
        user.setText(" ana.souza@exemplo.com.br ");
        activity.findViewById(R.id.st_v_login_esquecei_senha).performClick();
        waitFor("success toast", () -> activity.getString(R.string.isul_string_esqueci_senha_success).equals(ShadowToast.getTextOfLatestToast()));
        user.setText("ninguem@exemplo.com.br");
        activity.findViewById(R.id.st_v_login_esquecei_senha).performClick();
        waitFor("error toast", () -> activity.getString(R.string.isul_string_esqueci_senha_error).equals(ShadowToast.getTextOfLatestToast()));
        // A blank e-mail is answered by a dialog instead of a server request.
        user.setText(" ");
        activity.findViewById(R.id.st_v_login_esquecei_senha).performClick();
        waitFor("empty e-mail dialog", () -> dialog("Preencha seu e-mail."));
    }

    @Test
    public void storedLoginShowsProfileWithCityName() throws Exception {
        // The user's city is only an ID, and the profile must show the matching name from the
        // cidades list.
        server.addUser("Rita Alves", "rita.alves@exemplo.com.br", "serra2024", null).put("Cidade", new JSONObject().put("ID", 7));
        server.put("cidades", new JSONArray("[{\"ID\":6,\"Nome\":\"Morro Verde\"},{\"ID\":7,\"Nome\":\"Arroio Claro\"}]"));
        // commit writes synchronously, so the credentials are in place before the engine restarts.
        prefs().edit().putString(LoginService.UserTag, "rita.alves@exemplo.com.br")
                .putString(LoginService.PassTag, LoginService.hashNSalt("serra2024")).commit();
        // Restarting the engine makes the next request start over, which must log in from the
        // stored credentials.
        APIEngine.getInstance().kill(false);
        menu(R.id.v_s_menu_perfil);
        waitFor("profile page", () -> shown(R.id.st_v_profile_root));
        assertTrue(texts(activity.perfilView).containsAll(Arrays.asList("Rita Alves", "Arroio Claro")));
    }

    @Test
    public void logoutReturnsToLoginPage() throws Exception {
        login("ana.souza@exemplo.com.br", "rodovia123");
        waitFor("profile page", () -> shown(R.id.st_v_profile_root));
        activity.findViewById(R.id.st_v_profile_sair).performClick();
        idle();
        assertFalse(LoginService.getInstance().isLoggedIn());
        assertTrue(shown(R.id.st_v_login_root));
        // Logout removes the stored user and clears the password field.
        assertNull(prefs().getString(LoginService.UserTag, null));
        assertEquals("", ((EditText) activity.findViewById(R.id.st_v_login_password)).getText().toString());
    }

    @Test
    public void notificationTypesSendActiveIds() throws Exception {
        int id = server.addUser("Rita Alves", "rita.alves@exemplo.com.br", "serra2024", null).getInt("ID");
        server.put("push-tipos", new JSONArray("[{\"ID\":11,\"Nome\":\"Neblina na serra\",\"Ativo\":true},"
                + "{\"ID\":12,\"Nome\":\"Filas no pedágio\",\"Ativo\":false},{\"ID\":15,\"Nome\":\"Desvios\",\"Ativo\":true}]"));
        login("rita.alves@exemplo.com.br", "serra2024");
        waitFor("profile page", () -> shown(R.id.st_v_profile_root));
        menu(R.id.v_s_menu_notificacao);
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.v_s_notificacao_list);
        assertEquals(3, list.getChildCount());
        assertTrue(texts(list).containsAll(Arrays.asList("Neblina na serra", "Filas no pedágio", "Desvios")));
        // Tapping the inactive second type turns it on, and all active IDs are sent in list order:
        // 11,12,15.
        list.getChildAt(1).performClick();
        assertEquals("11,12,15", server.pushConfig.get(id));
        // Tapping the first type turns it off, leaving 12,15.
        list.getChildAt(0).performClick();
        assertEquals("12,15", server.pushConfig.get(id));
    }

    @Test
    public void notificationListNeedsLogin() throws Exception {
        menu(R.id.v_s_menu_notificacao);
        assertTrue(activity.isShownScreen(activity.notificacaoView));
        // Without a login, the screen opens but lists no notification types.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.v_s_notificacao_list)).getChildCount());
    }

    @Test
    public void masterSwitchRegistersAndUnregistersDevice() throws Exception {
        menu(R.id.v_s_menu_notificacao);
        String token = activity.getRegistrationId(activity);
        // The master switch registers the device token with the server, and a second tap removes
        // it.
        activity.findViewById(R.id.v_s_notificacao_selector_check).performClick();
        assertTrue(server.dispositivos.contains(token));
        activity.findViewById(R.id.v_s_notificacao_selector_check).performClick();
        assertFalse(server.dispositivos.contains(token));
    }
}
