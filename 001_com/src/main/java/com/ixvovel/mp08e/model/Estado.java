package com.ixvovel.mp08e.model;

/**
 * Resultado de una petición sobre un usuario del buzón digital (UsuarioMetabox.estado).
 */
public enum Estado {

	/**
	 * UsuarioMetabox.estado holds this code, not the constant, so existing codes must never
	 * change.
	 */
	OK(1),
	ERROR(2);

	private final Integer codigo;

	Estado(final Integer codigo) {
		this.codigo = codigo;
	}

	public Integer getCodigo() {
		return codigo;
	}
}
