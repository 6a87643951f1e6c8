/*
 * Pairs a label with a list of LsOrario entries, one level below LsIstruttore in the LsSezioni
 * tree.
 */
package com.zalveria.mytonic.classes.LifeSetup;

import java.util.List;

public class LsData {
	public String label;
	public List<LsOrario> value;

	public String getLabel() {
		return label;
	}

	public List<LsOrario> getValue() {
		return value;
	}
}
