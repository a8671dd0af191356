package com.ixvovel.mp08e.model.beans;

/**
 * Firmante de un envío avanzado multifirma.
 */
public class FirmanteBean {

	/** Documento de identidad del firmante */
	private String numDocumentoFirmante;

	public String getNumDocumentoFirmante() {
		// Null until set; nothing here checks the format of the document number.
		return numDocumentoFirmante;
	}

	public void setNumDocumentoFirmante(String numDocumentoFirmante) {
		this.numDocumentoFirmante = numDocumentoFirmante;
	}

}
