/*
 * Builds a session-signed API request whose act is mobcash-extrato.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class MobCashExtratoRequest extends TemplateRequest {
	public MobCashExtratoRequest(){
		super(true);
		param.add("act");
		value.add("mobcash-extrato");
	}
}
