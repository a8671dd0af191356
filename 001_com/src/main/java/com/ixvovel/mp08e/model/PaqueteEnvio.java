/*
 * Collects the settings and document list of one send package while it is being built, in memory
 * only. Callers fill it through the setters and read the values back when writing the package.
 * Apart from the flags, the error percentage and the document list, every value is kept as a
 * string, so numbers such as signature counts or the publication date are neither parsed nor
 * checked here.
 */
package com.ixvovel.mp08e.model;

import com.ixvovel.mp08e.schemas.metapostaet.MPListDocumentoPyme;
import java.math.BigInteger;

/**
 * Datos de un paquete de envío mientras se monta (no se guarda).
 */
public class PaqueteEnvio {

	/** Notificación */
	private boolean notificacion;

	/** Envío PyME empaquetado */
	private Boolean esEnvioPackPyme;

	/** Documentos firmados */
	private Boolean firmado;

	/** Porcentaje de error admitido */
	private BigInteger porcError;

	/** Documentos del paquete */
	private MPListDocumentoPyme listaDoc;

	/** codMaterial */
	private String codMaterial;

	/** pathFichEnvio */
	private String pathFichEnvio;

	/** version */
	private String version;

	/** endFileLog */
	private String endFileLog;

	/** endFileZip */
	private String endFileZip;

	/** endFileIndex */
	private String endFileIndex;

	/** fechaPub */
	private String fechaPub;

	/** modoIntegracion */
	private String modoIntegracion;

	/** prioridadDoc */
	private String prioridadDoc;

	/** tipoCompresion */
	private String tipoCompresion;

	/** tipoDocumento */
	private String tipoDocumento;

	/** oidEnvio */
	private String oidEnvio;

	/** oidSender */
	private String oidSender;

	/** oidParent */
	private String oidParent;

	/** oidPaquete */
	private String oidPaquete;

	/** formato */
	private String formato;

	/** destinatarios */
	private String destinatarios;

	/** documentoSender */
	private String documentoSender;

	/** tipoDocumentoSender */
	private String tipoDocumentoSender;

	/** numeroFirmas */
	private String numeroFirmas;

	/** limiteFirmas */
	private String limiteFirmas;

	/** nomFileZip */
	private String nomFileZip;

	/** nomFileLog */
	private String nomFileLog;

	/**
	 * notificacion is a primitive boolean, so it reads false until set. Bean naming uses the is
	 * prefix only for this one, while the Boolean flags below use get.
	 */
	public boolean isNotificacion() {
		return notificacion;
	}

	public void setNotificacion(boolean notificacion) {
		this.notificacion = notificacion;
	}

	/**
	 * Null until set. Using it directly in a condition unboxes it and throws NullPointerException,
	 * while Boolean.TRUE.equals(value) treats null as false.
	 */
	public Boolean getEsEnvioPackPyme() {
		return esEnvioPackPyme;
	}

	public void setEsEnvioPackPyme(Boolean esEnvioPackPyme) {
		this.esEnvioPackPyme = esEnvioPackPyme;
	}

	public Boolean getFirmado() {
		return firmado;
	}

	public void setFirmado(Boolean firmado) {
		this.firmado = firmado;
	}

	/**
	 * BigInteger leaves the admitted error percentage unbounded; nothing here limits it to the
	 * range 0 to 100.
	 */
	public BigInteger getPorcError() {
		return porcError;
	}

	public void setPorcError(BigInteger porcError) {
		this.porcError = porcError;
	}

	/**
	 * Returns the same MPListDocumentoPyme object it was given, so changes made through it reach
	 * this package.
	 */
	public MPListDocumentoPyme getListaDoc() {
		return listaDoc;
	}

	public void setListaDoc(MPListDocumentoPyme listaDoc) {
		this.listaDoc = listaDoc;
	}

	public String getCodMaterial() {
		return codMaterial;
	}

	public void setCodMaterial(String codMaterial) {
		this.codMaterial = codMaterial;
	}

	public String getPathFichEnvio() {
		return pathFichEnvio;
	}

