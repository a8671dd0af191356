package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Usuario de un emisor con su perfil ("A": no corporativo).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPLoginPyme")
public class MPLoginPyme {

	private String user;
	/**
	 * A raw code; the class doc names "A" as non-corporate, and no other value is handled here.
	 */
	private String perfil;

	public String getUser() {
		return user;
	}

	public String getPerfil() {
		return perfil;
	}
}
