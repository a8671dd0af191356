package com.ixvovel.mp08e.model;

/**
 * Formato de los documentos de un material (RelaSenderMaterial.idFormato).
 */
public enum Formato {

	PDF(1),
	FACTURAE32(2);

	/**
	 * RelaSenderMaterial.idFormato holds this index, so indexes must stay unique and fixed.
	 */
	private final Integer index;

	Formato(final Integer index) {
		this.index = index;
	}

	public Integer getIndex() {
		return index;
	}
}
