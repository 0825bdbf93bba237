/*
 * Builds a session-signed API request whose act is telefones.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class TelefoneRequest extends TemplateRequest {
	public TelefoneRequest(){
		super(true);
		param.add("act");
		value.add("telefones");
	}
}
