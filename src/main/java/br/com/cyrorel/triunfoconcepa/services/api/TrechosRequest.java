/*
 * Builds a session-signed API request whose act is trechos.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class TrechosRequest extends TemplateRequest {
	public TrechosRequest(){
		super(true);
		param.add("act");
		value.add("trechos");
	}
}
