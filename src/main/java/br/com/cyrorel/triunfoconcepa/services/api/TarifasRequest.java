/*
 * Builds a signed tarifas request whose p is the given Praca's numeric id as text.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

import br.com.cyrorel.triunfoconcepa.data.Praca;

public class TarifasRequest extends TemplateRequest {
	public TarifasRequest(Praca praca){
		super(true);
		param.add("act");
		value.add("tarifas");
		param.add("p");
		value.add(Integer.toString(praca.getId()));
	}
}
