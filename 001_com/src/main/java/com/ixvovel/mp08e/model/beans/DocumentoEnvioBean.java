/*
 * Holds one secondary document of an advanced send, a file name paired with its raw bytes, in a
 * plain mutable bean with no checks.
 */
package com.ixvovel.mp08e.model.beans;

/**
 * Documento (secundario) de un envío avanzado.
 */
public class DocumentoEnvioBean {

	/** Nombre del fichero */
	private String nombreDocumento;

	/** Contenido */
	private byte[] contenidoDocumento;

	public String getNombreDocumento() {
		return nombreDocumento;
	}

	public void setNombreDocumento(String nombreDocumento) {
		this.nombreDocumento = nombreDocumento;
	}

	public byte[] getContenidoDocumento() {
		return contenidoDocumento;
	}

	/**
	 * Keeps the caller's array itself, not a copy.
	 */
	public void setContenidoDocumento(byte[] contenidoDocumento) {
		this.contenidoDocumento = contenidoDocumento;
	}

}
