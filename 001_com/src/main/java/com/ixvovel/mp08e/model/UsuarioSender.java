package com.ixvovel.mp08e.model;

/**
 * Usuario de un emisor, con su perfil y su idioma.
 */
public class UsuarioSender {

	/** Identificador local */
	private Integer id;

	/** Emisor al que pertenece */
	private Integer idSender;

	/** Usuario (documento de identidad) */
	private String userSender;

	/** Perfil; distinto de "A" es corporativo */
	private String perfil;

	/** Idioma elegido por el usuario */
	private String idioma;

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

	public String getUserSender() {
		return userSender;
	}

	public void setUserSender(String userSender) {
		this.userSender = userSender;
	}

	public String getPerfil() {
		return perfil;
	}

	public void setPerfil(String perfil) {
		this.perfil = perfil;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	/**
	 * Copia el perfil que trae el otro usuario; el emisor, el usuario y el idioma se quedan.
	 */
	public UsuarioSender merge(final UsuarioSender otro) {
		// Only the profile is taken from otro, which must not be null; a null profile in otro
		// replaces the current one.
		this.perfil = otro.perfil;
		// Returns this same instance so calls can be chained; no new user is created.
		return this;
	}

}
