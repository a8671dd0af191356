/*
 * Signer element holding only a document number. JAXB instantiates it through the package-private
 * no-argument constructor; code outside the package must pass the number.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Firmante de un envío.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPFirmante")
public class MPFirmante {

	private String numDocumento;

	/** Para JAXB. */
	MPFirmante() {
	}

	public MPFirmante(final String numDocumento) {
		this.numDocumento = numDocumento;
	}

}
