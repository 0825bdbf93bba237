/*
 * Tests the MobCash wallet screens against a fake server user that has a balance and a two-line
 * statement. loginMobCashUser creates that user and logs in through the profile form. The tests
 * then check the statement list, the encrypted QR payment code and its full-screen view, the
 * reload timers, the fallback to the hotsite web page without a login, and the credit flow. The
 * credit flow goes through a WebViewActivity whose result sends the main activity back to the
 * statement with a reloaded balance. The user record is kept in a field so a test can change the
 * server's data after logging in.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.cyrorel.isullib2.security.AES;
import br.com.cyrorel.triunfoconcepa.services.MobCashService;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class MobCashTest extends AppTestCase {

    /**
     * The server-side record of the logged-in user; tests remove or change its Saldo to steer what
     * MobCashService loads next.
     */
    private JSONObject user;

    /**
     * Creates a MobCash user with CPF, balance and two statement entries, logs in through the
     * profile form, waits for the profile page, and returns the ID the server assigned.
     */
    private int loginMobCashUser() throws Exception {
        user = server.addUser("Paulo Mendes", "paulo.mendes@exemplo.com.br", "praia2024", null)
                .put("MobCash", true).put("CPFEx", "987.654.321-00")
                .put("Saldo", new JSONObject("{\"Valor\":47.85,\"ValorEx\":\"R$ 47,85\",\"AuditData\":1700000000000,\"AuditDataEx\":\"14/11/2023 19:13\"}"))
                .put("Extrato", new JSONArray("[{\"Valor\":20.0,\"ValorEx\":\"R$ 20,00\",\"AuditDataEx\":\"13/11/2023 08:00\",\"Descricao\":\"Recarga Pix\"},"
                        + "{\"Valor\":-7.4,\"ValorEx\":\"-R$ 7,40\",\"AuditDataEx\":\"14/11/2023 18:02\",\"Descricao\":\"Pedágio - Praça Serra Nova\"}]"));
        menu(R.id.v_s_menu_perfil);
        ((EditText) activity.findViewById(R.id.st_v_login_user)).setText("paulo.mendes@exemplo.com.br");
        ((EditText) activity.findViewById(R.id.st_v_login_password)).setText("praia2024");
        activity.findViewById(R.id.st_v_login_login).performClick();
        waitFor("logged in", () -> activity.findViewById(R.id.st_v_profile_root).isShown());
        return user.getInt("ID");
    }

    @Test
    public void balanceAndStatementOfMobCashUser() throws Exception {
        loginMobCashUser();
        menu(R.id.v_s_menu_mobcash);
        assertTrue(activity.isShownScreen(activity.mobcashHistoricoView));
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.v_s_mobcash_list);
        // The list and the balance are filled asynchronously, so the test waits for both entries
        // and the balance text together.
        waitFor("statement", () -> list.getChildCount() == 2 && texts(activity.mobcashHistoricoView).contains("R$ 47,85"));
        // The date under the balance is AuditDataEx shown verbatim, not one reformatted from
        // AuditData.
        assertTrue(texts(activity.mobcashHistoricoView).contains("Seu saldo em 14/11/2023 19:13"));
        assertTrue(texts(list).containsAll(Arrays.asList("Recarga Pix", "R$ 20,00", "Pedágio - Praça Serra Nova", "-R$ 7,40")));
    }

    @Test
    public void withoutLoginMobCashOpensHotsite() throws Exception {
        menu(R.id.v_s_menu_mobcash);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The web screen is chosen by the TIPO_URL ordinal; the default of -1 makes a missing
        // extra fail the comparison.
        assertEquals(WebViewActivity.TIPO_URL.HOTSITE_MOBCASH.ordinal(), started.getIntExtra("tipo", -1));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView wv = (WebView) web.findViewById(R.id.act_web_view_web_view);
        assertEquals("https://www.rodovia-portal.example//mobcash", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void qrCodeCarriesBalanceAndOpensFullScreen() throws Exception {
        loginMobCashUser();
        menu(R.id.v_s_menu_mobcash);
        activity.findViewById(R.id.v_s_mobcash_btn_pagar).performClick();
        ImageView iv = (ImageView) activity.findViewById(R.id.v_s_mobcashpag_ivQrCode);
        waitFor("code shown", iv::isShown);
        Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // The pixels are read back so that ZXing can decode the code exactly as drawn;
        // PURE_BARCODE fits because the image holds nothing but the code.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                bmp.getWidth(), bmp.getHeight(), px))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        // The payload is wrapped in three hash signs on each side. substring(3, length - 3) strips
        // them, so for example ###abc### becomes abc.
        assertTrue(text, text.startsWith("###") && text.endsWith("###"));
        JSONObject payload = new JSONObject(AES.decrypt(text.substring(3, text.length() - 3), "AES_KEY_PLACEHOLDER"));
        assertEquals("987.654.321-00", payload.getString("cpf"));
        assertEquals(47.85, payload.getDouble("balance"), 0.001);
        // The now field is local wall-clock seconds, UTC millis plus the default zone's raw
        // offset, divided by 1000, within 60 s. At a raw offset of -3 h, that is the UTC seconds
        // minus 10800.
        assertEquals((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000, payload.getLong("now"), 60);

        // Tapping the code opens it in QrCodeActivity, which must also draw a code.
        iv.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), started.getComponent().getClassName());
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, started).setup().get();
        assertNotNull(((ImageView) qr.findViewById(R.id.act_mobcash_ivQrCode)).getDrawable());
    }

    /** The reload timers' threads started by the step. */
    private static Set<Thread> timersStartedBy(Runnable step) {
        // Takes a snapshot of the threads before and after the step. It keeps only the new threads
        // named like java.util.Timer's default Timer-N names and requires exactly one, so each
        // visit is shown to start a single timer.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        step.run();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        started.removeIf(t -> !t.getName().startsWith("Timer-"));
        assertEquals(1, started.size());
        return started;
    }

    @Test
    public void reloadTimersStopWhenTheScreenIsOpenedAgainOrClosed() throws Exception {
        loginMobCashUser();
        // Opening the MobCash screen starts the balance timer, and tapping pay then starts the
        // code timer.
        Set<Thread> saldo = timersStartedBy(() -> activity.menuListener(activity.menuView.findViewById(R.id.v_s_menu_mobcash)));
        Set<Thread> code = timersStartedBy(() -> activity.findViewById(R.id.v_s_mobcash_btn_pagar).performClick());
        // Going back to the balance and opening pay again must stop both timers from the first
        // visits, not just start new ones.
        activity.findViewById(R.id.v_s_mobcashpag_btn_saldo).performClick();
        activity.findViewById(R.id.v_s_mobcash_btn_pagar).performClick();
        waitFor("first visits' timers stopped", () -> !saldo.iterator().next().isAlive() && !code.iterator().next().isAlive());

        ImageView iv = (ImageView) activity.findViewById(R.id.v_s_mobcashpag_ivQrCode);
        waitFor("code shown", iv::isShown);
        iv.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // AtomicReference carries the controller out of the lambda, which cannot assign a local
        // variable.
        AtomicReference<ActivityController<QrCodeActivity>> qr = new AtomicReference<>();
        Set<Thread> full = timersStartedBy(() -> qr.set(Robolectric.buildActivity(QrCodeActivity.class, started).setup()));
        // Tapping anywhere on the full-screen code finishes the activity, and destroying it must
        // stop its timer.
        qr.get().get().findViewById(R.id.act_mobcash_root).performClick();
        assertTrue(qr.get().get().isFinishing());
        qr.get().pause().stop().destroy();
        waitFor("full-screen code's timer stopped", () -> !full.iterator().next().isAlive());
    }

    @Test
    public void noQrCodeWhileNoBalanceCouldBeLoaded() throws Exception {
        loginMobCashUser();
        // With Saldo gone from the server, a freshly created service cannot load any balance.
        user.remove("Saldo");
        Field f = MobCashService.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, new MobCashService()); // no balance loaded yet, as after a start
        // generateQrCode returns null rather than a code without a balance.
        assertNull(MobCashService.getInstance().generateQrCode());
    }

    @Test
    public void addedCreditShowsNoticeAndReloadsBalance() throws Exception {
        int id = loginMobCashUser();
        menu(R.id.v_s_menu_mobcash);
        activity.findViewById(R.id.v_s_mobcash_btn_credito).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The main activity matches the result by this request code.
        assertEquals(54782136, started.requestCode);
        assertEquals(WebViewActivity.TIPO_URL.RECARGA_MOBCASH.ordinal(), started.intent.getIntExtra("tipo", -1));
        // The credit page gets the logged-in user's server ID in the extra and in its URL.
        assertEquals(id, started.intent.getIntExtra(WebViewActivity.ID_TAG, -1));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView wv = (WebView) web.findViewById(R.id.act_web_view_web_view);
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("CreditoMobileMobCash.aspx?os=Android&id=" + id + "&sid="));
        // Finishing on the success marker URL must close the web screen with a result and show the
        // request toast.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "credito-mobcash-triunfoconcepa:true");
        assertTrue(web.isFinishing());
        assertEquals("Pedido realizado, aguarde a liberação de crédito.", ShadowToast.getTextOfLatestToast());

        // The result arrives while the home screen is shown, to prove that handling it switches
        // back to the statement.
        menu(R.id.v_s_menu_home);
        // The server balance is raised so that the reload can be seen on screen.
        user.getJSONObject("Saldo").put("Valor", 67.85).put("ValorEx", "R$ 67,85");
        shadowOf(activity).receiveResult(started.intent, shadowOf(web).getResultCode(), null);
        assertTrue(dialog("Crédito adicionado, aguarde atualização de saldo. Muito obrigado!"));
        assertTrue(activity.isShownScreen(activity.mobcashHistoricoView));
        waitFor("new balance", () -> texts(activity.mobcashHistoricoView).contains("R$ 67,85"));
    }
}
