package com.ixvovel.mp08e.model;

/**
 * Posición de la firma visible en la página (RelaSenderMaterial.idPosicion); otro índice es una posición libre.
 */
public enum PosicionFirma {

	ABAJO_DERECHA(1),
	ABAJO_IZQUIERDA(2),
	ABAJO_PIE(3),
	ARRIBA_DERECHA(4),
	ARRIBA_IZQUIERDA(5),
	ARRIBA_CABECERA(6);

	/**
	 * RelaSenderMaterial.idPosicion holds this number, so changing an index moves stored
	 * signatures.
	 */
	private final Integer index;

	PosicionFirma(final Integer index) {
		this.index = index;
	}

	public Integer getIndex() {
		return index;
	}
}
