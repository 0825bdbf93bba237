/*
 * Builds a session-signed API request whose act is alertas.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class AlertaRequest extends TemplateRequest {
	public AlertaRequest() {
		super(true);
		param.add("act");
		value.add("alertas");
	}
}
