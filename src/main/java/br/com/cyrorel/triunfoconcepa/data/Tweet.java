/*
 * Immutable text entry with time and date strings, built either directly from three strings or
 * from a JSON object.
 */
package br.com.cyrorel.triunfoconcepa.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Tweet {

    private final String horaEx;
    private final String dataEx;
    private final String text;

    public Tweet(String text, String horaEx, String dataEx) {
        this.text = text;
        this.horaEx = horaEx;
        this.dataEx = dataEx;
    }

    /**
     * Texto, HoraEx and DataEx are all required, and a missing one throws JSONException. The
     * strings are kept as received, without date parsing.
     */
    public Tweet(JSONObject jsonObject) throws JSONException {
        this.text = jsonObject.getString("Texto");
        this.horaEx = jsonObject.getString("HoraEx");
        this.dataEx = jsonObject.getString("DataEx");
    }

    public String getHoraEx() {
        return horaEx;
    }

    public String getDataEx() {
        return dataEx;
    }

    public String getText() {
        return text;
    }
}
