/*
 * Opens a PDF through a stamper in append mode, reads its form fields and runs verification on the
 * last signature by name. It then closes the stamper so the output file is written. The
 * constructor does all the work, and main only creates an instance.
 */
package prueba;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.CrlClientOnline;
import com.itextpdf.text.pdf.security.OcspClientBouncyCastle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class MiPrueba {
	public static void main(String[] args) throws Exception {
		new MiPrueba();
	}

	@SuppressWarnings("resource")
	private MiPrueba() throws IOException, DocumentException {
		PdfReader pdfReader = new PdfReader("c:\\Temp\\diploma.pdf");
		try (FileOutputStream fileOutputStream = new FileOutputStream(
				"c:\\Temp\\diplomaV.pdf")) {
			// The null char keeps the source PDF version, and true makes the stamper add an
			// incremental update instead of rewriting the document.
			PdfStamper pdfStamper = new PdfStamper(pdfReader,
					fileOutputStream, '\0', true);
			pdfStamper.getLtvVerification();
			AcroFields acroFields = pdfStamper.getAcroFields();
			List<String> signatureNameList = acroFields.getSignatureNames();
			// Takes the last name in the list; with no signatures the index is -1 and get throws.
			String lastSignatureName = signatureNameList.get(signatureNameList
					.size() - 1);
			acroFields.verifySignature(lastSignatureName);
			new OcspClientBouncyCastle(null);
			new CrlClientOnline();
			pdfStamper.close();
		}
	}
}
