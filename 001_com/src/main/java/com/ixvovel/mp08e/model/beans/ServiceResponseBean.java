package com.ixvovel.mp08e.model.beans;

/**
 * Respuesta de un servicio web de Ixvovel (login, envío...).
 */
public class ServiceResponseBean {

	/**
	 * Empty response with every field null.
	 */
	public ServiceResponseBean() {
		super();
	}

	/**
	 * Copia de otra respuesta, para seguir con su sesión.
	 */
	protected ServiceResponseBean(final ServiceResponseBean otra) {
		// Copies every field, including the response code and the password. A field added to this
		// class must also be copied here, or responses built from a login lose it.
		this.oidSender = otra.oidSender;
		this.oidSeguridad = otra.oidSeguridad;
		this.fValidez = otra.fValidez;
		this.firma = otra.firma;
		this.fPeticion = otra.fPeticion;
		this.codigoRespuestaDeEjecucion = otra.codigoRespuestaDeEjecucion;
		this.descripcionCodigoRespuestaDeEjecucion = otra.descripcionCodigoRespuestaDeEjecucion;
		this.password = otra.password;
		this.oidEnvioCertificado = otra.oidEnvioCertificado;
		this.envioAgrupado = otra.envioAgrupado;
		this.oidEnvioAgrupado = otra.oidEnvioAgrupado;
	}

	/** OID del emisor */
	private String oidSender;

	/** OID de seguridad de la sesión */
	private String oidSeguridad;

	/** Validez de la sesión (xs:dateTime) */
	private String fValidez;

	/** Firma de la respuesta de login */
	private String firma;

	/** Fecha de la petición */
	private String fPeticion;

	/** Código de respuesta ("00": OK) */
	private String codigoRespuestaDeEjecucion;

	/** Descripción del código de respuesta */
	private String descripcionCodigoRespuestaDeEjecucion;

	/** Contraseña devuelta */
	private String password;

	/** OID del envío certificado */
	private String oidEnvioCertificado;

	/** "S": envío agrupado */
	private String envioAgrupado;

	/** OID del envío agrupado */
	private String oidEnvioAgrupado;

	public String getOidSender() {
		return oidSender;
	}

	public void setOidSender(String oidSender) {
		this.oidSender = oidSender;
	}

	public String getOidSeguridad() {
		return oidSeguridad;
	}

	public void setOidSeguridad(String oidSeguridad) {
		// Together with the validity date, this decides whether a copied login session counts as
		// active; null means no session.
		this.oidSeguridad = oidSeguridad;
	}

	public String getfValidez() {
		return fValidez;
	}

	public void setfValidez(String fValidez) {
		// Kept as text. ServiceMaterialesResponseBean parses it as xs:dateTime and treats a null
		// or unparsable value as an expired session.
		this.fValidez = fValidez;
	}

	public String getFirma() {
		return firma;
	}

	public void setFirma(String firma) {
		this.firma = firma;
	}

	public String getfPeticion() {
		return fPeticion;
	}

	public void setfPeticion(String fPeticion) {
		this.fPeticion = fPeticion;
	}

	public String getCodigoRespuestaDeEjecucion() {
		return codigoRespuestaDeEjecucion;
	}

	public void setCodigoRespuestaDeEjecucion(String codigoRespuestaDeEjecucion) {
		this.codigoRespuestaDeEjecucion = codigoRespuestaDeEjecucion;
	}

	public String getDescripcionCodigoRespuestaDeEjecucion() {
		return descripcionCodigoRespuestaDeEjecucion;
	}

	public void setDescripcionCodigoRespuestaDeEjecucion(String descripcionCodigoRespuestaDeEjecucion) {
		this.descripcionCodigoRespuestaDeEjecucion = descripcionCodigoRespuestaDeEjecucion;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOidEnvioCertificado() {
		return oidEnvioCertificado;
	}

	public void setOidEnvioCertificado(String oidEnvioCertificado) {
		this.oidEnvioCertificado = oidEnvioCertificado;
	}

	public String getEnvioAgrupado() {
		return envioAgrupado;
	}

	public void setEnvioAgrupado(String envioAgrupado) {
		this.envioAgrupado = envioAgrupado;
	}

	public String getOidEnvioAgrupado() {
		return oidEnvioAgrupado;
	}

	public void setOidEnvioAgrupado(String oidEnvioAgrupado) {
		this.oidEnvioAgrupado = oidEnvioAgrupado;
	}

}
