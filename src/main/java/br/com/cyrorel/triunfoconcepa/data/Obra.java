/*
 * An immutable record parsed from JSON with the same keys and date handling as Alert: ID, Tipo,
 * MensagemEx, Url, and two "/Date(ms)/" strings turned into Date values. A missing key throws
 * JSONException, and leftover text in a date string throws NumberFormatException.
 */
package br.com.cyrorel.triunfoconcepa.data;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Obra {

    private final int id;
    private final boolean alert;
    private final String title;
    private final Date date;
    private final String url;
    private final Date visivel;

    public Obra(JSONObject obra) throws JSONException {
        id = obra.getInt("ID");
        // Only Tipo 1 marks this as an alert; any other number gives false.
        alert = obra.getInt("Tipo") == 1;
        title = obra.getString("MensagemEx");
        String sdata = obra.getString("Data");
        // Removing the wrapper leaves a bare millisecond count, e.g. "/Date(1500000000000)/"
        // becomes "1500000000000".
        sdata = sdata.replace("/Date(", "");
        sdata = sdata.replace(")/", "");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(sdata));
        date = calendar.getTime();

        // VisivelAte is parsed the same way and exposed through getVisivel.
        sdata = obra.getString("VisivelAte");
        sdata = sdata.replace("/Date(", "");
        sdata = sdata.replace(")/", "");
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(sdata));
        visivel = calendar.getTime();

        url = obra.getString("Url");
    }

    public boolean isAlert() {
        return alert;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public boolean isExpired() {
        return false;
    }

    public String getUrl() {
        return url;
    }

    public Date getVisivel() {
        return visivel;
    }

}
