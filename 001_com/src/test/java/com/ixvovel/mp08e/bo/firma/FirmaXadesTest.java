/*
 * Signs one generated PDF twice as a detached XAdES signature through the façade, first with a
 * fresh data bean and then with its time-stamp settings switched on, and parses both results into
 * namespace-aware DOM documents. The checks validate each signature with the JDK's XML signature
 * API against the file bytes and confirm that a changed file fails. They then decode the
 * encapsulated time stamp of the second signature and verify it with the test TSA certificate. The
 * same bean is passed to both calls, and the only changes between them are the two TSA settings.
 */
package com.ixvovel.mp08e.bo.firma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.bo.firma.xades.XadesDetachedDataBean;
import com.ixvovel.mp08e.stubs.pki.PkiPruebas;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Firma XAdES separada (BES, y T con sello de tiempo). */
class FirmaXadesTest {

	/**
	 * Namespace of the XAdES qualifying properties; every lookup of the time stamp, role, signing
	 * time and SignedProperties elements goes through it.
	 */
	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

	@Test
	void firmaDelFicheroConYSinSello() throws Exception {
		final FirmaFacade fachada = FirmaPruebas.fachada();
		final File fichero = FirmaPruebas.pdf("anexo", "Hola");
		final XadesDetachedDataBean datos = new XadesDetachedDataBean();
		// The plain signature must be made before the TSA fields are set on the shared bean;
		// otherwise both signatures would carry a time stamp and the zero count checked below
		// would fail.
		final Document bes = leer(fachada.firmarXadesDetached(fichero, FirmaPruebas.almacen(fachada, "firmante"), datos));
		datos.setTsaActive(true);
		datos.setTsaUrl(FirmaPruebas.TSA);
		final Document t = leer(fachada.firmarXadesDetached(fichero, FirmaPruebas.almacen(fachada, "firmante"), datos));

		final byte[] original = Files.readAllBytes(fichero.toPath());
		// The Reference URI holds only the file name, so the signed bytes are not inside the XML
		// and valida has to supply them.
		assertEquals("anexo.pdf", ((Element) bes.getElementsByTagNameNS(XMLSignature.XMLNS, "Reference").item(0)).getAttribute("URI"));
		assertTrue(valida(bes, original));
		// A second PDF with one word changed gives a different digest, so the first signature must
		// not validate against it.
		assertFalse(valida(bes, Files.readAllBytes(FirmaPruebas.pdf("anexo-cambiado", "Hole").toPath())));
		assertTrue(valida(t, original));
		assertEquals(0, bes.getElementsByTagNameNS(XADES, "EncapsulatedTimeStamp").getLength());
		assertEquals("Rol de firma", bes.getElementsByTagNameNS(XADES, "ClaimedRole").item(0).getTextContent());
		assertEquals(1, bes.getElementsByTagNameNS(XADES, "SigningTime").getLength());

		// XAdES-T: sello de la TSA de pruebas
		final TimeStampToken sello = new TimeStampToken(new org.bouncycastle.cms.CMSSignedData(Base64.getDecoder()
				.decode(t.getElementsByTagNameNS(XADES, "EncapsulatedTimeStamp").item(0).getTextContent())));
		assertTrue(sello.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().build(PkiPruebas.getInstance().getCertificado("tsa"))));
		// The token's generation time must lie within 60000 ms (one minute) of now, which ties it
		// to this run.
		assertTrue(System.currentTimeMillis() - sello.getTimeStampInfo().getGenTime().getTime() < 60000);
	}

	private static Document leer(final byte[] xml) throws Exception {
		final DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, the getElementsByTagNameNS lookups used throughout would
		// find no elements.
		fabrica.setNamespaceAware(true);
		return fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** Valida la firma con el API del JDK; la referencia al fichero se resuelve a {@code datos}. */
	private static boolean valida(final Document firma, final byte[] datos) throws Exception {
		final XMLSignatureFactory fabrica = XMLSignatureFactory.getInstance("DOM");
		final DOMValidateContext contexto = new DOMValidateContext(
				PkiPruebas.getInstance().getCertificado("firmante").getPublicKey(), firma.getDocumentElement());
		// Marks Id on SignedProperties as an ID attribute so the DOM dereferencer can resolve the
		// signature's "#..." reference to it.
		contexto.setIdAttributeNS((Element) firma.getElementsByTagNameNS(XADES, "SignedProperties").item(0), null, "Id");
		// URIs starting with "#" point inside the signature and go to the default dereferencer;
		// any other URI, such as the file name, is answered with the given bytes as an octet
		// stream.
		contexto.setURIDereferencer((referencia, ctx) -> referencia.getURI().startsWith("#")
				? fabrica.getURIDereferencer().dereference(referencia, ctx) : new OctetStreamData(new ByteArrayInputStream(datos)));
		// Validation checks the signature value with the signer's public key and each reference
		// digest, so changed data bytes make it return false.
		return fabrica.unmarshalXMLSignature(contexto).validate(contexto);
	}
}
