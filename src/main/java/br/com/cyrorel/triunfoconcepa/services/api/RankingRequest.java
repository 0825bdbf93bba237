/*
 * Builds a session-signed API request whose act is ranking.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class RankingRequest extends TemplateRequest {
	public RankingRequest(){
		super(true);
		param.add("act");
		value.add("ranking");
	}
}
