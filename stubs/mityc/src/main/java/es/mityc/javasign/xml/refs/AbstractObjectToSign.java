package es.mityc.javasign.xml.refs;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Sustituto del objeto a firmar de la librería MITyC: da el URI de la referencia de la firma y el
 * resumen de sus datos.
 */
public abstract class AbstractObjectToSign {

	/** URI de la referencia (ds:Reference) a estos datos. */
	public abstract String getReferenceUri();

	/** Resumen de los datos con el algoritmo JCA dado. */
	public abstract byte[] getDigest(String algoritmo) throws IOException, GeneralSecurityException;
}
