package es.mityc.firmaJava.libreria.xades;

/**
 * Sustituto de los formatos de firma de la librería MITyC: XAdES-BES, o XAdES-T (con sello de
 * tiempo de la firma).
 */
public enum EnumFormatoFirma {
	XAdES_BES, XAdES_T
}
