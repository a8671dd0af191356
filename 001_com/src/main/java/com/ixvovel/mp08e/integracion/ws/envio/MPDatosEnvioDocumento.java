/*
 * Document block nested in both the alta and the envio requests. Setters only store values, so
 * signature counts and flags such as numeroFirmas or documentoPublico travel as text exactly as
 * given, unchecked. Fields left null produce no element.
 */
package com.ixvovel.mp08e.integracion.ws.envio;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Documento de un envío y sus datos de firma.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPDatosEnvioDocumento")
public class MPDatosEnvioDocumento {

	private String codMaterial;
	private String nombreDocumento;
	private String mimetype;
	/**
	 * JAXB writes the bytes as base64 text. The array reference is stored as is, so changes the
	 * caller makes to it before marshalling end up in the request.
	 */
	private byte[] contenidoDocumento;
	private String numeroFirmas;
	private String tipoFirma;
	private String ordenFirmaUsuario;
	private String documentoPublico;
	private String selloCustodia;
	private String carpeta;
	/**
	 * The only member with a getter, so code holding the document can read back the attached copy
	 * block; null means no copy element is sent.
	 */
	private MPDatosCopiaEnvioDocumento datosCopiaEnvioDocumento;

	public void setCodMaterial(final String codMaterial) {
		this.codMaterial = codMaterial;
	}

	public void setNombreDocumento(final String nombreDocumento) {
		this.nombreDocumento = nombreDocumento;
	}

	public void setMimetype(final String mimetype) {
		this.mimetype = mimetype;
	}

	public void setContenidoDocumento(final byte[] contenidoDocumento) {
		this.contenidoDocumento = contenidoDocumento;
	}

	public void setNumeroFirmas(final String numeroFirmas) {
		this.numeroFirmas = numeroFirmas;
	}

	public void setTipoFirma(final String tipoFirma) {
		this.tipoFirma = tipoFirma;
	}

	public void setOrdenFirmaUsuario(final String ordenFirmaUsuario) {
		this.ordenFirmaUsuario = ordenFirmaUsuario;
	}

	public void setDocumentoPublico(final String documentoPublico) {
		this.documentoPublico = documentoPublico;
	}

	public void setSelloCustodia(final String selloCustodia) {
		this.selloCustodia = selloCustodia;
	}

	public void setCarpeta(final String carpeta) {
		this.carpeta = carpeta;
	}

	public MPDatosCopiaEnvioDocumento getDatosCopiaEnvioDocumento() {
		return datosCopiaEnvioDocumento;
	}

	public void setDatosCopiaEnvioDocumento(final MPDatosCopiaEnvioDocumento datosCopiaEnvioDocumento) {
		this.datosCopiaEnvioDocumento = datosCopiaEnvioDocumento;
	}
}
