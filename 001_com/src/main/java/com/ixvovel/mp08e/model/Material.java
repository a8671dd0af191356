package com.ixvovel.mp08e.model;

/**
 * Material (tipo de documento) de un emisor; su id es "<codMaterial>-<idSender>".
 */
public class Material {

	/** "<codMaterial>-<idSender>" */
	private String id;

	/** Nombre en castellano */
	private String descMaterial;

	/** Nombre en euskera */
	private String deseMaterial;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescMaterial() {
		return descMaterial;
	}

	public void setDescMaterial(String descMaterial) {
		this.descMaterial = descMaterial;
	}

	public String getDeseMaterial() {
		return deseMaterial;
	}

	public void setDeseMaterial(String deseMaterial) {
		this.deseMaterial = deseMaterial;
	}

	/**
	 * Copia los nombres que trae el otro material.
	 */
	public Material merge(final Material otro) {
		// Only the names change. The id is the key and stays. Null names in otro overwrite stored
		// ones. A null otro throws NullPointerException.
		this.descMaterial = otro.descMaterial;
		this.deseMaterial = otro.deseMaterial;
		return this;
	}

}
