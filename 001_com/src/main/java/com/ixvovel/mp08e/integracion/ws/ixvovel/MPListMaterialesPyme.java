/*
 * Wrapper for materials; the getter creates an empty list on first call when none was
 * unmarshalled, so callers can iterate without a null check.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Lista de materiales.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPListMaterialesPyme")
public class MPListMaterialesPyme {

	private List<MPMaterialPyme> materialPymeET;

	public List<MPMaterialPyme> getMaterialPymeET() {
		if (materialPymeET == null) {
			materialPymeET = new ArrayList<>();
		}
		return materialPymeET;
	}
}
