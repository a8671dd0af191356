/*
 * Drives the launcher's main in this JVM under a security manager that turns System.exit into an
 * exception, so each test can then inspect what the run left behind: the lock file, the connection
 * mode, the proxy system properties and the default Authenticator. lanzar schedules a button press
 * before calling main, because main's modal dialogs block in their own event loops and only a
 * timer on the same Display can answer them. principal finds the child JVM running
 * IxvovelDelivery, and visible finds its window through xwininfo. limpiar undoes all of this after
 * every test, so each test starts unlocked, with no proxy and with no child.
 */
package com.ixvovel.mp08e.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.bo.utils.Encryptor;
import com.ixvovel.mp08e.bo.utils.LauncherPropertiesReader;
import com.ixvovel.mp08e.gui.IxvovelDelivery;
import com.ixvovel.mp08e.launcher.utils.CarpetaInstalacion;
import com.ixvovel.mp08e.launcher.utils.PropertiesReader;
import com.ixvovel.mp08e.launcher.utils.PulsadorBotones;
import com.ixvovel.mp08e.utils.I18nUtils;
import com.ixvovel.mp08e.utils.controllers.UrlConexionController;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * IxvovelLauncher.main in an install folder (the working directory) with no web-service server
 * running. It runs in this JVM, its System.exit stopped by a security manager, and its dialogs
 * are answered here; the main program it starts is a child JVM, whose window is looked for on
 * the X display (xwininfo).
 */
class IxvovelLauncherTest {

