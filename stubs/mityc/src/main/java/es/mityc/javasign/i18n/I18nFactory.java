package es.mityc.javasign.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the MITyC library's I18nFactory: serves a message dictionary, read from the
 * resource bundle of the same name (i18n/&lt;nombre&gt;.properties).
 */
public final class I18nFactory {

	private I18nFactory() {
	}

	public static II18nManager getI18nManager(String nombre) {
		return clave -> {
			try {
				return ResourceBundle.getBundle("i18n/" + nombre).getString(clave);
			} catch (MissingResourceException e) {
				return clave;
			}
		};
	}
}
