package com.zalveria.mytonic.classes;

/**
 * One top-up option. The amounts are strings, so comparing or adding them needs parsing first.
 */
public class TagliRicaricheDataClass 
{
	String valoreRicarica;
	String id;
	String valoreEconomico;
	String nome;
	String labelv;
	String lavele;

	/**
	 * The arguments follow the field order. All six are strings, so the compiler will not catch a
	 * swapped pair.
	 */
	public TagliRicaricheDataClass(String valoreRicarica, String id,
								   String valoreEconomico, String nome, String labelv, String lavele) 
	{
		this.valoreRicarica = valoreRicarica;
		this.id = id;
		this.valoreEconomico = valoreEconomico;
		this.nome = nome;
		this.labelv = labelv;
		this.lavele = lavele;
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

	public String getLavele() {
		return lavele;
	}

	public void setLavele(String lavele) {
		this.lavele = lavele;
	}

}
