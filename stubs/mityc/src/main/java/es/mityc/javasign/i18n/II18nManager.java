package es.mityc.javasign.i18n;

/**
 * Stand-in for the MITyC library's II18nManager: the texts of one message dictionary.
 */
public interface II18nManager {

	/** Texto de la clave en el idioma por defecto; la propia clave si no existe. */
	String getLocalMessage(String clave);
}
