/*
 * Sender configuration as returned by the service, filled only by JAXB and read through getters.
 * Most values are strings exactly as sent, including limits and indicators. notificacion is the
 * only boolean and stays false when its element is absent. The SFTP block and both list wrappers
 * are null when absent; the wrappers create their inner lists on first access.
 */
package com.ixvovel.mp08e.integracion.ws.ixvovel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuración de un emisor: datos, indicadores, SFTP, usuarios y estructura multiemisor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MPConfiguracionPyme")
public class MPConfiguracionPyme {

	private String senderOID;
	private String cif;
	private String razonSocial;
	private String claveEncriptado;
	private boolean notificacion;
	private String metabox;
	private String limiteFirmas;
	private String wsCreacionEnvio;
	private String esPyme;
	private MPSftpPyme sftpPyme;
	private MPListLoginPyme listLoginPyme;
	/**
	 * Root of the multisender tree: each MPMultiSenderET entry can hold another MPListMultiSender
	 * of descendants.
	 */
	private MPListMultiSender listMultiSenderET;

	public String getSenderOID() {
		return senderOID;
	}

	public String getCif() {
		return cif;
	}

	public String getRazonSocial() {
		return razonSocial;
	}

	public String getClaveEncriptado() {
		return claveEncriptado;
	}

	public boolean isNotificacion() {
		return notificacion;
	}

	public String getMetabox() {
		return metabox;
	}

	public String getLimiteFirmas() {
		return limiteFirmas;
	}

	public String getWsCreacionEnvio() {
		return wsCreacionEnvio;
	}

	public String getEsPyme() {
		return esPyme;
	}

	public MPSftpPyme getSftpPyme() {
		return sftpPyme;
	}

	public MPListLoginPyme getListLoginPyme() {
		return listLoginPyme;
	}

	public MPListMultiSender getListMultiSenderET() {
		return listMultiSenderET;
	}
}
