/*
 * Holds the five strings nome, crediti, data, id and colore. The constructor takes id fourth,
 * unlike CorsiElencoDataClass, so arguments must follow this order.
 */
package com.zalveria.mytonic.classes;

public class CorsiSvoltiDataClass {

	String nome;
	String crediti;
	String data;
	String id;
	String colore;

	public CorsiSvoltiDataClass(String nome, String crediti, String data, String id, String colore) {
		this.nome = nome;
		this.crediti = crediti;
		this.data = data;
		this.id = id;
		this.colore = colore;
	}

	public String getNome() {
		return nome;
	}

	public String getCrediti() {
		return crediti;
	}

	public String getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getColore() {
		return colore;
	}
}
