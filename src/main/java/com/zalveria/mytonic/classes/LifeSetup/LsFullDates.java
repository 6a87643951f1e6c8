/*
 * Holds data, ora, code and durata as strings set by the constructor; unlike the other classes in
 * this package, it has no public fields.
 */
package com.zalveria.mytonic.classes.LifeSetup;

public class LsFullDates {
	String data;
	String ora;
	String code;
	String durata;

	public LsFullDates(String data, String ora, String code, String durata) {
		this.data = data;
		this.ora = ora;
		this.code = code;
		this.durata = durata;
	}

	public String getData() {
		return data;
	}

	public String getOra() {
		return ora;
	}

	public String getCode() {
		return code;
	}

	public String getDurata() {
		return durata;
	}
}
