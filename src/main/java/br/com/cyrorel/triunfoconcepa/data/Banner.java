/*
 * An immutable banner built from JSON. The title and both file names are required; the end date is
 * optional.
 */
package br.com.cyrorel.triunfoconcepa.data;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {

    private final String titulo;
    private final String arquivo01;
    private final String arquivo02;
    private Date dataFim = null;

    public Banner(JSONObject o) throws JSONException {
        titulo = o.getString("Titulo");
        arquivo01 = o.getString("Arquivo01");
        arquivo02 = o.getString("Arquivo02");
        // DataFim holds seconds and is scaled to Date's milliseconds, e.g. 1000 becomes 1000000
        // ms. If the key is absent or null, getDataFim returns null.
        if(o.has("DataFim") && !o.isNull("DataFim"))
            dataFim = new Date(o.getLong("DataFim") * 1000);
    }

    public String getTitulo() {
        return titulo;
    }

    public String getArquivo01() {
        return arquivo01;
    }

    public String getArquivo02() {
        return arquivo02;
    }

    public Date getDataFim() {
        return dataFim;
    }
}
