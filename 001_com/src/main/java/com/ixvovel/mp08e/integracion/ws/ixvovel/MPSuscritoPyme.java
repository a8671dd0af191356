/*
 * One subscriber of a sender, unmarshalled from the ixvovel service responses; each field maps by
 * name to an element and is exposed only through a getter, so instances are read-only outside
 * JAXB.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Suscriptor de un emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPSuscritoPyme")
public class MPSuscritoPyme {

	private String nombre;
	private String apellido1;
	private String apellido2;
	private String email;
	/**
	 * Document number, paired with tipoDocumentoIdentidad, which states the kind of document; both
	 * are plain strings with no validation.
	 */
	private String doc;
	private String telefonoMovil;
	private String tipoDocumentoIdentidad;

	public String getNombre() {
		return nombre;
	}

	public String getApellido1() {
		return apellido1;
	}

	public String getApellido2() {
		return apellido2;
	}

	public String getEmail() {
		return email;
	}

	public String getDoc() {
		return doc;
	}

	public String getTelefonoMovil() {
		return telefonoMovil;
	}

	public String getTipoDocumentoIdentidad() {
		return tipoDocumentoIdentidad;
	}
}
