package org.eclipse.swt.widgets;

/**
 * Etiqueta de la aplicación.
 */
public class MPLabel extends Label {

	/**
	 * Lives in this package so SWT's subclass check accepts a Label subclass.
	 */
	public MPLabel(Composite parent, int style) {
		super(parent, style);
	}
}
