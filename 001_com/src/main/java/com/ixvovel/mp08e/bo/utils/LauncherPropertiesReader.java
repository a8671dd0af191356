/*
 * Loads one properties file into a singleton when the class initializes, and offers typed reads,
 * in-memory writes and a save back to that file. setProperty changes nothing on disk until save
 * runs.
 */
package com.ixvovel.mp08e.bo.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public final class LauncherPropertiesReader {

    private static final String LAUNCHER_PROPERTIES_PATH = "resources/mp08e_launcher.properties";

    private static final Logger LOGGER = Logger.getLogger(PropertiesReader.class.getName());

    private static final LauncherPropertiesReader INSTANCE = new LauncherPropertiesReader();

    private PropertiesConfiguration properties;

	public static LauncherPropertiesReader getInstance() {
		return INSTANCE;
	}

    private LauncherPropertiesReader() {
		try {
			// If loading fails, the error is only logged and properties stays null, so every later
			// call on this instance throws NullPointerException.
			properties = new PropertiesConfiguration(LAUNCHER_PROPERTIES_PATH);
		} catch (ConfigurationException e) {
			LOGGER.log(Level.SEVERE, "Error cargando las propiedades de la aplicacion: ", e);
		}
    }

	public String getPropertyAsString(String key) {
        return properties.getString(key);
	}

    public Integer getPropertyAsInteger(String key) {
        String propertyStr = properties.getString(key);
        // A missing key yields null here, which Integer.valueOf rejects with
        // NumberFormatException.
        return Integer.valueOf(propertyStr);
    }

    public Boolean getPropertyAsBoolean(String key) {
        String propertyStr = properties.getString(key);
        // Boolean.valueOf gives true only for "true" in any letter case; a missing key gives
        // false.
        return Boolean.valueOf(propertyStr);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public void save() {
        try {
            properties.save();
        } catch (ConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Error guardando las propiedades de la aplicacion: ", e);
        }
    }
}
