/*
 * An immutable camera record read from a JSON object. All ten fields are required, so a missing
 * key, or a non-numeric Mapa, Status or Ordem, makes the constructor throw JSONException. The
 * three integers are kept as raw values without interpretation.
 */
package br.com.cyrorel.triunfoconcepa.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Camera {

    private final String titulo;
    private final String localizacao;
    private final String url1;
    private final String url2;
    private final String posicao;
    private final String seoUrl;
    private final String tituloEx;
    private final int mapa;
    private final int status;
    private final int ordem;

    public Camera(JSONObject camera) throws JSONException {
        titulo = camera.getString("Titulo");
        localizacao = camera.getString("Localizacao");
        url1 = camera.getString("Url1");
        url2 = camera.getString("Url2");
        posicao = camera.getString("Posicao");
        seoUrl = camera.getString("SeoUrl");
        tituloEx = camera.getString("TituloEx");
        mapa = camera.getInt("Mapa");
        status = camera.getInt("Status");
        ordem = camera.getInt("Ordem");

    }

    public String getTitulo() {
        return titulo;
    }

    public String getLocalizacao() {
        return localizacao;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public String getPosicao() {
        return posicao;
    }

    public String getSeoUrl() {
        return seoUrl;
    }

    public String getTituloEx() {
        return tituloEx;
    }

    public int getMapa() {
        return mapa;
    }

    public int getStatus() {
        return status;
    }

    public int getOrdem() {
        return ordem;
    }

    /**
     * Returns TituloEx rather than Titulo. Any widget or adapter that displays objects through
     * toString, such as an ArrayAdapter, shows that text.
     */
    @Override
    public String toString() {
        return tituloEx;
    }

}
