package com.ixvovel.mp08e.model;

/**
 * Paquete de envío en el que fueron uno o más envíos.
 */
public class PaqueteDocumento {

	/** Identificador local */
	private Integer id;

	/** Nombre del paquete (su OID) */
	private String nomPaquete;

	/**
	 * This is a local key only. The package is known outside by nomPaquete, which several envíos
	 * may share.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNomPaquete() {
		return nomPaquete;
	}

	public void setNomPaquete(String nomPaquete) {
		this.nomPaquete = nomPaquete;
	}

}
