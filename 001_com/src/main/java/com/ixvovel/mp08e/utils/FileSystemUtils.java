package com.ixvovel.mp08e.utils;

import com.ixvovel.mp08e.exception.UtilsException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilidades del sistema de ficheros.
 */
public final class FileSystemUtils {

	private static final Logger LOGGER = Logger.getLogger(FileSystemUtils.class.getName());

	private FileSystemUtils() {
	}

	/**
	 * Copia un fichero a otra carpeta con otro nombre; si el destino existe se sustituye.
	 *
	 * @param dirOrigen carpeta del fichero
	 * @param dirDestino carpeta destino (debe existir)
	 * @param nombreOrigen nombre del fichero
	 * @param nombreDestino nombre de la copia
	 * @throws UtilsException si no se puede copiar
	 */
	public static void copiarFichero(String dirOrigen, String dirDestino, String nombreOrigen, String nombreDestino)
			throws UtilsException {
		File origen = new File(dirOrigen, nombreOrigen);
		File destino = new File(dirDestino, nombreDestino);
		try {
			Files.copy(origen.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "FileSystemUtils.copiarFichero", e);
			throw new UtilsException("No se ha podido copiar " + origen + " en " + destino + ": " + e);
		}
	}

	/**
	 * Lista los nombres de los ficheros de una carpeta que pasan el filtro, ordenados por nombre
	 * para que dos listados de la misma carpeta coincidan posición a posición.
	 *
	 * @param directorio carpeta a listar
	 * @param filtro filtro de ficheros
	 * @return nombres de los ficheros (vacía si la carpeta no se puede leer)
	 */
	public static List<String> listDirectoryFileFilter(File directorio, FileFilter filtro) {
		List<String> nombres = new ArrayList<String>();
		File[] ficheros = directorio.listFiles(filtro);
		if (ficheros != null) {
			for (File fichero : ficheros) {
				nombres.add(fichero.getName());
			}
		}
		Collections.sort(nombres);
		return nombres;
	}
}
