package com.ixvovel.mp08e.gui.utils;

import com.ixvovel.mp08e.utils.GeneralUtils;
import com.ixvovel.mp08e.utils.I18nUtils;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MPAWTButton;
import org.eclipse.swt.widgets.MPLabel;
import org.eclipse.swt.widgets.MPShell;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.mp.extensions.MPAWTButtonUtils;

/**
 * Diálogos modales de la aplicación: un mensaje y una fila de botones; cada uno espera a que el
 * usuario pulse un botón.
 */
public final class DialogUtils {

	private static final DialogUtils INSTANCE = new DialogUtils();

	public static DialogUtils getInstance() {
		return INSTANCE;
	}

	private DialogUtils() {
	}

	/**
	 * Aviso que el usuario debe aceptar.
	 */
	public void showBlockDialog(Shell parent, String mensaje) {
		abrirDialogo(parent, mensaje, getText("dialog.aceptar.text"));
	}

	/**
	 * Mensaje informativo que el usuario debe aceptar.
	 */
	public void showInfoNotifDialog(Shell parent, String mensaje) {
		abrirDialogo(parent, mensaje, getText("dialog.aceptar.text"));
	}

	/**
	 * Ofrece la nueva versión con sus cambios.
	 * @param updateNeeded si la actualización es obligatoria (no se ofrece seguir sin actualizar)
	 * @return "0" actualizar, "1" seguir sin actualizar, "2" salir
	 */
	public String showVersionUpdateDialog(Shell parent, boolean updateNeeded, String changelog) {
		String mensaje = getText("versionUpdateDialog.nuevaVersion.text") + "\n\n" + StringUtils.defaultString(changelog);
		String actualizar = getText("versionUpdateDialog.boton.actualizar.text");
		String salir = getText("versionUpdateDialog.boton.salir.text");
		if (updateNeeded) {
			// Mandatory update: only Update (index 0) and Exit (index 1) are shown, and anything
			// but Update becomes "2".
			return abrirDialogo(parent, mensaje, actualizar, salir) == 0 ? "0" : "2";
		}
		// Otherwise the button index is the answer: 0 update, 1 continue, 2 exit.
		return String.valueOf(abrirDialogo(parent, mensaje, actualizar, getText("versionUpdateDialog.boton.continuar.text"), salir));
	}

	/**
	 * Impide cerrar la ventana con la tecla Escape.
	 */
	public void disableClosingWithScape(Shell shell) {
		// Escape arrives as a traversal; cancelling it stops the default close of the dialog
		// shell.
		shell.addListener(SWT.Traverse, event -> {
			if (event.detail == SWT.TRAVERSE_ESCAPE) {
				event.doit = false;
			}
		});
	}

	/**
	 * Lleva la barra desde su valor actual hasta valor, de paso en paso, esperando entre pasos.
	 * @param espera milisegundos entre pasos
	 */
	public void setProgressValue(ProgressBar progressBar, int valor, long espera, int paso) {
		// Example: from 20 to 50 with paso 10 it shows 30 and 40, then sets 50. paso must be above
		// zero or the loop never ends; a valor at or below the current value is set at once.
		for (int i = progressBar.getSelection() + paso; i < valor; i += paso) {
			progressBar.setSelection(i);
			// This thread sleeps instead of dispatching events, so update forces the repaint now.
			progressBar.update();
			GeneralUtils.getInstance().sleep(espera);
		}
		progressBar.setSelection(valor);
	}

	/**
	 * Abre un diálogo modal con el mensaje y los botones, y espera a que se cierre.
	 * @return el índice del botón pulsado, o el del último si la ventana se cierra de otro modo
	 */
	private int abrirDialogo(Shell parent, String mensaje, String... botones) {
		final Shell dialogo = new MPShell(parent, SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
		disableClosingWithScape(dialogo);
		dialogo.setText(getText("mp08e.aplicacion.title.text"));
		dialogo.setLayout(new GridLayout(1, false));

		Label texto = new MPLabel(dialogo, SWT.WRAP);
		GridData textoGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textoGridData.widthHint = 400;
		texto.setLayoutData(textoGridData);
		texto.setText(mensaje);

		// One-slot array so the listeners can write it; starting at the last index makes a dialog
		// disposed without a press report the last button.
		final int[] pulsado = { botones.length - 1 };
		Composite botonera = MPAWTButtonUtils.oneColumnKeypadStructure(dialogo);
		for (int i = 0; i < botones.length; i++) {
			final int indice = i;
			new MPAWTButton(botonera, botones[i], null).addEventActionListener(() -> {
				pulsado[0] = indice;
				dialogo.dispose();
			});
		}

		// Packed before centring so centerShellOnParent reads the final size.
		dialogo.pack();
		dialogo.open();
		PanelUtils.getInstance().centerShellOnParent(parent, dialogo);

		Display display = dialogo.getDisplay();
		// Nested event loop: blocks the caller, on the UI thread, until a button disposes the
		// dialog.
		while (!dialogo.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return pulsado[0];
	}

	private String getText(String clave) {
		return I18nUtils.getInstance().getText(clave);
	}
}
