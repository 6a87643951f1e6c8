/*
 * The middle level of the LsSezioni tree: a label with a list of LsData children.
 */
package com.zalveria.mytonic.classes.LifeSetup;

import java.util.List;

public class LsIstruttore {
	public String label;
	public List<LsData> value;

	public String getLabel() {
		return label;
	}

	public List<LsData> getValue() {
		return value;
	}
}