	/**
	 * The ten proxy system properties, for http and https, that the proxy test asserts; limpiar
	 * clears each one so a value set by one test never reaches the next.
	 */
	private static final String[] PROXY = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
			"http.proxyUser", "http.proxyPassword", "https.proxyUser", "https.proxyPassword", "http.nonProxyHosts",
			"https.nonProxyHosts" };

	/**
	 * preparar returns early after its first run, so other test classes that share the folder do
	 * not build it again.
	 */
	@BeforeAll
	static void carpeta() throws Exception {
		CarpetaInstalacion.preparar();
	}

	@AfterEach
	void limpiar() throws Exception {
		// Ends the main program a test started; otherwise principal could pick up this old child
		// in a later test.
		principal().ifPresent(ProcessHandle::destroy);
		// A lock left here would make the next launch warn and start nothing, as the second test
		// shows.
		Files.deleteIfExists(Paths.get("blockFile.dat"));
		Arrays.stream(PROXY).forEach(System::clearProperty);
		// The proxy test makes the launcher install a default Authenticator; resetting it keeps
		// the proxy credentials out of later tests.
		Authenticator.setDefault(null);
	}

	private static String texto(String clave) {
		return I18nUtils.getInstance().getText(clave);
	}

	/** Runs the launcher pressing Aceptar in its dialog; returns the dialog's message. */
	private static List<String> lanzar() throws Exception {
		// This must be registered before main runs, because the timer fires from inside the modal
		// loop of the launcher's dialog. The list is empty now and is filled only when the button
		// is pressed.
		List<String> mensajes = PulsadorBotones.pulsarAlAparecer(Display.getDefault(), texto("dialog.aceptar.text"));
		// checkPermission allows everything, so the launcher's own work and the later removal of
		// this manager are not refused; only checkExit is turned into an exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permiso) {
			}

			@Override
			public void checkExit(int estado) {
				throw new SecurityException("System.exit(" + estado + ")");
			}
		});
		try {
			// main ends either by returning or through System.exit, which here arrives as the
			// SecurityException caught below.
			IxvovelLauncher.main(new String[0]);
		} catch (SecurityException e) {
			// System.exit
		} finally {
			// Removed in finally, so exits are not left blocked for the rest of the JVM even when
			// main fails.
			System.setSecurityManager(null);
		}
		return mensajes;
	}

	/** The main program started by the launcher. */
	private static Optional<ProcessHandle> principal() {
		// Looks only at direct children of this JVM whose command line names IxvovelDelivery; the
		// Optional is empty when none was started or when the command line cannot be read.
		return ProcessHandle.current().children()
				.filter(p -> p.info().commandLine().orElse("").contains(IxvovelDelivery.class.getName())).findFirst();
	}

	private static String xwininfo(String... args) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("xwininfo");
		builder.command().addAll(Arrays.asList(args));
		// Error output is merged into standard output, so reading one stream to its end cannot
		// stall on a full error pipe; waitFor then only collects the exit.
		Process xwininfo = builder.redirectErrorStream(true).start();
		String salida = new String(xwininfo.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		xwininfo.waitFor();
		return salida;
	}

	/** Whether a window with that title is shown (mapped) on the display. */
	private static boolean visible(String titulo) throws Exception {
		// -root -tree lists every window with its id first and its title in quotes; the id is the
		// first token of the trimmed line, and -id on it reports IsViewable only when the window
		// is mapped.
		for (String linea : xwininfo("-root", "-tree").split("\n")) {
			if (linea.contains("\"" + titulo) && xwininfo("-id", linea.trim().split(" ")[0]).contains("IsViewable")) {
				return true;
			}
		}
		return false;
	}

	@Test
	void sinServidoresTomaElBloqueoAvisaYAbreLaVentanaPrincipal() throws Exception {
		// With no server reachable, exactly one dialog appears, the not-connected error, and the
		// launch still goes on to lock and start the main program.
		List<String> mensajes = lanzar();

		assertEquals(List.of(texto("mp08e.error.webServicesNoConectado")), mensajes);
		assertEquals(UrlConexionController.WEB_SERVICES_NO_CONEXION_MODE,
				UrlConexionController.getInstance().getWebServicesDomainConexionMode());
		assertTrue(Files.exists(Paths.get("blockFile.dat")));
		ProcessHandle hijo = principal().orElseThrow();
		boolean abierta = false;
		// Polls up to 100 times at 300 ms, about 30 s, and stops early once the window shows or
		// the child exits, so a crashed child fails quickly.
		for (int i = 0; i < 100 && !abierta && hijo.isAlive(); i++) {
			Thread.sleep(300);
			abierta = visible(texto("mp08e.aplicacion.title.text"));
		}
		assertTrue(abierta);
		// The second check after a pause shows that the child stayed up after its window appeared.
		Thread.sleep(1000);
		assertTrue(hijo.isAlive());
	}

	@Test
	void segundoArranqueConElBloqueoTomadoAvisaYNoArrancaNada() throws Exception {
		// A lock that already exists means an instance is running.
		Files.createFile(Paths.get("blockFile.dat"));

		List<String> mensajes = lanzar();

		assertEquals(List.of(texto("mp08e.warning.aplicacionBloqueada")), mensajes);
		assertTrue(principal().isEmpty());
	}

	@Test
	void alCerrarLaVentanaPrincipalSeLiberaElBloqueoYElLanzadorArrancaDeNuevo() throws Exception {
		Files.createFile(Paths.get("blockFile.dat"));
		// el usuario cierra la ventana principal
		Display.getDefault().timerExec(1000, () -> Arrays.stream(Display.getDefault().getShells()).forEach(Shell::close));
		// The timer above fires about a second into this call's event loop on the same thread and
		// closes the window, which ends the loop; main then removes blockFile.dat, and the next
		// lanzar gets a new default Display.
		IxvovelDelivery.main(new String[0]);
		assertFalse(Files.exists(Paths.get("blockFile.dat")));

		// Once unlocked, a new launch takes the normal path again: the not-connected error and a
		// started child.
		assertEquals(List.of(texto("mp08e.error.webServicesNoConectado")), lanzar());
		assertTrue(principal().isPresent());
	}

	@Test
	void conElProxyActivadoFijaElProxySusCredencialesYSusExcepciones() throws Exception {
		Map<String, String> proxy = new LinkedHashMap<>();
		proxy.put("mp08e.proxyEnabled", "S");
		proxy.put("mp08e.proxyHost", "proxy.ejemplo");
		proxy.put("mp08e.proxyPort", "3128");
		proxy.put("mp08e.proxyUser", "usuario");
		// Stored encrypted; the assertions below expect the decrypted text both in the system
		// properties and from the Authenticator.
		proxy.put("mp08e.proxyPass", Encryptor.encrypt("secreto"));
		// Spaces and ';' separators are deliberate: the assertion below expects every entry
		// trimmed and the entries joined with '|'.
		proxy.put("mp08e.proxyExceptions", " localhost; *.ejemplo.com ;127.0.0.1");
		Map<String, String> enviadas = new LinkedHashMap<>();
		proxy.forEach((clave, valor) -> {
			// Keeps each key's current value before overwriting it, so finally can restore both
			// shared readers for the other tests in this JVM.
			enviadas.put(clave, PropertiesReader.getInstance().getPropertyAsString(clave));
			PropertiesReader.getInstance().setProperty(clave, valor);
			LauncherPropertiesReader.getInstance().setProperty(clave, valor);
		});
		try {
			lanzar();
		} finally {
			enviadas.forEach((clave, valor) -> {
				PropertiesReader.getInstance().setProperty(clave, valor);
				LauncherPropertiesReader.getInstance().setProperty(clave, valor);
			});
		}

		for (String esquema : new String[] { "http", "https" }) {
			assertEquals("proxy.ejemplo", System.getProperty(esquema + ".proxyHost"));
			assertEquals("3128", System.getProperty(esquema + ".proxyPort"));
			assertEquals("usuario", System.getProperty(esquema + ".proxyUser"));
			assertEquals("secreto", System.getProperty(esquema + ".proxyPassword"));
			assertEquals("localhost|*.ejemplo.com|127.0.0.1", System.getProperty(esquema + ".nonProxyHosts"));
		}
		// Asks the default Authenticator as a proxy request for the configured host and port, and
		// expects back the configured user and the decrypted password.
		PasswordAuthentication credenciales = Authenticator.requestPasswordAuthentication("proxy.ejemplo", null, 3128,
				"http", "", "basic", null, Authenticator.RequestorType.PROXY);
		assertEquals("usuario", credenciales.getUserName());
		assertEquals("secreto", new String(credenciales.getPassword()));
		// another server asking for credentials gets none of the proxy's
		assertNull(Authenticator.requestPasswordAuthentication("servidor.ejemplo", null, 443, "https", "", "basic", null,
				Authenticator.RequestorType.SERVER));
		// The proxy settings do not stop the launch: the main program is still started.
		assertTrue(principal().isPresent());
	}
}
