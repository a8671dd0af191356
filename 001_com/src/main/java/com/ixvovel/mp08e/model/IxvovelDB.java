/*
 * Holds a sender's local data as nine lists that JAXB writes to one XML root element and reads
 * back. Each public getter and setter pair is the property JAXB maps, so renaming a pair changes
 * the element name in the XML. No list is initialised, so each one stays null until a setter or
 * unmarshalling fills it.
 */
package com.ixvovel.mp08e.model;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Datos locales de un emisor, tal como se exportan a XML y se importan de él (ImportExportUtils).
 */
@XmlRootElement
public class IxvovelDB {

	/** Materiales del emisor */
	private List<RelaSenderMaterial> relasSenderMaterial;

	/** Usuarios del buzón digital */
	private List<UsuarioMetabox> usuariosMetabox;

	/** Suscriptores */
	private List<Suscriptor> suscriptores;

	/** Envíos Metabox */
	private List<EnvioMetabox> enviosMetabox;

	/** Envíos avanzados */
	private List<EnviosAvanzados> enviosAvanzados;

	/** Documentos de los envíos, con su envío */
	private List<DocumentoIxvovel> documentosIxvovel;

	/** Agrupaciones */
	private List<Agrupacion> agrupaciones;

	/** Suscriptores de las agrupaciones */
	private List<RelaSuscriptorAgrupacion> relasSuscriptorAgrupacion;

	/** Envíos avanzados de documentos */
	private List<EnvioAvanzadoDocumento> enviosAvanzadosDocumento;

	public List<RelaSenderMaterial> getRelasSenderMaterial() {
		return relasSenderMaterial;
	}

	public void setRelasSenderMaterial(List<RelaSenderMaterial> relasSenderMaterial) {
		this.relasSenderMaterial = relasSenderMaterial;
	}

	public List<UsuarioMetabox> getUsuariosMetabox() {
		return usuariosMetabox;
	}

	public void setUsuariosMetabox(List<UsuarioMetabox> usuariosMetabox) {
		this.usuariosMetabox = usuariosMetabox;
	}

	public List<Suscriptor> getSuscriptores() {
		return suscriptores;
	}

	public void setSuscriptores(List<Suscriptor> suscriptores) {
		this.suscriptores = suscriptores;
	}

	/**
	 * Null when never set, so code that loops over the result must check for null first; this
	 * holds for every list here.
	 */
	public List<EnvioMetabox> getEnviosMetabox() {
		return enviosMetabox;
	}

	public void setEnviosMetabox(List<EnvioMetabox> enviosMetabox) {
		this.enviosMetabox = enviosMetabox;
	}

	public List<EnviosAvanzados> getEnviosAvanzados() {
		return enviosAvanzados;
	}

	public void setEnviosAvanzados(List<EnviosAvanzados> enviosAvanzados) {
		this.enviosAvanzados = enviosAvanzados;
	}

	public List<DocumentoIxvovel> getDocumentosIxvovel() {
		return documentosIxvovel;
	}

	public void setDocumentosIxvovel(List<DocumentoIxvovel> documentosIxvovel) {
		this.documentosIxvovel = documentosIxvovel;
	}

	public List<Agrupacion> getAgrupaciones() {
		return agrupaciones;
	}

	public void setAgrupaciones(List<Agrupacion> agrupaciones) {
		this.agrupaciones = agrupaciones;
	}

	/**
	 * Each entry carries its whole Agrupacion, which JAXB writes nested inside the entry. After
	 * reading back, that nested object is a separate instance from the one in getAgrupaciones.
	 */
	public List<RelaSuscriptorAgrupacion> getRelasSuscriptorAgrupacion() {
		return relasSuscriptorAgrupacion;
	}

	public void setRelasSuscriptorAgrupacion(List<RelaSuscriptorAgrupacion> relasSuscriptorAgrupacion) {
		this.relasSuscriptorAgrupacion = relasSuscriptorAgrupacion;
	}

	public List<EnvioAvanzadoDocumento> getEnviosAvanzadosDocumento() {
		return enviosAvanzadosDocumento;
	}

	public void setEnviosAvanzadosDocumento(List<EnvioAvanzadoDocumento> enviosAvanzadosDocumento) {
		this.enviosAvanzadosDocumento = enviosAvanzadosDocumento;
	}

}
