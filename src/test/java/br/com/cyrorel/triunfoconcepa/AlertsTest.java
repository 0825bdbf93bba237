/*
 * Robolectric tests of the alerts: each serves three alerts from the stub server, one of them
 * expired, then checks that the main activity's alert button, popup and alerts screen show the two
 * live ones with their date and link, and that an empty list hides the button and shows the
 * no-alert view.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;

public class AlertsTest extends AppTestCase {
    private static final String EXPIRED = "Obra encerrada no km 5";

    // The middle alert's VisivelAte has passed.
    private static JSONArray alertas(String msg1, String msg2) throws Exception {
        // Alert 91 has no Url and alert 92 has one, which the first test uses for the link checks;
        // 91's Data is a fixed millisecond value, so the expected date text can be built from it.
        return new JSONArray("[{\"ID\":91,\"Tipo\":1,\"MensagemEx\":\"" + msg1 + "\",\"Data\":\"/Date(1767274200000)/\","
                + "\"VisivelAte\":\"/Date(now+1h)/\",\"Url\":null},{\"ID\":93,\"Tipo\":1,\"MensagemEx\":\"" + EXPIRED
                + "\",\"Data\":\"/Date(now-3h)/\",\"VisivelAte\":\"/Date(now-1h)/\",\"Url\":null},{\"ID\":92,\"Tipo\":2,\"MensagemEx\":\"" + msg2
                + "\",\"Data\":\"/Date(now-1h)/\",\"VisivelAte\":\"/Date(now+1d)/\",\"Url\":\"https://www.rodovia-app.example/aviso-92\"}]");
    }

    @Test
    public void pollShowsTheAlertButtonAndItsPopup() throws Exception {
        server.put("alertas", alertas("Pista interditada no km 12", "Nova base de atendimento no km 30"));
        // Restarts through BackgroundJobsTest so the poll runs against the list just put on the
        // server.
        BackgroundJobsTest.restart(this);
        View button = activity.findViewById(R.id.act_main_alert);
        waitFor("alert button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        View popup = activity.findViewById(R.id.act_main_scroll_alert);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Same pattern and locale as the rows' date text, in the default time zone, so the
        // expected string matches.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(1767274200000L));
        assertTrue(texts(popup).containsAll(Arrays.asList("Pista interditada no km 12", date, "Nova base de atendimento no km 30")));
        assertFalse(texts(popup).contains(EXPIRED));

        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.act_main_alert_list);
        // Rows follow the server order without the expired alert: row 0 is alert 91 with no link,
        // row 1 is alert 92 with its Url.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.v_alert_link).getVisibility());
        rows.getChildAt(1).findViewById(R.id.v_alert_link).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.rodovia-app.example/aviso-92"), browser.getData());
    }

    @Test
    public void alertsScreenListsAlertsAndAnEmptyListHidesTheButton() throws Exception {
        server.put("alertas", alertas("Neblina no km 80", "Balança móvel no km 55"));
        menu(R.id.v_s_menu_alertas);
        View button = activity.findViewById(R.id.act_main_alert);
        waitFor("alerts on screen and button", () -> button.getVisibility() == View.VISIBLE
                && texts(activity.alertView).containsAll(Arrays.asList("Neblina no km 80", "Balança móvel no km 55")));
        assertTrue(activity.isShownScreen(activity.alertView));
        assertFalse(texts(activity.alertView).contains(EXPIRED));

        // An empty array is the case the second half covers: reopening the screen must hide the
        // button and show the no-alert view.
        server.put("alertas", new JSONArray());
        menu(R.id.v_s_menu_alertas);
        waitFor("alert button hidden", () -> button.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_s_alertas_no_alert).getVisibility());
    }
}
