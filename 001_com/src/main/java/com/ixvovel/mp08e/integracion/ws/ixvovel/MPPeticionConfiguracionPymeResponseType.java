package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Respuesta con la configuración del emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionConfiguracionPymeResponseType")
public class MPPeticionConfiguracionPymeResponseType {

	private String codigoRespuestaDeEjecucion;
	private String descripcionCodigoRespuestaDeEjecucion;
	private MPConfiguracionPyme configuracionPymeET;

	public String getCodigoRespuestaDeEjecucion() {
		return codigoRespuestaDeEjecucion;
	}

	public String getDescripcionCodigoRespuestaDeEjecucion() {
		return descripcionCodigoRespuestaDeEjecucion;
	}

	public MPConfiguracionPyme getConfiguracionPymeET() {
		return configuracionPymeET;
	}
}
