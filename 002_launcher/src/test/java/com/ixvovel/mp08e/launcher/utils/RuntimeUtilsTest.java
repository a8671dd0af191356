/*
 * Starts the real launch from this JVM and watches the processes it leaves: the bridge, then a
 * launcher running in the same working directory. An empty jar is placed as
 * lib/mp08eLauncher-updater.jar, so its size identifies it once it has been moved to
 * ./mp08eLauncher.jar. The finally block kills whatever launcher and main program came up and
 * deletes every file the run may leave, because the other test classes use the same folder.
 */
package com.ixvovel.mp08e.launcher.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.gui.IxvovelDelivery;
import com.ixvovel.mp08e.launcher.IxvovelLauncher;
import com.ixvovel.mp08e.utils.MainArgsStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;

/**
 * lanzarIxvovel in an install folder that holds lib/mp08eLauncher-updater.jar: the update bridge
 * must start, put that jar in place of ./mp08eLauncher.jar and start the launcher again.
 */
class RuntimeUtilsTest {

	/** A process of this folder (its working directory) whose command line names the class. */
	private static Optional<ProcessHandle> enEstaCarpeta(String clase) {
		// Matches processes by working directory through /proc/<pid>/cwd, which is Linux only; a
		// process whose link cannot be read, for example one that has exited, is skipped.
		Path aqui = Paths.get("").toAbsolutePath();
		return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(clase)).filter(p -> {
			try {
				return Files.isSameFile(Paths.get("/proc", String.valueOf(p.pid()), "cwd"), aqui);
			} catch (IOException e) {
				return false;
			}
		}).findFirst();
	}

	@Test
	void conElLanzadorNuevoEnLibArrancaElPuenteQueLoPoneYRelanza() throws Exception {
		CarpetaInstalacion.preparar();
		Path nuevo = Paths.get("lib/mp08eLauncher-updater.jar");
		new JarOutputStream(Files.newOutputStream(nuevo)).close();
		long tamano = Files.size(nuevo);
		MainArgsStore.saveSystemArgs();
		try {
			RuntimeUtils.getInstance().lanzarIxvovel();

			Optional<ProcessHandle> lanzador = Optional.empty();
			// Waits up to 100 times 200 ms, about 20 s, for the launcher that the bridge starts
			// again.
			for (int i = 0; i < 100 && lanzador.isEmpty(); i++) {
				Thread.sleep(200);
				lanzador = enEstaCarpeta(IxvovelLauncher.class.getName());
			}
			assertTrue(lanzador.isPresent());
			assertFalse(Files.exists(nuevo));
			// The same size as the empty jar written above shows that this file is the moved jar.
			assertEquals(tamano, Files.size(Paths.get("mp08eLauncher.jar")));
		} finally {
			enEstaCarpeta(IxvovelLauncher.class.getName()).ifPresent(ProcessHandle::destroyForcibly);
			enEstaCarpeta(IxvovelDelivery.class.getName()).ifPresent(ProcessHandle::destroyForcibly);
			Files.deleteIfExists(nuevo);
			Files.deleteIfExists(Paths.get("mp08eLauncher.jar"));
			Files.deleteIfExists(Paths.get("blockFile.dat"));
			Files.deleteIfExists(Paths.get("ErrorUpdateBridge.log"));
		}
	}
}
