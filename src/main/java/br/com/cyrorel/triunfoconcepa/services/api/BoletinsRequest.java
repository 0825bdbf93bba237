/*
 * Builds a session-signed API request whose act is boletins.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class BoletinsRequest extends TemplateRequest {
	public BoletinsRequest(){
		super(true);
		param.add("act");
		value.add("boletins");
	}
}
