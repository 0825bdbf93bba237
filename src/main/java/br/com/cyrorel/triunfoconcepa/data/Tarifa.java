/*
 * Immutable record built from one JSON object, keeping four integer codes, a double amount and
 * three strings. The owning record is kept only as the integer ID read from a nested "Praca"
 * object, not as a Praca instance.
 */
package br.com.cyrorel.triunfoconcepa.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Tarifa {

	 private final int id;
	 private final int pracaid;
	 private final int tipo;
	 private final int status;
	 private final double valor;
	 private final String categoria;
	 private final String subcategoria;
	 private final String tipoex;
	 
	/**
	 * Every key is required: a missing key, a "Praca" value that is absent or not an object, or an
	 * unconvertible value throws JSONException.
	 */
	public Tarifa(JSONObject jtarifa) throws JSONException {
		this.id = jtarifa.getInt("ID");
		this.pracaid = jtarifa.getJSONObject("Praca").getInt("ID");
		this.tipo = jtarifa.getInt("Tipo");
		this.status = jtarifa.getInt("Status");
		this.valor = jtarifa.getDouble("Valor");
		this.categoria = jtarifa.getString("Categoria");
		this.subcategoria = jtarifa.getString("SubCategoria");
		this.tipoex = jtarifa.getString("TipoEx");
	}
	 
	public int getId() {
		return id;
	}
	
	public int getPracaid() {
		return pracaid;
	}
	
	public int getTipo() {
		return tipo;
	}

	public int getStatus() {
		return status;
	}

	public double getValor() {
		return valor;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getSubcategoria() {
		return subcategoria;
	}

	public String getTipoex() {
		return tipoex;
	}
	
	
}
