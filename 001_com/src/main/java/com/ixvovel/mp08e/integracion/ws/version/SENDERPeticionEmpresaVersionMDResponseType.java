/*
 * Version response that JAXB unmarshals from three elements named after its fields; MPVersion30WS
 * returns it.
 */
package com.ixvovel.mp08e.integracion.ws.version;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Versión publicada de la aplicación, su changelog y si está bloqueada ("S"/"N").
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SENDERPeticionEmpresaVersionMDResponseType")
public class SENDERPeticionEmpresaVersionMDResponseType {

	private String version;
	private String changelog;
	/**
	 * The block flag stays a raw string that callers compare themselves, since nothing here
	 * converts it to a boolean.
	 */
	private String block;

	public String getVersion() {
		return version;
	}

	public String getChangelog() {
		return changelog;
	}

	public String getBlock() {
		return block;
	}
}
