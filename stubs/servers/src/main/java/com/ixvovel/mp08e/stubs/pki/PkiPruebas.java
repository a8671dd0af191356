package com.ixvovel.mp08e.stubs.pki;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Sustituto de la PKI de un prestador de servicios de certificación (AC, TSA y OCSP) para las
 * pruebas: lee del class path {@code pki/pki.p12} (claves y certificados) y
 * {@code pki/pki.properties} (clave del almacén y certificados revocados).
 */
public final class PkiPruebas {

	/** Alias de la AC raíz, emisora de todos los certificados del almacén. */
	public static final String AC = "ca";

	private static final PkiPruebas INSTANCE = new PkiPruebas();

	private final KeyStore almacen;
	private final char[] clave;
	private final Map<BigInteger, Date> revocados = new HashMap<>();

	public static PkiPruebas getInstance() {
		return INSTANCE;
	}

	private PkiPruebas() {
		try (InputStream propiedades = PkiPruebas.class.getResourceAsStream("/pki/pki.properties");
				InputStream p12 = PkiPruebas.class.getResourceAsStream("/pki/pki.p12")) {
			final Properties datos = new Properties();
			datos.load(propiedades);
			for (final String nombre : datos.stringPropertyNames()) {
				if (nombre.startsWith("revocado.")) {
					revocados.put(new BigInteger(nombre.substring("revocado.".length()), 16),
							Date.from(Instant.parse(datos.getProperty(nombre))));
				}
			}
			clave = datos.getProperty("clave").toCharArray();
			almacen = KeyStore.getInstance("PKCS12");
			almacen.load(p12, clave);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("No se puede leer la PKI de pruebas", e);
		}
	}

	public X509Certificate getCertificado(final String alias) throws GeneralSecurityException {
		return (X509Certificate) almacen.getCertificate(alias);
	}

	/** Certificado del alias seguido del de la AC. */
	public Certificate[] getCadena(final String alias) throws GeneralSecurityException {
		return almacen.getCertificateChain(alias);
	}

	public PrivateKey getClavePrivada(final String alias) throws GeneralSecurityException {
		return (PrivateKey) almacen.getKey(alias, clave);
	}

	/** Fecha de revocación del certificado con ese número de serie, o null si no está revocado. */
	public Date getFechaRevocacion(final BigInteger serie) {
		return revocados.get(serie);
	}

	public Map<BigInteger, Date> getRevocados() {
		return Collections.unmodifiableMap(revocados);
	}

	/** Si la AC emitió un certificado con ese número de serie (alguno del almacén). */
	public boolean esEmitido(final BigInteger serie) throws GeneralSecurityException {
		for (final String alias : Collections.list(almacen.aliases())) {
			if (getCertificado(alias).getSerialNumber().equals(serie)) {
				return true;
			}
		}
		return false;
	}
}
