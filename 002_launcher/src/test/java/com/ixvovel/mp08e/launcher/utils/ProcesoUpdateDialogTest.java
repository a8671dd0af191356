/*
 * Opens ProcesoUpdateDialog against a local HTTP server that serves a temporary folder, with 2.5
 * as the installed version and 2.6 as the one offered. Each test first writes or removes
 * mp08eUpdate.zip in that folder. It then lets PulsadorBotones press a button while the dialog
 * runs its own loop, and afterwards checks what was written to the working directory. limpiar
 * deletes those outputs before every test so a previous run cannot make an assertion pass.
 */
package com.ixvovel.mp08e.launcher.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.utils.I18nUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.MPShell;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixvovel.mp08e.stubs.update.UpdateZipServer;

/**
 * The update dialog in an install folder: UpdateThread downloads mp08e.update.zipUrl from the
 * stand-in server and unpacks it into the folder.
 */
class ProcesoUpdateDialogTest {

	/**
	 * Static, so that the server started once in arrancar and both tests use the same folder.
	 */
	@TempDir
	static Path servidor;

	private static HttpServer server;

	@BeforeAll
	static void arrancar() throws Exception {
		CarpetaInstalacion.preparar();
		server = UpdateZipServer.start(UpdateZipServer.PORT, servidor);
		// With 2.5 installed, the first test expects sql/020500.sql to be skipped and
		// sql/020600.sql to be unpacked.
		PropertiesReader.getInstance().setProperty("mp08e.versionActual", "2.5");
	}

	@AfterAll
	static void parar() {
		server.stop(0);
	}

	@BeforeEach
	void limpiar() {
		FileUtils.deleteQuietly(new File("actualizado"));
		FileUtils.deleteQuietly(new File("sql"));
		FileUtils.deleteQuietly(new File("ErrorUpdateProcess.log"));
	}

	/** Opens the dialog as UpdateUtils does, pressing the enabled button with the text of the key. */
	private ProcesoUpdateDialog abrir(String botonPulsado) {
		Shell padre = new MPShell();
		// The parent shell is never opened; it only gives the dialog a Display and a parent, and
		// it is disposed below unless that has already happened.
		ProcesoUpdateDialog dialog = new ProcesoUpdateDialog(padre, "2.6");
		// Registered before open, because open blocks in the dialog's loop until a press closes
		// it.
		PulsadorBotones.pulsarAlAparecer(padre.getDisplay(), I18nUtils.getInstance().getText(botonPulsado));
		dialog.open();
		if (!padre.isDisposed()) {
			padre.dispose();
		}
		return dialog;
	}

	@Test
	void descargaYDescomprimeElZipConLosSqlPosterioresALaVersionActual() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(servidor.resolve("mp08eUpdate.zip")))) {
			// Each entry holds its own name as content, so a file that is read back shows which
			// entry it came from.
			for (String nombre : new String[] { "actualizado/nuevo.txt", "sql/020500.sql", "sql/020600.sql" }) {
				zip.putNextEntry(new ZipEntry(nombre));
				zip.write(nombre.getBytes(StandardCharsets.UTF_8));
			}
		}

		// The button starts the download; open returns only after the unpacking has ended.
		ProcesoUpdateDialog dialog = abrir("versionUpdateDialog.actualizar.text");

		assertTrue(dialog.isCorrecto());
		assertEquals("actualizado/nuevo.txt", Files.readString(Paths.get("actualizado/nuevo.txt")));
		assertEquals("sql/020600.sql", Files.readString(Paths.get("sql/020600.sql")));
		assertFalse(Files.exists(Paths.get("sql/020500.sql")));
	}

	@Test
	void sinZipEnElServidorAvisaYAnotaElError() throws Exception {
		// Without the zip the download fails and an error must be accepted, so the button pressed
		// is aceptar.
		Files.deleteIfExists(servidor.resolve("mp08eUpdate.zip"));

		ProcesoUpdateDialog dialog = abrir("dialog.aceptar.text");

		assertFalse(dialog.isCorrecto());
		assertTrue(Files.readString(Paths.get("ErrorUpdateProcess.log")).contains("Excepcion en update"));
		assertFalse(Files.exists(Paths.get("actualizado")));
	}
}
