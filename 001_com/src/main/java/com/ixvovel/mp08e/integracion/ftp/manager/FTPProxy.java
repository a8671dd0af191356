package com.ixvovel.mp08e.integracion.ftp.manager;

/**
 * Proxy HTTP por el que se suben los paquetes al SFTP; sin host, la conexión es directa.
 */
public class FTPProxy {

	/**
	 * Same four fields as the proxy part of FTPConfig, without its on/off flag.
	 */
	private String hostProxy;
	/**
	 * Integer, so a port that is never set is null rather than 0.
	 */
	private Integer portProxy;
	private String userProxy;
	private String passProxy;

	public String getHostProxy() {
		return hostProxy;
	}

	public void setHostProxy(final String hostProxy) {
		this.hostProxy = hostProxy;
	}

	public Integer getPortProxy() {
		return portProxy;
	}

	public void setPortProxy(final Integer portProxy) {
		this.portProxy = portProxy;
	}

	public String getUserProxy() {
		return userProxy;
	}

	public void setUserProxy(final String userProxy) {
		this.userProxy = userProxy;
	}

	public String getPassProxy() {
		return passProxy;
	}

	public void setPassProxy(final String passProxy) {
		this.passProxy = passProxy;
	}
}
