/*
 * Holds one entry made of six String fields, all set together by the constructor and each exposed
 * through a getter and a setter. Nothing is parsed or validated, so values such as valoreRicarica
 * and valoreEconomico stay text.
 */
package com.zalveria.mytonic.classes;

public class TagliRicaricheDataClass 
{
	String valoreRicarica;
	String id;
	String valoreEconomico;
	String nome;
	String labelv;
	String labele;

	/**
	 * Arguments are positional Strings, so passing valoreEconomico where valoreRicarica belongs
	 * still compiles and is stored unchanged; keep the order valoreRicarica, id, valoreEconomico,
	 * nome, labelv, labele.
	 */
	public TagliRicaricheDataClass(String valoreRicarica, String id,
								   String valoreEconomico, String nome, String labelv, String labele) 
	{
		this.valoreRicarica = valoreRicarica;
		this.id = id;
		this.valoreEconomico = valoreEconomico;
		this.nome = nome;
		this.labelv = labelv;
		this.labele = labele;
	}

	public String getValoreRicarica() {
		return valoreRicarica;
	}

	public void setValoreRicarica(String valoreRicarica) {
		this.valoreRicarica = valoreRicarica;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValoreEconomico() {
		return valoreEconomico;
	}

	public void setValoreEconomico(String valoreEconomico) {
		this.valoreEconomico = valoreEconomico;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getLabelv() {
		return labelv;
	}

	public void setLabelv(String labelv) {
		this.labelv = labelv;
	}

	public String getLabele() {
		return labele;
	}

	public void setLabele(String labele) {
		this.labele = labele;
	}

}
