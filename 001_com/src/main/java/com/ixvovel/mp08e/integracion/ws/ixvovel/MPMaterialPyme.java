/*
 * Material entry filled by JAXB: a code, two name fields, a signature type and a custody value.
 * All are strings exposed read-only, exactly as received, and absent elements read as null.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Material de un emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPMaterialPyme")
public class MPMaterialPyme {

	private String codMaterial;
	private String nombreEs;
	private String nombreEu;
	private String tipoFirma;
	private String custodia;

	public String getCodMaterial() {
		return codMaterial;
	}

	public String getNombreEs() {
		return nombreEs;
	}

	public String getNombreEu() {
		return nombreEu;
	}

	public String getTipoFirma() {
		return tipoFirma;
	}

	public String getCustodia() {
		return custodia;
	}
}
