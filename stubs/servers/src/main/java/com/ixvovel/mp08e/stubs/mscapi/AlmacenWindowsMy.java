/*
 * Serves the Windows-MY key store type as a KeyStoreSpi that wraps a PKCS12 KeyStore loaded in
 * engineLoad. Reads go through leer, which turns KeyStoreException into ProviderException, and
 * every write is refused.
 */
package com.ixvovel.mp08e.stubs.mscapi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Sustituto del almacén de certificados personales de Windows ({@code Windows-MY}): sirve, solo
 * para lectura, el fichero PKCS#12 de la propiedad del sistema {@value #FICHERO} (con la clave de
 * {@value #CLAVE}). Como en Windows, sus claves privadas se dan sin pedir contraseña al usuario.
 */
public final class AlmacenWindowsMy extends KeyStoreSpi {

	public static final String FICHERO = "mp08e.windowsMy.fichero";
	public static final String CLAVE = "mp08e.windowsMy.clave";

	private KeyStore almacen;
	private char[] clave;

	@Override
	public void engineLoad(final InputStream stream, final char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// Unlike SunMSCAPI, which reads the user's Windows store, entries come only from the
		// FICHERO file; without it the store loads empty, and an unset CLAVE gives an empty
		// password.
		clave = System.getProperty(CLAVE, "").toCharArray();
		try {
			almacen = KeyStore.getInstance("PKCS12");
		} catch (KeyStoreException e) {
			throw new NoSuchAlgorithmException(e);
		}
		final String fichero = System.getProperty(FICHERO);
		if (fichero == null) {
			almacen.load(null, null);
		} else {
			try (InputStream entrada = new FileInputStream(fichero)) {
				almacen.load(entrada, clave);
			}
		}
	}

	@Override
	public Key engineGetKey(final String alias, final char[] password)
			throws NoSuchAlgorithmException, UnrecoverableKeyException {
		try {
			return almacen.getKey(alias, clave);
		} catch (KeyStoreException e) {
			throw new ProviderException(e);
		}
	}

	@Override
	public Certificate[] engineGetCertificateChain(final String alias) {
		return leer(a -> a.getCertificateChain(alias));
	}

	@Override
	public Certificate engineGetCertificate(final String alias) {
		return leer(a -> a.getCertificate(alias));
	}

	@Override
	public Date engineGetCreationDate(final String alias) {
		return leer(a -> a.getCreationDate(alias));
	}

	@Override
	public Enumeration<String> engineAliases() {
		return leer(KeyStore::aliases);
	}

	@Override
	public boolean engineContainsAlias(final String alias) {
		return leer(a -> a.containsAlias(alias));
	}

	@Override
	public int engineSize() {
		return leer(KeyStore::size);
	}

	@Override
	public boolean engineIsKeyEntry(final String alias) {
		return leer(a -> a.isKeyEntry(alias));
	}

	@Override
	public boolean engineIsCertificateEntry(final String alias) {
		return leer(a -> a.isCertificateEntry(alias));
	}

	@Override
	public String engineGetCertificateAlias(final Certificate cert) {
		return leer(a -> a.getCertificateAlias(cert));
	}

	/** Lectura del almacén cargado. */
	private interface Lectura<T> {
		T de(KeyStore almacen) throws KeyStoreException;
	}

	private <T> T leer(final Lectura<T> lectura) {
		try {
			return lectura.de(almacen);
		} catch (KeyStoreException e) {
			throw new ProviderException(e);
		}
	}

	@Override
	public void engineSetKeyEntry(final String alias, final Key key, final char[] password, final Certificate[] chain)
			throws KeyStoreException {
		throw new KeyStoreException("Almacén de solo lectura");
	}

	@Override
	public void engineSetKeyEntry(final String alias, final byte[] key, final Certificate[] chain)
			throws KeyStoreException {
		throw new KeyStoreException("Almacén de solo lectura");
	}

	@Override
	public void engineSetCertificateEntry(final String alias, final Certificate cert) throws KeyStoreException {
		throw new KeyStoreException("Almacén de solo lectura");
	}

	@Override
	public void engineDeleteEntry(final String alias) throws KeyStoreException {
		throw new KeyStoreException("Almacén de solo lectura");
	}

	@Override
	public void engineStore(final OutputStream stream, final char[] password) throws IOException {
		throw new IOException("Almacén de solo lectura");
	}
}
