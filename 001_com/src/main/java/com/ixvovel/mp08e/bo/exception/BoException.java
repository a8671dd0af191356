/*
 * Business-layer exception that gives every instance the same fixed type and system identifiers.
 * The one-argument constructor passes a new Exception as the cause, so a cause is always present.
 */
package com.ixvovel.mp08e.bo.exception;

import com.ixvovel.mp08e.exception.IxvovelException;

/**
 * BO exception
 *
 * @see IxvovelException
 */
public class BoException extends IxvovelException {

	private static final long serialVersionUID = 1L;
	private static final String TIPO_EXCEPCION = "BOException";
	private static final String ID_SISTEMA = "mp08eBOClasses";

	public BoException(String error, Throwable t) {
		super(TIPO_EXCEPCION, ID_SISTEMA, error, t);
	}

	public BoException(String error) {
		super(TIPO_EXCEPCION, ID_SISTEMA, error, new Exception());
	}

	/**
	 * Returns the superclass getError value instead of Throwable's own message.
	 */
	public String getMessage() {
		return super.getError();
	}
        
        /**
         * Prefixes the message with the fully qualified class name.
         */
        public String toString() {
            StringBuilder toStringString = new StringBuilder();
            toStringString.append("com.ixvovel.mp08e.bo.exception.BoException => ");
            toStringString.append(getMessage());
            return toStringString.toString();
        }
}
