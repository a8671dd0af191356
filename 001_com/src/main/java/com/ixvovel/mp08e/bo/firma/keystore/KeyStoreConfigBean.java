/*
 * Describes where a key store comes from: a PKCS#12 file, a list of PKCS#11 driver libraries, or
 * the Windows store. Only the static factories can set the type, handler, file path and driver
 * list, because the constructor and those setters are private. The password is the only value with
 * a public setter, so it can be filled in after creation. Each factory sets just the fields its
 * source uses and leaves the rest null. For example, getPkcs12Path() returns null for HARDWARE and
 * WINDOWS configurations.
 */
package com.ixvovel.mp08e.bo.firma.keystore;

import java.io.Serializable;
import java.util.List;

public final class KeyStoreConfigBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves password null, so the password has to come from the handler or be set later through
	 * setPassword.
	 */
	public static KeyStoreConfigBean createSoftwareKeyStoreConfigBean(final Mp08eCallbackHandler mp08eCallbackHandler,
			final String pkcs12Path) {
		final KeyStoreConfigBean keyStoreConfigBean = new KeyStoreConfigBean();
		keyStoreConfigBean.setTipoCertificado(TipoCertificado.SOFTWARE);
		keyStoreConfigBean.setMp08eCallbackHandler(mp08eCallbackHandler);
		keyStoreConfigBean.setPkcs12Path(pkcs12Path);
		return keyStoreConfigBean;
	}

	public static KeyStoreConfigBean createSoftwareKeyStoreConfigBean(final Mp08eCallbackHandler mp08eCallbackHandler,
			final String pkcs12Path, final String password) {
		final KeyStoreConfigBean keyStoreConfigBean = new KeyStoreConfigBean();
		keyStoreConfigBean.setTipoCertificado(TipoCertificado.SOFTWARE);
		keyStoreConfigBean.setMp08eCallbackHandler(mp08eCallbackHandler);
		keyStoreConfigBean.setPkcs12Path(pkcs12Path);
		keyStoreConfigBean.setPassword(password);
		return keyStoreConfigBean;
	}
	
	/**
	 * The driver list is stored as the given reference, so later changes to that list show through
	 * getPkcs11ProviderPaths().
	 */
	public static KeyStoreConfigBean createHardwareKeyStoreConfigBean(final Mp08eCallbackHandler myHardwareHandler,
			final List<String> listaDrivers) {
		final KeyStoreConfigBean keyStoreConfigBean = new KeyStoreConfigBean();
		keyStoreConfigBean.setTipoCertificado(TipoCertificado.HARDWARE);
		keyStoreConfigBean.setMp08eCallbackHandler(myHardwareHandler);
		keyStoreConfigBean.setPkcs11ProviderPaths(listaDrivers);
		return keyStoreConfigBean;
	}

	public static KeyStoreConfigBean createWindowsKeyStoreConfigBean() {
		final KeyStoreConfigBean keyStoreConfigBean = new KeyStoreConfigBean();
		keyStoreConfigBean.setTipoCertificado(TipoCertificado.WINDOWS);
		// A new handler instance is set here, so getMp08eCallbackHandler() is non-null for the
		// WINDOWS type as well, even though this type has no file or password.
		keyStoreConfigBean.setMp08eCallbackHandler(new EmptyMp08eCallbackHandler());
		return keyStoreConfigBean;
	}
	
	private KeyStoreConfigBean() {
		// sin operaciones
	}

	public enum TipoCertificado {
		SOFTWARE, HARDWARE, WINDOWS
	}

	private TipoCertificado tipoCertificado = null;

	private Mp08eCallbackHandler mp08eCallbackHandler = null;
	private List<String> pkcs11ProviderPaths = null;

	private String pkcs12Path = null;
	private String password = null;

	public TipoCertificado getTipoCertificado() {
		return tipoCertificado;
	}

	private void setTipoCertificado(TipoCertificado tipoCertificado) {
		this.tipoCertificado = tipoCertificado;
	}

	public List<String> getPkcs11ProviderPaths() {
		return pkcs11ProviderPaths;
	}

	private void setPkcs11ProviderPaths(List<String> listaDrivers) {
		pkcs11ProviderPaths = listaDrivers;
	}

	public Mp08eCallbackHandler getMp08eCallbackHandler() {
		return mp08eCallbackHandler;
	}

	private void setMp08eCallbackHandler(Mp08eCallbackHandler mp08eCallbackHandler) {
		this.mp08eCallbackHandler = mp08eCallbackHandler;
	}

	public String getPkcs12Path() {
		return pkcs12Path;
	}

	private void setPkcs12Path(String pkcs12Path) {
		this.pkcs12Path = pkcs12Path;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
