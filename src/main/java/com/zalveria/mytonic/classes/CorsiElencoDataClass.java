/*
 * Holds five strings for one list entry: id, nome, crediti, tipologia and colore. All of them stay
 * text, and nothing here parses crediti or colore, so callers convert them if they need to.
 */
package com.zalveria.mytonic.classes;

public class CorsiElencoDataClass {

	String id;
	String nome;
	String crediti;
	String tipologia;
	String colore;

	public CorsiElencoDataClass(String id, String nome, String crediti, String tipologia, String colore) {
		this.id = id;
		this.nome = nome;
		this.crediti = crediti;
		this.tipologia = tipologia;
		this.colore = colore;
	}

	public String getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getCrediti() {
		return crediti;
	}

	public String getTipologia() {
		return tipologia;
	}

	public String getColore() {
		return colore;
	}
}
