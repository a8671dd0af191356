package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import com.ixvovel.mp08e.model.MultiSender;

/**
 * Emisor de una estructura multiemisor, con sus descendientes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPMultiSenderET")
public class MPMultiSenderET {

	private String oidSender;
	private String nombreSender;
	/**
	 * Descendants; null when the response has none, so recursive walks must check it.
	 */
	private MPListMultiSender listMultiSenderET;

	public String getOidSender() {
		return oidSender;
	}

	public MPListMultiSender getListMultiSenderET() {
		return listMultiSenderET;
	}

	/**
	 * Nodo local de la estructura con el OID y el nombre de este emisor (sin descendientes ni id).
	 */
	@XmlTransient
	public MultiSender getMultiSender() {
		// Builds a new node on every call; descendants are not copied, so callers must walk
		// listMultiSenderET themselves.
		final MultiSender multiSender = new MultiSender();
		multiSender.setOidSender(oidSender);
		multiSender.setNombreSender(nombreSender);
		return multiSender;
	}
}
