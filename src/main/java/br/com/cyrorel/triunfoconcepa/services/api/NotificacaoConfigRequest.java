/*
 * Builds a signed push-config request, sending listaTipos unchanged as t.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class NotificacaoConfigRequest extends TemplateRequest {
	public NotificacaoConfigRequest(String listaTipos){
		super(true);
		param.add("act");
		value.add("push-config");
		param.add("t");
		value.add(listaTipos);
	}
}
