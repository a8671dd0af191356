package com.ixvovel.mp08e.model;

/**
 * Documento seleccionado en la aplicación.
 */
public class Documento {

	/** Ruta del fichero */
	private String directorio;

	public String getDirectorio() {
		return directorio;
	}

	/**
	 * Path of the file itself; nothing here checks that it exists.
	 */
	public void setDirectorio(String directorio) {
		this.directorio = directorio;
	}

}
