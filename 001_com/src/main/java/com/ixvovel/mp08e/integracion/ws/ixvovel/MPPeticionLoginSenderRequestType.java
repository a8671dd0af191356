/*
 * Login request for a sender's user: callers fill it with the four setters, and JAXB then marshals
 * it by reading the fields directly, so it needs no getters.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Petición de login de un usuario del emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionLoginSenderRequestType")
public class MPPeticionLoginSenderRequestType {

	/**
	 * The date goes out as a preformatted string, with its format left to the caller; fields left
	 * unset are null and, under default JAXB rules, are left out of the XML.
	 */
	private String fecha;
	private String oidSender;
	private String usuario;
	private String password;

	public void setFecha(final String fecha) {
		this.fecha = fecha;
	}

	public void setOidSender(final String oidSender) {
		this.oidSender = oidSender;
	}

	public void setUsuario(final String usuario) {
		this.usuario = usuario;
	}

	public void setPassword(final String password) {
		this.password = password;
	}
}
