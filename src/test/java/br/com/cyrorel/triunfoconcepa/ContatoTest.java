/*
 * Checks the contact form: a valid form reaches the ApiServer's contatos list with fields n, e, t
 * and m, and forms that each break one rule send nothing. send fills the four fields and taps send
 * without idling, so several sends can queue before waitFor lets them run.
 */
package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContatoTest extends AppTestCase {

    private void send(String nome, String email, String telefone, String msg) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.v_s_contato_nome)).setText(nome);
        ((TextView) activity.findViewById(R.id.v_s_contato_email)).setText(email);
        ((TextView) activity.findViewById(R.id.v_s_contato_telef)).setText(telefone);
        ((TextView) activity.findViewById(R.id.v_s_contato_msg)).setText(msg);
        activity.findViewById(R.id.v_s_contato_enviar).performClick();
    }

    @Test
    public void contactMessageReachesServer() throws Exception {
        menu(R.id.v_s_menu_contato);
        send("Marta Rocha", "marta.rocha@exemplo.com.br", "(51) 91234-0000", "Buraco na pista no km 12, sentido litoral.");
        // The success toast is the sign that the reply came back.
        waitFor("sent", () -> "Enviado com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = server.contatos.get(0);
        assertEquals("Marta Rocha", sent.getString("n"));
        assertEquals("marta.rocha@exemplo.com.br", sent.getString("e"));
        assertEquals("(51) 91234-0000", sent.getString("t"));
        assertEquals("Buraco na pista no km 12, sentido litoral.", sent.getString("m"));
        // After success the message box is emptied and the send button disabled.
        assertEquals("", ((TextView) activity.findViewById(R.id.v_s_contato_msg)).getText().toString());
        assertFalse(activity.findViewById(R.id.v_s_contato_enviar).isEnabled());
    }

    @Test
    public void invalidFormsSendNothing() throws Exception {
        menu(R.id.v_s_menu_contato);
        // Each of these five forms breaks one rule: a one-letter name, an email without @, a
        // one-letter domain ending, an empty phone, a five-character message.
        send("M", "marta.rocha@exemplo.com.br", "(51) 91234-0000", "Mensagem válida");
        send("Marta", "marta.rocha.exemplo.com.br", "(51) 91234-0000", "Mensagem válida");
        send("Marta", "m@b.c", "(51) 91234-0000", "Mensagem válida");
        send("Marta", "marta.rocha@exemplo.com.br", "", "Mensagem válida");
        send("Marta", "marta.rocha@exemplo.com.br", "(51) 91234-0000", "Oi...");
        // A valid form last: once it arrives, the earlier ones had their chance.
        send("Ma", "m@b.co", "5", "Oi....");
        // The last form marks the limits: a two-letter name, a two-letter domain ending, a
        // one-digit phone and a six-character message are accepted.
        waitFor("valid one sent", () -> server.contatos.size() > 0);
        // A short wait lets any wrongly sent form arrive before counting.
        Thread.sleep(200);
        assertEquals(1, server.contatos.size());
        assertEquals("Ma", server.contatos.get(0).getString("n"));
    }
}
