/*
 * Immutable snapshot of one record built from a JSON object, holding coordinates, condition
 * values, counts and text fields plus three timestamps. The JSON constructor passes each key's
 * value to the positional constructor. That constructor copies the fields, then turns three
 * strings of the form "/Date(millis)/" into Date objects. Those three dates are the only fields
 * that setters can replace. getIdForIco and getIdForImg turn the condition code and the day flag
 * into drawable resource IDs.
 */
package br.com.cyrorel.triunfoconcepa.data;

import br.com.cyrorel.triunfoconcepa.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Trecho {

	private final int id;

	private final String nome;

	private final int sentido;

	private final double latitude;

	private final double longitude;

	private final int condicaotempo;

	private final double temperatura;

	private final double vento;

	private final int tendencia;

	private final int capacidade;

	private final int veiculos;

	private final String previsaoveiculos;

	private final String tempoviagem;

	private final String previsaotempoviagem;

	private final int modo;

	private final String trechogmaps;

	private final String segmentos;

	private final int status;

	private final String sentidoex;

	private final int condicaotempoex;

	private final String condicaotempodesc;

	private final String dataEx;

	private final String dataTempoEx;

	private final int velocidadeMedia;

	/**
	 * Read from Diurno, true by default; it selects the day or night variants in both drawable
	 * lookups.
	 */
	private final boolean dia;

	private Date data;

	private Date datatempo;

	private Date datapercurso;

	/**
	 * Veiculos that is JSON null or absent becomes -1, so callers can tell "no count" from zero.
	 * VelocidadeMediaEx defaults to 0 and Diurno to true. Every other key is required and throws
	 * JSONException if missing or of the wrong type.
	 */
	public Trecho(JSONObject o) throws JSONException {
		this(o.getInt("ID"), o.getString("Nome"), o.getInt("Sentido"), o.getDouble("Latitude"),
				o.getDouble("Longitude"), o.getInt("CondicaoTempo"), o.getDouble("Temperatura"), o.getDouble("Vento"),
				o.getInt("Tendencia"), o.getInt("Capacidade"), o.isNull("Veiculos") ? -1 : o.optInt("Veiculos"),
				o.getString("PrevisaoVeiculos"), o.getString("TempoViagem"), o.getString("PrevisaoTempoViagem"),
				o.getInt("Modo"), o.getString("Data"), o.getString("DataTempo"), o.getString("DataPercurso"),
				o.getString("TrechoGmaps"), o.getString("Segmentos"), o.getInt("Status"), o.getString("SentidoEx"),
				o.getInt("CondicaoTempoEx"), o.getString("CondicaoTempoDesc"), o.getString("DataEx"),
				o.getString("DataTempoEx"), o.optInt("VelocidadeMediaEx", 0), o.optBoolean("Diurno", true));
		
	}

	public Trecho(int id, String nome, int sentido, double latitude, double longitude, int condicaotempo,
			double temperatura, double vento, int tendencia, int capacidade, int veiculos, String previsaoveiculos,
			String tempoviagem, String previsaotempoviagem, int modo, String data, String datatempo,
			String datapercurso, String trechogmaps, String segmentos, int status, String sentidoex,
			int condicaotempoex, String condicaotempodesc, String dataEx, String dataTempoEx, int velocidadeMedia,
			boolean dia) {
		this.id = id;
		this.nome = nome;
		this.sentido = sentido;
		this.latitude = latitude;
		this.longitude = longitude;
		this.condicaotempo = condicaotempo;
		this.temperatura = temperatura;
		this.vento = vento;
		this.tendencia = tendencia;
		this.capacidade = capacidade;
		this.veiculos = veiculos;
		this.previsaoveiculos = previsaoveiculos;
		this.tempoviagem = tempoviagem;
		this.previsaotempoviagem = previsaotempoviagem;
		this.modo = modo;
		this.trechogmaps = trechogmaps;
		this.segmentos = segmentos;
		this.status = status;
		this.sentidoex = sentidoex;
		this.condicaotempoex = condicaotempoex;
		this.condicaotempodesc = condicaotempodesc;
		this.dataEx = dataEx;
		this.dataTempoEx = dataTempoEx;
		this.velocidadeMedia = velocidadeMedia;
		this.dia = dia;
		// Datas no formato "/Date(millis)/" convertidas via Calendar
		Calendar calendar;
		// Strips the "/Date(" prefix and ")/" suffix and parses the rest as epoch milliseconds,
		// e.g. "/Date(1500000000000)/" gives 1500000000000. Any other text left after stripping
		// makes parseLong throw NumberFormatException, and a null string throws
		// NullPointerException.
		long sdata = Long.parseLong(data.replace("/Date(", "").replace(")/", ""));
		long sdatatempo = Long.parseLong(datatempo.replace("/Date(", "").replace(")/", ""));
		long sdatapercurso = Long.parseLong(datapercurso.replace("/Date(", "").replace(")/", ""));

		// Each date gets a fresh Calendar. setTimeInMillis followed by getTime returns a Date for
		// the same instant whatever the default time zone is.
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sdata);
		this.data = calendar.getTime();

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sdatatempo);
		this.datatempo = calendar.getTime();

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sdatapercurso);
		this.datapercurso = calendar.getTime();

	}

	public Date getData() {
		return data;
	}

	/**
	 * Only the three dates can be replaced after construction; every other field is final.
	 */
	public void setData(Date data) {
		this.data = data;
	}

	public Date getDatatempo() {
		return datatempo;
	}

	public void setDatatempo(Date datatempo) {
		this.datatempo = datatempo;
	}

	public Date getDatapercurso() {
		return datapercurso;
	}

	public void setDatapercurso(Date datapercurso) {
		this.datapercurso = datapercurso;
	}

	public int getId() {
		return id;
	}

	public int getSentido() {
		return sentido;
	}

	public int getCondicaotempo() {
		return condicaotempo;
	}

	/**
	 * Maps condition codes 0 to 8 to an icon drawable. When dia is false, codes 0, 1 and 5 switch
	 * to variants 9, 10 and 11, e.g. code 1 at night gives ico_tempo_10. Any code outside 0 to 8
	 * returns 0, which Android never assigns as a resource ID.
	 */
	public int getIdForIco() {
		int i = 0;
		switch (condicaotempo) {
		case 0:
			i = dia ? R.drawable.ico_tempo_0 : R.drawable.ico_tempo_9;
			break;
		case 1:
			i = dia ? R.drawable.ico_tempo_1 : R.drawable.ico_tempo_10;
			break;
		case 2:
			i = R.drawable.ico_tempo_2;
			break;
		case 3:
			i = R.drawable.ico_tempo_3;
			break;
		case 4:
			i = R.drawable.ico_tempo_4;
			break;
		case 5:
			i = dia ? R.drawable.ico_tempo_5 : R.drawable.ico_tempo_11;
			break;
		case 6:
			i = R.drawable.ico_tempo_6;
			break;
		case 7:
			i = R.drawable.ico_tempo_7;
			break;
		case 8:
			i = R.drawable.ico_tempo_8;
			break;
		}
		return i;
	}

	/**
	 * Uses the same code-to-variant mapping as getIdForIco but returns img_tempo drawables, so the
	 * two switches must be changed together.
	 */
	public int getIdForImg() {
		int i = 0;
		switch (condicaotempo) {
		case 0:
			i = dia ? R.drawable.img_tempo_0 : R.drawable.img_tempo_9;
			break;
		case 1:
			i = dia ? R.drawable.img_tempo_1 : R.drawable.img_tempo_10;
			break;
		case 2:
			i = R.drawable.img_tempo_2;
			break;
		case 3:
			i = R.drawable.img_tempo_3;
			break;
		case 4:
			i = R.drawable.img_tempo_4;
			break;
		case 5:
			i = dia ? R.drawable.img_tempo_5 : R.drawable.img_tempo_11;
			break;
		case 6:
			i = R.drawable.img_tempo_6;
			break;
		case 7:
			i = R.drawable.img_tempo_7;
			break;
		case 8:
			i = R.drawable.img_tempo_8;
			break;
		}
		return i;
	}

	public int getTendencia() {
		return tendencia;
	}

	public int getCapacidade() {
		return capacidade;
	}

	/**
	 * Is -1 when the source JSON had Veiculos null or missing.
	 */
	public int getVeiculos() {
		return veiculos;
	}

	public String getPrevisaoveiculos() {
		return previsaoveiculos;
	}

	public String getTempoviagem() {
		return tempoviagem;
	}

	public String getPrevisaotempoviagem() {
		return previsaotempoviagem;
	}

	public int getModo() {
		return modo;
	}

	public int getStatus() {
		return status;
	}

	public int getCondicaotempoex() {
		return condicaotempoex;
	}

	public String getNome() {
		return nome;
	}

	public String getTrechogmaps() {
		return trechogmaps;
	}

	public String getSegmentos() {
		return segmentos;
	}

	public String getSentidoex() {
		return sentidoex;
	}

	public String getCondicaotempodesc() {
		return condicaotempodesc;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getTemperatura() {
		return temperatura;
	}

	public double getVento() {
		return vento;
	}

	public String getDataEx() {
		return dataEx;
	}

	public String getDataTempoEx() {
		return dataTempoEx;
	}


	/**
	 * Read from VelocidadeMediaEx; it is 0 when that key was absent.
	 */
	public int getVelocidadeMedia() {
		return velocidadeMedia;
	}

}
