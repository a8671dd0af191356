/*
 * Facturae 3.1 counterpart of Facturae30ManagerExt with the same steps. The inherited truster is
 * replaced by one over an in-memory JKS keystore built from each regular file in the class-path
 * trusted-certs folder, keyed by subject name. Construction then requires a non-null inherited
 * getConfig().
 */
package com.ixvovel.mp08e.bo.facturae.impl;

import es.mityc.javasign.i18n.I18nFactory;
import es.mityc.javasign.i18n.II18nManager;
import es.mityc.javasign.xml.xades.policy.facturae.Facturae31Manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extension de Facturae31Manager
 */
public class Facturae31ManagerExt extends Facturae31Manager {
    
    /** Logger de la clase. */
    private final static Log LOGGER = LogFactory.getLog(Facturae31ManagerExt.class);
    
    /** Gestor de internacionalizacion. */
    private static final II18nManager I18N = I18nFactory
            .getI18nManager("MITyCLibPolicy");
    
    /**
     * Resolved once at class load. Null when the folder is absent, and it must be a file: URL,
     * because new File(URI) rejects other schemes.
     */
    private static final URL TRUSTED_CERTIFICATES_FOLDER_URL = 
    		ClassLoader.getSystemClassLoader().getResource("resources/trusted-certs/");
    
    public Facturae31ManagerExt ()
            throws InstantiationException {
        
    	LOGGER.debug("cargando Facturae31ManagerExt");
        try {
        	CertificateFactory cf = CertificateFactory.getInstance("X.509");
        	KeyStore ks = KeyStore.getInstance("JKS");
        	// An empty, initialised keystore is required before setCertificateEntry can be called.
        	ks.load(null, null);

        	File trustedCertsFolder = new File(TRUSTED_CERTIFICATES_FOLDER_URL.toURI());
        	File[] trustedCertArray = trustedCertsFolder.listFiles();	

        	// A non-directory path makes listFiles return null, and the loop then throws, which
        	// becomes InstantiationException below.
        	guardarCertificadosEnKeystore(trustedCertArray, cf, ks);
        	
        	// Overwrites the inherited truster, so chain checks use exactly these certificates.
        	truster = new KeystoreTruster(ks);

		} catch (Exception e) {
            // The cause is only logged; the thrown InstantiationException carries just the
            // localized library message.
            LOGGER.error(e);
            throw new InstantiationException(I18N.getLocalMessage("i18n.mityc.policy.facturae.30")); //$NON-NLS-1$
		}

        // Runs after trust setup, so a null config fails construction even when the keystore
        // loaded.
        if (getConfig() == null)
            throw new InstantiationException(I18N.getLocalMessage("i18n.mityc.policy.facturae.8")); //$NON-NLS-1$
    }

	/**
	 * Subdirectories are skipped, and a bad file is logged without stopping the loop. Duplicate
	 * subject DNs overwrite each other, so the last file read wins.
	 */
	private void guardarCertificadosEnKeystore(File[] trustedCertArray, CertificateFactory cf, KeyStore ks){
		for (File trustedCert : trustedCertArray) {
			if (trustedCert.isFile()) {
				try (InputStream certStream = new FileInputStream(trustedCert.getAbsolutePath())) {
					X509Certificate certificate = (X509Certificate) cf.generateCertificate(certStream);
					X500Principal x500Principal = certificate.getSubjectX500Principal();
					String subjectName = x500Principal.getName();
					ks.setCertificateEntry(subjectName, certificate);
				} catch (Exception e) {
					LOGGER.warn("Exception: ", e);
				}
			}
		}
	}	
}
