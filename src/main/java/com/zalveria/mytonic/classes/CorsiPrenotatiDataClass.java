/*
 * Holds one booked course entry as plain String fields plus two Boolean flags. The
 * participate-button flag is worked out once in the constructor from the button label and the URL,
 * while the QR flag is stored exactly as given. All other members read or replace a single field.
 */
package com.zalveria.mytonic.classes;

public class CorsiPrenotatiDataClass {

	String data;
	String orario;
	String attivita;
	String categoria;
	String colore;
	String durata;
	String creditiSlim;
	String creditiPower;
	String sala;
	String istruttore;
	String id;
	String costo;
	/**
	 * Set only in the constructor and there is no setter for it, so later calls to
	 * setEtichettaBottone or setUrlWebEx do not change it.
	 */
	Boolean bottonePartecipaVisibile;
	String etichettaBtn;
	String urlWebEx;
	/**
	 * Boxed, so although the constructor always stores a true or false value, setQrCodeVisibile
	 * can make it null, and unboxing that null would throw.
	 */
	Boolean qrCodeVisibile;

	public CorsiPrenotatiDataClass(String data, String orario,
								   String attivita, String categoria, String colore, String durata,
								   String creditiSlim, String creditiPower, String sala,
								   String istruttore, String id, String costo, String etichettaBottone,
								   String urlWebEx, boolean qrCodeVisibile) {
		this.data = data;
		this.orario = orario;
		this.attivita = attivita;
		this.categoria = categoria;
		this.colore = colore;
		this.durata = durata;
		this.creditiSlim = creditiSlim;
		this.creditiPower = creditiPower;
		this.sala = sala;
		this.istruttore = istruttore;
		this.id = id;
		this.costo = costo;
		this.bottonePartecipaVisibile = false;
		// Both label and URL must differ from "", for example label "Join" with URL "" gives
		// false. A null value is not equal to "", so null does not hide the button.
		if(!"".equals(etichettaBottone) && !"".equals(urlWebEx)){
			this.bottonePartecipaVisibile = true;
		}else{
			this.bottonePartecipaVisibile = false;
		}
		this.etichettaBtn = etichettaBottone;
		this.urlWebEx = urlWebEx;
		this.qrCodeVisibile = qrCodeVisibile;
	}

	public Boolean getQrCodeVisibile(){
		return qrCodeVisibile;
	}

	public void setQrCodeVisibile(Boolean value){
		this.qrCodeVisibile = value;
	}

	/**
	 * Returns the value fixed at construction, not a fresh check of the current label and URL.
	 */
	public Boolean BottonePartecipa_IsVisible(){
		return this.bottonePartecipaVisibile;
	}

	public String getEtichettaBottone(){
		return this.etichettaBtn;
	}

	public void setEtichettaBottone(String value){
		this.etichettaBtn = value;
	}

	public String getUrlWebEx(){
		return this.urlWebEx;
	}

	public void setUrlWebEx(String value){
		this.urlWebEx = value;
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
}
