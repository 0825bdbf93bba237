/*
 * Builds a session-signed API request whose act is obras.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class ObraRequest extends TemplateRequest {
	public ObraRequest(){
		super(true);
		param.add("act");
		value.add("obras");
	}
}
