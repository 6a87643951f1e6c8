/*
 * Adds a public list of LsStoricoSetup entries to whatever Response already carries.
 */
package com.zalveria.mytonic.classes.LifeSetup;

import java.util.List;

public class LsStoricoSetups extends Response {
	public List<LsStoricoSetup> setup;

	public List<LsStoricoSetup> getSetup() {
		return setup;
	}

	public void setSetup(List<LsStoricoSetup> setup) {
		this.setup = setup;
	}
}
