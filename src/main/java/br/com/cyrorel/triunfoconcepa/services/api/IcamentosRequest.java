/*
 * Builds a signed request with the same historico-icamento act as HistoricoIcamentoRequest.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class IcamentosRequest extends TemplateRequest {
	public IcamentosRequest(){
		super(true);
		param.add("act");
		value.add("historico-icamento");
	}
}
