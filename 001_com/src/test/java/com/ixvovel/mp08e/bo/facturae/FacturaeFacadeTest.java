/*
 * Validates invoices through the facade and checks the structural, accounting and signature
 * results separately. The certificates are made once before the tests: the signer of the test PKI,
 * an expired certificate issued by the test CA for the same subject, and a self-issued one under
 * another name; all three carry the signer's public key, so every signature made with its private
 * key verifies and only the certificate checks differ. Each case either changes an amount before
 * signing, changes the text after signing, signs with one of the bad certificates or sends bytes
 * that are not XML.
 */
package com.ixvovel.mp08e.bo.facturae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.bo.facturae.ValidacionBean.EstadoValidacion;
import com.ixvovel.mp08e.bo.facturae.v32.validacion.ValidadorEfactura32Test;
import com.ixvovel.mp08e.stubs.pki.PkiPruebas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Validacion de facturas por la fachada: firmadas aqui con el firmante de la PKI de pruebas, cuya
 * raiz las pruebas ponen en su carpeta de certificados de confianza.
 */
class FacturaeFacadeTest {

	/**
	 * Milliseconds in one day, used to set the validity windows.
	 */
	private static final long DIA = 24L * 3600 * 1000;
	/**
	 * The signer's private key; every signature in this class is made with it, whatever
	 * certificate goes in KeyInfo.
	 */
	private static PrivateKey clave;
	private static X509Certificate firmante;
	private static X509Certificate caducado;
	private static X509Certificate ajeno;

	@BeforeAll
	static void certificados() throws Exception {
		PkiPruebas pki = PkiPruebas.getInstance();
		clave = pki.getClavePrivada("firmante");
		firmante = pki.getCertificado("firmante");
		long hoy = System.currentTimeMillis();
		// Same issuer and subject as the signer, signed by the CA key, valid from nine days ago
		// until yesterday, so only the date check fails.
		caducado = certificado(firmante.getIssuerX500Principal(), firmante.getSubjectX500Principal(),
				pki.getClavePrivada(PkiPruebas.AC), hoy - 9 * DIA, hoy - DIA);
		X500Principal otro = new X500Principal("CN=Otro");
		// Issued by itself under CN=Otro and valid right now, so it fails only because no trusted
		// root issued it.
		ajeno = certificado(otro, otro, clave, hoy - DIA, hoy + DIA);
	}

	/** Certificado de la clave del firmante. */
	private static X509Certificate certificado(X500Principal emisor, X500Principal sujeto, PrivateKey claveEmisor,
			long desde, long hasta) throws Exception {
		// Reads the signer's public key, so it needs firmante to be set before it runs; the
		// nanoTime serial keeps the two certificates distinct.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(emisor,
				BigInteger.valueOf(System.nanoTime()), new Date(desde), new Date(hasta), sujeto, firmante.getPublicKey())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(claveEmisor)));
	}

	/** Firma enveloped de todo el documento, con el certificado en KeyInfo. */
	private static byte[] firmar(String xml, X509Certificate certificado) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The XML signature API works on namespace-aware DOM trees.
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		// URI "" covers the whole document, and the enveloped transform leaves the Signature
		// element out of its own digest.
		Reference ref = f.newReference("", f.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = f.newSignedInfo(
				f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				f.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
		KeyInfoFactory kif = f.getKeyInfoFactory();
		// The Signature element is appended inside the root element.
		f.newXMLSignature(si, kif.newKeyInfo(List.of(kif.newX509Data(List.of(certificado)))))
				.sign(new DOMSignContext(clave, doc.getDocumentElement()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Serialises the signed tree as is, so the bytes passed to the facade are exactly the
		// signed document.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	private static ValidacionFacturaeBean validar(byte[] factura) throws Exception {
		return FacturaeFacadeFactory.getInstance().getFacturaeFacade().validar(factura);
	}

	@Test
	void facturaFirmadaCorrecta() throws Exception {
		ValidacionFacturaeBean bean = validar(firmar(ValidadorEfactura32Test.factura(), firmante));
		assertEquals(EstadoValidacion.VALIDO, bean.getValidacionEstructuralBean().getEstadoValidacion());
		assertEquals(EstadoValidacion.VALIDO, bean.getValidacionContableBean().getEstadoValidacion());
		// The signature message is passed as the failure text to show why it was rejected.
		assertEquals(EstadoValidacion.VALIDO, bean.getValidacionFirmaBean().getEstadoValidacion(),
				bean.getValidacionFirmaBean().getMensaje());
		// The valid-signature message names the signer's subject.
		assertTrue(bean.getValidacionFirmaBean().getMensaje().contains("CN=FIRMANTE ACTIVO"));
	}

	@Test
	void facturasNoValidas() throws Exception {
		String xml = ValidadorEfactura32Test.factura();
		ValidacionFacturaeBean contable = validar(
				firmar(xml.replace("<TotalCost>100.00<", "<TotalCost>101.00<"), firmante));
		assertEquals(EstadoValidacion.VALIDO, contable.getValidacionEstructuralBean().getEstadoValidacion());
		assertEquals(EstadoValidacion.INVALIDO, contable.getValidacionContableBean().getEstadoValidacion());
		assertTrue(contable.getValidacionContableBean().getMensaje().startsWith("CosteTotal del detalle 'Servicio'"));
		assertEquals(EstadoValidacion.VALIDO, contable.getValidacionFirmaBean().getEstadoValidacion());

		// Changing the text after signing breaks the digest; replace changes every occurrence of
		// Servicio.
		byte[] alterada = new String(firmar(xml, firmante), StandardCharsets.UTF_8).replace("Servicio", "Servicios")
				.getBytes(StandardCharsets.UTF_8);
		assertFirmaNoValida(validar(alterada), "no coincide con el contenido firmado");
		assertFirmaNoValida(validar(firmar(xml, caducado)), "Certificado caducado");
		assertFirmaNoValida(validar(firmar(xml, ajeno)), "no es de confianza");

		// Text that is not XML fails both the structural and the accounting checks; the signature
		// result is not asserted here.
		ValidacionFacturaeBean noXml = validar("esto no es XML".getBytes(StandardCharsets.UTF_8));
		assertEquals(EstadoValidacion.INVALIDO, noXml.getValidacionEstructuralBean().getEstadoValidacion());
		assertEquals(EstadoValidacion.INVALIDO, noXml.getValidacionContableBean().getEstadoValidacion());
	}

	/**
	 * Checks that the signature is invalid and that its message contains the reason, showing the
	 * whole message on failure.
	 */
	private static void assertFirmaNoValida(ValidacionFacturaeBean bean, String motivo) {
		assertEquals(EstadoValidacion.INVALIDO, bean.getValidacionFirmaBean().getEstadoValidacion());
		assertTrue(bean.getValidacionFirmaBean().getMensaje().contains(motivo), bean.getValidacionFirmaBean().getMensaje());
	}
}
