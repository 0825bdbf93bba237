/*
 * Builds a signed contato request carrying n, e, t and m, in that order, from the name, email,
 * phone and message.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class ContatoRequest extends TemplateRequest {
	public ContatoRequest(String nome, String telefone, String email, String msg) {
		super(true);
		param.add("act");
		value.add("contato");
		param.add("n");
		value.add(nome);
		param.add("e");
		value.add(email);
		param.add("t");
		value.add(telefone);
		param.add("m");
		value.add(msg);
	}
}
