package com.ixvovel.mp08e.model;

import java.util.Date;

/**
 * Filtro de búsqueda de envíos avanzados de documentos; los campos nulos no filtran.
 */
public class BusquedaEnvioAvanzadoDocumento {

	/** Emisor */
	private Integer idSender;

	/** Suscriptor */
	private String idSuscriptor;

	/** Enviados desde (incluida) */
	private Date fechaDesde;

	/** Enviados hasta (incluida) */
	private Date fechaHasta;

	public Integer getIdSender() {
		return idSender;
	}

	public void setIdSender(Integer idSender) {
		this.idSender = idSender;
	}

	public String getIdSuscriptor() {
		return idSuscriptor;
	}

	/**
	 * A String, matching EnvioAvanzadoDocumento.idSuscriptor.
	 */
	public void setIdSuscriptor(String idSuscriptor) {
		this.idSuscriptor = idSuscriptor;
	}

	public Date getFechaDesde() {
		return fechaDesde;
	}

	/**
	 * Both bounds are inclusive. A null on either side leaves that side open.
	 */
	public void setFechaDesde(Date fechaDesde) {
		this.fechaDesde = fechaDesde;
	}

	public Date getFechaHasta() {
		return fechaHasta;
	}

	public void setFechaHasta(Date fechaHasta) {
		this.fechaHasta = fechaHasta;
	}

}
