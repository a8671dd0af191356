package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Respuesta con los materiales del emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionMaterialesPymeResponseType")
public class MPPeticionMaterialesPymeResponseType {

	private String codigoRespuestaDeEjecucion;
	private String descripcionCodigoRespuestaDeEjecucion;
	private String oidSender;
	private MPListMaterialesPyme listMaterialesPymeET;

	public String getCodigoRespuestaDeEjecucion() {
		return codigoRespuestaDeEjecucion;
	}

	public String getDescripcionCodigoRespuestaDeEjecucion() {
		return descripcionCodigoRespuestaDeEjecucion;
	}

	public String getOidSender() {
		return oidSender;
	}

	public MPListMaterialesPyme getListMaterialesPymeET() {
		return listMaterialesPymeET;
	}
}
