package com.quameto.app.ursafeexplorer.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES of short byte arrays, used to store the user's password. The salt and the
 * iteration count are fixed, so a passphrase always gives the same key: 1 to 15 clear bytes
 * become exactly one 16-byte block.
 */
public class AESEncryptDecrypt {
	private static final String KEY_ALG = "PBKDF2WithHmacSHA1";
	private static final String CRYPT_TRANS = "AES/CBC/PKCS5Padding";
	private static final int ITERATIONS = 1000;
	private static final int KEY_BITS = 128;
	/* The salt also serves as the fixed IV. */
	private static final byte[] SALT = { 0x55, 0x52, 0x53, 0x61, 0x66, 0x65, 0x45, 0x78,
			0x70, 0x6c, 0x6f, 0x72, 0x65, 0x72, 0x21, 0x3f };

	public static byte[] pbeEncryptByte(String passphrase, byte[] clear) throws GeneralSecurityException {
		return cipher(Cipher.ENCRYPT_MODE, passphrase).doFinal(clear);
	}

	public static byte[] pbeDecryptByte(String passphrase, byte[] data) throws GeneralSecurityException {
		return cipher(Cipher.DECRYPT_MODE, passphrase).doFinal(data);
	}

	private static Cipher cipher(int mode, String passphrase) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), SALT, ITERATIONS, KEY_BITS);
		byte[] key = SecretKeyFactory.getInstance(KEY_ALG).generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance(CRYPT_TRANS);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(SALT));
		return cipher;
	}
}
