/*
 * Mutable holder for SFTP connection settings and, when the proxy flag is set, the HTTP proxy to
 * go through. Each field keeps its Java default (null, 0 or false) until its setter is called. The
 * accessors only store and return values, with no checks or conversions.
 */
package com.ixvovel.mp08e.integracion.ftp.manager;

/**
 * Datos de conexión a un SFTP y, si se pide, del proxy HTTP por el que pasar.
 */
public class FTPConfig {

	private String ftpHost;
	private int ftpPort;
	private String ftpUser;
	private String ftpPasswd;
	private String ftpRemoteDirectory;
	/**
	 * The flag is independent of the proxy fields: setting a proxy host does not turn it on, and
	 * turning it on does not require a host.
	 */
	private boolean proxy;
	private String hostProxy;
	/**
	 * Boxed, so an unset proxy port stays null, whereas an unset ftpPort reads as 0.
	 */
	private Integer portProxy;
	private String userProxy;
	private String passProxy;

	public String getFTPHost() {
		return ftpHost;
	}

	public void setFTPHost(final String ftpHost) {
		this.ftpHost = ftpHost;
	}

	public int getFTPPort() {
		return ftpPort;
	}

	public void setFTPPort(final int ftpPort) {
		this.ftpPort = ftpPort;
	}

	public String getFTPUser() {
		return ftpUser;
	}

	public void setFTPUser(final String ftpUser) {
		this.ftpUser = ftpUser;
	}

	public String getFTPPasswd() {
		return ftpPasswd;
	}

	public void setFTPPasswd(final String ftpPasswd) {
		this.ftpPasswd = ftpPasswd;
	}

	public String getFTPRemoteDirectory() {
		return ftpRemoteDirectory;
	}

	public void setFTPRemoteDirectory(final String ftpRemoteDirectory) {
		this.ftpRemoteDirectory = ftpRemoteDirectory;
	}

	public boolean isProxy() {
		return proxy;
	}

	public void setProxy(final boolean proxy) {
		this.proxy = proxy;
	}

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
