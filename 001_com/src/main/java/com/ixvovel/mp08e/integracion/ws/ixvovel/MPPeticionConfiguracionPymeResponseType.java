/*
 * Response type for a sender's configuration request: besides the MPRespuestaType fields, it
 * carries one MPConfiguracionPyme.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.integracion.ws.MPRespuestaType;

/**
 * Respuesta con la configuración del emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionConfiguracionPymeResponseType")
public class MPPeticionConfiguracionPymeResponseType extends MPRespuestaType {

	/**
	 * JAXB binds this field to an element of the same name and sets it only when unmarshalling,
	 * since there is no setter; it stays null when the response has no such element.
	 */
	private MPConfiguracionPyme configuracionPymeET;

	public MPConfiguracionPyme getConfiguracionPymeET() {
		return configuracionPymeET;
	}
}
