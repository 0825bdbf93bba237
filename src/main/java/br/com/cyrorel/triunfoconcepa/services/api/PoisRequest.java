/*
 * Builds a session-signed API request whose act is pois.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class PoisRequest extends TemplateRequest {
	public PoisRequest(){
		super(true);
		param.add("act");
		value.add("pois");
	}
}
