/*
 * Runs the whole update check against two local servers that share one temporary folder: the
 * version service reads datos.xml, which offers 2.6 with bloqueo N, and the zip server hands out
 * mp08eUpdate.zip, whose one entry nuevo/leeme.txt holds 2.6. Before each test the installed
 * version is reset to 2.5 and saved, so test4updates always finds a newer version. The buttons to
 * press are queued before test4updates starts, since its dialogs block the thread. The result, the
 * unpacked files and the version saved in resources/mp08e_launcher.properties are checked
 * afterwards.
 */
package com.ixvovel.mp08e.launcher.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.stubs.ixvovel.ServidoresIxvovel;
import com.ixvovel.mp08e.stubs.update.UpdateZipServer;
import com.ixvovel.mp08e.utils.I18nUtils;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update as the launcher runs it on Windows, UpdateUtils.test4updates() in an install
 * folder: version 2.6 from the stand-in version service, the user's answer in the dialog, the zip
 * from the stand-in update server.
 */
class UpdateUtilsTest {

	@TempDir
	static Path servidor;

	private static ServidoresIxvovel servicios;
	private static HttpServer zip;

	@BeforeAll
	static void arrancar() throws Exception {
		CarpetaInstalacion.preparar();
		Files.writeString(servidor.resolve("datos.xml"),
				"<datos><version numero=\"2.6\" bloqueo=\"N\"><changelog>Firma de facturas</changelog></version></datos>");
		try (ZipOutputStream salida = new ZipOutputStream(Files.newOutputStream(servidor.resolve("mp08eUpdate.zip")))) {
			salida.putNextEntry(new ZipEntry("nuevo/leeme.txt"));
			salida.write("2.6".getBytes(StandardCharsets.UTF_8));
		}
		servicios = ServidoresIxvovel.arrancar(servidor);
		zip = UpdateZipServer.start(UpdateZipServer.PORT, servidor);
	}

	@AfterAll
	static void parar() throws Exception {
		zip.stop(0);
		servicios.parar();
	}

	@BeforeEach
	void versionInstalada() {
		FileUtils.deleteQuietly(Paths.get("nuevo").toFile());
		PropertiesReader.getInstance().setProperty("mp08e.versionActual", "2.5");
		// Saved and not only set, because versionGuardada reads the file on disk; without this, a
		// 2.6 saved by the previous test would still be there.
		PropertiesReader.getInstance().save();
	}

	/** Runs test4updates pressing the buttons of the keys as they show up. */
	private static boolean test4updates(String... botones) throws Exception {
		for (String boton : botones) {
			// Each key gets its own timer, so every press waits on its own; a key whose button
			// never shows makes every window close after about 30 s.
			PulsadorBotones.pulsarAlAparecer(Display.getDefault(), I18nUtils.getInstance().getText(boton));
		}
		return UpdateUtils.getInstance().test4updates();
	}

	private static String versionGuardada() throws Exception {
		// A fresh PropertiesConfiguration reads the file itself, so the value checked is what
		// test4updates saved rather than what PropertiesReader holds in memory.
		return new PropertiesConfiguration("resources/mp08e_launcher.properties").getString("mp08e.versionActual");
	}

	@Test
	void actualizarDescomprimeElZipYAnotaLaVersionNueva() throws Exception {
		// Two presses: boton.actualizar answers the version dialog, and actualizar.text then
		// starts the download in the progress dialog opened after it.
		assertTrue(test4updates("versionUpdateDialog.boton.actualizar.text", "versionUpdateDialog.actualizar.text"));

		assertEquals("2.6", Files.readString(Paths.get("nuevo/leeme.txt")));
		assertEquals("2.6", versionGuardada());
	}

	@Test
	void salirNoActualizaYNoDejaArrancar() throws Exception {
		// Salir is the last button in either form of the version dialog, so the answer is "2";
		// nothing is downloaded and the saved version stays at 2.5.
		assertFalse(test4updates("versionUpdateDialog.boton.salir.text"));

		assertFalse(Files.exists(Paths.get("nuevo")));
		assertEquals("2.5", versionGuardada());
	}
}
