package com.ixvovel.mp08e.model;

/**
 * Documento de un envío (solo lo que usa la firma).
 */
public class Documento {

	/** Ruta del fichero del documento. */
	private String directorio;

	public String getDirectorio() {
		return directorio;
	}
}
