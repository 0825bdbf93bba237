/*
 * Covers the flows that leave MainActivity for WebViewActivity. A refreshed survey opens its page
 * for a result, and a finished answer brings back a thank-you dialog and the menu. The DFE page
 * closes on a server error page, and a WebViewActivity started without extras closes itself. Each
 * test builds the WebViewActivity from the intent that MainActivity started and then drives its
 * WebViewClient directly.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import br.com.cyrorel.triunfoconcepa.services.PesquisaService;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class WebPagesTest extends AppTestCase {

    @Test
    public void answeredSurveyThanksAndReturnsToMenu() throws Exception {
        server.put("pesquisa", new JSONArray("[{\"ID\":31,\"Pesquisa\":{\"Nome\":\"Sinalização da serra\"},"
                + "\"CriadaEmEx\":\"01/03/2024\",\"VisivelAteEx\":\"31/03/2024\"}]"));
        // The survey list lives in PesquisaService until it is refreshed, and idle lets the answer
        // arrive.
        PesquisaService.getInstance().executeRefresh();
        idle();
        activity.findViewById(R.id.act_main_pesquisa).performClick();
        idle();
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.v_s_pesquisa_content);
        assertEquals(1, rows.getChildCount());
        // The date line joins CriadaEmEx and VisivelAteEx with " até ".
        assertTrue(texts(rows).containsAll(Arrays.asList("Sinalização da serra", "01/03/2024 até 31/03/2024")));

        rows.getChildAt(0).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The survey page is started for a result with request code 546666, and the tipo extra
        // carries the PESQUISA ordinal.
        assertEquals(546666, started.requestCode);
        assertEquals(WebViewActivity.TIPO_URL.PESQUISA.ordinal(), started.intent.getIntExtra("tipo", -1));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView wv = (WebView) web.findViewById(R.id.act_web_view_web_view);
        // The page URL carries the survey's ID (31) and a sid.
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("PesquisaMobile.aspx?os=Android&id=31&sid="));
        // Finishing on the pesquisa-triunfoconcepa:true address is how the page reports an
        // answered survey, and the activity then closes itself.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "pesquisa-triunfoconcepa:true");
        assertTrue(web.isFinishing());

        // Passing WebViewActivity's result code back to MainActivity triggers the thanks dialog
        // and the return to the menu.
        shadowOf(activity).receiveResult(started.intent, shadowOf(web).getResultCode(), null);
        assertTrue(dialog("Pesquisa respondida. Muito obrigado!"));
        assertTrue(activity.isShownScreen(activity.menuView));
    }

    @Test
    public void surveyScreenWithoutOrWithEmptyList() throws Exception {
        menu(R.id.v_s_menu_pesquisa);
        // Before any refresh there is no survey list, so the screen is refused with a toast.
        assertEquals("Pesquisa não está disponível no momento.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isShownScreen(activity.pesquisaView));
        server.put("pesquisa", new JSONArray());
        PesquisaService.getInstance().executeRefresh();
        menu(R.id.v_s_menu_pesquisa);
        // After refreshing with an empty array the screen opens and shows its empty-list notice.
        assertTrue(activity.isShownScreen(activity.pesquisaView));
        assertTrue(activity.findViewById(R.id.v_s_pesquisa_no_pesquisa).isShown());
    }

    @Test
    public void dfePageClosesOnServerError() throws Exception {
        menu(R.id.v_s_menu_dfe);
        // DFE is started with startActivity, not for a result.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.TIPO_URL.DFE.ordinal(), started.getIntExtra("tipo", -1));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView wv = (WebView) web.findViewById(R.id.act_web_view_web_view);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://www.rodovia-portal.example/dfe/Default.aspx?os=Android&sid="));
        // Landing on the server's error page closes the activity with a generic failure toast.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://www.rodovia-portal.example/ErrorPage.aspx?s=500");
        assertTrue(web.isFinishing());
        assertEquals("Não foi possível realizar a operação solicitada. Tente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageWithoutExtrasCloses() throws Exception {
        // With no tipo extra, the activity closes at once and shows an error toast.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(activity, WebViewActivity.class)).setup().get();
        assertTrue(web.isFinishing());
        assertEquals("Ocorreu um erro, tente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
    }
}
