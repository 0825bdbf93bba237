package br.com.cyrorel.triunfoconcepa.interfaces;

public interface OnClickFluxo {
    /**
     * Callback that hands a key and its value to the implementer.
     */
    void result(String key, String value);
}
