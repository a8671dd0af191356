package es.mityc.firmaJava.libreria.xades;

import java.security.Key;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the MITyC library's ValidarFirmaXML: validates every XML signature (ds:Signature)
 * of a document with the JDK's javax.xml.crypto.dsig: each reference digest and the signature
 * value, with the signer's certificate taken from KeyInfo; then the ExtraValidators (trust of the
 * chain and the policies).
 */
public class ValidarFirmaXML {

	private static final String SUFIJO_PROPIEDADES_FIRMADAS = "#SignedProperties";

	/**
	 * Un resultado por firma, en el orden del documento; una lista vacia si no hay firmas.
	 *
	 * @param baseUri base de las referencias externas (null: ninguna)
	 * @param extra controles tras la validacion criptografica (null: ninguno)
	 */
	public ArrayList<ResultadoValidacion> validar(Document doc, String baseUri, ExtraValidators extra) {
		Map<String, Attr> ids = new HashMap<>();
		buscarIds(doc.getDocumentElement(), ids);
		ArrayList<ResultadoValidacion> resultados = new ArrayList<>();
		NodeList firmas = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		for (int i = 0; i < firmas.getLength(); i++) {
			resultados.add(validarFirma((Element) firmas.item(i), baseUri, extra, ids));
		}
		return resultados;
	}

	private ResultadoValidacion validarFirma(Element firma, String baseUri, ExtraValidators extra,
			Map<String, Attr> ids) {
		ResultadoValidacion resultado = new ResultadoValidacion();
		SelectorCertificado selector = new SelectorCertificado();
		DOMValidateContext contexto = new DOMValidateContext(selector, firma);
		if (baseUri != null) {
			contexto.setBaseURI(baseUri);
		}
		for (Attr id : ids.values()) {
			contexto.setIdAttributeNS(id.getOwnerElement(), null, id.getLocalName());
		}
		try {
			XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto);
			boolean valida = signature.validate(contexto);
			resultado.getDatosFirma().setCadenaFirma(
					CertificateFactory.getInstance("X.509").generateCertPath(selector.cadena));
			if (!valida) {
				resultado.setLog(motivo(signature, contexto));
				return resultado;
			}
			resultado.setNivelValido("XMLDSig");
			for (Object o : signature.getSignedInfo().getReferences()) {
				Reference referencia = (Reference) o;
				if (referencia.getType() != null && referencia.getType().endsWith(SUFIJO_PROPIEDADES_FIRMADAS)) {
					resultado.setNivelValido("XAdES-BES");
				}
				resultado.getFirmados().add(nodoFirmado(referencia.getURI(), firma.getOwnerDocument(), ids));
			}
			NodeList horas = firma.getElementsByTagNameNS("*", "SigningTime");
			if (horas.getLength() > 0) {
				resultado.getDatosFirma().setFechaFirma(DatatypeFactory.newInstance()
						.newXMLGregorianCalendar(horas.item(0).getTextContent().trim()).toGregorianCalendar().getTime());
			}
			resultado.setValidate(true);
			if (extra != null) {
				extra.validar(firma, resultado);
			}
		} catch (MarshalException | XMLSignatureException | CertificateException | DatatypeConfigurationException
				| IllegalArgumentException e) {
			resultado.setValidate(false);
			resultado.setLog("No se pudo validar la firma: " + e.getMessage());
		}
		return resultado;
	}

	/** Motivo de una firma no valida: el valor de firma o la primera referencia que no coincide. */
	private static String motivo(XMLSignature signature, DOMValidateContext contexto) throws XMLSignatureException {
		for (Object o : signature.getSignedInfo().getReferences()) {
			Reference referencia = (Reference) o;
			if (!referencia.validate(contexto)) {
				return "El resumen de la referencia '" + referencia.getURI() + "' no coincide con el contenido firmado";
			}
		}
		return "El valor de la firma no corresponde al certificado del firmante";
	}

	private static String nodoFirmado(String uri, Document doc, Map<String, Attr> ids) {
		if (uri == null || uri.isEmpty()) {
			return doc.getDocumentElement().getNodeName();
		}
		Attr id = uri.startsWith("#") ? ids.get(uri.substring(1)) : null;
		return id == null ? uri : id.getOwnerElement().getNodeName();
	}

	/** Atributos Id/ID/id de todo el documento, para resolver las referencias "#id". */
	private static void buscarIds(Element e, Map<String, Attr> ids) {
		NamedNodeMap atributos = e.getAttributes();
		for (int i = 0; i < atributos.getLength(); i++) {
			Attr a = (Attr) atributos.item(i);
			if (a.getNamespaceURI() == null && "id".equalsIgnoreCase(a.getLocalName())) {
				ids.put(a.getValue(), a);
			}
		}
		for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				buscarIds((Element) n, ids);
			}
		}
	}

	/**
	 * Toma de X509Data los certificados de KeyInfo, los ordena del firmante hacia arriba y devuelve
	 * la clave publica del firmante.
	 */
	private static final class SelectorCertificado extends KeySelector {

		private final List<X509Certificate> cadena = new ArrayList<>();

		@Override
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
				XMLCryptoContext context) throws KeySelectorException {
			List<X509Certificate> certificados = new ArrayList<>();
			if (keyInfo != null) {
				for (Object contenido : keyInfo.getContent()) {
					if (contenido instanceof X509Data) {
						for (Object o : ((X509Data) contenido).getContent()) {
							if (o instanceof X509Certificate) {
								certificados.add((X509Certificate) o);
							}
						}
					}
				}
			}
			X509Certificate firmante = null;
			for (X509Certificate c : certificados) {
				if (emitido(c, certificados) == null) {
					firmante = c;
				}
			}
			if (firmante == null) {
				throw new KeySelectorException("La firma no lleva en KeyInfo el certificado del firmante");
			}
			for (X509Certificate c = firmante; c != null && !cadena.contains(c); c = emisor(c, certificados)) {
				cadena.add(c);
			}
			Key clave = firmante.getPublicKey();
			return () -> clave;
		}

		/** Un certificado de la lista emitido por c (distinto de c), o null. */
		private static X509Certificate emitido(X509Certificate c, List<X509Certificate> lista) {
			for (X509Certificate otro : lista) {
				if (!otro.equals(c) && otro.getIssuerX500Principal().equals(c.getSubjectX500Principal())) {
					return otro;
				}
			}
			return null;
		}

		/** El emisor de c en la lista (distinto de c), o null. */
		private static X509Certificate emisor(X509Certificate c, List<X509Certificate> lista) {
			for (X509Certificate otro : lista) {
				if (!otro.equals(c) && c.getIssuerX500Principal().equals(otro.getSubjectX500Principal())) {
					return otro;
				}
			}
			return null;
		}
	}
}
