/*
 * Builds a session-signed API request whose act is banner.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class BannerRequest extends TemplateRequest {
	public BannerRequest(){
		super(true);
		param.add("act");
		value.add("banner");
	}
}
