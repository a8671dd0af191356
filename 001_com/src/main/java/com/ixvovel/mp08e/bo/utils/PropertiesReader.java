/*
 * Loads a business properties file and a UI properties file into one singleton. Reads look in the
 * first file and fall back to the second when the key is absent there. Writes and saves touch only
 * the business file, so a value set for a key that exists only in the UI file shadows the UI value
 * from then on.
 */
package com.ixvovel.mp08e.bo.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public final class PropertiesReader {

    private static final String BO_PROPERTIES_PATH = "resources/mp08e_bo.properties";
    private static final String UI_PROPERTIES_PATH = "resources/mp08e_gui.properties";

    private static final Logger LOGGER = Logger.getLogger(PropertiesReader.class.getName());

    private static final PropertiesReader INSTANCE = new PropertiesReader();

    private PropertiesConfiguration properties;
    private PropertiesConfiguration propertiesUi;

	public static PropertiesReader getInstance() {
		return INSTANCE;
	}

    private PropertiesReader() {
		try {
			properties = new PropertiesConfiguration(BO_PROPERTIES_PATH);
            // If the first file fails to load, the second is never tried. Either failure is only
            // logged, and the field stays null, so any later read that reaches it throws
            // NullPointerException.
            propertiesUi = new PropertiesConfiguration(UI_PROPERTIES_PATH);
		} catch (ConfigurationException e) {
			LOGGER.log(Level.SEVERE, "Error cargando las propiedades de la aplicacion: ", e);
		}
    }

    public String getPropertyAsString(String key) {
        String propertyStr = properties.getString(key);
        if(propertyStr == null) {
            propertyStr = propertiesUi.getString(key);
        }

        return propertyStr;
    }

    public Integer getPropertyAsInteger(String key) {
        String propertyStr = properties.getString(key);
        if(propertyStr == null) {
            propertyStr = propertiesUi.getString(key);
        }
        // Trimming accepts values such as " 8 ". A key missing from both files gives null, and
        // trim then throws NullPointerException.
        return Integer.valueOf(propertyStr.trim());
    }

    public Boolean getPropertyAsBoolean(String key) {
        String propertyStr = properties.getString(key);
        if(propertyStr == null) {
            propertyStr = propertiesUi.getString(key);
        }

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
