/*
 * Opens key stores from three sources: a PKCS#12 file, a PKCS#11 token through a library, and the
 * Windows personal store. Each method builds a KeyStore.Builder with the given
 * CallbackHandlerProtection and calls getKeyStore(), which loads the store and asks the handler
 * for a secret when one is needed. The hardware path also registers a SunPKCS11 provider in the
 * JVM-wide Security provider list. Because that list is shared, the hardware path changes global
 * state for the whole process.
 */
package com.ixvovel.mp08e.bo.firma.keystore;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.util.logging.Logger;

@SuppressWarnings("restriction")
public final class KeyStoreFactory {

	private static final Logger LOGGER = Logger.getLogger(KeyStoreFactory.class.getName());

	private static final KeyStoreFactory INSTANCE = new KeyStoreFactory();

	public static KeyStoreFactory getInstance() {
		return INSTANCE;
	}

	private KeyStoreFactory() {
		// sin operaciones
	}

	public KeyStore getSoftwareKeyStore(final String name, final String pkcs12Path, final KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws KeyStoreException {
		LOGGER.fine("KeyStoreFactory.getSoftwareKeyStore -> start =============================");
		// creo builder de keystore
		LOGGER.fine("Creando keyStore builder...");
		// A null provider in newInstance lets the standard provider lookup choose the PKCS12
		// implementation. Load and password failures surface from getKeyStore() as
		// KeyStoreException.
		final File pkcs12File = new File(pkcs12Path);
		final KeyStore.Builder builder = KeyStore.Builder.newInstance("PKCS12", null, pkcs12File,
				callbackHandlerProtection);
		// obtengo el keystore
		LOGGER.fine("Creando keyStore...");
		final KeyStore keyStore = builder.getKeyStore();
		LOGGER.fine("KeyStoreFactory.getSoftwareKeyStore -> end ===============================");
		return keyStore;
	}

	public KeyStore getHardwareKeyStore(final String name, final String file, final KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws KeyStoreException {
		LOGGER.fine("KeyStoreFactory.getHardwareKeyStore -> start =============================");
		// creo el provider para el token
		LOGGER.fine("Creando provider de seguridad...");
		// Builds an inline SunPKCS11 configuration. slotListIndex=0 selects the first slot in the
		// library's slot list.
		final String pkcs11config = "name = " + name + "\nlibrary =" + file
				+ "\nshowInfo=false\nslotListIndex=0";
		// The "--" prefix makes configure() read the argument as configuration text rather than as
		// a file path. The provider is named "SunPKCS11-" plus the name, so name "tok" gives
		// "SunPKCS11-tok".
		final Provider pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11config);
		// si ya esta cargado quito el provider
		LOGGER.fine("Limpiando provider de seguridad...");
		// Security.addProvider does nothing when a provider with that name is already installed.
		// Removing the old one first is what makes this call's library and settings take effect,
		// for example when a second token is opened with the same name.
		if (Security.getProvider(pkcs11Provider.getName()) != null) {
			Security.removeProvider(pkcs11Provider.getName());
		}
		// agrego provider
		LOGGER.fine("Fijando provider de seguridad...");
		Security.addProvider(pkcs11Provider);

		// creo builder de keystore
		LOGGER.fine("Creando keyStore builder...");
		final KeyStore.Builder builder = KeyStore.Builder.newInstance("PKCS11", pkcs11Provider,
				callbackHandlerProtection);
		// obtengo el keystore
		LOGGER.fine("Creando keyStore...");
		final KeyStore keyStore = builder.getKeyStore();
		LOGGER.fine("KeyStoreFactory.getHardwareKeyStore -> end ===============================");
		return keyStore;
	}

	public KeyStore getWindowsKeyStore(final String name, final KeyStore.CallbackHandlerProtection callbackHandlerProtection) throws KeyStoreException {
		LOGGER.fine("KeyStoreFactory.getWindowsKeyStore -> start ==============================");
		// obtengo el provider de seguridad
		LOGGER.fine("Creando provider de seguridad...");
		// SunMSCAPI is only present on Windows JVMs. "Windows-MY" is the current user's personal
		// certificate store.
		final Provider mscApiProvider = Security.getProvider("SunMSCAPI");

		// creo builder de keystore
		LOGGER.fine("Creando keyStore builder...");
		final KeyStore.Builder builder = KeyStore.Builder.newInstance("Windows-MY", mscApiProvider,
				callbackHandlerProtection);
		// obtengo el keystore
		LOGGER.fine("Creando keyStore...");
		final KeyStore keyStore = builder.getKeyStore();
		LOGGER.fine("KeyStoreFactory.getWindowsKeyStore -> end ================================");
		return keyStore;
	}

}
