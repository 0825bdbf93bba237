package br.com.cyrorel.triunfoconcepa.interfaces;

public interface OnUpdateView {
    /**
     * Callback receiving whether it is daytime, so the implementer can pick its day or night image.
     */
    void update(boolean dia);
}
