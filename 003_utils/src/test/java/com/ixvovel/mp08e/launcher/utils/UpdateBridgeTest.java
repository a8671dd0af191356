/*
 * Builds a fake install folder in a JUnit temp directory and runs UpdateBridge against it in a
 * child JVM, then checks the files left behind and the command line the bridge launched. Each test
 * writes its input files first and then calls startBridge or runBridge, because the bridge reads
 * the folder as soon as it starts. The fake jre/bin/java shell script records the relaunch
 * arguments in launched.txt. That file is how the tests see whether, and how, the launcher was
 * restarted.
 */
package com.ixvovel.mp08e.launcher.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.io.Reader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs UpdateBridge as it runs in an install folder: in its own JVM, with the folder as working
 * directory and a jre/bin/java script that records the command the bridge starts.
 */
class UpdateBridgeTest {

	@TempDir
	Path dir;

	private void write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
	}

	/** Prepares the folder and runs the bridge. */
	private void startBridge() throws Exception {
		// The script writes all its arguments to launched.txt in its working directory, so the
		// test needs a POSIX /bin/sh.
		write("jre/bin/java", "#!/bin/sh\necho \"$@\" > launched.txt\n");
		dir.resolve("jre/bin/java").toFile().setExecutable(true);
		// The tests expect the bridge to delete this file when it finishes and to leave it in
		// place when the launcher swap fails.
		write("blockFile.dat", "");
		// The expected relaunch command starts with -Dmarca=1, so this flag checks that the bridge
		// passes it on to the restarted launcher.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dmarca=1", "-cp",
				System.getProperty("java.class.path"), UpdateBridge.class.getName())
				.directory(dir.toFile()).inheritIO().start();
		// Exit code 0 is required even in the failing-swap test, so the bridge reports problems
		// through ErrorUpdateBridge.log rather than its exit status.
		assertEquals(0, p.waitFor());
	}

	/** Prepares the folder, runs the bridge and returns the arguments the launcher was started with. */
	private String runBridge() throws Exception {
		startBridge();
		Path launched = dir.resolve("launched.txt");
		// Polls at most 100 times, 100 ms apart (about 10 s), because the relaunched script may
		// finish after the bridge has exited. If the file never appears, readString below throws.
		for (int i = 0; i < 100 && !Files.exists(launched); i++) {
			Thread.sleep(100);
		}
		return Files.readString(launched).trim();
	}

	@Test
	void swapsLauncherKeepsConnectionValuesDeletesListedFilesAndRelaunches() throws Exception {
		write("mp08eLauncher.jar", "old");
		write("lib/mp08eLauncher-updater.jar", "new");
		// The old file's connection and proxy values must survive the update, while
		// mp08e.versionActual must take the updater's 2.6.
		write("resources/mp08e_launcher.properties", "WSConexionMode = webServicesConexionMode\n"
				+ "mp08e.proxyEnabled = S\nmp08e.proxyHost = proxy.local\nmp08e.proxyPort = 3128\n"
				+ "mp08e.versionActual = 2.4\n");
		write("resources/mp08e_launcher-updater.properties", "WSConexionMode = nuevo\n"
				+ "mp08e.proxyEnabled = N\nmp08e.versionActual = 2.6\n");
		write("lib/viejo.jar", "x");
		write("assets/viejo.txt", "x");
		// One line: the target version, then the files to delete, given as paths from the install
		// folder with a leading slash.
		write("deleteMe.csv", "2.6,/lib/viejo.jar,/assets/viejo.txt\n");

		String args = runBridge();

		assertEquals("new", Files.readString(dir.resolve("mp08eLauncher.jar")));
		assertFalse(Files.exists(dir.resolve("lib/mp08eLauncher-updater.jar")));
		assertFalse(Files.exists(dir.resolve("resources/mp08e_launcher-updater.properties")));
		Properties props = new Properties();
		try (Reader r = Files.newBufferedReader(dir.resolve("resources/mp08e_launcher.properties"))) {
			props.load(r);
		}
		assertEquals("webServicesConexionMode", props.getProperty("WSConexionMode"));
		assertEquals("S", props.getProperty("mp08e.proxyEnabled"));
		assertEquals("proxy.local", props.getProperty("mp08e.proxyHost"));
		assertEquals("2.6", props.getProperty("mp08e.versionActual"));
		assertFalse(Files.exists(dir.resolve("lib/viejo.jar")));
		assertFalse(Files.exists(dir.resolve("assets/viejo.txt")));
		assertFalse(Files.exists(dir.resolve("deleteMe.csv")));
		assertFalse(Files.exists(dir.resolve("blockFile.dat")));
		char ps = File.pathSeparatorChar;
		assertEquals("-Dmarca=1 -cp ." + ps + "./*" + ps + "./lib/* com.ixvovel.mp08e.launcher.IxvovelLauncher", args);
	}

	@Test
	void aLauncherThatCannotBeReplacedStopsTheUpdate() throws Exception {
		// a launcher that cannot be deleted, as one still locked by the process that is exiting
		write("mp08eLauncher.jar/bloqueado", "old");
		write("lib/mp08eLauncher-updater.jar", "new");
		write("resources/mp08e_launcher.properties", "mp08e.versionActual = 2.4\n");
		write("resources/mp08e_launcher-updater.properties", "mp08e.versionActual = 2.6\n");

		startBridge();

		assertTrue(Files.readString(dir.resolve("ErrorUpdateBridge.log")).contains("mp08eLauncher.jar"));
		// The properties file must be byte-for-byte unchanged, so no merge happens before the
		// launcher swap succeeds.
		assertEquals("mp08e.versionActual = 2.4\n", Files.readString(dir.resolve("resources/mp08e_launcher.properties")));
		assertTrue(Files.exists(dir.resolve("blockFile.dat")));
		// A failed swap must not relaunch the launcher.
		assertFalse(Files.exists(dir.resolve("launched.txt")));
	}

	@Test
	void withoutDeleteMeLogsTheErrorAndStillRelaunches() throws Exception {
		// Only the script and blockFile.dat exist here, with no jars, properties or deleteMe.csv.
		String args = runBridge();

		assertTrue(Files.readString(dir.resolve("ErrorUpdateBridge.log")).contains("deleteMe.csv"));
		assertTrue(args.endsWith("com.ixvovel.mp08e.launcher.IxvovelLauncher"));
		assertFalse(Files.exists(dir.resolve("blockFile.dat")));
	}
}
