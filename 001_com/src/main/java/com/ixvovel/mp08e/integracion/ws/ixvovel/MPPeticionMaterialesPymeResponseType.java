/*
 * Response listing a sender's materials: JAXB fills the sender OID and the MPListMaterialesPyme
 * wrapper from elements named after the fields, and both are read-only here.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.integracion.ws.MPRespuestaType;

/**
 * Respuesta con los materiales del emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionMaterialesPymeResponseType")
public class MPPeticionMaterialesPymeResponseType extends MPRespuestaType {

	private String oidSender;
	/**
	 * Null when the response carries no list element.
	 */
	private MPListMaterialesPyme listMaterialesPymeET;

	public String getOidSender() {
		return oidSender;
	}

	public MPListMaterialesPyme getListMaterialesPymeET() {
		return listMaterialesPymeET;
	}
}
