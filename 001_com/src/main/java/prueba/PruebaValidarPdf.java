/*
 * Verifies every signature in a signed PDF through the signing facade and logs two results at
 * FINE. The first is the facade's overall verdict; the second is whether the signatures form a
 * PAdES LTV chain, as judged by sonPadesLtv.
 */
package prueba;

import com.itextpdf.text.pdf.PdfName;
import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.FirmaFacade;
import com.ixvovel.mp08e.bo.firma.pdf.PdfSignatureVerifyBean;
import com.ixvovel.mp08e.bo.firma.pdf.PdfSignaturesVerifyBean;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PruebaValidarPdf {
	/* Objeto de log. */
	private static final Logger LOGGER = Logger.getLogger(PruebaValidarPdf.class
			.getName());

	public static void main(String[] args) throws Exception {
		new PruebaValidarPdf();
	}

	private PruebaValidarPdf() throws BoException {
		FirmaFacade firmaFacade = BoFacade.getInstance().getFirmaFacade();
		File contentFile = new File("c:\\Temp\\signedPrueba.pdf");
		PdfSignaturesVerifyBean verificarFirmasPdf = firmaFacade
				.verificarFirmasPdf(contentFile, null, false);
		LOGGER.log(Level.FINE, "Son las firmas validas: "
				+ verificarFirmasPdf.isSignaturesOk());
		boolean sonPadesLtv = sonPadesLtv(verificarFirmasPdf);
		LOGGER.log(Level.FINE,
				"Son las firmas pades ltv validas: " + sonPadesLtv);

	}

	/**
	 * Método que indica si un documento PDF tiene firma PAdES LTV
	 * @param verificarFirmasPdf
	 * @return true si presenta firma PAdES LTV y false en caso contrario.
	 */
	private boolean sonPadesLtv(
			PdfSignaturesVerifyBean verificarFirmasPdf) {
		List<PdfSignatureVerifyBean> pdfSignatureVerifyBeanList = verificarFirmasPdf
				.getPdfSignatureVerifyBeanList();
		// The chain needs the signature plus at least one later timestamp, so a list with fewer
		// than two entries fails at once.
		if (pdfSignatureVerifyBeanList.size() < 2) {
			return false;
		}
		int index = 0;
		for (PdfSignatureVerifyBean pdfSignatureVerifyBean : pdfSignatureVerifyBeanList) {
			boolean ok = pdfSignatureVerifyBean.isOk();
			if (!ok) {
				return false;
			}
			// Position decides the test: the first entry must be a detached CAdES signature, and
			// every later one must be a timestamp. For a list of CAdES, timestamp and timestamp,
			// all verified ok, the loop ends and returns true. A failed check on any entry returns
			// false immediately.
			if (index == 0) {
				PdfName filterSubtype = pdfSignatureVerifyBean
						.getFilterSubtype();
				if (!PdfName.ETSI_CADES_DETACHED.equals(filterSubtype)) {
					return false;
				}
			} else {
				boolean tsp = pdfSignatureVerifyBean.isTsp();
				if (!tsp) {
					return false;
				}
			}
			index++;
		}
		return true;
	}

}
