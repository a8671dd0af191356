package com.ixvovel.mp08e.gui.utils;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Colocación de ventanas.
 */
public final class PanelUtils {

	private static final PanelUtils INSTANCE = new PanelUtils();

	public static PanelUtils getInstance() {
		return INSTANCE;
	}

	private PanelUtils() {
	}

	/**
	 * Centra la ventana sobre su padre o, si el padre no está a la vista, sobre su monitor.
	 * @param parent ventana padre
	 * @param shell ventana a centrar
	 */
	public void centerShellOnParent(Shell parent, Shell shell) {
		// A null or hidden parent falls back to the client area of the shell's monitor.
		Rectangle area = parent != null && parent.isVisible() ? parent.getBounds() : shell.getMonitor().getClientArea();
		Rectangle tamanyo = shell.getBounds();
		// Example: parent at x 100 and 800 wide, shell 400 wide, gives x 300. A shell larger than
		// the area starts before it.
		shell.setLocation(area.x + (area.width - tamanyo.width) / 2, area.y + (area.height - tamanyo.height) / 2);
	}
}
