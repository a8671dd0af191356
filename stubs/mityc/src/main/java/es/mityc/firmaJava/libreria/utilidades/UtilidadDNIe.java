package es.mityc.firmaJava.libreria.utilidades;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Sustituto de las utilidades de la librería MITyC para certificados del DNI electrónico: reconoce
 * al emisor (la AC del DNIe de la Dirección General de la Policía) y lee el CN de un certificado.
 */
public final class UtilidadDNIe {

	/** Nombre del que se lee un dato. */
	public enum SUBJECT_OR_ISSUER {
		SUBJECT
	}

	private static final String ORGANIZACION_DNIE = "DIRECCION GENERAL DE LA POLICIA";
	private static final String UNIDAD_DNIE = "DNIE";

	private UtilidadDNIe() {
	}

	/**
	 * @param emisor nombre del emisor en formato RFC 2253
	 * @return si el emisor es la AC del DNI electrónico
	 */
	public static boolean isCertDNIe(final String emisor) {
		final X500Name nombre = X500Name.getInstance(new X500Principal(emisor).getEncoded());
		return UNIDAD_DNIE.equals(valor(nombre, BCStyle.OU)) && ORGANIZACION_DNIE.equals(valor(nombre, BCStyle.O));
	}

	/**
	 * @return el CN del titular del certificado, o null si no tiene
	 */
	public static String getCN(final X509Certificate certificado, final SUBJECT_OR_ISSUER nombre) {
		// This stub ignores nombre and always reads the subject's CN, unlike MITyC, which reads
		// the issuer's CN when asked.
		return valor(X500Name.getInstance(certificado.getSubjectX500Principal().getEncoded()), BCStyle.CN);
	}

	private static String valor(final X500Name nombre, final ASN1ObjectIdentifier atributo) {
		final RDN[] rdns = nombre.getRDNs(atributo);
		return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}
}
