package com.ixvovel.mp08e.utils;

import java.util.ResourceBundle;

/**
 * Textos de la aplicación, leídos de resources/mp08e_messages.properties.<br/>
 * Es un <i>singleton</i> al uso
 */
public final class I18nUtils {

	private static final String MESSAGES_BUNDLE = "resources.mp08e_messages";

	private static final I18nUtils INSTANCE = new I18nUtils();

	/**
	 * Loaded once, with the default locale, when the class is initialised. A missing bundle stops
	 * the class from loading.
	 */
	private final ResourceBundle messages = ResourceBundle.getBundle(MESSAGES_BUNDLE);

	public static I18nUtils getInstance() {
		return INSTANCE;
	}

	private I18nUtils() {
	}

	public String getText(String key) {
		// An unknown key throws MissingResourceException.
		return messages.getString(key);
	}
}
