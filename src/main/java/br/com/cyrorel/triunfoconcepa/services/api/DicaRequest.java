/*
 * Builds a session-signed API request whose act is dica.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class DicaRequest extends TemplateRequest {
	public DicaRequest(){
		super(true);
		param.add("act");
		value.add("dica");
	}
}
