package com.ixvovel.mp08e.bo.facturae.impl;

import es.mityc.javasign.trust.TrustAbstract;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Validador de confianza sobre los certificados de un almacen: una cadena es de confianza si
 * termina en uno de ellos, o en un certificado emitido y firmado por uno de ellos.
 */
public class KeystoreTruster extends TrustAbstract {

	private final List<X509Certificate> certificadosConfianza = new ArrayList<>();

	public KeystoreTruster(KeyStore ks) throws KeyStoreException {
		// Every alias is read, key entries as well as trusted-certificate entries; non-X509
		// certificates are left out.
		for (String alias : Collections.list(ks.aliases())) {
			Certificate certificado = ks.getCertificate(alias);
			if (certificado instanceof X509Certificate) {
				certificadosConfianza.add((X509Certificate) certificado);
			}
		}
	}

	/**
	 * Recorre la cadena desde el firmante; cada certificado debe estar firmado por el siguiente
	 * hasta llegar a uno de confianza.
	 */
	@Override
	public boolean isTrusted(CertPath cadena) {
		List<? extends Certificate> certificados = cadena.getCertificates();
		for (int i = 0; i < certificados.size(); i++) {
			X509Certificate certificado = (X509Certificate) certificados.get(i);
			// Each certificate must be issued and signed by the next one, so a single broken link
			// rejects the chain even if a later certificate is trusted.
			if (i > 0 && !firmadoPor((X509Certificate) certificados.get(i - 1), certificado)) {
				return false;
			}
			for (X509Certificate confianza : certificadosConfianza) {
				// A certificate is accepted if it equals a trusted one or is issued directly by
				// one; the first match ends the walk.
				if (confianza.equals(certificado) || firmadoPor(certificado, confianza)) {
					return true;
				}
			}
		}
		// An empty chain, or one where no link reaches a trusted certificate, is not trusted.
		return false;
	}

	private static boolean firmadoPor(X509Certificate certificado, X509Certificate emisor) {
		// Names are compared first, so verify() runs only against the claimed issuer.
		if (!certificado.getIssuerX500Principal().equals(emisor.getSubjectX500Principal())) {
			return false;
		}
		try {
			certificado.verify(emisor.getPublicKey());
			return true;
		} catch (GeneralSecurityException e) {
			// A signature that does not verify under the issuer's key counts as not signed by it.
			return false;
		}
	}
}
