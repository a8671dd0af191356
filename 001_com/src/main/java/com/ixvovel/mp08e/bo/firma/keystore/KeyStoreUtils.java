/*
 * Handles certificate tasks around the key stores. At class load it reads every certificate file
 * in a classpath folder into a map keyed by subject name, and it can rebuild that map as a fresh
 * in-memory JKS trust store. Its static helpers turn each valid, non-CA certificate of a loaded
 * key store into a display label made from the issuer organization, the subject CN and a hex
 * serial, keyed by alias. They also read single name fields from certificates and log a PKCS#11
 * token out.
 */
package com.ixvovel.mp08e.bo.firma.keystore;

import es.mityc.firmaJava.libreria.utilidades.UtilidadDNIe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang.StringUtils;

import sun.security.pkcs11.SunPKCS11;
import sun.security.x509.X509CertImpl;

@SuppressWarnings("restriction")
public final class KeyStoreUtils {

	private static final Logger LOGGER = Logger.getLogger(KeyStoreUtils.class.getName());

	/**
	 * This is resolved through the system class loader. If the folder is absent the URL is null,
	 * and the constructor then fails into its catch block, leaving the trusted map empty.
	 */
	private static final URL TRUSTED_CERTIFICATES_FOLDER_URL = ClassLoader.getSystemClassLoader().getResource("resources/trusted-certs/");

	/**
	 * Static fields initialize in text order, and the constructor uses LOGGER and the folder URL.
	 * INSTANCE must therefore stay below both of them, or the constructor would see them as null.
	 */
	private static final KeyStoreUtils INSTANCE = new KeyStoreUtils();

	public static KeyStoreUtils getInstance() {
		return INSTANCE;
	}
	
	public static final String CKR_PIN_INCORRECT = "CKR_PIN_INCORRECT";
	public static final String CKR_PIN_INVALID   = "CKR_PIN_INVALID";
	public static final String CKR_PIN_LEN_RANGE = "CKR_PIN_LEN_RANGE";
	public static final String CKR_PIN_EXPIRED   = "CKR_PIN_EXPIRED";
	public static final String CKR_PIN_LOCKED    = "CKR_PIN_LOCKED";
	public static final String CKR_GENERAL_ERROR = "CKR_GENERAL_ERROR";
	public static final String CKR_DEVICE_ERROR  = "CKR_DEVICE_ERROR";
	
	public static final String NO_DEVICE 		   = "token only has 0 slots";

	/**
	 * Maps each subject name to its certificate. Two files with the same subject keep only the one
	 * read last, and File.listFiles() gives no fixed order.
	 */
	private Map<String, X509Certificate> trustedCertificates = new HashMap<String, X509Certificate>();

