package com.ixvovel.mp08e.model;

/**
 * Emisor (sender) dado de alta en Ixvovel, tal como lo devuelve el servicio de configuración.
 */
public class Sender {

	/** Identificador local */
	private Integer id;

	/** OID del emisor en Ixvovel */
	private String oidSender;

	/** CIF del emisor */
	private String cifSender;

	/** Razón social */
	private String razonSocial;

	/** Clave de encriptado del emisor */
	private String claveEncriptado;

	/** "S"/"N": el emisor recibe notificaciones */
	private String indNotificacion;

	/** "S"/"N": buzón digital (Metabox) */
	private String indMetabox;

	/** "S"/"N": límite de firmas */
	private String indLimiteFirmas;

	/** "S"/"N": envíos avanzados por servicio web */
	private String indAvanzado;

	/** "S"/"N": emisor PyME */
	private String esPyme;

	/** Host del SFTP del emisor */
	private String sftpIP;

	/** Usuario del SFTP */
	private String sftpUsuario;

	/** Contraseña del SFTP, cifrada con el OID del emisor */
	private String sftpPassword;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getOidSender() {
		return oidSender;
	}

	public void setOidSender(String oidSender) {
		this.oidSender = oidSender;
	}

	public String getCifSender() {
		return cifSender;
	}

	public void setCifSender(String cifSender) {
		this.cifSender = cifSender;
	}

	public String getRazonSocial() {
		return razonSocial;
	}

	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}

	public String getClaveEncriptado() {
		return claveEncriptado;
	}

	public void setClaveEncriptado(String claveEncriptado) {
		this.claveEncriptado = claveEncriptado;
	}

	public String getIndNotificacion() {
		return indNotificacion;
	}

	public void setIndNotificacion(String indNotificacion) {
		this.indNotificacion = indNotificacion;
	}

	public String getIndMetabox() {
		return indMetabox;
	}

	public void setIndMetabox(String indMetabox) {
		this.indMetabox = indMetabox;
	}

	public String getIndLimiteFirmas() {
		return indLimiteFirmas;
	}

	public void setIndLimiteFirmas(String indLimiteFirmas) {
		this.indLimiteFirmas = indLimiteFirmas;
	}

	public String getIndAvanzado() {
		return indAvanzado;
	}

	public void setIndAvanzado(String indAvanzado) {
		this.indAvanzado = indAvanzado;
	}

	public String getEsPyme() {
		return esPyme;
	}

	public void setEsPyme(String esPyme) {
		this.esPyme = esPyme;
	}

	/**
	 * Only the host is stored here as text. No port field exists in this class.
	 */
	public String getSftpIP() {
		return sftpIP;
	}

	public void setSftpIP(String sftpIP) {
		this.sftpIP = sftpIP;
	}

	public String getSftpUsuario() {
		return sftpUsuario;
	}

	public void setSftpUsuario(String sftpUsuario) {
		this.sftpUsuario = sftpUsuario;
	}

	/**
	 * The password is returned in the form it was set. Nothing here encrypts or decrypts it.
	 */
	public String getSftpPassword() {
		return sftpPassword;
	}

	public void setSftpPassword(String sftpPassword) {
		this.sftpPassword = sftpPassword;
	}

	/**
	 * Copia en este emisor los datos que trae el otro (todos salvo el identificador local).
	 */
	public Sender merge(final Sender otro) {
		// Every field except id is overwritten, nulls included, so a partial otro clears values.
		// The local id stays, so the stored row keeps its key. Keys and passwords are copied in
		// the form otro holds them, with no decryption or re-encryption.
		this.oidSender = otro.oidSender;
		this.cifSender = otro.cifSender;
		this.razonSocial = otro.razonSocial;
		this.claveEncriptado = otro.claveEncriptado;
		this.indNotificacion = otro.indNotificacion;
		this.indMetabox = otro.indMetabox;
		this.indLimiteFirmas = otro.indLimiteFirmas;
		this.indAvanzado = otro.indAvanzado;
		this.esPyme = otro.esPyme;
		this.sftpIP = otro.sftpIP;
		this.sftpUsuario = otro.sftpUsuario;
		this.sftpPassword = otro.sftpPassword;
		return this;
	}

}
