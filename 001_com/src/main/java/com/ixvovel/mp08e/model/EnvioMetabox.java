package com.ixvovel.mp08e.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Envío de usuarios al buzón digital (Metabox) y su estado según el ACK.
 */
public class EnvioMetabox {

	/** Identificador local */
	private Integer id;

	/** Emisor */
	private Integer idSender;

	/** Nombre del paquete */
	private String nomPaquete;

	/** Fecha de envío */
	private Date fechaEnvio;

	/** EstadoEnvio.getCodigo() */
	private String estadoEnvio;

	/** Descripción del error del ACK */
	private String descError;

	/** Resultado por usuario */
	private List<UsuarioEnvio> listUsuariosMetabox = new ArrayList<>();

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

	public String getNomPaquete() {
		return nomPaquete;
	}

	public void setNomPaquete(String nomPaquete) {
		this.nomPaquete = nomPaquete;
	}

	public Date getFechaEnvio() {
		return fechaEnvio;
	}

	public void setFechaEnvio(Date fechaEnvio) {
		this.fechaEnvio = fechaEnvio;
	}

	public String getEstadoEnvio() {
		return estadoEnvio;
	}

	public void setEstadoEnvio(String estadoEnvio) {
		this.estadoEnvio = estadoEnvio;
	}

	public String getDescError() {
		return descError;
	}

	public void setDescError(String descError) {
		this.descError = descError;
	}

	/**
	 * Returns the live list: adding to it adds to this envío.
	 */
	public List<UsuarioEnvio> getListUsuariosMetabox() {
		return listUsuariosMetabox;
	}

	/**
	 * The list starts empty, not null, but a null passed here replaces it. The list is stored, not
	 * copied.
	 */
	public void setListUsuariosMetabox(List<UsuarioEnvio> listUsuariosMetabox) {
		this.listUsuariosMetabox = listUsuariosMetabox;
	}

}
