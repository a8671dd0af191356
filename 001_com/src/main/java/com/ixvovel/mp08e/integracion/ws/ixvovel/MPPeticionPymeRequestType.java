package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Petición sobre un emisor con la sesión de un login y el documento del usuario.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlTransient
public abstract class MPPeticionPymeRequestType {

	private String oidSender;
	private String oidSeguridad;
	private String documentoIdentidad;

	public void setOidSender(final String oidSender) {
		this.oidSender = oidSender;
	}

	public void setOidSeguridad(final String oidSeguridad) {
		this.oidSeguridad = oidSeguridad;
	}

	public void setDocumentoIdentidad(final String documentoIdentidad) {
		this.documentoIdentidad = documentoIdentidad;
	}
}
