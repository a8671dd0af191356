package com.ixvovel.mp08e.stubs.ixvovel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in de los servidores del servicio de entrega ({@link ServidoresIxvovel}).
 * Cifrado de los valores que el servicio entrega cifrados para un emisor, con
 * su OID como clave; el mismo formato que descifra {@code com.ixvovel.mp08e.utils.EncryptionUtils}
 * del cliente: Base64 de sal (16), IV (12) y AES-GCM con clave PBKDF2WithHmacSHA256 (65536
 * iteraciones, 128 bits). {@code main} cifra un valor para el fichero de datos.
 */
public final class Secretos {

	private static final SecureRandom RANDOM = new SecureRandom();

	private Secretos() {
	}

	/** Uso: Secretos &lt;valor&gt; &lt;oid del emisor&gt; */
	public static void main(final String[] args) throws GeneralSecurityException {
		System.out.println(cifrar(args[0], args[1]));
	}

	static String cifrar(final String valor, final String clave) throws GeneralSecurityException {
		final byte[] sal = new byte[16];
		final byte[] iv = new byte[12];
		RANDOM.nextBytes(sal);
		RANDOM.nextBytes(iv);
		final byte[] cifrado = cipher(Cipher.ENCRYPT_MODE, clave, sal, iv).doFinal(valor.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(28 + cifrado.length).put(sal).put(iv).put(cifrado).array());
	}

	static String descifrar(final String cifradoBase64, final String clave) throws GeneralSecurityException {
		final ByteBuffer datos = ByteBuffer.wrap(Base64.getDecoder().decode(cifradoBase64));
		final byte[] sal = new byte[16];
		final byte[] iv = new byte[12];
		datos.get(sal).get(iv);
		final byte[] cifrado = new byte[datos.remaining()];
		datos.get(cifrado);
		return new String(cipher(Cipher.DECRYPT_MODE, clave, sal, iv).doFinal(cifrado), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(final int modo, final String clave, final byte[] sal, final byte[] iv) throws GeneralSecurityException {
		final byte[] claveAes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(clave.toCharArray(), sal, 65536, 128))
				.getEncoded();
		final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(modo, new SecretKeySpec(claveAes, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
