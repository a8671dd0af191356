package com.ixvovel.mp08e.utils;

/**
 * Sistema operativo en el que se ejecuta la aplicación.
 */
public final class OSChecker {

	private static final OSChecker INSTANCE = new OSChecker();

	public static OSChecker getInstance() {
		return INSTANCE;
	}

	private OSChecker() {
	}

	public boolean isWindows() {
		// Matches any os.name that begins with "Windows", such as "Windows 10". The check is
		// case-sensitive.
		return System.getProperty("os.name").startsWith("Windows");
	}
}
