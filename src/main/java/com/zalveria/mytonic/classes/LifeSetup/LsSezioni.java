/*
 * The root of the LsIstruttore, LsData and LsOrario tree; it inherits valido, auth and errore from
 * Response.
 */
package com.zalveria.mytonic.classes.LifeSetup;

import java.util.List;

public class LsSezioni extends Response {
	public String[] label;
	public List<LsIstruttore> value;

	public String[] getLabel() {
		return label;
	}

	public List<LsIstruttore> getValue() {
		return value;
	}
}
