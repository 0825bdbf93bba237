/*
 * Builds a session-signed API request whose act is icamento.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class IcamentoRequest extends TemplateRequest {
	public IcamentoRequest(){
		super(true);
		param.add("act");
		value.add("icamento");
	}
}
