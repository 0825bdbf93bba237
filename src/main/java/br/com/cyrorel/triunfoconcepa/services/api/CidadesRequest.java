/*
 * Builds a session-signed API request whose act is cidades.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class CidadesRequest extends TemplateRequest {
	public CidadesRequest(){
		super(true);
		param.add("act");
		value.add("cidades");
	}
}
