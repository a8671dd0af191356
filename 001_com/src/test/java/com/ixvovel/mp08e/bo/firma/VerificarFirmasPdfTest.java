package com.ixvovel.mp08e.bo.firma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvovel.mp08e.bo.firma.pdf.PdfSignatureVerifyBean;
import com.ixvovel.mp08e.bo.firma.pdf.PdfSignaturesVerifyBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Trabajo 9: verificación de las firmas de un PDF (con consulta OCSP). */
class VerificarFirmasPdfTest {

	@Test
	void buenaRevocadaYModificada() throws Exception {
		final FirmaFacade fachada = FirmaPruebas.fachada();
		final File bueno = FirmaPruebas.firmado(fachada, "firmante");
		final File revocado = FirmaPruebas.firmado(fachada, "revocado");
		// el mismo PDF firmado con una palabra cambiada después de firmar
		final File modificado = new File("modificado.pdf");
		Files.write(modificado.toPath(), new String(Files.readAllBytes(bueno.toPath()), StandardCharsets.ISO_8859_1)
				.replace("(Hola)", "(Hole)").getBytes(StandardCharsets.ISO_8859_1));

		final PdfSignaturesVerifyBean buena = fachada.verificarFirmasPdf(bueno, null, true);
		assertTrue(buena.isSignaturesOk() && buena.isCertsOK());
		final PdfSignatureVerifyBean firma = buena.getPdfSignatureVerifyBeanList().get(0);
		assertTrue(firma.isOk() && firma.isOcspOk() && firma.isTimestampOk() && firma.coversWholeDocument());
		assertTrue(firma.getVerificationExceptionList().isEmpty());

		final PdfSignaturesVerifyBean mala = fachada.verificarFirmasPdf(revocado, null, true);
		assertFalse(mala.getPdfSignatureVerifyBeanList().get(0).isOcspOk());

		final PdfSignaturesVerifyBean cambiada = fachada.verificarFirmasPdf(modificado, null, true);
		assertFalse(cambiada.isSignaturesOk());
		assertFalse(cambiada.getPdfSignatureVerifyBeanList().get(0).isOk());
		assertEquals(1, cambiada.getPdfSignatureVerifyBeanList().size());
	}
}
