/*
 * Login response of the ixvovel service, read through JAXB field access: each field maps to an
 * element of the same name and, lacking setters, gets its value only from unmarshalling.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.integracion.ws.MPRespuestaType;

/**
 * Respuesta del login: la sesión (OID de seguridad), su validez y su firma.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionLoginResponseType")
public class MPPeticionLoginResponseType extends MPRespuestaType {

	private String oidSender;
	private String oidSeguridad;
	/**
	 * Validity and request dates stay as raw strings; nothing here parses them, so callers must
	 * interpret their format.
	 */
	private String fValidez;
	private String firma;
	private String fPeticion;

	public String getOidSender() {
		return oidSender;
	}

	public String getOidSeguridad() {
		return oidSeguridad;
	}

	public String getFValidez() {
		return fValidez;
	}

	public String getFirma() {
		return firma;
	}

	public String getFPeticion() {
		return fPeticion;
	}
}
