/*
 * Builds a signed lembrete-senha request that sends the given email as e.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class EsqueciSenhaRequest extends TemplateRequest {
	public EsqueciSenhaRequest(String email){
		super(true);
		param.add("act");
		value.add("lembrete-senha");
		param.add("e");
		value.add(email);
	}
}
