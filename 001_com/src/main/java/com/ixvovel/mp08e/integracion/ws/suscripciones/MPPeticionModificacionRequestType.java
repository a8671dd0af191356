/*
 * Request to modify a third party of the digital mailbox, sent through
 * mpPeticionModificacionRequest; like the other requests, it is write-only and is read by JAXB
 * through its fields.
 */
package com.ixvovel.mp08e.integracion.ws.suscripciones;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Modificación de un tercero del buzón digital.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionModificacionRequestType")
public class MPPeticionModificacionRequestType {

	private String oidSender;
	private String oidSeguridad;
	/**
	 * The document type and number locate the third party to change, as in the registration and
	 * removal requests.
	 */
	private String tipoDocumentoIdentidad;
	private String documento;
	private String nombre;
	private String apellido1;
	private String apellido2;
	/**
	 * Unlike registration, this request carries a birth date as a string but no language or sex.
	 * It also names the mail field email instead of mail, so the XML element names differ between
	 * the two requests.
	 */
	private String fechaNacimiento;
	private String email;
	private String movil;

	public void setOidSender(final String oidSender) {
		this.oidSender = oidSender;
	}

	public void setOidSeguridad(final String oidSeguridad) {
		this.oidSeguridad = oidSeguridad;
	}

	public void setTipoDocumentoIdentidad(final String tipoDocumentoIdentidad) {
		this.tipoDocumentoIdentidad = tipoDocumentoIdentidad;
	}

	public void setDocumento(final String documento) {
		this.documento = documento;
	}

	public void setNombre(final String nombre) {
		this.nombre = nombre;
	}

	public void setApellido1(final String apellido1) {
		this.apellido1 = apellido1;
	}

	public void setApellido2(final String apellido2) {
		this.apellido2 = apellido2;
	}

	public void setFechaNacimiento(final String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public void setMovil(final String movil) {
		this.movil = movil;
	}
}
