/*
 * Reads a PDF from disk and logs each entry of its document information dictionary as a key =>
 * value line.
 */
package prueba;

import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PruebaMetadatosPdf {

	/* Objeto de log. */
	private static final Logger LOGGER = Logger
			.getLogger(PruebaMetadatosPdf.class.getName());

	public static void main(String[] args) throws Exception {
		new PruebaMetadatosPdf();
	}

	private PruebaMetadatosPdf() throws FileNotFoundException, IOException {
		File file = new File("c:\\Temp\\00000000T.PDF");
		try (InputStream inputStream = new FileInputStream(file);) {
			PdfReader pdfReader = new PdfReader(inputStream);
			Map<String, String> info = pdfReader.getInfo();

			for (String key : info.keySet()) {
				// These lines are logged at FINE, so they appear only when the logger and its
				// handlers are set to FINE or finer.
				LOGGER.log(Level.FINE, key + " => " + info.get(key));
			}
		}
	}
}
