package com.ixvovel.mp08e.utils;

import java.lang.management.ManagementFactory;

/**
 * Guarda los argumentos de la JVM en curso para repetirlos en la línea de comandos de los procesos
 * que se lancen después (RuntimeUtils).
 */
public final class MainArgsStore {

	/**
	 * "" until saveSystemArgs runs.
	 */
	private static String args = "";

	private MainArgsStore() {
	}

	/**
	 * Guarda los argumentos de entrada de la JVM, cada uno precedido de un espacio.
	 */
	public static void saveSystemArgs() {
		StringBuilder argsSB = new StringBuilder();
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			argsSB.append(" ").append(arg);
		}
		// Each argument gets a leading space. For example, "-Xmx512m" and "-Dx=1" give " -Xmx512m
		// -Dx=1", which appends directly to a command line.
		args = argsSB.toString();
	}

	/**
	 * @return los argumentos guardados ("" si no se han guardado)
	 */
	public static String getArgs() {
		return args;
	}
}
