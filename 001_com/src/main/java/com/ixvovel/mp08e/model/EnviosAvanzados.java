package com.ixvovel.mp08e.model;

import java.util.Date;

/**
 * Envío avanzado (alta de usuario y documento) hecho por servicio web.
 */
public class EnviosAvanzados {

	/** Identificador local */
	private Integer id;

	/** Emisor */
	private Integer idSender;

	/** Documento de identidad del destinatario */
	private String documentoIdentidad;

	/** Documento enviado */
	private String nombreDocumento;

	/** Fecha de envío */
	private Date fechaEnvio;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdSender() {
		return idSender;
	}

	public void setIdSender(Integer idSender) {
		this.idSender = idSender;
	}

	/**
	 * Identifies the destinatario by document, where EnvioAvanzadoDocumento uses idSuscriptor.
	 */
	public String getDocumentoIdentidad() {
		return documentoIdentidad;
	}

	public void setDocumentoIdentidad(String documentoIdentidad) {
		this.documentoIdentidad = documentoIdentidad;
	}

	public String getNombreDocumento() {
		return nombreDocumento;
	}

	public void setNombreDocumento(String nombreDocumento) {
		this.nombreDocumento = nombreDocumento;
	}

	/**
	 * The Date is returned as stored, so changing it changes this record.
	 */
	public Date getFechaEnvio() {
		return fechaEnvio;
	}

	public void setFechaEnvio(Date fechaEnvio) {
		this.fechaEnvio = fechaEnvio;
	}

}
