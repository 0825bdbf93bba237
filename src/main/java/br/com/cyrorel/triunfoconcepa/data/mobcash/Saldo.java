/*
 * Plain holder for a balance reading: a numeric value with a text form, and an audit value in
 * numeric and text form, each read and written through its own accessors.
 */
package br.com.cyrorel.triunfoconcepa.data.mobcash;

public class Saldo {
    /**
     * Text form of the audit value, stored apart from the numeric AuditData and not derived from
     * it.
     */
    private String AuditDataEx;
    private Double Valor;
    private String ValorEx;
    private Double AuditData;

    public Double getValor() {
        return Valor;
    }

    public String getValorEx() {
        return ValorEx;
    }

    public void setValor(Double valor) {
        Valor = valor;
    }

    public Double getAuditData() {
        return AuditData;
    }

    public void setAuditData(Double auditData) {
        AuditData = auditData;
    }

    public String getAuditDataEx() {
        return AuditDataEx;
    }

    public void setAuditDataEx(String auditDataEx) {
        AuditDataEx = auditDataEx;
    }
}
