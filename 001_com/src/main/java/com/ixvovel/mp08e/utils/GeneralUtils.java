package com.ixvovel.mp08e.utils;

import java.text.Normalizer;

/**
 * Utilidades generales.
 */
public final class GeneralUtils {

	private static final GeneralUtils INSTANCE = new GeneralUtils();

	public static GeneralUtils getInstance() {
		return INSTANCE;
	}

	private GeneralUtils() {
	}

	/**
	 * Detiene el hilo en curso; si se interrumpe, vuelve antes y deja marcada la interrupción.
	 * @param milisegundos tiempo de espera
	 */
	public void sleep(long milisegundos) {
		try {
			Thread.sleep(milisegundos);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets callers further up still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Quita a un nombre de fichero los acentos y los caracteres que no son letras o dígitos
	 * ASCII, '.', '_' o '-' (por ejemplo "Nómina marzo.pdf" da "Nominamarzo.pdf").
	 *
	 * @param nombre nombre de fichero
	 * @return el nombre sin caracteres especiales
	 */
	public String eliminaCaracteresEspeciales(String nombre) {
		if (nombre == null) {
			return null;
		}
		// NFD splits "ó" into "o" plus a combining mark, which \p{M} removes; "ñ" likewise becomes
		// "n". The next step drops spaces and any remaining non-ASCII character.
		String sinAcentos = Normalizer.normalize(nombre, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return sinAcentos.replaceAll("[^A-Za-z0-9._-]", "");
	}
}
