package com.ixvovel.mp08e.model.beans;

import com.ixvovel.mp08e.model.Sender;

/**
 * Respuesta de configuración de un emisor descendiente, sobre la sesión de un login.
 */
public class ServiceConfiguracionesResponseBean extends ServiceResponseBean {

	/**
	 * Copies the session fields of the login response, so this bean carries the same OIDs and
	 * validity.
	 */
	public ServiceConfiguracionesResponseBean(final ServiceResponseBean login) {
		super(login);
	}

	/** Emisor devuelto (sin guardar) */
	private Sender sender;

	/**
	 * Null until set.
	 */
	public Sender getSender() {
		return sender;
	}

	public void setSender(Sender sender) {
		this.sender = sender;
	}

}
