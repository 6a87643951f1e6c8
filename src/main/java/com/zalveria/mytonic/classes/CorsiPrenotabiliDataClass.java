/*
 * Holds one bookable course entry as seventeen String fields, all filled together by the
 * constructor and each readable and replaceable through its own getter and setter. toJson reads
 * the current values through the getters and turns them into JSON text, so a setter call made
 * before toJson changes what it emits. No value is parsed or checked; numeric-looking values such
 * as durata, postiDisp or costo stay as the text that was passed in.
 */
package com.zalveria.mytonic.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class CorsiPrenotabiliDataClass {

	String data;
	String orario;
	String club;
	String attivita;
	String categoria;
	String colore;
	String durata;
	String creditiSlim;
	String creditiPower;
	String aPrenotaz;
	String prenotObbl;
	String sala;
	String istruttore;
	String descrizione;
	String postiDisp;
	String id;
	String costo;

	/**
	 * Every argument is a positional String, so swapping two of them still compiles and the values
	 * land in the wrong fields; keep the order data, orario, club, attivita, categoria, colore,
	 * durata, creditiSlim, creditiPower, aPrenotaz, prenotObbl, sala, istruttore, descrizione,
	 * postiDisp, id, costo.
	 */
	public CorsiPrenotabiliDataClass(String data, String orario, String club,
									 String attivita, String categoria, String colore, String durata,
									 String creditiSlim, String creditiPower, String aPrenotaz,
									 String prenotObbl, String sala, String istruttore,
									 String descrizione, String postiDisp, String id, String costo) {
		this.data = data;
		this.orario = orario;
		this.club = club;
		this.attivita = attivita;
		this.categoria = categoria;
		this.colore = colore;
		this.durata = durata;
		this.creditiSlim = creditiSlim;
		this.creditiPower = creditiPower;
		this.aPrenotaz = aPrenotaz;
		this.prenotObbl = prenotObbl;
		this.sala = sala;
		this.istruttore = istruttore;
		this.descrizione = descrizione;
		this.postiDisp = postiDisp;
		this.id = id;
		this.costo = costo;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getOrario() {
		return orario;
	}

	public void setOrario(String orario) {
		this.orario = orario;
	}

	public String getClub() {
		return club;
	}

	public void setClub(String club) {
		this.club = club;
	}

	public String getAttivita() {
		return attivita;
	}

	public void setAttivita(String attivita) {
		this.attivita = attivita;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public String getColore() {
		return colore;
	}

	public void setColore(String colore) {
		this.colore = colore;
	}

	public String getDurata() {
		return durata;
	}

	public void setDurata(String durata) {
		this.durata = durata;
	}

	public String getCreditiSlim() {
		return creditiSlim;
	}

	public void setCreditiSlim(String creditiSlim) {
		this.creditiSlim = creditiSlim;
	}

	public String getCreditiPower() {
		return creditiPower;
	}

	public void setCreditiPower(String creditiPower) {
		this.creditiPower = creditiPower;
	}

	public String getaPrenotaz() {
		return aPrenotaz;
	}

	public void setaPrenotaz(String aPrenotaz) {
		this.aPrenotaz = aPrenotaz;
	}

	public String getPrenotObbl() {
		return prenotObbl;
	}

	public void setPrenotObbl(String prenotObbl) {
		this.prenotObbl = prenotObbl;
	}

	public String getSala() {
		return sala;
	}

	public void setSala(String sala) {
		this.sala = sala;
	}

	public String getIstruttore() {
		return istruttore;
	}

	public void setIstruttore(String istruttore) {
		this.istruttore = istruttore;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getPostiDisp() {
		return postiDisp;
	}

	public void setPostiDisp(String postiDisp) {
		this.postiDisp = postiDisp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCosto() {
		return costo;
	}

	public void setCosto(String costo) {
		this.costo = costo;
	}

	/**
	 * Metodo che da l'oggetto CorsiPrenotabiliDataClass crea un jsonObject
	 */
	public String toJson(){
		// A fresh object is built on every call, so the output always reflects the field values at
		// the moment of the call.
		JSONObject jsonObj = new JSONObject();
		try {
			// The JSON keys are not the field names: aPrenotaz becomes "a prenotazione",
			// descrizione becomes "descrizione prenotazione", and attivita becomes the accented
			// "attività", with spaces kept, so any reader of this text must use exactly these
			// keys. With org.json, putting a null value removes the key, so null fields are left
			// out of the output instead of being written as null.
			jsonObj.put("data", getData());
			jsonObj.put("orario", getOrario());
			jsonObj.put("attività", getAttivita());
			jsonObj.put("categoria", getCategoria());
			jsonObj.put("club", getClub());
			jsonObj.put("colore", getColore());
			jsonObj.put("durata", getDurata());
			jsonObj.put("crediti slim", getCreditiSlim());
			jsonObj.put("crediti power", getCreditiPower());
			jsonObj.put("a prenotazione", getaPrenotaz());
			jsonObj.put("prenotazione obbligatoria", getPrenotObbl());
			jsonObj.put("sala", getSala());
			jsonObj.put("istruttore", getIstruttore());
			jsonObj.put("descrizione prenotazione", getDescrizione());
			jsonObj.put("posti disponibili", getPostiDisp());
			jsonObj.put("id", getId());
			jsonObj.put("costo", getCosto());
			// The result is compact JSON text with no line breaks.
			return jsonObj.toString();
		} catch (JSONException e) {
			// On a JSONException the stack trace is only printed and nothing is rethrown.
			e.printStackTrace();
		}
		// Callers can tell this failure apart from success only by checking for the empty string.
		return "";
	}
}
