/*
 * Holds the three strings chiave, label and valore, set in the constructor and read through
 * getters; the class has no setters.
 */
package com.zalveria.mytonic.classes;

public class BasicDataClass {

	String chiave;
	String label;
	String valore;

	public BasicDataClass(String chiave, String label, String valore) {
		this.chiave = chiave;
		this.label = label;
		this.valore = valore;
	}

	public String getChiave() {
		return chiave;
	}

	public String getLabel() {
		return label;
	}

	public String getValore() {
		return valore;
	}
}
