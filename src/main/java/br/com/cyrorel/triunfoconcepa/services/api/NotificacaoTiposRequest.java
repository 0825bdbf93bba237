/*
 * Builds a session-signed API request whose act is push-tipos.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class NotificacaoTiposRequest extends TemplateRequest {
	public NotificacaoTiposRequest(){
		super(true);
		param.add("act");
		value.add("push-tipos");
	}
}
