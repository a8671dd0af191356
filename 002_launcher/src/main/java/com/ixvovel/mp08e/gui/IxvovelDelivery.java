package com.ixvovel.mp08e.gui;

import com.ixvovel.mp08e.gui.utils.BlockUtils;
import com.ixvovel.mp08e.utils.I18nUtils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MPShell;
import org.eclipse.swt.widgets.Shell;

/**
 * Programa principal, que el lanzador arranca en otra JVM: abre la ventana principal y la mantiene
 * hasta que el usuario la cierra; entonces libera el bloqueo que tomó el lanzador.
 */
public final class IxvovelDelivery {

	private IxvovelDelivery() {
	}

	public static void main(String[] args) {
		Shell shell = new MPShell();
		shell.setText(I18nUtils.getInstance().getText("mp08e.aplicacion.title.text"));
		shell.open();

		Display display = shell.getDisplay();
		// Runs until the window is disposed; sleep blocks while no event is pending instead of
		// spinning.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		// Reached only after the window is gone, so the lock stays for as long as it is open.
		BlockUtils.getInstance().desbloquearBat();
	}
}
