/*
 * Holds the three strings taglio, importo and data from the constructor; importo stays text, so
 * any arithmetic on it needs the caller to parse it.
 */
package com.zalveria.mytonic.classes;

public class StoricoRicaricheDataClass {

	String taglio;
	String importo;
	String data;

	public StoricoRicaricheDataClass(String taglio, String importo, String data) {
		this.taglio = taglio;
		this.importo = importo;
		this.data = data;
	}

	public String getTaglio() {
		return taglio;
	}

	public String getImporto() {
		return importo;
	}

	public String getData() {
		return data;
	}
}
