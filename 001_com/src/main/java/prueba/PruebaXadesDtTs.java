/*
 * Produces a detached XAdES signature of a PDF file, timestamped through a TSA, using a
 * certificate from the Windows key store, and writes the XML signature to disk. The constructor
 * runs test with a fixed path and swallows any exception, logging it only at FINE.
 */
package prueba;

import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.FirmaFacade;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreConfigBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreDataBean;
import com.ixvovel.mp08e.bo.firma.xades.XadesDetachedDataBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PruebaXadesDtTs {
	/* Objeto de log. */
	private static final Logger LOGGER = Logger
			.getLogger(PruebaXadesDtTs.class.getName());

	public static void main(String[] args) throws Exception {
		new PruebaXadesDtTs();
	}

	private PruebaXadesDtTs() {
		try {
			test("c:\\Temp\\PBT-PLATEA-Anexos v2.3.pdf");
		} catch (Exception e) {
			// At FINE level, a failed run prints nothing under the default console logging setup.
			LOGGER.log(Level.FINE, "Error en prueba xades dt ts", e);
		}
	}

	private void test(String path) throws BoException, FileNotFoundException,
			IOException {
		FirmaFacade firmaFacade = BoFacade.getInstance().getFirmaFacade();

		KeyStoreConfigBean keyStoreConfigBean = KeyStoreConfigBean
				.createWindowsKeyStoreConfigBean();
		KeyStoreDataBean keyStoreDataBean = firmaFacade
				.getKeyStoreDataBean(keyStoreConfigBean);
		// The alias is given in distinguished-name form here, not as a short label.
		keyStoreDataBean.setAlias("SERIALNUMBER=92920000T, SN=FICTICIO ACTIVO, G=CIUDADANO, CN=CIUDADANO FICTICIO ACTIVO, DNQUALIFIER=-dni 92920000T, OU=Herritar ziurtagiria - Certificado de ciudadano, OU=Ziurtagiri onartua - Certificado reconocido, C=ES");
		File pdfFile = new File(path);

		XadesDetachedDataBean xadesDetachedDataBean = new XadesDetachedDataBean();
		// Parametros relativos al timestamp.
		xadesDetachedDataBean.setTsaActive(true);
		xadesDetachedDataBean.setTsaUrl("http://tsa.izenpe.com:80");
		// Firmamos
		byte[] xadesSignatureContent = firmaFacade.firmarXadesDetached(pdfFile,
				keyStoreDataBean, xadesDetachedDataBean);

		// In a detached signature the XML holds the signature but not the PDF, so verifying it
		// needs both files.
		try (OutputStream outputStream = new FileOutputStream(
				"c:\\Temp\\dtSignaturePrueba.xml")) {
			outputStream.write(xadesSignatureContent);
		}
	}

}
