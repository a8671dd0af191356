package com.ixvovel.mp08e.bo.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Clase que carga el fichero de properties y permite su acceso.<br/>
 * Es un <i>singleton</i> al uso
 *
 */

public final class CertPropertiesReader {

    private static final String CERT_PROPERTIES_PATH = "resources/mp08e_cert.properties";
    private static final Logger LOGGER = Logger.getLogger(CertPropertiesReader.class.getName());

    /**
     * Created during class initialization, which the JVM runs once, so getInstance needs no
     * locking.
     */
    private static final CertPropertiesReader INSTANCE = new CertPropertiesReader();

    private PropertiesConfiguration properties;

    public static CertPropertiesReader getInstance() {
        return INSTANCE;
    }

    /**
     * A load failure is only logged. The instance is still created, and properties stays null.
     */
    private CertPropertiesReader() {

        try {
            this.properties = new PropertiesConfiguration(CERT_PROPERTIES_PATH);
        } catch (ConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Error cargando las propiedades de la aplicacion: ", e);
        }
    }

    public String getPropertyAsString(String key) {
        return this.properties.getString(key);
    }

    /**
     * Obtiene la propiedad en formato entero de la key proporcionada.
     *
     * @param key
     *            key cuya propiedad queremos obtener.
     * @return entero con la propiedad.
     */
    public Integer getPropertyAsInteger(String key) {
        // A missing key yields null here, and Integer.valueOf then throws NumberFormatException.
        String propertyStr = this.properties.getString(key);
        return Integer.valueOf(propertyStr);
    }

    /**
     * Obtiene la propiedad en formato booleano de la key proporcionada.
     *
     * @param key
     *            key cuya propiedad queremos obtener.
     * @return booleano con la propiedad.
     */
    public Boolean getPropertyAsBoolean(String key) {
        // A missing key, and any text other than "true" in any letter case, both give false.
        String propertyStr = this.properties.getString(key);
        return Boolean.valueOf(propertyStr);
    }

    /**
     * Each call writes the whole file at once. A failed write is logged only at FINE, so the
     * change then exists only in memory.
     */
    public void setProperty(String key, String value) {
        this.properties.setProperty(key, value);
        try {
            this.properties.save();
        } catch (ConfigurationException e) {
            LOGGER.log(Level.FINE,"Error SetProperty", e);
        }

    }

    public void save() {
        try {
            this.properties.save();
        } catch (ConfigurationException e) {
            LOGGER.log(Level.SEVERE, "Error guardando las propiedades de la aplicacion: ", e);
        }
    }
}
