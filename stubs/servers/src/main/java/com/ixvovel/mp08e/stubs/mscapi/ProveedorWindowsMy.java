package com.ixvovel.mp08e.stubs.mscapi;

import java.security.Provider;

/**
 * Sustituto del proveedor SunMSCAPI de Windows fuera de Windows: da, con el mismo nombre, el tipo
 * de almacén {@code Windows-MY} (certificados personales del usuario) servido por
 * {@link AlmacenWindowsMy}. Se registra con un fichero de propiedades de seguridad
 * ({@code -Djava.security.properties=...} con {@code security.provider.N=} esta clase).
 */
public final class ProveedorWindowsMy extends Provider {

	private static final long serialVersionUID = 1L;

	public ProveedorWindowsMy() {
		super("SunMSCAPI", "17", "Sustituto del almacén Windows-MY sobre un fichero PKCS#12");
		put("KeyStore.Windows-MY", AlmacenWindowsMy.class.getName());
	}
}
