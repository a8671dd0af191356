package com.ixvovel.mp08e.model;

/**
 * Resultado de un envío Metabox para un usuario (según su ACK).
 */
public class UsuarioEnvio {

	/** Identificador local */
	private Integer id;

	/** Documento de identidad del usuario */
	private String numDocumento;

	/** Código del ACK */
	private String codigo;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * This identifies the user by document number, not by UsuarioMetabox.id.
	 */
	public String getNumDocumento() {
		return numDocumento;
	}

	public void setNumDocumento(String numDocumento) {
		this.numDocumento = numDocumento;
	}

	/**
	 * The code is kept as received. Nothing here maps it to EstadoEnvio.
	 */
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

}
