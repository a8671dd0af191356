/*
 * Response listing a sender's subscribers: JAXB fills the sender OID and the MPListSuscritosPyme
 * wrapper from elements named after the fields, and both are read-only here.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.integracion.ws.MPRespuestaType;

/**
 * Respuesta con los suscriptores del emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionSuscripcionesPymeResponseType")
public class MPPeticionSuscripcionesPymeResponseType extends MPRespuestaType {

	private String oidSender;
	/**
	 * Null when the response carries no list element.
	 */
	private MPListSuscritosPyme listSuscritosPymeET;

	public String getOidSender() {
		return oidSender;
	}

	public MPListSuscritosPyme getListSuscritosPymeET() {
		return listSuscritosPymeET;
	}
}
