package com.ixvovel.mp08e.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.launcher.utils.CarpetaInstalacion;
import com.ixvovel.mp08e.launcher.utils.RuntimeUtils;
import com.ixvovel.mp08e.utils.I18nUtils;
import com.ixvovel.mp08e.utils.MainArgsStore;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The main program started as the launcher starts it: ./jre/bin/java -cp .:./*:./lib/* in the
 * install folder. Its window is looked for on the X display (xwininfo).
 */
class IxvovelDeliveryTest {

	private static String xwininfo(String... args) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("xwininfo");
		builder.command().addAll(Arrays.asList(args));
		Process xwininfo = builder.redirectErrorStream(true).start();
		String salida = new String(xwininfo.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		xwininfo.waitFor();
		return salida;
	}

	/** Whether a window with that title is shown (mapped) on the display. */
	private static boolean visible(String titulo) throws Exception {
		for (String linea : xwininfo("-root", "-tree").split("\n")) {
			if (linea.contains("\"" + titulo) && xwininfo("-id", linea.trim().split(" ")[0]).contains("IsViewable")) {
				return true;
			}
		}
		return false;
	}

	@Test
	void lanzarIxvovelAbreLaVentanaPrincipalYLaMantiene() throws Exception {
		CarpetaInstalacion.preparar();
		String titulo = I18nUtils.getInstance().getText("mp08e.aplicacion.title.text");
		assertFalse(visible(titulo));

		MainArgsStore.saveSystemArgs();
		RuntimeUtils.getInstance().lanzarIxvovel();

		ProcessHandle hijo = ProcessHandle.current().children()
				.filter(p -> p.info().commandLine().orElse("").contains(IxvovelDelivery.class.getName()))
				.findFirst().orElseThrow();
		try {
			boolean abierta = false;
			for (int i = 0; i < 100 && !abierta && hijo.isAlive(); i++) {
				Thread.sleep(300);
				abierta = visible(titulo);
			}
			assertTrue(abierta);
			Thread.sleep(1000);
			assertTrue(hijo.isAlive());
		} finally {
			hijo.destroy();
		}
	}
}
