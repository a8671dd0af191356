package com.ixvovel.mp08e.model;

import java.util.Date;

/**
 * Estado guardado de un elemento de la aplicación (tipo y referencia) para un emisor.
 */
public class AlmacenamientoEstados {

	/** Identificador local */
	private Integer id;

	/** Emisor */
	private Integer idSender;

	/** Tipo de elemento */
	private String tipo;

	/** Referencia del elemento */
	private String referencia;

	/** Estado guardado */
	private String estado;

	/** Fecha del estado */
	private Date fecha;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The local numeric emisor id, not the String OID the web service types use.
	 */
	public Integer getIdSender() {
		return idSender;
	}

	public void setIdSender(Integer idSender) {
		this.idSender = idSender;
	}

	public String getTipo() {
		return tipo;
	}

	/**
	 * tipo and referencia together name the element whose state is stored.
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public Date getFecha() {
		return fecha;
	}

	/**
	 * The Date is kept as passed, not copied, so later changes by the caller show up here.
	 */
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

}
