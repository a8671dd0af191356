package com.ixvovel.mp08e.model;

import java.util.Date;
import java.util.List;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Envío de documentos por paquete SFTP y su estado según los ACK.
 */
public class EnvioDocumento implements Cloneable {

	/** Identificador local */
	private Integer id;

	/** Emisor */
	private Integer idSender;

	/** EstadoEnvio.getCodigo() */
	private String estadoEnvio;

	/** Fecha del ACK */
	private Date fechaEntrega;

	/** Paquete en el que fue */
	private PaqueteDocumento paquete;

	/** Documentos del envío, cargados aparte (no se guardan con él) */
	private List<DocumentoIxvovel> listDocumentosIxvovel;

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

	public String getEstadoEnvio() {
		return estadoEnvio;
	}

	public void setEstadoEnvio(String estadoEnvio) {
		this.estadoEnvio = estadoEnvio;
	}

	public Date getFechaEntrega() {
		return fechaEntrega;
	}

	public void setFechaEntrega(Date fechaEntrega) {
		this.fechaEntrega = fechaEntrega;
	}

	public PaqueteDocumento getPaquete() {
		return paquete;
	}

	public void setPaquete(PaqueteDocumento paquete) {
		this.paquete = paquete;
	}

	@XmlTransient
	public List<DocumentoIxvovel> getListDocumentosIxvovel() {
		return listDocumentosIxvovel;
	}

	public void setListDocumentosIxvovel(List<DocumentoIxvovel> listDocumentosIxvovel) {
		this.listDocumentosIxvovel = listDocumentosIxvovel;
	}

	/**
	 * Nombre del paquete en el que va el envío: se guarda en su PaqueteDocumento.
	 */
	public void setNomPaquete(final String nomPaquete) {
		// Creates the paquete on first use so the name can be set before any PaqueteDocumento is
		// attached. A later setPaquete replaces the paquete and the name with it.
		if (paquete == null) {
			paquete = new PaqueteDocumento();
		}
		paquete.setNomPaquete(nomPaquete);
	}

	/**
	 * Shallow copy: the clone shares paquete, listDocumentosIxvovel and fechaEntrega with the
	 * original, so changing the clone's paquete also changes the original's.
	 */
	@Override
	public EnvioDocumento clone() {
		try {
			return (EnvioDocumento) super.clone();
		} catch (final CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; wrapping keeps clone() free of
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}

}
