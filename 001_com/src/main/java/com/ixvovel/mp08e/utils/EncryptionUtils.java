package com.ixvovel.mp08e.utils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.ixvovel.mp08e.exception.UtilsException;

/**
 * Descifra los valores que el servidor entrega cifrados para un emisor (por ejemplo la contraseña
 * de su SFTP), con el OID del emisor como clave.
 * <p>
 * Formato: Base64 de sal (16 bytes), IV (12 bytes) y texto cifrado con AES-GCM; la clave AES de 128
 * bits sale de PBKDF2WithHmacSHA256 sobre la clave y la sal (65536 iteraciones).
 */
public final class EncryptionUtils {

	private static final EncryptionUtils INSTANCE = new EncryptionUtils();

	private static final int LONGITUD_SAL = 16;
	private static final int LONGITUD_IV = 12;
	private static final int ITERACIONES = 65536;

	public static EncryptionUtils getInstance() {
		return INSTANCE;
	}

	private EncryptionUtils() {
	}

	/**
	 * Descifra un valor.
	 *
	 * @param textoCifrado valor cifrado en Base64
	 * @param clave        clave (el OID del emisor)
	 * @return el valor en claro
	 * @throws UtilsException si la clave no es la del valor o el valor está dañado
	 */
	public String decrypt(final String textoCifrado, final String clave) throws UtilsException {
		try {
			return descifrar(textoCifrado, clave);
		} catch (final GeneralSecurityException | IllegalArgumentException | BufferUnderflowException e) {
			final UtilsException ue = new UtilsException("No se puede descifrar el valor con la clave del emisor: " + e);
			// The message only carries the exception text, so initCause keeps the original
			// exception reachable.
			ue.initCause(e);
			throw ue;
		}
	}

	private String descifrar(final String textoCifrado, final String clave) throws GeneralSecurityException {
		// Bad Base64 throws IllegalArgumentException. Fewer than 28 decoded bytes throw
		// BufferUnderflowException at the reads below. decrypt turns both into UtilsException.
		final ByteBuffer datos = ByteBuffer.wrap(Base64.getDecoder().decode(textoCifrado));
		final byte[] sal = new byte[LONGITUD_SAL];
		final byte[] iv = new byte[LONGITUD_IV];
		// The salt comes first and then the IV. Everything left over is the ciphertext, with the
		// GCM tag at its end.
		datos.get(sal).get(iv);
		final byte[] cifrado = new byte[datos.remaining()];
		datos.get(cifrado);

		// 128 is the derived key length in bits, giving a 16-byte AES key.
		final byte[] claveAes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(clave.toCharArray(), sal, ITERACIONES, 128)).getEncoded();
		final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The tag length is 128 bits. A wrong key or altered data fails in doFinal instead of
		// returning garbage.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(claveAes, "AES"), new GCMParameterSpec(128, iv));
		return new String(cipher.doFinal(cifrado), StandardCharsets.UTF_8);
	}
}
