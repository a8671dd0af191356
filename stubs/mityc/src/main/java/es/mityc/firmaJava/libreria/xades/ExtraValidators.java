package es.mityc.firmaJava.libreria.xades;

import es.mityc.firmaJava.trust.ConfianzaEnum;
import es.mityc.javasign.trust.TrustAbstract;
import es.mityc.javasign.xml.xades.policy.IValidacionPolicy;
import es.mityc.javasign.xml.xades.policy.PolicyResult;
import es.mityc.javasign.xml.xades.policy.PolicyResult.StatusValidation;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the MITyC library's ExtraValidators: the checks run after the cryptographic
 * validation of a signature, the trust of the signer's chain and then each policy.
 */
public class ExtraValidators {

	private final List<IValidacionPolicy> politicas;
	private final TrustAbstract truster;

	/**
	 * @param recuperadorEstado revocation status source; this stand-in checks no revocation, so it
	 *        must be null
	 */
	public ExtraValidators(List<IValidacionPolicy> politicas, Object recuperadorEstado, TrustAbstract truster) {
		if (recuperadorEstado != null) {
			throw new IllegalArgumentException("Comprobación de revocación no disponible");
		}
		this.politicas = politicas == null ? new ArrayList<>() : politicas;
		this.truster = truster;
	}

	/** Marca el resultado como no valido, con su motivo, en el primer control que falla. */
	void validar(Element firma, ResultadoValidacion resultado) {
		DatosFirma datos = resultado.getDatosFirma();
		if (truster != null) {
			boolean confiable = truster.isTrusted(datos.getCadenaFirma());
			datos.setConfianza(confiable ? ConfianzaEnum.CON_CONFIANZA : ConfianzaEnum.SIN_CONFIANZA);
			if (!confiable) {
				resultado.setValidate(false);
				resultado.setLog("La cadena de certificación del firmante no es de confianza");
				return;
			}
		}
		for (IValidacionPolicy politica : politicas) {
			PolicyResult pr = politica.validaPolicy(firma, resultado);
			if (pr == null || pr.getResult() != StatusValidation.valid) {
				resultado.setValidate(false);
				resultado.setLog(politica.getIdentidadPolicy() + ": " + (pr == null ? "" : pr.getDescriptionResult()));
				return;
			}
		}
	}
}
