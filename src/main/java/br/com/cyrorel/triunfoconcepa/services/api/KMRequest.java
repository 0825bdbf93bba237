/*
 * Builds a session-signed API request whose act is km.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class KMRequest extends TemplateRequest {
	public KMRequest(){
		super(true);
		param.add("act");
		value.add("km");
	}
}
