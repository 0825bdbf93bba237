/*
 * Checks how the app reads server JSON: /Date(millis)/ dates shown in local time, and null fields
 * that hide a link or a description or mean that a banner never ends. Each test puts data on the
 * fake server and then opens the screen or service that reads it.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import br.com.cyrorel.triunfoconcepa.services.BannerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ParsingTest extends AppTestCase {
    /**
     * Formats the same millis the server sends, in the default time zone, so the screen must show
     * the identical local time; Locale.US keeps the digits plain.
     */
    private static final String WHEN = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(1700000000000L));

    @Test
    public void alertDateIsReadAndNullUrlHidesTheLink() throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used here.
        server.put("alertas", new JSONArray("[{ID: 901, Tipo: 2, MensagemEx: 'Pista livre no km 12',"
                + " Data: '/Date(1700000000000)/', VisivelAte: '/Date(now+1d)/', Url: null}]"));
        menu(R.id.v_s_menu_alertas);
        waitFor("alert shown", () -> texts(activity.alertView).contains("Pista livre no km 12"));
        assertTrue(texts(activity.alertView).contains(WHEN));
        // A null Url must hide the link view entirely, not show an empty link.
        assertEquals(View.GONE, activity.alertView.findViewById(R.id.v_alert_link).getVisibility());
    }

    @Test
    public void bannerEndIsInSecondsAndNullNeverEnds() throws Exception {
        server.put("banner", new JSONObject("{Titulo: 'T', Arquivo01: 'a.png', Arquivo02: 'b.png', DataFim: 'now+1h'}"));
        // A future DataFim keeps the banner valid.
        assertTrue(new BannerService().isValid());
        server.put("banner", new JSONObject("{Titulo: 'T', Arquivo01: 'a.png', Arquivo02: 'b.png', DataFim: null}"));
        // A null DataFim means no end, so the banner stays valid.
        assertTrue(new BannerService().isValid());
    }

    @Test
    public void bulletinDateIsReadAndNullDescriptionHidden() throws Exception {
        server.put("boletins", new JSONArray("[{Titulo: 'Boletim das 6h', Descricao: null, Arquivo: 'b6.wav',"
                + " Data: '/Date(1700000000000)/'}]"));
        menu(R.id.v_s_menu_boletins);
        assertEquals(WHEN, ((TextView) activity.boletinView.findViewById(R.id.v_boletin_data)).getText().toString());
        // A null Descricao hides its view instead of showing text for it.
        assertEquals(View.GONE, activity.boletinView.findViewById(R.id.v_boletin_desc).getVisibility());
    }
}
