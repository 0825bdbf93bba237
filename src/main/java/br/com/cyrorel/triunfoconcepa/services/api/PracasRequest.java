/*
 * Builds a session-signed API request whose act is pracas.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class PracasRequest extends TemplateRequest {
	public PracasRequest(){
		super(true);
		param.add("act");
		value.add("pracas");
	}
}
