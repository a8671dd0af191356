package es.mityc.javasign.trust;

import java.security.cert.CertPath;

/**
 * Stand-in for the MITyC library's TrustAbstract: decides whether a signer's certificate chain
 * is trusted.
 */
public abstract class TrustAbstract {

	/**
	 * Indica si la cadena (el certificado firmante primero) termina en un certificado de confianza.
	 */
	public abstract boolean isTrusted(CertPath cadena);
}
