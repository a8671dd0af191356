/*
 * Signs two new one-page PDFs with the PKCS#12 signer: one through firmarPdfTimestamped with a
 * visible image and a timestamp from the test TSA, and one through firmarPadesTimestamped with the
 * timestamp turned off. Both are read back with iText and checked the same way: one signature over
 * the whole file that verifies, the expected subfilter, the signer's name, whether a timestamp is
 * present and matches, and whether the field has a visible area.
 */
package com.ixvovel.mp08e.bo.firma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.ixvovel.mp08e.bo.firma.pdf.PdfDataBean;
import com.ixvovel.mp08e.model.PaginaFirma;
import com.ixvovel.mp08e.model.PosicionFirma;
import com.ixvovel.mp08e.model.RelaSenderMaterial;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

/** Firma de PDF, visible o no, con o sin sello de tiempo. */
class FirmaPdfTest {

	@Test
	void firmaVisibleConImagenYSelloEInvisibleSinSello() throws Exception {
		final FirmaFacade fachada = FirmaPruebas.fachada();
		// firma visible de un material: la imagen de muestra en assets/IMAGES, abajo a la derecha de la primera página
		final Path imagenes = Files.createDirectories(Paths.get("assets/IMAGES"));
		// The source path is relative to the working folder; REPLACE_EXISTING lets the test run
		// again over an earlier copy.
		Files.copy(Paths.get("../../src/main/assets/IMAGES/firma.png"), imagenes.resolve("firma.png"), StandardCopyOption.REPLACE_EXISTING);
		final RelaSenderMaterial material = new RelaSenderMaterial();
		material.setIdRela(1);
		material.setIndFirmaVisible("S");
		material.setIdPagina(PaginaFirma.PRIMERAPAGINA.getIndex());
		material.setIdPosicion(PosicionFirma.ABAJO_DERECHA.getIndex());
		material.setTamanioX(150f);
		material.setTamanioY(60f);
		material.setNombreImagen("firma.png");
		final PdfDataBean visible = new PdfDataBean(material);
		// Only the visible signature asks for a timestamp; the invisible one uses datosPdf(false).
		visible.setTsaActive(true);
		visible.setTsaUrl(FirmaPruebas.TSA);

		final AcroFields conSello = new PdfReader(fachada.firmarPdfTimestamped(FirmaPruebas.pdf("visible", "Hola"),
				FirmaPruebas.almacen(fachada, "firmante"), visible)).getAcroFields();
		final AcroFields sinSello = new PdfReader(fachada.firmarPadesTimestamped(FirmaPruebas.pdf("invisible", "Hola"),
				FirmaPruebas.almacen(fachada, "firmante"), FirmaPruebas.datosPdf(false))).getAcroFields();

		// iText lee los certificados con BouncyCastle, que ha de estar registrado (como en validarFirma)
		Security.addProvider(new BouncyCastleProvider());
		// The visible path writes adbe.pkcs7.detached and the PAdES path ETSI.CAdES.detached.
		comprobar(conSello, PdfName.ADBE_PKCS7_DETACHED, true, true);
		comprobar(sinSello, PdfName.ETSI_CADES_DETACHED, false, false);
	}

	private static void comprobar(final AcroFields campos, final PdfName subfiltro, final boolean sello, final boolean visible)
			throws Exception {
		assertEquals(1, campos.getSignatureNames().size());
		final String nombre = campos.getSignatureNames().get(0);
		assertTrue(campos.signatureCoversWholeDocument(nombre));
		final PdfPKCS7 firma = campos.verifySignature(nombre);
		assertTrue(firma.verify());
		assertEquals(subfiltro, firma.getFilterSubtype());
		assertTrue(firma.getSigningCertificate().getSubjectX500Principal().getName().contains("CN=FIRMANTE ACTIVO"));
		// A timestamp counts only if a token is present and its imprint matches the signature.
		assertEquals(sello, firma.getTimeStampToken() != null && firma.verifyTimestampImprint());
		// An invisible signature has a zero-width field rectangle.
		assertEquals(visible, campos.getFieldPositions(nombre).get(0).position.getWidth() > 0);
	}
}
