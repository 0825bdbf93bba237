/*
 * An immutable record of a modified flag plus current and previous date strings. The JSON
 * constructor reads Modificado, DataEx and DataAnteriorEx and delegates to the value constructor,
 * so both paths set the same fields.
 */
package br.com.cyrorel.triunfoconcepa.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Icamento {

    private final boolean isModificado;
    private final String data;
    private final String dataAnterior;

    public Icamento(final JSONObject jsonObject) throws JSONException {
        this(jsonObject.getBoolean("Modificado"), jsonObject.getString("DataEx"), jsonObject.getString("DataAnteriorEx"));
    }

    public Icamento(final boolean isModificado, final String data, final String dataAnterior) {
        this.isModificado = isModificado;
        this.data = data;
        this.dataAnterior = dataAnterior;
    }

    public String getData() {
        return data;
    }

    public String getDataAnterior() {
        return dataAnterior;
    }

    public boolean isModificado() {
        return isModificado;
    }
}
