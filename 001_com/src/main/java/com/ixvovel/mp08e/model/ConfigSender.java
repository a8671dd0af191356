package com.ixvovel.mp08e.model;

/**
 * Configuración local de un emisor, una por OID.
 */
public class ConfigSender {

	/** OID del emisor (clave) */
	private String oidSender;

	/** Configuración guardada */
	private String configuracion;

	public String getOidSender() {
		return oidSender;
	}

	public void setOidSender(String oidSender) {
		this.oidSender = oidSender;
	}

	public String getConfiguracion() {
		return configuracion;
	}

	/**
	 * One String per OID; its format is set by whoever writes it.
	 */
	public void setConfiguracion(String configuracion) {
		this.configuracion = configuracion;
	}

}
