package com.ixvovel.mp08e.model;

/**
 * Tipo de firma de los documentos de un material (RelaSenderMaterial.idTipoFirma).
 */
public enum TipoFirma {

	PDF(1),
	OTROS(2);

	/**
	 * RelaSenderMaterial.idTipoFirma holds this index, so it must stay unique and fixed.
	 */
	private final Integer index;

	TipoFirma(final Integer index) {
		this.index = index;
	}

	public Integer getIndex() {
		return index;
	}
}
