package br.com.cyrorel.triunfoconcepa.interfaces;

public interface OnClickFluxo {
    /**
     * Callback that hands a message and its title to the implementer.
     */
    void result(String message, String title);
}
