/*
 * Wraps a caller's CallbackHandler in a KeyStore.CallbackHandlerProtection through one shared
 * instance, so that KeyStore.Builder asks that handler for the password or PIN when it loads a
 * store.
 */
package com.ixvovel.mp08e.bo.firma.keystore;

import java.security.KeyStore;

import javax.security.auth.callback.CallbackHandler;

public final class CallbackHandlerProtectionFactory {

	private static final CallbackHandlerProtectionFactory INSTANCE = new CallbackHandlerProtectionFactory();
	
	public static CallbackHandlerProtectionFactory getInstance() {
		return INSTANCE;
	}
	
	private CallbackHandlerProtectionFactory() {
	}

	public KeyStore.CallbackHandlerProtection getCallbackHandlerProtection(final CallbackHandler callbackHandler) {
		return new KeyStore.CallbackHandlerProtection(callbackHandler);
	}
	
}
