/*
 * Carries either a modo number with its label or a button label with a URL, depending on which
 * constructor is used. Fields that the chosen constructor skips keep Java defaults, 0 for modo and
 * null for the strings, until a setter changes them.
 */
package com.zalveria.mytonic.classes;

public class ModPayDataClass {

	int modo;
	String label;
	String etichettaBottone;
	String urlWebEx;

	public ModPayDataClass() {}
	
	public ModPayDataClass(int modo, String label){
		this.modo = modo;
		this.label = label;
	}

	public ModPayDataClass(String labelBottone, String urlWebMeeting){
		this.etichettaBottone = labelBottone;
		this.urlWebEx = urlWebMeeting;
	}

	public String getEtichettaBottone() {
		return this.etichettaBottone;
	}

	public void setEtichettaBottone(String value) {
		this.etichettaBottone = value;
	}

	public String getUrlWebEx() {
		return this.urlWebEx;
	}

	public void setUrlWebEx(String value) {
		this.urlWebEx = value;
	}
	
	public int getModo() {
		return modo;
	}
	
	public void setModo(int modo) {
		this.modo = modo;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
}
