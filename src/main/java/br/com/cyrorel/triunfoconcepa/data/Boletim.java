/*
 * A plain immutable holder of title, description, file and date text, stored exactly as passed in.
 */
package br.com.cyrorel.triunfoconcepa.data;

public class Boletim {

    private final String titulo;
    private final String descricao;
    private final String arquivo;
    private final String data;

    /**
     * Nothing is parsed or checked, so null arguments come back as null from the getters.
     */
    public Boletim(String titulo, String descricao, String arquivo, String data) {
        this.titulo = titulo;
        this.descricao = descricao;
        this.arquivo = arquivo;
        this.data = data;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getArquivo() {
        return arquivo;
    }

    public String getData() {
        return data;
    }

}
