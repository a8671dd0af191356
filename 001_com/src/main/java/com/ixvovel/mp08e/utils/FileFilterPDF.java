package com.ixvovel.mp08e.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Filtro de ficheros PDF: ficheros (no carpetas) cuyo nombre acaba en ".pdf", sin distinguir
 * mayúsculas.
 */
public class FileFilterPDF implements FileFilter {

	private static final String EXTENSION_PDF = ".pdf";

	@Override
	public boolean accept(File fichero) {
		// Folders are excluded even when named "x.pdf". "INFORME.PDF" passes because the name is
		// lower-cased first.
		return fichero.isFile() && fichero.getName().toLowerCase().endsWith(EXTENSION_PDF);
	}
}
