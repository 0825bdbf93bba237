/*
 * Exception that carries a full API JSON reply, with its Cod and the Mensagem inside Retorno read
 * once at construction. All three constructors share the same parsing. If any field is missing or
 * has the wrong type, the code becomes 500 and the message becomes the JSONException text, so the
 * getters always return a value.
 */
package br.com.cyrorel.isullib2.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cria um exceção para uma chamada da API ISUL. Já permite conseguir os dados
 * da resposta Json dentro do objeto.
 */
public class APIException extends Exception {
	private JSONObject json;
	private int jsonCod;
	private String jsonMessage;

	public APIException(JSONObject json) {
		super();
		this.json = json;
		try {
			// Retorno must be an object with a string Mensagem; an error reply whose Retorno is an
			// array falls into the catch below.
			jsonCod = json.getInt("Cod");
			jsonMessage = json.getJSONObject("Retorno").getString("Mensagem");
		} catch (JSONException e) {
			jsonCod = 500;
			jsonMessage = e.getMessage();
			e.printStackTrace();
		}
	}

	public APIException(String detailMessage, JSONObject json) {
		super(detailMessage);
		this.json = json;
		try {
			jsonCod = json.getInt("Cod");
			jsonMessage = json.getJSONObject("Retorno").getString("Mensagem");
		} catch (JSONException e) {
			jsonCod = 500;
			jsonMessage = e.getMessage();
			e.printStackTrace();
		}
	}

	public APIException(String detailMessage, JSONObject json,
			Throwable throwable) {
		super(detailMessage, throwable);
		this.json = json;
		try {
			jsonCod = json.getInt("Cod");
			jsonMessage = json.getJSONObject("Retorno").getString("Mensagem");
		} catch (JSONException e) {
			jsonCod = 500;
			jsonMessage = e.getMessage();
			e.printStackTrace();
		}
	}

	/**
	 * @return JSON inteiro com a resposta da API.
	 */
	public JSONObject getJson() {
		return json;
	}

	/**
	 * @return Conteúdo do elemento "Cod" da resposta da API.
	 */
	public int getJsonCod() {
		return jsonCod;
	}

	/**
	 * @return A Mensagem contida dentro do campo "Retorno" da resposta da API.
	 */
	public String getJsonMessage() {
		return jsonMessage;
	}

}
