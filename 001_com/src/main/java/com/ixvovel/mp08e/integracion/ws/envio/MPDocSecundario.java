/*
 * Secondary document entry held in MPListDocSecundarios: raw content, which JAXB sends as base64,
 * and its name. Both are write-only from Java and omitted while null.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Documento secundario de un envío agrupado.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPDocSecundario")
public class MPDocSecundario {

	private byte[] contenidoDocumento;
	private String nombreDocumento;

	public void setContenidoDocumento(final byte[] contenidoDocumento) {
		this.contenidoDocumento = contenidoDocumento;
	}

	public void setNombreDocumento(final String nombreDocumento) {
		this.nombreDocumento = nombreDocumento;
	}
}
