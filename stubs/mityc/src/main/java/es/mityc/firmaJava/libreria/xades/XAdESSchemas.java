package es.mityc.firmaJava.libreria.xades;

/**
 * Sustituto de las versiones del esquema XAdES de la librería MITyC, con su espacio de nombres.
 */
public enum XAdESSchemas {

	XAdES_132("http://uri.etsi.org/01903/v1.3.2#");

	private final String schemaUri;

	XAdESSchemas(final String schemaUri) {
		this.schemaUri = schemaUri;
	}

	public String getSchemaUri() {
		return schemaUri;
	}
}
