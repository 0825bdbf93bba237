/*
 * An immutable survey entry read from JSON. The name comes from the nested "Pesquisa" object, and
 * both dates are kept as preformatted strings from CriadaEmEx and VisivelAteEx. A missing key or
 * nested object throws JSONException.
 */
package br.com.cyrorel.triunfoconcepa.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Pesquisa {

    private final int id;
    private final String nome;
    private final String criadaem;
    private final String visivelAte;

    public Pesquisa(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("ID");
        nome = jsonObject.getJSONObject("Pesquisa").getString("Nome");
        criadaem = jsonObject.getString("CriadaEmEx");
        visivelAte = jsonObject.getString("VisivelAteEx");
    }

    public String getVisivelAte() {
        return visivelAte;
    }

    public String getNome() {
        return nome;
    }

    public String getCriadaem() {
        return criadaem;
    }

    public int getId() {
        return id;
    }
}
