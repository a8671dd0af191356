/*
 * Request to remove a third party from the digital mailbox, sent through mpPeticionBajaRequest. It
 * needs only the sender, its session, and the document type and number that identify the third
 * party. Its fields are write-only and are read by JAXB when marshalling.
 */
package com.ixvovel.mp08e.integracion.ws.suscripciones;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Baja de un tercero del buzón digital.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionBajaRequestType")
public class MPPeticionBajaRequestType {

	private String oidSender;
	private String oidSeguridad;
	/**
	 * Same identifying pair as in the registration request.
	 */
	private String tipoDocumentoIdentidad;
	private String documento;

	public void setOidSender(final String oidSender) {
		this.oidSender = oidSender;
	}

	public void setOidSeguridad(final String oidSeguridad) {
		this.oidSeguridad = oidSeguridad;
	}

	public void setTipoDocumentoIdentidad(final String tipoDocumentoIdentidad) {
		this.tipoDocumentoIdentidad = tipoDocumentoIdentidad;
	}

	public void setDocumento(final String documento) {
		this.documento = documento;
	}
}
