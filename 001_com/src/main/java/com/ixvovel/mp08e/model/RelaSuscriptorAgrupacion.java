package com.ixvovel.mp08e.model;

/**
 * Pertenencia de un suscriptor a una agrupación.
 */
public class RelaSuscriptorAgrupacion {

	/** Identificador local */
	private Integer id;

	/** Agrupación */
	private Agrupacion agrupacion;

	/** Id del suscriptor */
	private String idSuscriptor;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Agrupacion getAgrupacion() {
		return agrupacion;
	}

	public void setAgrupacion(Agrupacion agrupacion) {
		this.agrupacion = agrupacion;
	}

	/**
	 * This is a bare string while agrupacion is an object. Nothing here checks that the subscriber
	 * exists.
	 */
	public String getIdSuscriptor() {
		return idSuscriptor;
	}

	public void setIdSuscriptor(String idSuscriptor) {
		this.idSuscriptor = idSuscriptor;
	}

}
