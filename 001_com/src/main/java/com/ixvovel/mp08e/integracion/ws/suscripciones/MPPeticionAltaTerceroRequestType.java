/*
 * Request to register a third party in the digital mailbox: callers fill it through the setters
 * and pass it to mpPeticionAltaTerceroRequest, and JAXB marshals it from its fields. The login
 * response of the same service supplies an oidSeguridad of the same name.
 */
package com.ixvovel.mp08e.integracion.ws.suscripciones;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Alta de un tercero en el buzón digital.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionAltaTerceroRequestType")
public class MPPeticionAltaTerceroRequestType {

	/**
	 * The sender OID and the session OID identify the sender and its session; the remaining fields
	 * describe the third party.
	 */
	private String oidSender;
	private String oidSeguridad;
	/**
	 * The document type and number together identify the third party; the removal and modification
	 * requests identify it with the same pair.
	 */
	private String tipoDocumentoIdentidad;
	private String documento;
	private String nombre;
	private String apellido1;
	private String apellido2;
	/**
	 * Language, mail, phone and sex are free strings, and no format or allowed value is checked
	 * here.
	 */
	private String idiomaDefecto;
	private String mail;
	private String movil;
	private String sexo;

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

	public void setIdiomaDefecto(final String idiomaDefecto) {
		this.idiomaDefecto = idiomaDefecto;
	}

	public void setMail(final String mail) {
		this.mail = mail;
	}

	public void setMovil(final String movil) {
		this.movil = movil;
	}

	public void setSexo(final String sexo) {
		this.sexo = sexo;
	}
}
