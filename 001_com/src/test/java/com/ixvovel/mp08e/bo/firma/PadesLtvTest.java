/*
 * Upgrades a signed test PDF to PAdES-LTV through the façade and writes the result to ltv.pdf.
 * iText then reads that file to check that the catalog's DSS dictionary holds OCSP responses, CRLs
 * and certificates, and that a second signature field, a document time stamp, was added. Every
 * signature in the file is then verified again with the façade. The second test covers the two
 * failing cases: the request data built with false, and a revoked signer.
 */
package com.ixvovel.mp08e.bo.firma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.pdf.PdfSignatureVerifyBean;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Actualización a PAdES-LTV (datos de validación y sello de tiempo del documento). */
class PadesLtvTest {

	@Test
	void anadeValidacionYSelloDeDocumento() throws Exception {
		final FirmaFacade fachada = FirmaPruebas.fachada();
		final File ltv = new File("ltv.pdf");
		// The last argument is the caller's error text; the revoked-signer case below expects
		// exactly this text back as the exception message.
		Files.write(ltv.toPath(), fachada.actualizarPadesLtv(FirmaPruebas.firmado(fachada, "firmante"),
				FirmaPruebas.datosPdf(true), true, "Error LTV"));

		final PdfReader lector = new PdfReader(ltv.getPath());
		final PdfDictionary dss = lector.getCatalog().getAsDict(PdfName.DSS);
		assertFalse(dss.getAsArray(PdfName.OCSPS).isEmpty());
		assertFalse(dss.getAsArray(PdfName.CRLS).isEmpty());
		assertFalse(dss.getAsArray(PdfName.CERTS).isEmpty());
		final AcroFields campos = lector.getAcroFields();
		final List<String> firmas = campos.getSignatureNames();
		// Two fields: the original signature and the appended time stamp, which must be the second
		// name for the isTsp check to pass.
		assertEquals(2, firmas.size());
		assertTrue(campos.verifySignature(firmas.get(1)).isTsp());

		// la verificación sin conexión usa esos datos (DSS/VRI) para cada firma
		for (final PdfSignatureVerifyBean firma : fachada.verificarFirmasPdf(ltv, null, false).getPdfSignatureVerifyBeanList()) {
			assertTrue(firma.isOk() && firma.isOcspOk() && firma.isTimestampOk(), firma.getSignatureName());
			assertTrue(firma.getVerificationExceptionList().isEmpty());
		}
	}

	@Test
	void sinTsaOConCertificadoRevocadoFalla() throws Exception {
		final FirmaFacade fachada = FirmaPruebas.fachada();
		final File firmado = FirmaPruebas.firmado(fachada, "firmante");
		// Only the BO_00028 prefix is compared, so the text that follows the code is not fixed by
		// the test.
		assertTrue(assertThrows(BoException.class,
				() -> fachada.actualizarPadesLtv(firmado, FirmaPruebas.datosPdf(false), true, "Error LTV")).getMessage()
				.startsWith("BO_00028"));
		final File revocado = FirmaPruebas.firmado(fachada, "revocado");
		// For a revoked signer the message is exactly the caller-supplied text rather than a coded
		// message.
		assertEquals("Error LTV", assertThrows(BoException.class,
				() -> fachada.actualizarPadesLtv(revocado, FirmaPruebas.datosPdf(true), true, "Error LTV")).getMessage());
	}
}
