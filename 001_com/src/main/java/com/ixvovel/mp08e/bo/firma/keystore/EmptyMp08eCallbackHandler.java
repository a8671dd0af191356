package com.ixvovel.mp08e.bo.firma.keystore;

import java.security.KeyStore;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;

/**
 * Manejador para almacenes que no piden contraseña (almacén de Windows): responde con una
 * contraseña vacía.
 */
public class EmptyMp08eCallbackHandler implements Mp08eCallbackHandler {

	@Override
	public void handle(final Callback[] callbacks) {
		for (final Callback callback : callbacks) {
			// Callbacks of other types are left unanswered rather than rejected.
			if (callback instanceof PasswordCallback) {
				((PasswordCallback) callback).setPassword(new char[0]);
			}
		}
	}

	@Override
	public KeyStore.PasswordProtection getPasswordProtection() {
		// An empty password, the same one handle() supplies.
		return new KeyStore.PasswordProtection(new char[0]);
	}
}
