package es.mityc.firmaJava.trust;

/**
 * Stand-in for the MITyC library's ConfianzaEnum: the trust state of a signer's certificate chain.
 */
public enum ConfianzaEnum {
	/** No truster was given, so the chain was not checked. */
	NO_REVISADO,
	/** The chain does not end in a trusted certificate. */
	SIN_CONFIANZA,
	/** The chain ends in a trusted certificate. */
	CON_CONFIANZA
}
