/*
 * Carries an opened key store through the signing flow, together with the chosen alias, the
 * signature format (PADES or XADES) and the password protection that unlocks entries. It also
 * holds a private key and certificate chain that callers can store once and read again instead of
 * querying the key store each time. The bean only holds values and derives nothing itself. Every
 * field starts null until a setter fills it.
 */
package com.ixvovel.mp08e.bo.firma.keystore;

import java.io.Serializable;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public final class KeyStoreDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum TipoFirma {
		PADES, XADES
	}

	private KeyStore keyStore = null;
	private KeyStore.PasswordProtection passwordProtection = null;
	private TipoFirma tipoFirma = null;
	private String alias = null;

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public KeyStore.PasswordProtection getPasswordProtection() {
		return passwordProtection;
	}

	public void setPasswordProtection(KeyStore.PasswordProtection passwordProtection) {
		this.passwordProtection = passwordProtection;
	}

	public TipoFirma getTipoFirma() {
		return tipoFirma;
	}

	public void setTipoFirma(TipoFirma tipoFirma) {
		this.tipoFirma = tipoFirma;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * These two fields are filled only by the setters below. Nothing here keeps them in step with
	 * keyStore or alias, so after either of those changes the caller must reset or refresh them.
	 */
	private PrivateKey cachedPrivateKey = null;
	private Certificate[] cachedCertificateChain = null;

	public PrivateKey getCachedPrivateKey() {
		return cachedPrivateKey;
	}

	public void setCachedPrivateKey(PrivateKey cachedPrivateKey) {
		this.cachedPrivateKey = cachedPrivateKey;
	}

	public Certificate[] getCachedCertificateChain() {
		return cachedCertificateChain;
	}

	public void setCachedCertificateChain(Certificate[] cachedCertificateChain) {
		this.cachedCertificateChain = cachedCertificateChain;
	}
}
