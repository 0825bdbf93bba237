/*
 * Builds a signed login request, either from email e and password s, or from fuid alone when only
 * that id is given.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class LoginRequest extends TemplateRequest {
	
	public LoginRequest(String email, String password){
		super(true);
		param.add("act");
		value.add("login");
		param.add("e");
		value.add(email);
		param.add("s");
		value.add(password);
	}
	
	public LoginRequest(String fuid){
		super(true);
		param.add("act");
		value.add("login");
		param.add("fuid");
		value.add(fuid);
	}
	
}
