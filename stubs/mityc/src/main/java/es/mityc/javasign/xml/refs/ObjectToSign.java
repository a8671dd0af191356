package es.mityc.javasign.xml.refs;

import java.net.URI;

/**
 * Sustituto del objeto firmado con su descripción de la librería MITyC: los datos y lo que la
 * firma dice de ellos (xades:DataObjectFormat: descripción, identificador, tipo MIME, codificación).
 */
public class ObjectToSign {

	private final AbstractObjectToSign objeto;
	private final String descripcion;
	private final String identificador;
	private final String tipoMime;
	private final URI codificacion;

	/**
	 * @param identificador identificador del objeto (OID o URI), puede ser null
	 * @param codificacion codificación de los datos, puede ser null
	 */
	public ObjectToSign(final AbstractObjectToSign objeto, final String descripcion, final String identificador,
			final String tipoMime, final URI codificacion) {
		this.objeto = objeto;
		this.descripcion = descripcion;
		this.identificador = identificador;
		this.tipoMime = tipoMime;
		this.codificacion = codificacion;
	}

	public AbstractObjectToSign getObjeto() {
		return objeto;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getIdentificador() {
		return identificador;
	}

	public String getTipoMime() {
		return tipoMime;
	}

	public URI getCodificacion() {
		return codificacion;
	}
}
