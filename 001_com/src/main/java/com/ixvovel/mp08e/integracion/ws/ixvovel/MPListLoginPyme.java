/*
 * Wrapper for the sender's users; getLoginPymeET returns an empty list when JAXB found no entries,
 * so callers can iterate without a null check.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Lista de usuarios del emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPListLoginPyme")
public class MPListLoginPyme {

	private List<MPLoginPyme> loginPymeET;

	public List<MPLoginPyme> getLoginPymeET() {
		if (loginPymeET == null) {
			loginPymeET = new ArrayList<>();
		}
		return loginPymeET;
	}
}
