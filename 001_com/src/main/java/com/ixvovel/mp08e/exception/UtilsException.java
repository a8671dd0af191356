package com.ixvovel.mp08e.exception;

/**
 * Excepción de las utilidades comunes (ficheros, XML...).
 */
public class UtilsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is taken; no cause is chained.
	 */
	public UtilsException(String error) {
		super(error);
	}
}
