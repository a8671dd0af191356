package com.ixvovel.mp08e.model;

/**
 * Fila de configuración de la aplicación; la de id 0 guarda el proxy.
 */
public class Configuracion {

	/** 0: proxy */
	private Integer id;

	/** "S"/"N": usar proxy */
	private String indProxy;

	/** Host del proxy */
	private String host;

	/** Puerto del proxy */
	private String puerto;

	/** Usuario del proxy */
	private String usuario;

	/** Contraseña del proxy, cifrada con Encryptor */
	private String password;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The proxy fields apply to the row with id 0, and to the proxy only when indProxy is "S".
	 */
	public String getIndProxy() {
		return indProxy;
	}

	public void setIndProxy(String indProxy) {
		this.indProxy = indProxy;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPuerto() {
		return puerto;
	}

	/**
	 * A String: it must be parsed before use, and an empty or non-numeric value is no port.
	 */
	public void setPuerto(String puerto) {
		this.puerto = puerto;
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

	/**
	 * Takes the encrypted form: store the Encryptor output, not the plain password.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

}
