/*
 * Write-only JAXB value, marshalled by field access; any field still null is left out of the XML,
 * so an unset carpeta or documentoIdentidad sends no element.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Copia del documento para otro usuario.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPDatosCopiaEnvioDocumento")
public class MPDatosCopiaEnvioDocumento {

	private String carpeta;
	private String documentoIdentidad;

	public void setCarpeta(final String carpeta) {
		this.carpeta = carpeta;
	}

	public void setDocumentoIdentidad(final String documentoIdentidad) {
		this.documentoIdentidad = documentoIdentidad;
	}
}
