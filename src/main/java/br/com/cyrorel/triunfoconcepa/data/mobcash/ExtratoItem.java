/*
 * Holds a numeric value alongside preformatted value and audit-date strings and a description;
 * with no constructor or setters, the fields are written only by reflection.
 */
package br.com.cyrorel.triunfoconcepa.data.mobcash;

/**
 * One statement entry, filled by Gson, so the field names are the JSON keys.
 */
public class ExtratoItem {
    private double Valor;
    private String ValorEx;
    private String AuditDataEx;
    private String Descricao;

    public double getValor() {
        return Valor;
    }

    public String getValorEx() {
        return ValorEx;
    }

    public String getAuditDataEx() {
        return AuditDataEx;
    }

    public String getDescricao() {
        return Descricao;
    }
}
