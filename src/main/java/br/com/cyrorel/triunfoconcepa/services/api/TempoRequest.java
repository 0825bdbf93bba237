/*
 * Builds a signed tempo request whose id is the given city id as text.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class TempoRequest extends TemplateRequest {
	public TempoRequest(int idCidade){
		super(true);
		param.add("act");
		value.add("tempo");
		param.add("id");
		value.add(Integer.toString(idCidade));
	}
}
