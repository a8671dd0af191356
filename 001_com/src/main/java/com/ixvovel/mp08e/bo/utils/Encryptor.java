/*
 * Encrypts and decrypts strings with one shared jasypt password-based encryptor, configured once
 * at class load with a password read through PropertiesReader. encrypt4url also escapes plus signs
 * in the ciphertext for use in URLs.
 */
package com.ixvovel.mp08e.bo.utils;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public class Encryptor {

    private final static StandardPBEStringEncryptor ENCRYPTOR = new StandardPBEStringEncryptor();

    static {
        ENCRYPTOR.setPassword(PropertiesReader.getInstance().getPropertyAsString("clave.app.seet"));
        ENCRYPTOR.setAlgorithm("PBEWithSHA1AndDESede");
        // Must run after the password and algorithm are set, because jasypt rejects setter calls
        // once initialized.
        ENCRYPTOR.initialize();
    }

    public static String encrypt(String cadena) {
        String encryptedText = ENCRYPTOR.encrypt(cadena);
        return encryptedText;
    }

    public static String encrypt4url(String cadena) {
        String encryptedText = ENCRYPTOR.encrypt(cadena);
        String encrypted4url = convertToURLEnconding(encryptedText);
        return encrypted4url;
    }

    public static String decrypt(String cadena) {
        String plainText = ENCRYPTOR.decrypt(cadena);
        return plainText;
    }

    private static String convertToURLEnconding(String cadena) {
        // Only '+' is rewritten, so "ab+c" becomes "ab%2Bc"; every other character stays as it is.
        cadena = cadena.replaceAll("[+]", "%2B");
        return cadena;
    }

}
