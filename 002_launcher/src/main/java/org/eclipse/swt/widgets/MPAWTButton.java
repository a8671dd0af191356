package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * Botón de la aplicación, con su texto y, si se da, su imagen.
 */
public class MPAWTButton extends Button {

	/**
	 * Lives in this package so SWT's subclass check accepts a Button subclass.
	 */
	public MPAWTButton(Composite parent, String text, Image image) {
		super(parent, SWT.PUSH);
		setText(text);
		if (image != null) {
			setImage(image);
		}
	}

	/**
	 * Ejecuta la acción cada vez que se pulsa el botón.
	 * @param accion acción
	 */
	public void addEventActionListener(final Runnable accion) {
		// Each call adds another listener; notifyListeners with SWT.Selection also runs the
		// action.
		addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				accion.run();
			}
		});
	}
}
