/*
 * Login response: besides the inherited result code, it holds the session identifier, its sender
 * and the validity and request dates. All are strings filled only by JAXB and exposed read-only,
 * with no date parsing.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.integracion.ws.MPRespuestaType;

/**
 * Respuesta del login: la sesión (OID de seguridad) y su validez.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionLoginResponseType")
public class MPPeticionLoginResponseType extends MPRespuestaType {

	private String oidSeguridad;
	private String oidSender;
	private String fValidez;
	private String fPeticion;

	public String getOidSeguridad() {
		return oidSeguridad;
	}

	public String getOidSender() {
		return oidSender;
	}

	public String getFValidez() {
		return fValidez;
	}

	public String getFPeticion() {
		return fPeticion;
	}
}
