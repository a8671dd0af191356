package com.ixvovel.mp08e.launcher.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Acts as the user on the UI thread: presses the first enabled button with the given text once it
 * shows up in any window and is still there a moment later (its window has been opened, as a user
 * sees it). After 30 s without one it closes every window, so no modal loop hangs.
 * Returns the list where it puts the texts of the labels of the window whose button it pressed.
 */
public final class PulsadorBotones {

	private static final int INTERVALO = 200;

	private PulsadorBotones() {
	}

	public static List<String> pulsarAlAparecer(final Display display, final String texto) {
		final List<String> mensajes = new ArrayList<>();
		display.timerExec(INTERVALO, new Runnable() {
			private int intentos;
			private Button visto;

			@Override
			public void run() {
				Button boton = buscar(display.getShells(), texto);
				// Pressed only when the same button is found on two ticks in a row, 200 ms apart.
				if (boton != null && boton == visto) {
					// Labels are read before the press, which may dispose their window.
					textos(boton.getShell().getChildren(), mensajes);
					boton.notifyListeners(SWT.Selection, new Event());
				} else if (++intentos < 150) {
					visto = boton;
					display.timerExec(INTERVALO, this);
				} else {
					for (Shell shell : display.getShells()) {
						shell.dispose();
					}
				}
			}
		});
		// Filled later on the UI thread; read it only after the modal loop has returned.
		return mensajes;
	}

	private static void textos(Control[] controles, List<String> mensajes) {
		for (Control control : controles) {
			if (control instanceof Label) {
				mensajes.add(((Label) control).getText());
			}
		}
	}

	private static Button buscar(Control[] controles, String texto) {
		for (Control control : controles) {
			// Depth-first in window order; the first enabled match wins.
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
