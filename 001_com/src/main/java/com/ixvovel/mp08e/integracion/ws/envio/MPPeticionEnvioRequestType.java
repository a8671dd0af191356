/*
 * Request body shared by the individual, multiple and grouped send operations. Besides the session
 * and recipient fields, it can carry a signer list and a secondary document list. Which of these
 * the server reads depends on the operation called, not on anything in this class.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * Envío de un documento (individual, múltiple o agrupado).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPPeticionEnvioRequestType")
public class MPPeticionEnvioRequestType {

	private String usuario;
	private String password;
	private String oidSeguridad;
	private String oidSender;
	private String documentoIdentidad;
	private String tipoDocumentoIdentidad;
	private String movil;
	private MPDatosEnvioDocumento datosEnvioDocumento;
	/**
	 * Produces one listaFirmantes element holding one firmanteET per signer; two signers give two
	 * firmanteET children. A null list omits the wrapper, while an empty list writes an empty one.
	 */
	@XmlElementWrapper(name = "listaFirmantes")
	@XmlElement(name = "firmanteET")
	private List<MPFirmante> listaFirmantes;
	/**
	 * Plain string flag, sent exactly as set.
	 */
	private String envioCertificado;
	/**
	 * Unlike the signers, secondary documents use the MPListDocSecundarios type, whose own lazily
	 * created list holds the entries.
	 */
	private MPListDocSecundarios listaDocSecundarios;

	public void setUsuario(final String usuario) {
		this.usuario = usuario;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public void setOidSeguridad(final String oidSeguridad) {
		this.oidSeguridad = oidSeguridad;
	}

	public void setOidSender(final String oidSender) {
		this.oidSender = oidSender;
	}

	public void setDocumentoIdentidad(final String documentoIdentidad) {
		this.documentoIdentidad = documentoIdentidad;
	}

	public void setTipoDocumentoIdentidad(final String tipoDocumentoIdentidad) {
		this.tipoDocumentoIdentidad = tipoDocumentoIdentidad;
	}

	public void setMovil(final String movil) {
		this.movil = movil;
	}

	public MPDatosEnvioDocumento getDatosEnvioDocumento() {
		return datosEnvioDocumento;
	}

	public void setDatosEnvioDocumento(final MPDatosEnvioDocumento datosEnvioDocumento) {
		this.datosEnvioDocumento = datosEnvioDocumento;
	}

	public List<MPFirmante> getListaFirmantes() {
		return listaFirmantes;
	}

	public void setListaFirmantes(final List<MPFirmante> listaFirmantes) {
		this.listaFirmantes = listaFirmantes;
	}

	public void setEnvioCertificado(final String envioCertificado) {
		this.envioCertificado = envioCertificado;
	}

	public void setListaDocSecundarios(final MPListDocSecundarios listaDocSecundarios) {
		this.listaDocSecundarios = listaDocSecundarios;
	}
}
