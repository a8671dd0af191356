/*
 * Login response of the subscriptions service: it holds only the session OID, and unlike the
 * ixvovel login response it comes without sender, validity or signature.
 */
package com.ixvovel.mp08e.integracion.ws.suscripciones;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.integracion.ws.MPRespuestaType;

/**
 * Respuesta del login: la sesión (OID de seguridad).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionLoginResponseType")
public class MPPeticionLoginResponseType extends MPRespuestaType {

	private String oidSeguridad;

	public String getOidSeguridad() {
		return oidSeguridad;
	}
}
