package com.ixvovel.mp08e.model;

import java.util.Date;

/**
 * Envío avanzado de un documento a un suscriptor, suelto o agrupado.
 */
public class EnvioAvanzadoDocumento {

	/** Identificador local */
	private Integer id;

	/** Emisor */
	private Integer idSender;

	/** Suscriptor destinatario */
	private String idSuscriptor;

	/** Contador del envío para el suscriptor */
	private Integer contador;

	/** Documento enviado */
	private String nombreDocumento;

	/** Fecha de envío */
	private Date fechaEnvio;

	/** "S": envío agrupado */
	private String indAgrupado;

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

	public String getIdSuscriptor() {
		return idSuscriptor;
	}

	public void setIdSuscriptor(String idSuscriptor) {
		this.idSuscriptor = idSuscriptor;
	}

	public Integer getContador() {
		return contador;
	}

	/**
	 * Set by the caller; nothing here increments it.
	 */
	public void setContador(Integer contador) {
		this.contador = contador;
	}

	public String getNombreDocumento() {
		return nombreDocumento;
	}

	public void setNombreDocumento(String nombreDocumento) {
		this.nombreDocumento = nombreDocumento;
	}

	public Date getFechaEnvio() {
		return fechaEnvio;
	}

	public void setFechaEnvio(Date fechaEnvio) {
		this.fechaEnvio = fechaEnvio;
	}

	public String getIndAgrupado() {
		return indAgrupado;
	}

	/**
	 * "S" marks an agrupado envío; any other value, null included, is a single one.
	 */
	public void setIndAgrupado(String indAgrupado) {
		this.indAgrupado = indAgrupado;
	}

}
