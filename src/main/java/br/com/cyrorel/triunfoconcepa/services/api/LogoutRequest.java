/*
 * Builds a session-signed API request whose act is logout.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class LogoutRequest extends TemplateRequest {
	public LogoutRequest() {
		super(true);
		param.add("act");
		value.add("logout");
	}
}
