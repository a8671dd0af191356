package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Acceso al SFTP del emisor; la contraseña viene cifrada con el OID del emisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPSftpPyme")
public class MPSftpPyme {

	private String sftpIP;
	private String sftpUsuario;
	/**
	 * Returned exactly as received, still encrypted with the emisor OID. It must be decrypted
	 * before it can be used to log in.
	 */
	private String sftpContrasena;

	public String getSftpIP() {
		return sftpIP;
	}

	public String getSftpUsuario() {
		return sftpUsuario;
	}

	public String getSftpContrasena() {
		return sftpContrasena;
	}
}
