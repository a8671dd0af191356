/*
 * Verifies PDF signatures through the façade with OCSP checking on, for three files: one signed by
 * a valid signer, one signed by a revoked signer, and the valid one with a word altered after
 * signing. A second test signs with a key whose CA is generated on the fly and packed into a
 * PKCS#12 file. It expects the signature value to verify while OCSP and chain checks fail, and it
 * cross-checks the static PDF utility's localized error text.
 */
package com.ixvovel.mp08e.bo.firma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.bo.firma.pdf.PdfSignatureVerifyBean;
import com.ixvovel.mp08e.bo.firma.pdf.PdfSignaturesVerifyBean;
import com.ixvovel.mp08e.bo.utils.FirmaPDFUtils;
import com.ixvovel.mp08e.utils.I18nUtils;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/** Verificación de las firmas de un PDF (con consulta OCSP). */
class VerificarFirmasPdfTest {

	@Test
	void buenaRevocadaYModificada() throws Exception {
		final FirmaFacade fachada = FirmaPruebas.fachada();
		final File bueno = FirmaPruebas.firmado(fachada, "firmante");
		final File revocado = FirmaPruebas.firmado(fachada, "revocado");
		// el mismo PDF firmado con una palabra cambiada después de firmar
		final File modificado = new File("modificado.pdf");
		// ISO-8859-1 maps each byte to one char and back unchanged, so only the literal "(Hola)"
		// is altered and the rest of the file keeps its bytes.
		Files.write(modificado.toPath(), new String(Files.readAllBytes(bueno.toPath()), StandardCharsets.ISO_8859_1)
				.replace("(Hola)", "(Hole)").getBytes(StandardCharsets.ISO_8859_1));

		final PdfSignaturesVerifyBean buena = fachada.verificarFirmasPdf(bueno, null, true);
		assertTrue(buena.isSignaturesOk() && buena.isCertsOK());
		final PdfSignatureVerifyBean firma = buena.getPdfSignatureVerifyBeanList().get(0);
		// The valid file must pass the signature, OCSP and time-stamp checks, and its signature
		// must span the whole document.
		assertTrue(firma.isOk() && firma.isOcspOk() && firma.isTimestampOk() && firma.coversWholeDocument());
		assertTrue(firma.getVerificationExceptionList().isEmpty());

		final PdfSignaturesVerifyBean mala = fachada.verificarFirmasPdf(revocado, null, true);
		// The revoked signer's signature is still reported, but its OCSP check fails.
		assertFalse(mala.getPdfSignatureVerifyBeanList().get(0).isOcspOk());

		final PdfSignaturesVerifyBean cambiada = fachada.verificarFirmasPdf(modificado, null, true);
		// Changing a signed byte fails the overall result and the signature's own check, while the
		// count of reported signatures stays at one.
		assertFalse(cambiada.isSignaturesOk());
		assertFalse(cambiada.getPdfSignatureVerifyBeanList().get(0).isOk());
		assertEquals(1, cambiada.getPdfSignatureVerifyBeanList().size());
	}

	/** Un firmante de una AC que no está en resources/trusted-certs: sin padre no hay OCSP, y su cadena no se verifica. */
	@Test
	void firmanteDeUnaAcQueNoEsDeConfianza() throws Exception {
		final FirmaFacade fachada = FirmaPruebas.fachada();
		final KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
		final KeyPair ac = generador.generateKeyPair(), firmante = generador.generateKeyPair();
		final X500Name emisor = new X500Name("CN=AC Ajena");
		// The signer certificate and a self-signed CA certificate come from keys generated in this
		// run, and both are stored under the alias "ajeno".
		final File pkcs12 = FirmaPruebas.pkcs12("ajeno", firmante.getPrivate(), certificado(emisor, new X500Name("CN=Ajeno"), firmante, ac),
				certificado(emisor, emisor, ac, ac));

		final File firmado = FirmaPruebas.firmado(fachada, FirmaPruebas.almacen(fachada, pkcs12, "ajeno"));

		final PdfSignatureVerifyBean firma = fachada.verificarFirmasPdf(firmado, null, true).getPdfSignatureVerifyBeanList().get(0);
		assertTrue(firma.isOk());
		// Fails if either OCSP passes or the exception list is empty, so both a failed OCSP check
		// and at least one recorded exception are required.
		assertFalse(firma.isOcspOk() || firma.getVerificationExceptionList().isEmpty());
		// The utility's result must end with the localized signature-verification error message in
		// parentheses.
		assertTrue(FirmaPDFUtils.validarFirmaPDF(firmado.getPath())
				.endsWith("(" + I18nUtils.getInstance().getText("nuevoEnvioAvanzado.firmaPDF.error.signatureVerification") + ")"));
	}

	/**
	 * Issues a certificate valid from one minute ago (60000 ms) to one day ahead (86400000 ms),
	 * with the current millisecond time as serial and signed with the issuer's private key;
	 * passing the same pair for both key arguments gives a self-signed root.
	 */
	private static X509Certificate certificado(final X500Name emisor, final X500Name sujeto, final KeyPair claves, final KeyPair delEmisor)
			throws Exception {
		final long ahora = System.currentTimeMillis();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(emisor, BigInteger.valueOf(ahora), new Date(ahora - 60_000),
				new Date(ahora + 86_400_000), sujeto, claves.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(delEmisor.getPrivate())));
	}
}
