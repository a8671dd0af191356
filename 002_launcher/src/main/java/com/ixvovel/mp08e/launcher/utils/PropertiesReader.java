/*
 * Holds one eagerly created PropertiesConfiguration, loaded at class initialization from the
 * relative path resources/mp08e_launcher.properties. The typed getters read the value as a string
 * and convert it. setProperty changes only the loaded copy until save() writes it back.
 */
package com.ixvovel.mp08e.launcher.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public final class PropertiesReader {
	
	private static final String LAUNCHER_PROPERTIES_PATH = "resources/mp08e_launcher.properties";
	private static final Logger LOGGER = Logger.getLogger(PropertiesReader.class.getName());
    private static final PropertiesReader INSTANCE = new PropertiesReader();
	
	private PropertiesConfiguration properties;

	public static PropertiesReader getInstance() {
		return INSTANCE;
	}

	private PropertiesReader() {
		try {
	        // A load failure is only logged. properties then stays null, and every later call on
	        // this reader throws NullPointerException.
	        properties = new PropertiesConfiguration(LAUNCHER_PROPERTIES_PATH);
        } catch (ConfigurationException e) {
        	LOGGER.log(Level.SEVERE, "Error cargando las propiedades de la aplicacion: ", e);
        }
	}
	
    public String getPropertyAsString(String key){
		return properties.getString(key);
	}
    
    public boolean containsKey(String key){
		return properties.containsKey(key);
	}
    
    public Integer getPropertyAsInteger(String key){
    	String propertyStr = properties.getString(key);
		// A missing or non-numeric value throws NumberFormatException. For example, "8080" gives
		// 8080.
		return Integer.valueOf(propertyStr);
	}
    
    public Boolean getPropertyAsBoolean(String key){
    	String propertyStr = properties.getString(key);
		// Only "true" in any letter case gives true. A missing value or a value such as "S" gives
		// false.
		return Boolean.valueOf(propertyStr);
	}
    
    public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}
    
    public void save(){
	    try {
	        
	    	properties.save();
        } catch (ConfigurationException e) {
        	LOGGER.log(Level.SEVERE, "Error guardando las propiedades de la aplicacion: ", e);
        }
    }
	
}
