package com.ixvovel.mp08e.model.beans;

/**
 * Datos de login de un usuario en un emisor.
 */
public class RequestLoginBean {

	/** OID del emisor */
	private String oidSender;

	/** Usuario */
	private String usuario;

	/** Contraseña */
	private String password;

	public String getOidSender() {
		// All three fields start as null and are returned exactly as set, with no trimming or
		// validation.
		return oidSender;
	}

	public void setOidSender(String oidSender) {
		this.oidSender = oidSender;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
