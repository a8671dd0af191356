package com.ixvovel.mp08e.exception;

/**
 * Excepción base de la aplicación; el mensaje lleva el tipo de excepción y el sistema que la
 * lanza, y getError devuelve el texto del error.
 */
public class IxvovelException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String error;

	public IxvovelException(String tipoExcepcion, String idSistema, String error, Throwable cause) {
		// With "Negocio", "SIS" and "fallo", the message is "Negocio [SIS] fallo" and getError
		// returns "fallo".
		super(tipoExcepcion + " [" + idSistema + "] " + error, cause);
		this.error = error;
	}

	/**
	 * Texto del error tal como se pasó al constructor.
	 */
	public String getError() {
		return error;
	}
}
