/*
 * Loads an XML file into memory and passes its bytes to the Facturae facade's validar method, then
 * logs the returned bean at INFO.
 */
package prueba;

import com.ixvovel.mp08e.bo.BoFacade;
import com.ixvovel.mp08e.bo.exception.BoException;
import com.ixvovel.mp08e.bo.facturae.FacturaeFacade;
import com.ixvovel.mp08e.bo.facturae.ValidacionFacturaeBean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

public final class PruebaFacturae {
	private static final Logger LOGGER = Logger.getLogger(PruebaFacturae.class
			.getName());

	public static void main(String[] args) throws Exception {
		new PruebaFacturae();
	}

	private PruebaFacturae() throws FileNotFoundException, IOException,
			BoException {
		FacturaeFacade facturaeFacade = BoFacade.getInstance()
				.getFacturaeFacade();
		try (InputStream inputStream = new FileInputStream("c:\\Temp\\17.xml")) {
			// The buffer is sized from available() and filled by a single read, so the bytes
			// passed on are whatever that one call returned.
			byte[] buff = new byte[inputStream.available()];
			inputStream.read(buff);
			ValidacionFacturaeBean validar = facturaeFacade.validar(buff);
			LOGGER.info(validar.toString());
		}
	}
}
