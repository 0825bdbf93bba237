/*
 * Builds a signed cadastro request with fuid, n and cid fixed at 1. The e pair is added only for a
 * non-null email, using its toString.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class CadastroRequest extends TemplateRequest {
	public CadastroRequest(String id, String nome, Object email) {
		super(true);
		param.add("act");
		value.add("cadastro");
		param.add("fuid");
		value.add(id);
		param.add("n");
		value.add(nome);
		if(email != null){
			param.add("e");
			value.add(email.toString());			
		}
		param.add("cid");
		value.add("1");
	}
}
