package com.ixvovel.mp08e.utils;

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
			Thread.currentThread().interrupt();
		}
	}
}
