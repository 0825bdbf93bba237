/*
 * Immutable holder for one record read from a JSON object. The JSON constructor pulls six strings
 * and four integers by fixed keys. The no-argument constructor yields a placeholder with id -1,
 * empty strings and zero codes. Every field is final, so a changed value needs a new instance.
 */
package br.com.cyrorel.triunfoconcepa.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Praca {

	 private final String nome;
	 private final String descricao;
	 private final String servicos;
	 private final String localizacao;
	 private final String destino;
	 private final String posicao;
	 private final int id;
	 private final int sentido;
	 private final int status;
	 private final int ordem;
	 
	
	/**
	 * Placeholder instance; an id of -1 lets callers tell it apart from a parsed record, and its
	 * text form is the empty name.
	 */
	public Praca() {
		this.id = -1;
		this.nome = "";
		this.descricao = "";
		this.servicos = "";
		this.localizacao = "";
		this.destino = "";
		this.posicao = "";
		this.sentido = 0;
		this.status = 0;
		this.ordem = 0;
		
	}
	/**
	 * Every key is read with getString or getInt, so a missing key or an unconvertible value
	 * throws JSONException and no partial object is produced.
	 */
	public Praca(JSONObject jpraca) throws JSONException {
		this.nome = jpraca.getString("Nome");
		this.descricao = jpraca.getString("Descricao");
		this.servicos = jpraca.getString("Servicos");
		this.localizacao = jpraca.getString("Localizacao");
		this.destino = jpraca.getString("Destino");
		this.posicao = jpraca.getString("Posicao");
		
		this.id = jpraca.getInt("ID");
		this.sentido = jpraca.getInt("Sentido");
		this.status = jpraca.getInt("Status");
		this.ordem = jpraca.getInt("Ordem");
	}
	
	
	public String getNome() {
		return nome;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public String getServicos() {
		return servicos;
	}
	
	public String getLocalizacao() {
		return localizacao;
	}
	
	public String getDestino() {
		return destino;
	}
	
	public String getPosicao() {
		return posicao;
	}
	
	public int getId() {
		return id;
	}
	
	public int getSentido() {
		return sentido;
	}
	
	public int getStatus() {
		return status;
	}
	
	public int getOrdem() {
		return ordem;
	}
	
	
	/**
	 * Returns only the name, so anything that turns the object into text shows just that field.
	 */
	@Override
	public String toString() {
		return nome;
	}
	 
	
}
