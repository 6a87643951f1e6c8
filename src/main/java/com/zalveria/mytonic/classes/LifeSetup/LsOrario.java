/*
 * The leaf of the LsSezioni tree: three public strings, label, value and length.
 */
package com.zalveria.mytonic.classes.LifeSetup;

public class LsOrario {
	public String label;
	public String value;
	public String length;

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public String getLength() {
		return length;
	}
}
