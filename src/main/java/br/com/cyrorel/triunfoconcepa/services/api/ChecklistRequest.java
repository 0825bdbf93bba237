/*
 * Builds a session-signed API request whose act is checklist.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class ChecklistRequest extends TemplateRequest {
	public ChecklistRequest(){
		super(true);
		param.add("act");
		value.add("checklist");
	}
}
