/*
 * Checks the version façade against local servers started in a fresh working folder: it must
 * return the version, the changelog and a block flag of "N". With no server running, the call must
 * throw BO_00013 and write exactly one formatted line to ErrorWSInit.log.
 */
package com.ixvovel.mp08e.bo.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.integracion.ws.version.SENDERPeticionEmpresaVersionMDResponseType;
import com.ixvovel.mp08e.stubs.ixvovel.ServidoresIxvovel;

/**
 * Versión publicada en el servidor (stand-in de stubs/servers), y el error cuando no responde.
 */
class VersionFacadeTest {

	@Test
	void daLaVersionElChangelogYElBloqueoDelServidor() throws Exception {
		final File carpeta = new File("ixvovel-version");
		// The folder is removed first so the servers start on an empty folder.
		FileUtils.deleteQuietly(carpeta);
		final ServidoresIxvovel servidores = ServidoresIxvovel.arrancar(Paths.get(carpeta.getPath()));
		try {
			final SENDERPeticionEmpresaVersionMDResponseType version = VersionFacadeFactory.getInstance().getVersionFacade().getVersionServidor();

			assertEquals("1.0.1", version.getVersion());
			assertEquals("1.0.1: corrección de la firma de nóminas.", version.getChangelog());
			assertEquals("N", version.getBlock());
		} finally {
			// Stopped in finally so the servers do not outlive this test when an assertion fails.
			servidores.parar();
		}
	}

	@Test
	void sinServidorAnotaElErrorEnErrorWSInitYDaBO00013() throws Exception {
		final File log = new File("ErrorWSInit.log");
		// Removed first so the single-line check counts only this call's entry.
		FileUtils.deleteQuietly(log);

		final BoException e = assertThrows(BoException.class, () -> VersionFacadeFactory.getInstance().getVersionFacade().getVersionServidor());

		assertTrue(e.getMessage().startsWith("BO_00013"), e.getMessage());
		final List<String> lineas = FileUtils.readLines(log, "UTF-8");
		assertEquals(1, lineas.size());
		// Expected line: a four-digit group and five dot-separated two-digit groups, then
		// "-->ERROR VERSION_UPDATE_SERVICE:" and any text.
		assertTrue(lineas.get(0).matches("\\d{4}(\\.\\d{2}){5}-->ERROR VERSION_UPDATE_SERVICE:.*"), lineas.get(0));
	}
}
