/*
 * Wrapper for one level of the multisender tree. Entries may hold their own wrapper, so the
 * structure nests to any depth. The getter returns an empty list instead of null.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Lista de emisores de una estructura multiemisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPListMultiSender")
public class MPListMultiSender {

	private List<MPMultiSenderET> multiSenderET;

	public List<MPMultiSenderET> getMultiSenderET() {
		if (multiSenderET == null) {
			multiSenderET = new ArrayList<>();
		}
		return multiSenderET;
	}
}