	/**
	 * Any exception is logged and swallowed, so the singleton always exists; its map just holds
	 * whatever was read before the failure. Examples are a missing folder, a folder inside a jar
	 * (which File(URI) rejects) and one unreadable certificate.
	 */
	private KeyStoreUtils() {
		// cargo todos los certificados de la carpeta como confiables
		try {
			LOGGER.fine("KeyStoreUtils.<init> -> start ==========================================");
			LOGGER.fine("Creando factoria de certificados...");
			final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			LOGGER.fine("Importando certificados...");
			final File trustedCertificatesFolder = new File(TRUSTED_CERTIFICATES_FOLDER_URL.toURI());
			for (final File trustedCertificateFile : trustedCertificatesFolder.listFiles()) {
				comprobacionesCertificadoDirecctorio(certificateFactory, trustedCertificateFile);
			}
			LOGGER.fine("KeyStoreUtils.<init> -> end ============================================");
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, "KeyStoreUtils ERROR: ", e);
		}
	}

	/**
	 * Skips subdirectories and other non-regular entries. A file that does not parse as X.509
	 * throws, which ends the whole import loop in the constructor.
	 */
	private void comprobacionesCertificadoDirecctorio(final CertificateFactory certificateFactory, final File trustedCertificateFile) throws CertificateException, IOException, FileNotFoundException {
		if (trustedCertificateFile.isFile()) {
			LOGGER.finer("Importando " + trustedCertificateFile.getAbsolutePath() + "...");
			try (final InputStream inputStream = new FileInputStream(trustedCertificateFile)) {
				final X509Certificate x509Certificate = (X509Certificate) certificateFactory
						.generateCertificate(inputStream);
				final X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
				final String subjectX500PrincipalName = subjectX500Principal.getName();
				trustedCertificates.put(subjectX500PrincipalName, x509Certificate);
			}
		}
	}

	/**
	 * Each call returns a new store, so changes to the result do not touch the shared map.
	 */
	public KeyStore getTrustedKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
			IOException {
		LOGGER.fine("TrustUtils.getTrustedKeyStore -> start =====================================");
		final KeyStore keyStore = KeyStore.getInstance("JKS");
		// load(null, null) initializes an empty keystore in memory; setCertificateEntry would fail
		// on an uninitialized one.
		keyStore.load(null, null);
		for (final String key : trustedCertificates.keySet()) {
			final X509Certificate trustedCertificate = trustedCertificates.get(key);
			keyStore.setCertificateEntry(key, trustedCertificate);
		}
		LOGGER.fine("TrustUtils.getTrustedKeyStore -> end =======================================");
		return keyStore;
	}

	/**
	 * Obtiene los alias de los certificados.
	 * 
	 * @param keyStoreDataBean
	 * @return Certificados contenidos en el keystore
	 */
	public static Map<String, String> getAliasWithCN(final KeyStoreDataBean keyStoreDataBean) {
		String value = "";
		// A LinkedHashMap keeps the key store's alias order, so the label list keeps that order.
		final Map<String, String> aliasWithCN = new LinkedHashMap<String, String>();
		try {
			final Enumeration<String> aliases = keyStoreDataBean.getKeyStore().aliases();
			LOGGER.info("Recorriendo los aliases: " + aliases);
			while (aliases.hasMoreElements()) {
				final String alias = aliases.nextElement();
				LOGGER.info(
						"********************************************************** INICIO COMPROBACION *************************************************************");
				LOGGER.info("Alias: " + alias);
				final X509Certificate cert = (X509Certificate) keyStoreDataBean.getKeyStore().getCertificate(alias);
				try {
					// checkValidity throws for expired or not-yet-valid certificates. The inner
					// catch then leaves that alias out and moves on to the next one.
					cert.checkValidity();
					// For example, issuer O=Acme and a subject with CN=Ana and serial 0x1A give
					// "Acme-Ana [1a]".
					value = getIssuerFromCertificate(cert) + "-"
							+ getCNAndSNFromAlias(keyStoreDataBean.getKeyStore(), alias);
					if ("".equals(value)) {
						LOGGER.info("VALUE VACIO --> SE LE ASIGNA EL ALIAS");
						value = alias;
					} else if (value.endsWith("-is_ca")) {
						// si devuelve is_ca, no lo mostraremos al usuario
						LOGGER.info("NO SE MOSTRARA EN EL COMBO POR LA SIGUIENTE RAZON:");
						LOGGER.info("is_ca == " + value + " || -is_ca == " + value);
						LOGGER.info("datos del certificado: " + cert.toString());
						LOGGER.info(
								"********************************************************** FIN COMPROBACION *************************************************************");
						// getCNAndSNFromAlias returns "is_ca" for CA certificates, which makes the
						// label end in "-is_ca". Those entries are skipped.
						continue;
					}
					if (aliasWithCN.containsKey(alias)) {
						LOGGER.info("EL SIGUIENTE VALOR: " + aliasWithCN.get(alias));
						LOGGER.info("SE SOBREESCRIBIRA POR EL SIGUIENTE: " + value);
						LOGGER.info("YA QUE COMPARTEN EL MISMO ALIAS: " + alias);
						LOGGER.info("datos del certificado:" + cert.toString());
					} else {
						LOGGER.info("EL SIGUIENTE VALOR: " + value);
						LOGGER.info("CON EL ALIAS: " + alias);
						LOGGER.info("SE INTRODUCIRA EN EL MAPA DEL COMBO");
						LOGGER.info("datos del certificado: " + cert.toString());
					}
					aliasWithCN.put(alias, value);
					LOGGER.info(
							"********************************************************** FIN COMPROBACION *************************************************************");
				} catch (final Exception e) {
					LOGGER.severe("EL SIGUIENTE CERTIFICADO NO SE INCLUIRA EN EL MAPA DEL COMBO: " + cert);
					LOGGER.severe("Certificado no valido: " + e);
				}
			}
		} catch (final KeyStoreException e) {
			// If the aliases cannot be listed, the method returns the map as it stands at that
			// point.
			LOGGER.severe("Problemas leyendo los alias de la tarjeta: " + e);
		}
		return aliasWithCN;
	}

	/**
	 * Returns the value of the issuer's O attribute, or "" if there is none or the issuer cannot
	 * be read.
	 */
	public static String getIssuerFromCertificate(final X509Certificate cert) {

		String salida = "";

		String subject = "";

		final String elemento = "O";
		try {

			subject = cert.getIssuerX500Principal().getName();
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, "getIssuerFromCertificate: Error Inssuer from certificate", e);

			return "";
		}
		if (StringUtils.isNotBlank(elemento)) {
			String cadena;
			try {
				// Splits the RFC 2253 issuer name on commas and takes the first part starting with
				// "O=". For example, "CN=Root,O=Acme,C=ES" gives "Acme".
				final StringTokenizer st = new StringTokenizer(subject, ",");
				while (st.hasMoreTokens()) {
					cadena = trimToEmpty(st.nextToken());
					if (cadena.startsWith(elemento + "=")) {
						salida = cadena.substring(elemento.length() + 1);
						break;
					}
				}
			} catch (final NullPointerException e) {
				LOGGER.log(Level.SEVERE, "getIssuerFromCertificate: Exception: ", e);
				return "";
			}
		}
		return salida;
	}

	/**
	 * @param keyStore
	 * @param alias
	 * @return cadena identificativa del certificado, CN y SN en hexadecimal
	 */
	public static String getCNAndSNFromAlias(final KeyStore keyStore, final String alias) {
		String cn = "";
		X509CertImpl certificado;
		try {
			// The cast to the JDK-internal X509CertImpl gives access to the basic-constraints
			// extension. Reading it can throw IOException, which returns "".
			certificado = (X509CertImpl) keyStore.getCertificate(alias);
			if (certificado.getBasicConstraintsExtension() != null) {
				// A certificate whose basic constraints mark it as a CA returns the marker "is_ca"
				// instead of a label. getAliasWithCN relies on that marker to filter the
				// certificate out.
				if ((boolean) certificado.getBasicConstraintsExtension().get("is_ca")) {
					LOGGER.log(Level.SEVERE,
							"getCNAndSNFromAlias: puede que algun .pfx o .p12 contenga el certificado de la CA emisora, en este caso no se tiene que mostrar");
					return "is_ca";
				}
			}
		} catch (final KeyStoreException e) {
			LOGGER.log(Level.SEVERE, "KeyStoreUtils ERROR en getCNAndSNFromAlias KeyStoreException:", e);
			return cn;
		} catch (final IOException e) {
			LOGGER.log(Level.SEVERE, "KeyStoreUtils ERROR en getCNAndSNFromAlias IOException:", e);
			return cn;
		}
		// The CN source depends on the issuer. DNIe certificates take the first quoted text of the
		// subject. One matching issuer organization uses the library's subject CN reader. All
		// others use getDatosCertificado.
		if (UtilidadDNIe.isCertDNIe(certificado.getIssuerX500Principal().getName())) {
			cn = getDatosCertificadoDNIElectronico(certificado, "CN");
		} else if (certificado.getIssuerX500Principal().getName().contains("O=AC Camerfirma")) {
			cn = es.mityc.firmaJava.libreria.utilidades.UtilidadDNIe.getCN(certificado,
					UtilidadDNIe.SUBJECT_OR_ISSUER.SUBJECT);
		} else {
			cn = getDatosCertificado(certificado, "CN");
		}

		final BigInteger sn = certificado.getSerialNumber();
		// intValue() keeps only the low 32 bits of the serial. A serial of 0x1000000FF therefore
		// prints as "ff", and serials whose low 32 bits form a negative int print as eight hex
		// digits in two's complement.
		final String snhex = Integer.toHexString(sn.intValue());
		cn = cn + " ["+snhex+"]";
		return cn;
	}

	private static String getDatosCertificadoDNIElectronico(final X509CertImpl certificado, final String elemento) {
		// Takes the first substring between double quotes in the subject name.
		return StringUtils.substringsBetween(certificado.getSubjectDN().getName(), "\"", "\"")[0];
	}

	/**
	 * Returns the value of the first subject attribute named elemento, or "". It returns "" as
	 * well when elemento is blank or the subject cannot be read.
	 */
	public static String getDatosCertificado(final X509Certificate x509Certificate, final String elemento) {
		String salida = "";
		String subject = "";
		try {
			final Principal principal = x509Certificate.getSubjectDN();
			subject = principal.getName();
		} catch (final Exception e) {
			LOGGER.log(Level.SEVERE, "KeyStoreUtils.getDatosCertificado", e);
			return "";
		}
		if (StringUtils.isNotBlank(elemento)) {
			String cadena;
			try {
				final StringTokenizer st = new StringTokenizer(subject, ",");
				while (st.hasMoreTokens()) {
					cadena = trimToEmpty(st.nextToken());
					// The match includes "=" so that a name like "C" does not match "CN=...". For
					// example, elemento "CN" on "CN=Ana,O=Acme" gives "Ana".
					if (cadena.startsWith(elemento + "=")) {
						salida = cadena.substring(elemento.length() + 1);
						break;
					}
				}
			} catch (final NullPointerException e) {
				LOGGER.log(Level.SEVERE, "Exception: ", e);
				return "";
			}
		}
		return salida;
	}

	private static String trimToEmpty(final String cadena) {
		return (cadena == null) ? "" : cadena.trim();
	}
	
	/**
	 * Returns true both after a successful PKCS#11 logout and when the provider is not SunPKCS11,
	 * where there is nothing to log out. A LoginException or ClassCastException is logged and
	 * gives false.
	 */
	public static boolean logout(KeyStoreDataBean dataBean) {
		try {
			if (dataBean.getKeyStore().getProvider() instanceof SunPKCS11) {
				((SunPKCS11)dataBean.getKeyStore().getProvider()).logout();
			}
			return true;
		} catch (ClassCastException e) {
			LOGGER.log(Level.FINE, "", e);
		} catch (LoginException e) {
			LOGGER.log(Level.SEVERE, "", e);
		}
		return false;
	}

}
