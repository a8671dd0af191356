package com.ixvovel.mp08e.utils;

import com.ixvovel.mp08e.model.RelaSenderMaterial;

/**
 * Comprueba la tipología de firma de un material en los envíos avanzados.
 */
public final class TipologiaFirmaValidator {

	/**
	 * De los tipos de firma con firmante ("FM" y "FB", a los que la configuración da una firma), el
	 * que no se hace en el móvil.
	 */
	private static final String TIPO_FIRMA_CON_FIRMANTE = "FB";

	private TipologiaFirmaValidator() {
	}

	/**
	 * @param material material del envío
	 * @return true si el material se firma con firmante fuera del móvil (sello de custodia y sin móvil)
	 */
	public static boolean tipoFirmaValido(RelaSenderMaterial material) {
		// A null material gives false, and comparing from the constant means a null tipoFirma also
		// gives false instead of throwing.
		return material != null && TIPO_FIRMA_CON_FIRMANTE.equals(material.getTipoFirma());
	}
}
