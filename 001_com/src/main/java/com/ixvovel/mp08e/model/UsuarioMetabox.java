package com.ixvovel.mp08e.model;

import java.util.Date;

/**
 * Tercero dado de alta en el buzón digital (Metabox) de un emisor, con el resultado de la última petición.
 */
public class UsuarioMetabox {

	/** Identificador local */
	private Integer id;

	/** Emisor */
	private Integer idSender;

	/** Tipo de documento de identidad (1 a 4) */
	private Integer tipoDocumento;

	/** Documento de identidad */
	private String numDocumento;

	/** Nombre */
	private String nombre;

	/** Primer apellido */
	private String apellido1;

	/** Segundo apellido */
	private String apellido2;

	/** Fecha de nacimiento */
	private Date fechaNac;

	/** Correo electrónico */
	private String eMail;

	/** Teléfono móvil */
	private String telefonoMovil;

	/** Idioma por defecto */
	private String idioma;

	/** Sexo (Sexo.getTipo()) */
	private String sexo;

	/** Estado.getCodigo() de la última petición */
	private Integer estado;

	/** Código de respuesta */
	private String codError;

	/** Descripción de la respuesta en castellano */
	private String descError;

	/** Descripción de la respuesta en euskera */
	private String deseError;

	/** Contraseña dada en el alta */
	private String password;

	/** Fecha de la última petición */
	private Date fechaEnvio;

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

	/**
	 * The range of 1 to 4 is not checked here.
	 */
	public Integer getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(Integer tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public String getNumDocumento() {
		return numDocumento;
	}

	public void setNumDocumento(String numDocumento) {
		this.numDocumento = numDocumento;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido1() {
		return apellido1;
	}

	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}

	public String getApellido2() {
		return apellido2;
	}

	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}

	/**
	 * Dates are held by reference. Changing the Date object outside this class changes this user.
	 */
	public Date getFechaNac() {
		return fechaNac;
	}

	public void setFechaNac(Date fechaNac) {
		this.fechaNac = fechaNac;
	}

	/**
	 * These accessor names follow the eMail field as is, so the bean property is "eMail". Renaming
	 * them changes that property name.
	 */
	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	public String getTelefonoMovil() {
		return telefonoMovil;
	}

	public void setTelefonoMovil(String telefonoMovil) {
		this.telefonoMovil = telefonoMovil;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public Integer getEstado() {
		return estado;
	}

	/**
	 * This holds Estado.getCodigo(), a boxed Integer, so compare it with equals. It is null before
	 * any request.
	 */
	public void setEstado(Integer estado) {
		this.estado = estado;
	}

	public String getCodError() {
		return codError;
	}

	public void setCodError(String codError) {
		this.codError = codError;
	}

	public String getDescError() {
		return descError;
	}

	public void setDescError(String descError) {
		this.descError = descError;
	}

	public String getDeseError() {
		return deseError;
	}

	public void setDeseError(String deseError) {
		this.deseError = deseError;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getFechaEnvio() {
		return fechaEnvio;
	}

	public void setFechaEnvio(Date fechaEnvio) {
		this.fechaEnvio = fechaEnvio;
	}

}
