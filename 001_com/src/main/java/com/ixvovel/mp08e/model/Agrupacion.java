package com.ixvovel.mp08e.model;

/**
 * Agrupación de suscriptores de un emisor.
 */
public class Agrupacion {

	/** Identificador local */
	private Integer id;

	/** OID del emisor */
	private String oidSender;

	/** Nombre, único en el emisor */
	private String nombre;

	/** "S"/"N": activa */
	private String activo;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getOidSender() {
		return oidSender;
	}

	public void setOidSender(String oidSender) {
		this.oidSender = oidSender;
	}

	public String getNombre() {
		return nombre;
	}

	/**
	 * The class does not enforce uniqueness within the emisor.
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getActivo() {
		return activo;
	}

	/**
	 * Holds "S" or "N" as text; nothing here checks the value.
	 */
	public void setActivo(String activo) {
		this.activo = activo;
	}

}
