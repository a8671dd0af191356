/*
 * Carries the materials and the sender-material relations from one service reply as two separate
 * lists, both null until set.
 */
package com.ixvovel.mp08e.model;

import java.util.List;

/**
 * Materiales y relaciones emisor-material de una respuesta del servicio.
 */
public class RelaSenderMaterialLModel {

	/** Materiales */
	private List<Material> lmateriales;

	/** Relaciones */
	private List<RelaSenderMaterial> lrelamateriales;

	public List<Material> getLmateriales() {
		return lmateriales;
	}

	public void setLmateriales(List<Material> lmateriales) {
		this.lmateriales = lmateriales;
	}

	/**
	 * Nothing ties the two lists together; each relation holds its own Material reference.
	 */
	public List<RelaSenderMaterial> getLrelamateriales() {
		return lrelamateriales;
	}

	public void setLrelamateriales(List<RelaSenderMaterial> lrelamateriales) {
		this.lrelamateriales = lrelamateriales;
	}

}
