/*
 * Carries the data of one advanced send: the recipient's name, identity document and contact
 * details, the chosen sender material, the main document (name, MIME type, bytes), signature
 * options, and the folders for the send and an optional copy. Fields are plain values stored
 * without checks. The two lists, signers and secondary documents, start empty and have only
 * getters, so callers fill them by adding to the returned list.
 */
package com.ixvovel.mp08e.model.beans;

import com.ixvovel.mp08e.model.RelaSenderMaterial;
import java.util.ArrayList;
import java.util.List;

/**
 * Datos de un envío avanzado por servicio web: destinatario, documento, material y firma.
 */
public class NuevoEnvioAvanzadoBean {

	/** Nombre del destinatario */
	private String nombre;

	/** Primer apellido */
	private String primerApellido;

	/** Segundo apellido */
	private String segundoApellido;

	/** Tipo de documento de identidad */
	private String tipoIdentificacion;

	/** Documento de identidad */
	private String documentoIdentificacion;

	/** Correo electrónico */
	private String email;

	/** Teléfono móvil (firma móvil) */
	private String telefono;

	/** Material del envío */
	private RelaSenderMaterial material;

	/** Nombre del documento */
	private String nombreDocumento;

	/** Tipo MIME */
	private String mimeTypeDocumento;

	/** Contenido */
	private byte[] contenidoDocumento;

	/** Tipo de firma */
	private String tipoFirma;

	/** "S": documento público */
	private String documentoPublico;

	/** "S": sello de custodia */
	private String selloCustodia;

	/** Envío certificado */
	private String envioCertificado;

	/** Carpeta de destino */
	private String carpetaIxvovel;

	/** Carpeta de la copia */
	private String carpetaIxvovelCopia;

	/** Destinatario de la copia */
	private String nifUsuarioCopia;

	/** Firmantes (multifirma) */
	private List<FirmanteBean> firmantes = new ArrayList<>();

	/** Documentos secundarios (agrupado) */
	private List<DocumentoEnvioBean> docSecundarios = new ArrayList<>();

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getPrimerApellido() {
		return primerApellido;
	}

	public void setPrimerApellido(String primerApellido) {
		this.primerApellido = primerApellido;
	}

	public String getSegundoApellido() {
		return segundoApellido;
	}

	public void setSegundoApellido(String segundoApellido) {
		this.segundoApellido = segundoApellido;
	}

	public String getTipoIdentificacion() {
		return tipoIdentificacion;
	}

	/**
	 * Any string is accepted; nothing in this bean checks it against the document number set in
	 * setDocumentoIdentificacion.
	 */
	public void setTipoIdentificacion(String tipoIdentificacion) {
		this.tipoIdentificacion = tipoIdentificacion;
	}

	public String getDocumentoIdentificacion() {
		return documentoIdentificacion;
	}

	/**
	 * Kept exactly as given, with no trimming, case change or format check.
	 */
	public void setDocumentoIdentificacion(String documentoIdentificacion) {
		this.documentoIdentificacion = documentoIdentificacion;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefono() {
		return telefono;
	}

	/**
	 * Stored as given, with no format check.
	 */
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public RelaSenderMaterial getMaterial() {
		return material;
	}

	/**
	 * Keeps the caller's RelaSenderMaterial reference itself, so later changes to that object show
	 * through getMaterial.
	 */
	public void setMaterial(RelaSenderMaterial material) {
		this.material = material;
	}

	public String getNombreDocumento() {
		return nombreDocumento;
	}

	public void setNombreDocumento(String nombreDocumento) {
		this.nombreDocumento = nombreDocumento;
	}

	public String getMimeTypeDocumento() {
		return mimeTypeDocumento;
	}

	public void setMimeTypeDocumento(String mimeTypeDocumento) {
		this.mimeTypeDocumento = mimeTypeDocumento;
	}

	public byte[] getContenidoDocumento() {
		return contenidoDocumento;
	}

	/**
	 * The array is kept by reference, not copied; null and empty arrays are accepted.
	 */
	public void setContenidoDocumento(byte[] contenidoDocumento) {
		this.contenidoDocumento = contenidoDocumento;
	}

	public String getTipoFirma() {
		return tipoFirma;
	}

	/**
	 * Nothing here checks the value, nor relates it to the phone number or the signer list.
	 */
	public void setTipoFirma(String tipoFirma) {
		this.tipoFirma = tipoFirma;
	}

	public String getDocumentoPublico() {
		return documentoPublico;
	}

	public void setDocumentoPublico(String documentoPublico) {
		this.documentoPublico = documentoPublico;
	}

	public String getSelloCustodia() {
		return selloCustodia;
	}

	public void setSelloCustodia(String selloCustodia) {
		this.selloCustodia = selloCustodia;
	}

	public String getEnvioCertificado() {
		return envioCertificado;
	}

	/**
	 * A free string, not a boolean, so null, empty and any other text stay distinct values.
	 */
	public void setEnvioCertificado(String envioCertificado) {
		this.envioCertificado = envioCertificado;
	}

	public String getCarpetaIxvovel() {
		return carpetaIxvovel;
	}

	public void setCarpetaIxvovel(String carpetaIxvovel) {
		this.carpetaIxvovel = carpetaIxvovel;
	}

	public String getCarpetaIxvovelCopia() {
		return carpetaIxvovelCopia;
	}

	public void setCarpetaIxvovelCopia(String carpetaIxvovelCopia) {
		this.carpetaIxvovelCopia = carpetaIxvovelCopia;
	}

	public String getNifUsuarioCopia() {
		return nifUsuarioCopia;
	}

	/**
	 * Set independently of the copy folder; nothing in this bean requires both to be filled
	 * together.
	 */
	public void setNifUsuarioCopia(String nifUsuarioCopia) {
		this.nifUsuarioCopia = nifUsuarioCopia;
	}

	/**
	 * Returns the live list, which starts empty and is never replaced, so it is never null and
	 * callers add signers to it directly.
	 */
	public List<FirmanteBean> getFirmantes() {
		return firmantes;
	}

	/**
	 * Same live-list rule as getFirmantes: items are added through the returned list, each
	 * carrying its own name and content.
	 */
	public List<DocumentoEnvioBean> getDocSecundarios() {
		return docSecundarios;
	}

}
