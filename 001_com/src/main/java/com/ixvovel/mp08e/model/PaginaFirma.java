package com.ixvovel.mp08e.model;

/**
 * Página de la firma visible (RelaSenderMaterial.idPagina); otro índice es una página libre.
 */
public enum PaginaFirma {

	PRIMERAPAGINA(1),
	ULTIMAPAGINA(2);

	/**
	 * Stored data holds this number, not the constant. Changing an index moves stored signatures
	 * to another page.
	 */
	private final Integer index;

	PaginaFirma(final Integer index) {
		this.index = index;
	}

	public Integer getIndex() {
		return index;
	}
}
