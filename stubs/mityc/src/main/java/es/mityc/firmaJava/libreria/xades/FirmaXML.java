/*
 * Builds a detached XAdES signature in a new DOM document. It adds one SHA-256 reference per
 * object plus one for the signed properties, and has the JDK sign the result. For XAdES-T it then
 * timestamps the canonical SignatureValue and adds the token as unsigned properties.
 */
package es.mityc.firmaJava.libreria.xades;

import es.mityc.firmaJava.role.SimpleClaimedRole;
import es.mityc.javasign.xml.refs.ObjectToSign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sustituto del motor de firma XML de la librería MITyC: hace firmas XAdES separadas (detached)
 * con el API de firma XML del JDK: XAdES-BES (hora de firma, certificado firmante, roles
 * declarados y formato de los datos en las propiedades firmadas) y XAdES-T, que añade un sello de
 * tiempo RFC 3161 del valor de la firma pedido a la TSA de {@link #setTSA(String)}.
 */
public class FirmaXML {

	private static final String DS = XMLSignature.XMLNS;
	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
	private static final String TIPO_PROPIEDADES_FIRMADAS = "http://uri.etsi.org/01903#SignedProperties";
	private static final String PROVEEDOR_FIRMA = "org.jcp.xml.dsig.internal.dom.SignatureProvider";

	private String tsa;

	public void setTSA(final String tsa) {
		this.tsa = tsa;
	}

	/**
	 * Firma los objetos de {@code datos} con la clave privada; la operación de firma la hace el
	 * proveedor dado si ofrece el algoritmo (p. ej. el de una tarjeta), si no el que el JCA elija
	 * para la clave.
	 *
	 * @return array cuyo elemento 0 es el documento DOM de la firma, con ds:Signature como raíz
	 */
	public Object[] signFile(final X509Certificate certificado, final DataToSign datos, final PrivateKey clave,
			final Provider proveedor) throws Exception {
		// This stub refuses enveloped signatures, unlike the MITyC library, which also produces
		// enveloped ones.
		if (datos.isEnveloped()) {
			throw new UnsupportedOperationException("Solo se hacen firmas separadas (detached)");
		}
		if (datos.getXadesFormat() == EnumFormatoFirma.XAdES_T && tsa == null) {
			throw new IllegalArgumentException("Una firma XAdES-T necesita la URL de una TSA");
		}
		final String xades = datos.getEsquema().getSchemaUri();
		final String id = UUID.randomUUID().toString();
		final DocumentBuilderFactory fabricaDom = DocumentBuilderFactory.newInstance();
		fabricaDom.setNamespaceAware(true);
		final Document documento = fabricaDom.newDocumentBuilder().newDocument();
		final XMLSignatureFactory fabrica = XMLSignatureFactory.getInstance("DOM");
		final DigestMethod sha256 = fabrica.newDigestMethod(DigestMethod.SHA256, null);

		final List<Reference> referencias = new ArrayList<>();
		final List<String> idsReferencia = new ArrayList<>();
		for (final ObjectToSign objeto : datos.getObjects()) {
			final String idReferencia = "Reference-" + id + "-" + referencias.size();
			idsReferencia.add(idReferencia);
			referencias.add(fabrica.newReference(objeto.getObjeto().getReferenceUri(), sha256, null, null, idReferencia,
					objeto.getObjeto().getDigest("SHA-256")));
		}
		final Element cualificantes = elemento(documento, xades, "QualifyingProperties");
		cualificantes.setAttributeNS(XMLNS, "xmlns:xades", xades);
		cualificantes.setAttribute("Target", "#Signature-" + id);
		final Element firmadas = propiedadesFirmadas(documento, xades, id, certificado, datos, idsReferencia);
		cualificantes.appendChild(firmadas);
		referencias.add(fabrica.newReference("#SignedProperties-" + id, sha256, null, TIPO_PROPIEDADES_FIRMADAS, null));

		final boolean rsa = "RSA".equals(clave.getAlgorithm());
		final SignedInfo infoFirmada = fabrica.newSignedInfo(
				fabrica.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fabrica.newSignatureMethod(rsa ? SignatureMethod.RSA_SHA256 : SignatureMethod.ECDSA_SHA256, null), referencias);
		final KeyInfoFactory fabricaClaves = fabrica.getKeyInfoFactory();
		final XMLSignature firma = fabrica.newXMLSignature(infoFirmada,
				fabricaClaves.newKeyInfo(Collections.singletonList(fabricaClaves.newX509Data(Collections.singletonList(certificado))),
						"Certificate-" + id),
				Collections.singletonList(fabrica.newXMLObject(Collections.singletonList(new DOMStructure(cualificantes)), null, null, null)),
				"Signature-" + id, "SignatureValue-" + id);

		final DOMSignContext contexto = new DOMSignContext(clave, documento);
		contexto.setDefaultNamespacePrefix("ds");
		contexto.setIdAttributeNS(firmadas, null, "Id");
		if (proveedor != null && proveedor.getService("Signature", rsa ? "SHA256withRSA" : "SHA256withECDSA") != null) {
			contexto.setProperty(PROVEEDOR_FIRMA, proveedor);
		}
		firma.sign(contexto);

		if (datos.getXadesFormat() == EnumFormatoFirma.XAdES_T) {
			final Element sello = elemento(documento, xades, "SignatureTimeStamp");
			sello.setAttribute("Id", "SignatureTimeStamp-" + id);
			final Element canonicalizacion = documento.createElementNS(DS, "ds:CanonicalizationMethod");
			canonicalizacion.setAttribute("Algorithm", CanonicalizationMethod.INCLUSIVE);
			sello.appendChild(canonicalizacion);
			texto(sello, xades, "EncapsulatedTimeStamp",
					Base64.getEncoder().encodeToString(sellar(valorFirmaCanonico(fabrica, contexto, documento))));
			final Element noFirmadas = elemento(documento, xades, "UnsignedProperties");
			noFirmadas.appendChild(elemento(documento, xades, "UnsignedSignatureProperties")).appendChild(sello);
			cualificantes.appendChild(noFirmadas);
		}
		return new Object[] {documento};
	}

	private Element propiedadesFirmadas(final Document documento, final String xades, final String id,
			final X509Certificate certificado, final DataToSign datos, final List<String> idsReferencia) throws Exception {
		final Element firmadas = elemento(documento, xades, "SignedProperties");
		firmadas.setAttribute("Id", "SignedProperties-" + id);
		final Element deFirma = (Element) firmadas.appendChild(elemento(documento, xades, "SignedSignatureProperties"));
		texto(deFirma, xades, "SigningTime",
				ZonedDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
		final Element cert = (Element) deFirma.appendChild(elemento(documento, xades, "SigningCertificate"))
				.appendChild(elemento(documento, xades, "Cert"));
		final Element resumen = (Element) cert.appendChild(elemento(documento, xades, "CertDigest"));
		final Element metodo = documento.createElementNS(DS, "ds:DigestMethod");
		metodo.setAttribute("Algorithm", DigestMethod.SHA256);
		resumen.appendChild(metodo);
		texto(resumen, DS, "ds:DigestValue",
				Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificado.getEncoded())));
		final Element emisorSerie = (Element) cert.appendChild(elemento(documento, xades, "IssuerSerial"));
		texto(emisorSerie, DS, "ds:X509IssuerName", certificado.getIssuerX500Principal().getName());
		texto(emisorSerie, DS, "ds:X509SerialNumber", certificado.getSerialNumber().toString());
		if (!datos.getClaimedRoles().isEmpty()) {
			final Element roles = (Element) deFirma.appendChild(elemento(documento, xades, "SignerRole"))
					.appendChild(elemento(documento, xades, "ClaimedRoles"));
			for (final SimpleClaimedRole rol : datos.getClaimedRoles()) {
				texto(roles, xades, "ClaimedRole", rol.getRol());
			}
		}
		final Element deDatos = (Element) firmadas.appendChild(elemento(documento, xades, "SignedDataObjectProperties"));
		for (int i = 0; i < idsReferencia.size(); i++) {
			final ObjectToSign objeto = datos.getObjects().get(i);
			final Element formato = (Element) deDatos.appendChild(elemento(documento, xades, "DataObjectFormat"));
			formato.setAttribute("ObjectReference", "#" + idsReferencia.get(i));
			texto(formato, xades, "Description", objeto.getDescripcion());
			if (objeto.getIdentificador() != null) {
				texto((Element) formato.appendChild(elemento(documento, xades, "ObjectIdentifier")), xades, "Identifier",
						objeto.getIdentificador());
			}
			texto(formato, xades, "MimeType", objeto.getTipoMime());
			if (objeto.getCodificacion() != null) {
				texto(formato, xades, "Encoding", objeto.getCodificacion().toString());
			}
		}
		return firmadas;
	}

	/** ds:SignatureValue canonicalizado (C14N), lo que sella XAdES-T. */
	private static byte[] valorFirmaCanonico(final XMLSignatureFactory fabrica, final DOMSignContext contexto,
			final Document documento) throws Exception {
		final Element valor = (Element) documento.getElementsByTagNameNS(DS, "SignatureValue").item(0);
		contexto.setIdAttributeNS(valor, null, "Id");
		final Attr uri = documento.createAttributeNS(null, "URI");
		uri.setValue("#" + valor.getAttribute("Id"));
		final DOMURIReference referencia = new DOMURIReference() {
			@Override
			public String getURI() {
				return uri.getValue();
			}

			@Override
			public String getType() {
				return null;
			}

			@Override
			public Node getHere() {
				return uri;
			}
		};
		final Data nodos = fabrica.getURIDereferencer().dereference(referencia, contexto);
		final TransformService c14n = TransformService.getInstance(CanonicalizationMethod.INCLUSIVE, "DOM");
		c14n.init(null);
		try (InputStream canonico = ((OctetStreamData) c14n.transform(nodos, contexto)).getOctetStream()) {
			return canonico.readAllBytes();
		}
	}

	/** Pide a la TSA un sello RFC 3161 (SHA-256) de los datos y devuelve el sello (TimeStampToken). */
	private byte[] sellar(final byte[] datos) throws Exception {
		final TimeStampRequestGenerator generador = new TimeStampRequestGenerator();
		generador.setCertReq(true);
		final TimeStampRequest peticion = generador.generate(TSPAlgorithms.SHA256,
				MessageDigest.getInstance("SHA-256").digest(datos), new BigInteger(64, new SecureRandom()));
		final HttpURLConnection conexion = (HttpURLConnection) new URL(tsa).openConnection();
		conexion.setDoOutput(true);
		conexion.setRequestMethod("POST");
		conexion.setRequestProperty("Content-Type", "application/timestamp-query");
		try (OutputStream salida = conexion.getOutputStream()) {
			salida.write(peticion.getEncoded());
		}
		final ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		try (InputStream entrada = conexion.getInputStream()) {
			entrada.transferTo(cuerpo);
		}
		final TimeStampResponse respuesta = new TimeStampResponse(cuerpo.toByteArray());
		respuesta.validate(peticion);
		if (respuesta.getTimeStampToken() == null) {
			throw new IOException("La TSA no ha dado el sello: " + respuesta.getStatusString());
		}
		return respuesta.getTimeStampToken().getEncoded();
	}

	private static Element elemento(final Document documento, final String xades, final String nombre) {
		return documento.createElementNS(xades, "xades:" + nombre);
	}

	private static void texto(final Element padre, final String espacio, final String nombre, final String valor) {
		final String cualificado = nombre.contains(":") ? nombre : "xades:" + nombre;
		padre.appendChild(padre.getOwnerDocument().createElementNS(espacio, cualificado)).setTextContent(valor);
	}
}
