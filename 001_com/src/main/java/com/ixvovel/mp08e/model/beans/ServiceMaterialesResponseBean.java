package com.ixvovel.mp08e.model.beans;

import com.ixvovel.mp08e.model.RelaSenderMaterial;
import java.util.List;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Respuesta de materiales de un emisor descendiente, sobre la sesión de un login.
 */
public class ServiceMaterialesResponseBean extends ServiceResponseBean {

	public ServiceMaterialesResponseBean(final ServiceResponseBean login) {
		super(login);
	}

	/** Materiales devueltos (sin guardar) */
	private List<RelaSenderMaterial> listaMateriales;

	public List<RelaSenderMaterial> getListaMateriales() {
		return listaMateriales;
	}

	public void setListaMateriales(List<RelaSenderMaterial> listaMateriales) {
		this.listaMateriales = listaMateriales;
	}

	/**
	 * La sesión sigue activa si el login trajo OID de seguridad y su validez (xs:dateTime) aún no ha
	 * pasado.
	 */
	public boolean isLoginActive() {
		// Without a security OID or a validity date there is no session to reuse.
		if (getOidSeguridad() == null || getfValidez() == null) {
			return false;
		}
		try {
			// The value is trimmed first. For example, "2030-01-01T10:00:00+01:00" becomes
			// milliseconds and is compared with the current clock. A moment equal to now already
			// counts as expired.
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(getfValidez().trim()).toGregorianCalendar().getTimeInMillis()
					> System.currentTimeMillis();
		} catch (final DatatypeConfigurationException | IllegalArgumentException e) {
			// A badly formed date, or no available DatatypeFactory, counts as an inactive session
			// instead of an error.
			return false;
		}
	}

}
