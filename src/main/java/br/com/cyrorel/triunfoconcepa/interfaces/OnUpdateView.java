package br.com.cyrorel.triunfoconcepa.interfaces;

public interface OnUpdateView {
    /**
     * Callback receiving a validity flag so the implementer can react.
     */
    void update(boolean isValid);
}
