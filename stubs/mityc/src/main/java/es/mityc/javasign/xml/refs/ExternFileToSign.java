package es.mityc.javasign.xml.refs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Sustituto del fichero externo a firmar de la librería MITyC (firma separada): la referencia es el
 * nombre del fichero, relativo a la firma, y el resumen es el de sus bytes.
 */
public class ExternFileToSign extends AbstractObjectToSign {

	private final File fichero;

	/**
	 * @param baseUri base del documento de firma; la referencia se da relativa a ella, por el
	 *        nombre del fichero
	 */
	public ExternFileToSign(final File fichero, final String baseUri) {
		this.fichero = fichero;
	}

	@Override
	public String getReferenceUri() {
		try {
			return new URI(null, null, fichero.getName(), null).toASCIIString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public byte[] getDigest(final String algoritmo) throws IOException, GeneralSecurityException {
		final MessageDigest resumen = MessageDigest.getInstance(algoritmo);
		try (InputStream entrada = Files.newInputStream(fichero.toPath())) {
			final byte[] bloque = new byte[8192];
			for (int leidos = entrada.read(bloque); leidos >= 0; leidos = entrada.read(bloque)) {
				resumen.update(bloque, 0, leidos);
			}
		}
		return resumen.digest();
	}
}
