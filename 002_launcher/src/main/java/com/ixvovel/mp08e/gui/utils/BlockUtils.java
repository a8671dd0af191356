package com.ixvovel.mp08e.gui.utils;

import java.io.File;
import java.io.IOException;

/**
 * Bloqueo de la aplicación: mientras existe el fichero blockFile.dat en la carpeta de instalación
 * (la de trabajo) la aplicación se considera bloqueada. UpdateBridge lo borra antes de relanzar.
 */
public final class BlockUtils {

	/**
	 * Relative name, resolved against the working directory, which must be the install folder.
	 */
	private static final String BLOCK_FILE = "blockFile.dat";

	private static final BlockUtils INSTANCE = new BlockUtils();

	public static BlockUtils getInstance() {
		return INSTANCE;
	}

	private BlockUtils() {
	}

	public boolean estaBloqueada() {
		return new File(BLOCK_FILE).exists();
	}

	/**
	 * Crea el fichero de bloqueo.
	 * @throws IOException si no se puede crear
	 */
	public void bloquearAplicacion() throws IOException {
		// createNewFile returns false without throwing when the file already exists, so locking
		// twice does not fail.
		new File(BLOCK_FILE).createNewFile();
	}

	/**
	 * Borra el fichero de bloqueo.
	 */
	public void desbloquearBat() {
		// A missing file only makes delete return false, so unlocking an unlocked application does
		// nothing.
		new File(BLOCK_FILE).delete();
	}
}
