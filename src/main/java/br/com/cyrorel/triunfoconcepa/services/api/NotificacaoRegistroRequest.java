/*
 * Builds a signed request whose act is reg-dispositivo when register is true and unreg-dispositivo
 * otherwise, with cod sent as t.
 */
package br.com.cyrorel.triunfoconcepa.services.api;

public class NotificacaoRegistroRequest extends TemplateRequest {
	
	
	public NotificacaoRegistroRequest(boolean register, String cod){
		
		super(true);
		
		param.add("act");
		if(register){
			value.add("reg-dispositivo");		
		}else {
			value.add("unreg-dispositivo");
		}
		
		param.add("t");
		value.add(cod);
	}
}
