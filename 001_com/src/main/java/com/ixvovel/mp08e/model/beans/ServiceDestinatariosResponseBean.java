package com.ixvovel.mp08e.model.beans;

import com.ixvovel.mp08e.model.Suscriptor;
import java.util.List;

/**
 * Respuesta de suscriptores de un emisor descendiente, sobre la sesión de un login.
 */
public class ServiceDestinatariosResponseBean extends ServiceResponseBean {

	/**
	 * Takes the login's session data. The subscriber list stays null until setListaSuscriptores is
	 * called.
	 */
	public ServiceDestinatariosResponseBean(final ServiceResponseBean login) {
		super(login);
	}

	/** Suscriptores devueltos (sin guardar) */
	private List<Suscriptor> listaSuscriptores;

	public List<Suscriptor> getListaSuscriptores() {
		return listaSuscriptores;
	}

	public void setListaSuscriptores(List<Suscriptor> listaSuscriptores) {
		// Keeps the given list by reference without copying it.
		this.listaSuscriptores = listaSuscriptores;
	}

}
