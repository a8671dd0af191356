package com.ixvovel.mp08e.bo.utils;

import com.ixvovel.mp08e.bo.exception.BoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

import sun.security.x509.X500Name;

public class CertificadoUtils {

	private static final Logger LOGGER = Logger.getLogger(CertificadoUtils.class.getName());
	private static final Log LOG = LogFactory.getLog(CertificadoUtils.class);
	private static final String EXCEPTION = "CertificadoUtils -> Exception";

	/**
	 * Determina si el certificado es raiz (CA) o no
	 * 
	 * @param cert
	 *            Certificado a solicitar
	 * @return <code>true</code> si es un certificado raiz, <code>false</code> cc
	 */
	public static boolean isCA(X509Certificate cert) {

		// si equivale al emisor
		if (cert.getIssuerX500Principal().getName("RFC2253").equals(cert.getSubjectX500Principal().getName("RFC2253"))) {
			// True exactly when issuer and subject are equal in RFC 2253 form, i.e. a self-issued
			// certificate. No extension or signature is consulted.
			return true;
		}

		// No tiene raiz
		return false;
	}

	public static String getFormattedName(X509Certificate cert) {

		String s = "";
		String cn = "";

		try {
			X500Name principal = new X500Name(cert.getSubjectX500Principal().getEncoded());
			cn = principal.getCommonName();

			if ((cn != null) && (!"".equals(cn))) {
				s += cn + "";
			}

			// Falls back to the organization only when no non-empty CN was found. Gives "" when
			// neither is present.
			if ((s == null) || ("".equals(s))) {
				cn = principal.getOrganization();

				if ((cn != null) && (!"".equals(cn))) {
					s += cn + "";
				}
			}

			return s;
		} catch (IOException e) {
            LOGGER.log(Level.FINE,"Error in formatted name", e);
			// "N/A" marks a subject whose encoding could not be parsed, unlike the "" of a name
			// with no CN or O.
			return "N/A";
		}

	}

	/**
	 * Devuelve los usos de la clave
	 * 
	 * @return
	 */
	public static String getKeyUsage(X509Certificate cert) {
		StringBuilder s = new StringBuilder();

		// Array entries follow the X.509 KeyUsage bit order, which checkUsage maps index by index.
		// A null array means the extension is absent.
		boolean[] usage = cert.getKeyUsage();
		List<String> extended = null;

		// An unparsable extended key usage is logged and skipped, so the result still lists the
		// plain key usages.
		try {
			extended = cert.getExtendedKeyUsage();
		} catch (CertificateParsingException e) {
			LOG.error("", e);
		}

		if (usage != null) {

			for (int j = 0; j < usage.length; j++) {

				checkUsage(s, j, usage);
			}
		}
		if (extended != null) {

			for (String ext : extended) {

				checkExtended(s, ext);
			}
		}

		// Every label ends in ", ", so a non-empty result has a trailing separator, e.g. "Digital
		// signature, Non repudiation, ". With no usages the result is "".
		return s.toString();
	}

	private static void checkExtended(StringBuilder s, String ext) {

		// Unrecognised OIDs add nothing. Matches are appended in the order the certificate lists
		// them.
		if ("1.3.6.1.5.5.7.3.1".equals(ext)) {

			s.append("Server authentication , ");
		}

		if ("1.3.6.1.5.5.7.3.2".equals(ext)) {

			s.append("Client authentication, ");
		}

		if ("1.3.6.1.5.5.7.3.3".equals(ext)) {

			s.append("Code signing, ");
		}

		if ("1.3.6.1.5.5.7.3.4".equals(ext)) {

			s.append("E-mail protection , ");
		}

		if ("1.3.6.1.5.5.7.3.5".equals(ext)) {

			s.append("IP security end system, ");
		}

		if ("1.3.6.1.5.5.7.3.6".equals(ext)) {

			s.append("IP security tunnel termination, ");
		}

		if ("1.3.6.1.5.5.7.3.7".equals(ext)) {

			s.append("IP security user, ");
		}

		if ("1.3.6.1.5.5.7.3.8".equals(ext)) {

			s.append("Timestamping, ");
		}

		if ("1.3.6.1.5.5.7.3.9".equals(ext)) {

			s.append("OCSP signing , ");
		}
	}

	private static void checkUsage(StringBuilder s, int j, boolean[] usage) {

		// Indices above 8 match no label and add nothing.
		if ((j == 0) && usage[j]) {

			s.append("Digital signature, ");
		}

		if ((j == 1) && usage[j]) {

			s.append("Non repudiation, ");
		}

		if ((j == 2) && usage[j]) {

			s.append("Key encipherment, ");
		}

		if ((j == 3) && usage[j]) {

			s.append("Data encipherment, ");
		}

		if ((j == 4) && usage[j]) {

			s.append("Key agreement, ");
		}

		if ((j == 5) && usage[j]) {

			s.append("KeyCert sign, ");
		}

		if ((j == 6) && usage[j]) {

			s.append("CRL sign, ");
		}

		if ((j == 7) && usage[j]) {

			s.append("Encipher only, ");
		}

		if ((j == 8) && usage[j]) {

			s.append("Decipher only, ");
		}
	}

	/**
	 * Devuelve el numero unico del certificado
	 * 
	 * @return
	 */
	public static String getUniqueID(X509Certificate cert) {
		// Subject DN and decimal serial are joined with no separator, e.g. "CN=A,O=B" and 12 give
		// "CN=A,O=B12".
		return cert.getSubjectX500Principal().getName() + cert.getSerialNumber();
	}

