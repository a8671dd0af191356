package com.ixvovel.mp08e.integracion.ws.suscripciones;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Respuesta del alta, con la contraseña del tercero.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionAltaTerceroResponseType")
public class MPPeticionAltaTerceroResponseType {

	private String codigoRespuestaDeEjecucion;
	private String descripcionCodigoRespuestaDeEjecucion;
	private String password;

	public String getCodigoRespuestaDeEjecucion() {
		return codigoRespuestaDeEjecucion;
	}

	public String getDescripcionCodigoRespuestaDeEjecucion() {
		return descripcionCodigoRespuestaDeEjecucion;
	}

	public String getPassword() {
		return password;
	}
}