	public void setPathFichEnvio(String pathFichEnvio) {
		this.pathFichEnvio = pathFichEnvio;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getEndFileLog() {
		return endFileLog;
	}

	public void setEndFileLog(String endFileLog) {
		this.endFileLog = endFileLog;
	}

	public String getEndFileZip() {
		return endFileZip;
	}

	public void setEndFileZip(String endFileZip) {
		this.endFileZip = endFileZip;
	}

	public String getEndFileIndex() {
		return endFileIndex;
	}

	public void setEndFileIndex(String endFileIndex) {
		this.endFileIndex = endFileIndex;
	}

	/**
	 * The date is kept as text in whatever format the caller uses; no parsing or validation
	 * happens here.
	 */
	public String getFechaPub() {
		return fechaPub;
	}

	public void setFechaPub(String fechaPub) {
		this.fechaPub = fechaPub;
	}

	public String getModoIntegracion() {
		return modoIntegracion;
	}

	public void setModoIntegracion(String modoIntegracion) {
		this.modoIntegracion = modoIntegracion;
	}

	public String getPrioridadDoc() {
		return prioridadDoc;
	}

	public void setPrioridadDoc(String prioridadDoc) {
		this.prioridadDoc = prioridadDoc;
	}

	public String getTipoCompresion() {
		return tipoCompresion;
	}

	public void setTipoCompresion(String tipoCompresion) {
		this.tipoCompresion = tipoCompresion;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	/**
	 * The OID values for envío, sender, parent and paquete are separate strings, and no link
	 * between them is checked; each is only what the caller set.
	 */
	public String getOidEnvio() {
		return oidEnvio;
	}

	public void setOidEnvio(String oidEnvio) {
		this.oidEnvio = oidEnvio;
	}

	public String getOidSender() {
		return oidSender;
	}

	public void setOidSender(String oidSender) {
		this.oidSender = oidSender;
	}

	public String getOidParent() {
		return oidParent;
	}

	public void setOidParent(String oidParent) {
		this.oidParent = oidParent;
	}

	public String getOidPaquete() {
		return oidPaquete;
	}

	public void setOidPaquete(String oidPaquete) {
		this.oidPaquete = oidPaquete;
	}

	public String getFormato() {
		return formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public String getDestinatarios() {
		return destinatarios;
	}

	public void setDestinatarios(String destinatarios) {
		this.destinatarios = destinatarios;
	}

	public String getDocumentoSender() {
		return documentoSender;
	}

	public void setDocumentoSender(String documentoSender) {
		this.documentoSender = documentoSender;
	}

	public String getTipoDocumentoSender() {
		return tipoDocumentoSender;
	}

	public void setTipoDocumentoSender(String tipoDocumentoSender) {
		this.tipoDocumentoSender = tipoDocumentoSender;
	}

	/**
	 * Signature count and limit are strings, so a caller that compares them must convert them
	 * first; compared as text, "10" sorts before "9".
	 */
	public String getNumeroFirmas() {
		return numeroFirmas;
	}

	public void setNumeroFirmas(String numeroFirmas) {
		this.numeroFirmas = numeroFirmas;
	}

	public String getLimiteFirmas() {
		return limiteFirmas;
	}

	public void setLimiteFirmas(String limiteFirmas) {
		this.limiteFirmas = limiteFirmas;
	}

	/**
	 * Zip and log file names are held apart from endFileZip and endFileLog; this class neither
	 * builds one from the other nor checks that they agree.
	 */
	public String getNomFileZip() {
		return nomFileZip;
	}

	public void setNomFileZip(String nomFileZip) {
		this.nomFileZip = nomFileZip;
	}

	/**
	 * Every field starts null (false for notificacion) and there is no constructor or reset. An
	 * instance reused for a second package keeps the first package's values unless each one is set
	 * again.
	 */
	public String getNomFileLog() {
		return nomFileLog;
	}

	public void setNomFileLog(String nomFileLog) {
		this.nomFileLog = nomFileLog;
	}

}
