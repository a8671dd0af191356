package com.ixvovel.mp08e.model;

import java.util.Date;

/**
 * Suscriptor (destinatario) de un emisor; su id es "<idSender>-<numDocumento>".
 */
public class Suscriptor {

	/** "<idSender>-<numDocumento>" */
	private String id;

	/** Emisor */
	private Integer idSender;

	/** OID del emisor */
	private String oidSender;

	/** Documento de identidad */
	private String numDocumento;

	/** Tipo de documento de identidad */
	private Integer tipoDocumento;

	/** Nombre */
	private String nombre;

	/** Primer apellido */
	private String apellido1;

	/** Segundo apellido */
	private String apellido2;

	/** Correo electrónico */
	private String mail;

	/** Teléfono móvil */
	private String telefonoMovil;

	/** "S"/"N": suscripción confirmada ("N": sin confirmar) */
	private String indSeleccionado;

	/** Alta local (sin confirmar aún por el fichero del emisor) */
	private Date fechaAlta;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getIdSender() {
		return idSender;
	}

	public void setIdSender(Integer idSender) {
		this.idSender = idSender;
	}

	public String getOidSender() {
		return oidSender;
	}

	public void setOidSender(String oidSender) {
		this.oidSender = oidSender;
	}

	public String getNumDocumento() {
		return numDocumento;
	}

	public void setNumDocumento(String numDocumento) {
		this.numDocumento = numDocumento;
	}

	public Integer getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(Integer tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido1() {
		return apellido1;
	}

	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}

	public String getApellido2() {
		return apellido2;
	}

	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getTelefonoMovil() {
		return telefonoMovil;
	}

	public void setTelefonoMovil(String telefonoMovil) {
		this.telefonoMovil = telefonoMovil;
	}

	public String getIndSeleccionado() {
		return indSeleccionado;
	}

	public void setIndSeleccionado(String indSeleccionado) {
		this.indSeleccionado = indSeleccionado;
	}

	public Date getFechaAlta() {
		return fechaAlta;
	}

	public void setFechaAlta(Date fechaAlta) {
		this.fechaAlta = fechaAlta;
	}

	/**
	 * Copia los datos que trae el otro suscriptor (todos salvo id, emisor y documento).
	 */
	public Suscriptor merge(final Suscriptor otro) {
		// The phone is set first, then the fields shared with mergeNoPhone. Keeping one copy of
		// the shared assignments stops the two merges from drifting apart.
		this.telefonoMovil = otro.telefonoMovil;
		return mergeNoPhone(otro);
	}

	/**
	 * Como merge, pero deja el teléfono móvil guardado.
	 */
	public Suscriptor mergeNoPhone(final Suscriptor otro) {
		// id, idSender, oidSender and numDocumento make up the subscriber's identity and are never
		// touched. indSeleccionado and fechaAlta are copied, so otro's confirmation state replaces
		// the local one. Nulls overwrite. The Date object is shared with otro, not copied.
		this.tipoDocumento = otro.tipoDocumento;
		this.nombre = otro.nombre;
		this.apellido1 = otro.apellido1;
		this.apellido2 = otro.apellido2;
		this.mail = otro.mail;
		this.indSeleccionado = otro.indSeleccionado;
		this.fechaAlta = otro.fechaAlta;
		return this;
	}

}
