/*
 * Builds a session-signed API request whose act is historico-icamento.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class HistoricoIcamentoRequest extends TemplateRequest {
	public HistoricoIcamentoRequest() {
		super(true);
		param.add("act");
		value.add("historico-icamento");
	}
}
