/*
 * Groups three LsStoricoData values under data, effettuato and lifecoach, held in public fields
 * that plain getters and setters also read and replace.
 */
package com.zalveria.mytonic.classes.LifeSetup;

public class LsStoricoSetup{
	public LsStoricoData data;
	public LsStoricoData effettuato;
	public LsStoricoData lifecoach;

	public LsStoricoData getData() {
		return data;
	}

	public void setData(LsStoricoData data) {
		this.data = data;
	}

	public LsStoricoData getLifecoach() {
		return lifecoach;
	}

	public void setLifecoach(LsStoricoData lifecoach) {
		this.lifecoach = lifecoach;
	}

	public LsStoricoData getEffettuato() {
		return effettuato;
	}

	public void setEffettuato(LsStoricoData effettuato) {
		this.effettuato = effettuato;
	}

}
