/*
 * Wrapper for secondary documents. The list is created on the first get, and callers add entries
 * to that live list; if get is never called, the field stays null and no entries are written.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Documentos secundarios de un envío agrupado.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPListDocSecundarios")
public class MPListDocSecundarios {

	private List<MPDocSecundario> docSecundarioET;

	public List<MPDocSecundario> getDocSecundarioET() {
		if (docSecundarioET == null) {
			docSecundarioET = new ArrayList<>();
		}
		return docSecundarioET;
	}
}
