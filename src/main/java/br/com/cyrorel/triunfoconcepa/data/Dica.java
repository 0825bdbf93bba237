/*
 * Immutable tip read from a JSON object's Titulo and Descricao; getString throws JSONException
 * when either key is missing.
 */
package br.com.cyrorel.triunfoconcepa.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Dica {

    private final String titulo;
    private final String descricao;

    public Dica(JSONObject jsonObject) throws JSONException {
        titulo = jsonObject.getString("Titulo");
        descricao = jsonObject.getString("Descricao");
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }
}
