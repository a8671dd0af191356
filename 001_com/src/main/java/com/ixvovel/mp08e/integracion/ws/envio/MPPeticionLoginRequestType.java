package com.ixvovel.mp08e.integracion.ws.envio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Petición de login del emisor en el servicio de creación de envíos.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionLoginRequestType")
public class MPPeticionLoginRequestType {

	/**
	 * Free-form string; no date format is enforced here.
	 */
	private String fecha;
	private String oidSender;

	public void setFecha(final String fecha) {
		this.fecha = fecha;
	}

	public void setOidSender(final String oidSender) {
		this.oidSender = oidSender;
	}
}
