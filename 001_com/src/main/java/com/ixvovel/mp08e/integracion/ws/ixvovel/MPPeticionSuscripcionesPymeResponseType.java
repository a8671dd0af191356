package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Respuesta con los suscriptores del emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionSuscripcionesPymeResponseType")
public class MPPeticionSuscripcionesPymeResponseType {

	private String codigoRespuestaDeEjecucion;
	private String descripcionCodigoRespuestaDeEjecucion;
	private String oidSender;
	private MPListSuscritosPyme listSuscritosPymeET;

	public String getCodigoRespuestaDeEjecucion() {
		return codigoRespuestaDeEjecucion;
	}

	public String getDescripcionCodigoRespuestaDeEjecucion() {
		return descripcionCodigoRespuestaDeEjecucion;
	}

	public String getOidSender() {
		return oidSender;
	}

	public MPListSuscritosPyme getListSuscritosPymeET() {
		return listSuscritosPymeET;
	}
}
