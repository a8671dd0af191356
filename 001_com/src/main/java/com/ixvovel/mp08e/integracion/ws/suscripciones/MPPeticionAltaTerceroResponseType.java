/*
 * Response to registering a third party: besides the MPRespuestaType fields, it returns the third
 * party's password, which is filled only by unmarshalling because there is no setter.
 */
package com.ixvovel.mp08e.integracion.ws.suscripciones;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.integracion.ws.MPRespuestaType;

/**
 * Respuesta del alta, con la contraseña del tercero.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionAltaTerceroResponseType")
public class MPPeticionAltaTerceroResponseType extends MPRespuestaType {

	private String password;

	public String getPassword() {
		return password;
	}
}
