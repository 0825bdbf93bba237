/*
 * Builds a signed posicao request passing lat, lon and dh through as given, unparsed.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class LocationRequest extends TemplateRequest {
	public LocationRequest(String lat, String lon, String dh) {
		super(true);
		param.add("act");
		value.add("posicao");
		param.add("lat");
		value.add(lat);
		param.add("lon");
		value.add(lon);
		param.add("dh");
		value.add(dh);
	}
}
