/*
 * An immutable alert parsed from a JSON object. The "/Date(ms)/" strings for Data and VisivelAte
 * are turned into Date values, and isExpired compares VisivelAte with the current time. A missing
 * key throws JSONException.
 */
package br.com.cyrorel.triunfoconcepa.data;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert {

    private final int id;
    private final boolean alert;
    private final String title;
    private final Date date;
    private final String url;
    private final Date visivel;

    public Alert(final JSONObject alt) throws JSONException {
        id = alt.getInt("ID");
        // Only Tipo 1 counts as an alert; every other value gives false.
        alert = alt.getInt("Tipo") == 1;
        title = alt.getString("MensagemEx");
        String sdata = alt.getString("Data");
        // Stripping the wrapper leaves the millisecond count, e.g. "/Date(1500000000000)/" becomes
        // "1500000000000". Any leftover text, such as an offset suffix, makes parseLong throw
        // NumberFormatException.
        sdata = sdata.replace("/Date(", "");
        sdata = sdata.replace(")/", "");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(sdata));
        date = calendar.getTime();

        // VisivelAte is converted the same way and becomes the limit that isExpired checks.
        sdata = alt.getString("VisivelAte");
        sdata = sdata.replace("/Date(", "");
        sdata = sdata.replace(")/", "");
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(sdata));
        visivel = calendar.getTime();

        url = alt.getString("Url");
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

    /**
     * An alert is expired once its VisivelAte is past.
     */
    public boolean isExpired() {
        return visivel.before(new Date());
    }

    public String getUrl() {
        return url;
    }

    public Date getVisivel() {
        return visivel;
    }

}
