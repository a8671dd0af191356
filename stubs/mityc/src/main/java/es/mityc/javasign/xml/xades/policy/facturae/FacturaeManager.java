package es.mityc.javasign.xml.xades.policy.facturae;

import es.mityc.javasign.trust.TrustAbstract;

/**
 * Stand-in for the MITyC library's FacturaeManager, base of the FacturaE signature policy
 * managers: it holds the truster of the policy and the policy version it applies.
 */
public abstract class FacturaeManager {

	/** Validador de confianza de la politica; las subclases pueden sustituirlo. */
	protected TrustAbstract truster;

	private final String config;

	protected FacturaeManager(String versionPolitica) {
		this.config = versionPolitica;
	}

	/** Version de la politica FacturaE que aplica este gestor. */
	protected String getConfig() {
		return config;
	}
}
