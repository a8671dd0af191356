/*
 * Signs a PDF with a certificate from the Windows key store, adding a visible signature and a
 * timestamp. It then passes the signed bytes through the facade's PAdES LTV update and writes the
 * result to disk. The steps run in a fixed order: key store bean, alias, PDF options, signing, LTV
 * update, output.
 */
package prueba;

import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.firma.FirmaFacade;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreConfigBean;
import com.ixvovel.mp08e.bo.firma.keystore.KeyStoreDataBean;
import com.ixvovel.mp08e.bo.firma.pdf.PaginaFirmaPdf;
import com.ixvovel.mp08e.bo.firma.pdf.PdfDataBean;
import com.ixvovel.mp08e.bo.firma.pdf.PosicionFirmaPdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PruebaPdfTs {
	public static void main(String[] args) throws Exception {
		new PruebaPdfTs();
	}

	private PruebaPdfTs() throws BoException, FileNotFoundException,
			IOException {
		FirmaFacade firmaFacade = BoFacade.getInstance().getFirmaFacade();

		KeyStoreConfigBean keyStoreConfigBean = KeyStoreConfigBean
				.createWindowsKeyStoreConfigBean();
		KeyStoreDataBean keyStoreDataBean = firmaFacade
				.getKeyStoreDataBean(keyStoreConfigBean);
		keyStoreDataBean
				.setAlias("(cmf_pj_sw_kpsc)_00000000T_00000000T");

		File pdfFile = new File("c:\\Temp\\doc_prueba.pdf");
		PdfDataBean pdfDataBean = new PdfDataBean();
		// The signature appearance goes on the first page, bottom-right, using the image at the
		// given path, and it is drawn because visible is set to true.
		pdfDataBean.setPaginaFirmaPdf(PaginaFirmaPdf.PRIMERA);
		pdfDataBean.setPathImagen("c:\\Temp\\imagen.png");
		pdfDataBean
				.setPosicionFirmaPdf(PosicionFirmaPdf.ABAJO_DERECHA);
		pdfDataBean.setVisible(true);
		// Parametros relativos al timestamp.
		pdfDataBean.setTsaActive(true);
		pdfDataBean.setTsaUrl("http://tsa.izenpe.com:80");

		// Firmamos
		byte[] signedPadesContent = firmaFacade.firmarPadesTimestamped(
				pdfFile, keyStoreDataBean, pdfDataBean);
		// Works on the bytes from the timestamped signing step, not on the original file, so it
		// must follow firmarPadesTimestamped. It reuses the same pdfDataBean settings.
		byte[] signedPadesLtvContent = firmaFacade.actualizarPadesLtv(
				signedPadesContent, pdfDataBean, true,
				"ERROR: PADES ERROR");
		try (OutputStream outputStream = new FileOutputStream(
				"c:\\Temp\\prueba_step2.pdf")) {
			outputStream.write(signedPadesLtvContent);
		}

	}
}
