package es.mityc.firmaJava.libreria.xades;

import es.mityc.firmaJava.role.SimpleClaimedRole;
import es.mityc.javasign.xml.refs.ObjectToSign;

import java.util.ArrayList;
import java.util.List;

/**
 * Sustituto de los datos de una firma de la librería MITyC: formato, esquema, roles declarados y
 * objetos a firmar, que {@link FirmaXML} usa para componer la firma.
 */
public class DataToSign {

	private EnumFormatoFirma xadesFormat = EnumFormatoFirma.XAdES_BES;
	private XAdESSchemas esquema = XAdESSchemas.XAdES_132;
	private boolean enveloped = true;
	private final List<SimpleClaimedRole> claimedRoles = new ArrayList<>();
	private final List<ObjectToSign> objects = new ArrayList<>();

	public void setXadesFormat(final EnumFormatoFirma xadesFormat) {
		this.xadesFormat = xadesFormat;
	}

	public void setEsquema(final XAdESSchemas esquema) {
		this.esquema = esquema;
	}

	/**
	 * Codificación del documento de firma. El documento DOM que da {@link FirmaXML} no la lleva:
	 * la aplica quien lo serializa.
	 */
	public void setXMLEncoding(final String xmlEncoding) {
		// sin operaciones
	}

	public void addClaimedRol(final SimpleClaimedRole claimedRole) {
		claimedRoles.add(claimedRole);
	}

	/** false: firma separada (detached), fuera de los datos firmados. */
	public void setEnveloped(final boolean enveloped) {
		this.enveloped = enveloped;
	}

	public void addObject(final ObjectToSign object) {
		objects.add(object);
	}

	EnumFormatoFirma getXadesFormat() {
		return xadesFormat;
	}

	XAdESSchemas getEsquema() {
		return esquema;
	}

	boolean isEnveloped() {
		return enveloped;
	}

	List<SimpleClaimedRole> getClaimedRoles() {
		return claimedRoles;
	}

	List<ObjectToSign> getObjects() {
		return objects;
	}
}
