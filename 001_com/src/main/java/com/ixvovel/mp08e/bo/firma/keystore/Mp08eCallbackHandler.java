/*
 * A CallbackHandler that can also give its callers a KeyStore.PasswordProtection.
 */
package com.ixvovel.mp08e.bo.firma.keystore;

import java.security.KeyStore;

import javax.security.auth.callback.CallbackHandler;

public interface Mp08eCallbackHandler extends CallbackHandler {

	public KeyStore.PasswordProtection getPasswordProtection();

}
