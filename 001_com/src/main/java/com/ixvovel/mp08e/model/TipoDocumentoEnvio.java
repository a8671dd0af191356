package com.ixvovel.mp08e.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Tipos de documento de envío de un emisor: sus materiales.
 */
public class TipoDocumentoEnvio {

	/** Materiales del emisor */
	private final List<Material> materiales;

	public TipoDocumentoEnvio(final List<Material> materiales) {
		// The list is copied, so later changes by the caller do not show here. A null list throws
		// NullPointerException.
		this.materiales = new ArrayList<>(materiales);
	}

}
