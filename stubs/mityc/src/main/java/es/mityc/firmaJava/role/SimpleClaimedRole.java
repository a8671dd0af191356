package es.mityc.firmaJava.role;

/**
 * Sustituto del rol declarado por el firmante de la librería MITyC (ClaimedRole de XAdES).
 */
public class SimpleClaimedRole {

	private final String rol;

	public SimpleClaimedRole(final String rol) {
		this.rol = rol;
	}

	public String getRol() {
		return rol;
	}
}
