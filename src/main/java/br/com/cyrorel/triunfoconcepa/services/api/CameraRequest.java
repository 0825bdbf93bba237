/*
 * Builds a session-signed API request whose act is cameras.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class CameraRequest extends TemplateRequest {
	public CameraRequest(){
		super(true);
		param.add("act");
		value.add("cameras");
	}
}
