package com.ixvovel.mp08e.launcher.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Acts as the user on the UI thread: presses the first enabled button with the given text once it
 * shows up in any window. After 30 s without one it closes every window, so no modal loop hangs.
 */
public final class PulsadorBotones {

	private static final int INTERVALO = 200;

	private PulsadorBotones() {
	}

	public static void pulsarAlAparecer(final Display display, final String texto) {
		display.timerExec(INTERVALO, new Runnable() {
			private int intentos;

			@Override
			public void run() {
				Button boton = buscar(display.getShells(), texto);
				if (boton != null) {
					boton.notifyListeners(SWT.Selection, new Event());
				} else if (++intentos < 150) {
					display.timerExec(INTERVALO, this);
				} else {
					for (Shell shell : display.getShells()) {
						shell.dispose();
					}
				}
			}
		});
	}

	private static Button buscar(Control[] controles, String texto) {
		for (Control control : controles) {
			if (control instanceof Button && control.isEnabled() && texto.equals(((Button) control).getText())) {
				return (Button) control;
			}
			Button boton = control instanceof Composite ? buscar(((Composite) control).getChildren(), texto) : null;
			if (boton != null) {
				return boton;
			}
		}
		return null;
	}
}
