package com.ixvovel.mp08e.model;

/**
 * Sexo de un usuario del buzón digital (UsuarioMetabox.sexo).
 */
public enum Sexo {

	HOMBRE("H");

	/**
	 * This enum has only one constant. UsuarioMetabox.sexo holds the letter, and any other letter
	 * matches no constant.
	 */
	private final String tipo;

	Sexo(final String tipo) {
		this.tipo = tipo;
	}

	public String getTipo() {
		return tipo;
	}
}
