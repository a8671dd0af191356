/*
 * Wrapper for subscribers; the getter creates an empty list on first call when none was
 * unmarshalled, so callers can iterate without a null check.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Lista de suscriptores.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPListSuscritosPyme")
public class MPListSuscritosPyme {

	private List<MPSuscritoPyme> suscritoPymeET;

	public List<MPSuscritoPyme> getSuscritoPymeET() {
		if (suscritoPymeET == null) {
			suscritoPymeET = new ArrayList<>();
		}
		return suscritoPymeET;
	}
}
