package com.ixvovel.mp08e.model;

/**
 * Página de la firma visible de un material (solo lo que usa la firma).
 */
public enum PaginaFirma {

	PRIMERAPAGINA(1), ULTIMAPAGINA(2);

	private final Integer index;

	PaginaFirma(Integer index) {
		this.index = index;
	}

	public Integer getIndex() {
		return index;
	}
}
