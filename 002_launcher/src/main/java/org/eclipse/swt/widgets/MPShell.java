package org.eclipse.swt.widgets;

/**
 * Ventana de la aplicación. Está en este paquete porque SWT solo admite subclases de sus widgets
 * dentro de él.
 */
public class MPShell extends Shell {

	/**
	 * Ventana de primer nivel en el display por defecto.
	 */
	public MPShell() {
		super();
	}

	/**
	 * Ventana hija de parent.
	 * @param parent ventana padre
	 * @param style estilo SWT
	 */
	public MPShell(Shell parent, int style) {
		// parent may be null, which gives a top-level window with the given style.
		super(parent, style);
	}
}
