/*
 * Builds a session-signed API request whose act is mobcash-saldo.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class MobCashSaldoRequest extends TemplateRequest {
	public MobCashSaldoRequest(){
		super(true);
		param.add("act");
		value.add("mobcash-saldo");
	}
}
