package com.ixvovel.mp08e.bo.facturae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.bo.facturae.ValidacionBean.EstadoValidacion;
import com.ixvovel.mp08e.bo.facturae.v32.validacion.ValidadorEfactura32Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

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

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Validacion de facturas por la fachada: firmadas aqui con un certificado emitido por una CA que
 * el test pone en la carpeta de certificados de confianza.
 */
class FacturaeFacadeTest {

	private static final long DIA = 24L * 3600 * 1000;
	private static File caConfianza;
	private static KeyPair claves;
	private static X509Certificate firmante;
	private static X509Certificate caducado;
	private static X509Certificate ajeno;

	@BeforeAll
	static void certificados() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair ca = kpg.generateKeyPair();
		claves = kpg.generateKeyPair();
		long hoy = System.currentTimeMillis();
		X509Certificate certCa = certificado("CN=CA Pruebas", "CN=CA Pruebas", ca.getPublic(), ca.getPrivate(), hoy - DIA, hoy + DIA);
		firmante = certificado("CN=CA Pruebas", "CN=Emisor", claves.getPublic(), ca.getPrivate(), hoy - DIA, hoy + DIA);
		caducado = certificado("CN=CA Pruebas", "CN=Emisor", claves.getPublic(), ca.getPrivate(), hoy - 9 * DIA, hoy - DIA);
		ajeno = certificado("CN=Otro", "CN=Otro", claves.getPublic(), claves.getPrivate(), hoy - DIA, hoy + DIA);
		File carpeta = new File(ClassLoader.getSystemClassLoader().getResource("resources/trusted-certs/").toURI());
		caConfianza = new File(carpeta, "ca-pruebas.cer");
		Files.write(caConfianza.toPath(), certCa.getEncoded());
	}

	@AfterAll
	static void borrarCa() {
		caConfianza.delete();
	}

	private static X509Certificate certificado(String emisor, String sujeto, PublicKey clave, PrivateKey claveEmisor,
			long desde, long hasta) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(emisor),
				BigInteger.valueOf(System.nanoTime()), new Date(desde), new Date(hasta), new X500Name(sujeto), clave)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(claveEmisor)));
	}

	/** Firma enveloped de todo el documento, con el certificado en KeyInfo. */
	private static byte[] firmar(String xml, X509Certificate certificado) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		Reference ref = f.newReference("", f.newDigestMethod(DigestMethod.SHA256, null),
				Collections.singletonList(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = f.newSignedInfo(
				f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				f.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
		KeyInfoFactory kif = f.getKeyInfoFactory();
		f.newXMLSignature(si, kif.newKeyInfo(List.of(kif.newX509Data(List.of(certificado)))))
				.sign(new DOMSignContext(claves.getPrivate(), doc.getDocumentElement()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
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
		assertEquals(EstadoValidacion.VALIDO, bean.getValidacionFirmaBean().getEstadoValidacion(),
				bean.getValidacionFirmaBean().getMensaje());
		assertTrue(bean.getValidacionFirmaBean().getMensaje().contains("CN=Emisor"));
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

		byte[] alterada = new String(firmar(xml, firmante), StandardCharsets.UTF_8).replace("Servicio", "Servicios")
				.getBytes(StandardCharsets.UTF_8);
		assertFirmaNoValida(validar(alterada), "no coincide con el contenido firmado");
		assertFirmaNoValida(validar(firmar(xml, caducado)), "Certificado caducado");
		assertFirmaNoValida(validar(firmar(xml, ajeno)), "no es de confianza");

		ValidacionFacturaeBean noXml = validar("esto no es XML".getBytes(StandardCharsets.UTF_8));
		assertEquals(EstadoValidacion.INVALIDO, noXml.getValidacionEstructuralBean().getEstadoValidacion());
		assertEquals(EstadoValidacion.INVALIDO, noXml.getValidacionContableBean().getEstadoValidacion());
	}

	private static void assertFirmaNoValida(ValidacionFacturaeBean bean, String motivo) {
		assertEquals(EstadoValidacion.INVALIDO, bean.getValidacionFirmaBean().getEstadoValidacion());
		assertTrue(bean.getValidacionFirmaBean().getMensaje().contains(motivo), bean.getValidacionFirmaBean().getMensaje());
	}
}
