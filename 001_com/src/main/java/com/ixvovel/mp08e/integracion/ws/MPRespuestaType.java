package com.ixvovel.mp08e.integracion.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Resultado de una operación de los servicios web: código ("00" si ha ido bien) y descripción.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlTransient
public abstract class MPRespuestaType {

	private String codigoRespuestaDeEjecucion;
	private String descripcionCodigoRespuestaDeEjecucion;

	public String getCodigoRespuestaDeEjecucion() {
		return codigoRespuestaDeEjecucion;
	}

	public String getDescripcionCodigoRespuestaDeEjecucion() {
		return descripcionCodigoRespuestaDeEjecucion;
	}
}