	/**
	 * Obtienen la URL de la pagina OCSP
	 * 
	 * @param certificate
	 *            Certificado en estudio
	 * @return URL de consulta a la pagina OCSP
	 * 
	 * @throws IOException
	 *             Error al leer el certificado (si es que no tiene) definido en <code>properties</code>
	 */
	public static String getOCSPURL(X509Certificate certificate) throws BoException, IOException {

		try {
			ASN1Primitive obj = getExtensionValue(certificate, X509Extensions.AuthorityInfoAccess.getId());

			// Without an Authority Information Access extension the URL comes from a fallback key
			// in configuration.properties. A missing or blank value raises BoException.
			if (obj == null) {

				Properties properties = new Properties();
				InputStream inputStream = ClassLoader.getSystemResourceAsStream("resources/configuration.properties");
				properties.load(inputStream);
				String ocspUrl = properties.getProperty("server.ocsp.izenpe");

				if ((ocspUrl != null) && (!"".equals(ocspUrl.trim()))) {
					return ocspUrl;
				} else {
					throw new BoException(EXCEPTION);
				}
			}

			// Here the AIA value must be a SEQUENCE of AccessDescription; any other shape throws
			// ClassCastException.
			ASN1Sequence accessDescriptions = (ASN1Sequence) obj;

			String accessLocations = processAccessDescriptions(accessDescriptions);

			if (accessLocations == null) {
				throw new BoException(EXCEPTION);
			}

			return accessLocations;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Procesa la descripcion del acceso
	 * 
	 * @param accessDescriptions
	 * @return
	 * @throws IOException
	 * @throws BoException
	 */
	@SuppressWarnings("unchecked")
	private static String processAccessDescriptions(ASN1Sequence accessDescriptions) throws IOException, BoException
	{
		/*
		 * Recorremos accessDescription asociados al campo AccessDescriptions
		 */
        for (int i = 0; i < accessDescriptions.size(); i++) {
            // Only the first two-element entry whose method is id-ad-ocsp (1.3.6.1.5.5.7.48.1) is
            // used. Other methods, such as CA issuers, are skipped, and null means no entry
            // matched.
            ASN1Sequence accessDescription = (ASN1Sequence) accessDescriptions.getObjectAt(i);
            /*
             * Si los dos elementos del NodeFamily accessDescriptions no han sido asignados correctamente
             */
            if (accessDescription.size() != 2
                    || (!(accessDescription.getObjectAt(0) instanceof DERObjectIdentifier))
                    || (!"1.3.6.1.5.5.7.48.1".equals(((DERObjectIdentifier)accessDescription.getObjectAt(0))
                            .getId()))) {
                continue;

            } else {
                String accessLocation = getStringFromGeneralName((ASN1Primitive)accessDescription.getObjectAt(1));

                return accessLocation;
            }
        }

		return null;
	}

	/**
	 * Obtiene el valor de la extension
	 * 
	 * @param cert
	 *            Certificado a usar
	 * @param oid
	 *            Id de la extension
	 * 
	 * @return ASN1Primitive con el objeto encontrado. null en cualquier otro caso
	 * @throws IOException
	 */
	private static ASN1Primitive getExtensionValue(X509Certificate cert, String oid) throws IOException {


		byte[] bytes = cert.getExtensionValue(oid);
		if (bytes == null)
			return null;
		// getExtensionValue returns the DER OCTET STRING that wraps the extension value. It is
		// decoded twice: once to unwrap it and once to parse the inner structure.
		ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(bytes));
		ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
		aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));
		return aIn.readObject();
	}

	/**
	 * Devuelve la cadena de la URL de la pagina OCSP
	 * 
	 * @param names
	 * @return
	 * @throws IOException
	 */
	private static String getStringFromGeneralName(ASN1Primitive names) throws IOException {

		// Read as an implicitly tagged GeneralName. For a URI the octets are IA5 text, which
		// ISO-8859-1 maps byte for byte.
		DERTaggedObject taggedObject = (DERTaggedObject) names;

		return new String(ASN1OctetString.getInstance(taggedObject, false).getOctets(), "ISO-8859-1");
	}

	/**
	 * Comprueba si el certificado tiene el uso extendido de firma OCSP
	 * 
	 * @param cert
	 *            Certificado a comprobar
	 * @return
	 */
	public static boolean checkFirmaOCSP_ExtendedUsage(X509Certificate cert) {

		try {
			ASN1Primitive obj = getExtensionValue(cert, Extension.extendedKeyUsage.getId());

			if (obj == null) {
				return false;
			}

			ASN1Sequence extendedKeyUsages = (ASN1Sequence) obj;

            for (int i = 0; i < extendedKeyUsages.size(); i++) {

                if (!(extendedKeyUsages.getObjectAt(i) instanceof ASN1ObjectIdentifier)) {
                    continue;
                }

                ASN1ObjectIdentifier id = (ASN1ObjectIdentifier) extendedKeyUsages.getObjectAt(i);

                // This is id-kp-OCSPSigning. Entries that are not object identifiers are skipped,
                // and a parse failure returns false instead of throwing.
                if ("1.3.6.1.5.5.7.3.9".equals(id.getId())) {
                    return true;
                }
            }

			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Comprueva si tiene <code>id-pkix-ocsp-nocheck</code>
	 * 
	 * @param cert
	 *            Certificado a comprobar
	 * @return
	 */
	public static boolean checkOCSP_ResponseNoCheck(X509Certificate cert) {
		// This is id-pkix-ocsp-nocheck. Only the non-critical set is checked, so the extension
		// marked critical yields false.
		return cert.getNonCriticalExtensionOIDs().contains("1.3.6.1.5.5.7.48.1.5");
	}
}
