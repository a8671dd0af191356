package com.ixvovel.mp08e.model;

/**
 * Posición en la página de la firma visible de un material (solo lo que usa la firma).
 */
public enum PosicionFirma {

	ABAJO_DERECHA(1), ABAJO_IZQUIERDA(2), ABAJO_PIE(3), ARRIBA_DERECHA(4), ARRIBA_IZQUIERDA(5), ARRIBA_CABECERA(6);

	private final Integer index;

	PosicionFirma(Integer index) {
		this.index = index;
	}

	public Integer getIndex() {
		return index;
	}
}
