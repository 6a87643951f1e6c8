/*
 * Status fields shared by responses. auth starts at 1 and stays 1 unless it is set, while valido
 * starts at 0.
 */
package com.zalveria.mytonic.classes.LifeSetup;

public class Response {
	public int valido;
	public int auth = 1;
	public String errore;

	public int getValido() {
		return valido;
	}

	public int getAuth() {
		return auth;
	}

	public String getErrore() {
		return errore;
	}
}
