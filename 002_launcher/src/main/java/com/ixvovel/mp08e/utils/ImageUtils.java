package com.ixvovel.mp08e.utils;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Imágenes de la aplicación. Por ahora son imágenes en blanco del tamaño de cada una.
 */
public final class ImageUtils {

	/**
	 * Imágenes disponibles, con su tamaño en píxeles.
	 */
	public enum ImageEnum {
		/**
		 * Used for both width and height: SMALL_ICON gives a 16 by 16 image.
		 */
		SMALL_ICON(16);

		private final int tamanyo;

		ImageEnum(int tamanyo) {
			this.tamanyo = tamanyo;
		}
	}

	private static final ImageUtils INSTANCE = new ImageUtils();

	public static ImageUtils getInstance() {
		return INSTANCE;
	}

	private ImageUtils() {
	}

	/**
	 * Each call creates a new native image; the caller owns it and must dispose it.
	 */
	public Image getImage(Display display, ImageEnum imagen) {
		return new Image(display, imagen.tamanyo, imagen.tamanyo);
	}
}
