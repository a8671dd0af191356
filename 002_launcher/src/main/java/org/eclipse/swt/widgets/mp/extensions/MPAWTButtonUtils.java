package org.eclipse.swt.widgets.mp.extensions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Estructuras para colocar botones.
 */
public final class MPAWTButtonUtils {

	private MPAWTButtonUtils() {
	}

	/**
	 * Crea, en la columna de una ventana con GridLayout, una botonera alineada a la derecha donde los
	 * botones se colocan en fila.
	 * @param shell ventana
	 * @return la botonera
	 */
	public static Composite oneColumnKeypadStructure(Shell shell) {
		Composite botonera = new Composite(shell, SWT.NONE);
		// grabExcessHorizontalSpace widens the cell to the whole column, so SWT.END puts the
		// buttons at its right edge.
		botonera.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		// Buttons sit side by side in creation order.
		botonera.setLayout(new RowLayout(SWT.HORIZONTAL));
		return botonera;
	}
}
