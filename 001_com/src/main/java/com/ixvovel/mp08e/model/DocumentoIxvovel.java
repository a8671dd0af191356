package com.ixvovel.mp08e.model;

/**
 * Documento de un envío para un destinatario.
 */
public class DocumentoIxvovel {

	/** Identificador local */
	private Integer id;

	/** Envío */
	private EnvioDocumento envio;

	/** Documento de identidad del destinatario */
	private String numIdentificacion;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public EnvioDocumento getEnvio() {
		return envio;
	}

	/**
	 * The envío keeps its own list in listDocumentosIxvovel, and each side is set separately.
	 */
	public void setEnvio(EnvioDocumento envio) {
		this.envio = envio;
	}

	public String getNumIdentificacion() {
		return numIdentificacion;
	}

	public void setNumIdentificacion(String numIdentificacion) {
		this.numIdentificacion = numIdentificacion;
	}

}
