package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Emisor de una estructura multiemisor, con sus descendientes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPMultiSenderET")
public class MPMultiSenderET {

	private String oidSender;
	private String nombreSender;
	private MPListMultiSender listMultiSenderET;

	public String getOidSender() {
		return oidSender;
	}

	public MPListMultiSender getListMultiSenderET() {
		return listMultiSenderET;
	}
}
