package com.ixvovel.mp08e.model;

/**
 * Documento secundario de un envío avanzado agrupado.
 */
public class DocumentoAnexoEnvioAgrupado {

	/** Identificador local */
	private Integer id;

	/** EnvioAvanzadoDocumento al que acompaña */
	private Integer idEnvio;

	/** Nombre del fichero */
	private String nombreDocumento;

	/** Contenido del fichero */
	private byte[] contenido;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdEnvio() {
		return idEnvio;
	}

	/**
	 * Id of the EnvioAvanzadoDocumento this attachment goes with, the agrupado one.
	 */
	public void setIdEnvio(Integer idEnvio) {
		this.idEnvio = idEnvio;
	}

	public String getNombreDocumento() {
		return nombreDocumento;
	}

	public void setNombreDocumento(String nombreDocumento) {
		this.nombreDocumento = nombreDocumento;
	}

	public byte[] getContenido() {
		return contenido;
	}

	/**
	 * The array is kept as passed, not copied, so the caller's later writes show up here.
	 */
	public void setContenido(byte[] contenido) {
		this.contenido = contenido;
	}

}
