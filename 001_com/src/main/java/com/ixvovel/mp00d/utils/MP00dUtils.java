package com.ixvovel.mp00d.utils;

/**
 * Utilidades de los ficheros de integración (mp00D).
 */
public final class MP00dUtils {

	private MP00dUtils() {
	}

	/**
	 * @param valor texto a comprobar
	 * @return true si el texto no es nulo y tiene algún carácter que no sea blanco
	 */
	public static boolean isFilled(String valor) {
		// Whitespace and control characters alone count as empty, because trim() strips them.
		return valor != null && valor.trim().length() > 0;
	}
}
