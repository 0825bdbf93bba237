/*
 * Builds a session-signed API request whose act is twitter.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class TwitterRequest extends TemplateRequest {
	public TwitterRequest(){
		super(true);
		param.add("act");
		value.add("twitter");
	}
}
