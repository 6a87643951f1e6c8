/*
 * Holds the three strings sdf, data and info passed to the constructor, and returns them through
 * plain getters without any conversion.
 */
package com.zalveria.mytonic.classes;

public class BasicDataClassStoricoSDF {

	String sdf;
	String data;
	String info;

	public BasicDataClassStoricoSDF(String sdf, String data, String info) {
		this.sdf = sdf;
		this.data = data;
		this.info = info;
	}

	public String getSdf() {
		return sdf;
	}

	public String getData() {
		return data;
	}

	public String getInfo() {
		return info;
	}
}
