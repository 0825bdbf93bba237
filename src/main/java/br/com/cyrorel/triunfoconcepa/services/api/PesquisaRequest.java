/*
 * Builds a session-signed API request whose act is pesquisa.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class PesquisaRequest extends TemplateRequest {
	public PesquisaRequest(){
		super(true);
		param.add("act");
		value.add("pesquisa");
	}
}
