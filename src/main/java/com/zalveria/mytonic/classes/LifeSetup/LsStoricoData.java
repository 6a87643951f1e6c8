/*
 * A public pair of label and value strings with plain getters.
 */
package com.zalveria.mytonic.classes.LifeSetup;

public class LsStoricoData {
	public String label;
	public String value;

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
