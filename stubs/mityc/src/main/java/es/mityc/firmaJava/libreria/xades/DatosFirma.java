package es.mityc.firmaJava.libreria.xades;

import es.mityc.firmaJava.trust.ConfianzaEnum;

import java.security.cert.CertPath;
import java.util.Date;

/**
 * Stand-in for the MITyC library's DatosFirma: what a validation learnt of one signature.
 */
public class DatosFirma {

	private CertPath cadenaFirma;
	private Date fechaFirma;
	private ConfianzaEnum confianza = ConfianzaEnum.NO_REVISADO;

	/** Cadena del firmante tomada de KeyInfo, el certificado firmante primero. */
	public CertPath getCadenaFirma() {
		return cadenaFirma;
	}

	void setCadenaFirma(CertPath cadenaFirma) {
		this.cadenaFirma = cadenaFirma;
	}

	/** Hora de firma declarada (xades:SigningTime); null si la firma no la lleva. */
	public Date getFechaFirma() {
		return fechaFirma;
	}

	void setFechaFirma(Date fechaFirma) {
		this.fechaFirma = fechaFirma;
	}

	public ConfianzaEnum esCadenaConfianza() {
		return confianza;
	}

	void setConfianza(ConfianzaEnum confianza) {
		this.confianza = confianza;
	}
}
