/*
 * Encrypts and decrypts strings with AES, using a key derived from a text string and carrying
 * ciphertext as Base64. Both operations return null instead of throwing when anything fails.
 */
package br.com.cyrorel.isullib2.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * The key is the UTF-8 bytes of the string, cut or zero-filled to exactly 32 bytes. A
	 * 5-character ASCII key gets 27 trailing zero bytes, and strings that differ only after byte
	 * 32 give the same key.
	 */
	private static SecretKeySpec getKey(String myKey) {
		SecretKeySpec retval = null;
		try {
			byte[] key = myKey.getBytes("UTF-8");
			key = Arrays.copyOf(key, 32);
			retval = new SecretKeySpec(key, "AES");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return retval;
	}

	public static String encrypt(String strToEncrypt, String key) {
		String retval = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
			// NO_WRAP keeps the Base64 text on one line; decrypt reads it back with DEFAULT
			// decoding.
			retval = Base64.encodeToString(
					cipher.doFinal(strToEncrypt.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}

	public static String decrypt(String strToDecrypt, String key) {
		String retval = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7PADDING");
			cipher.init(Cipher.DECRYPT_MODE, getKey(key));
			// Decryption needs the same key string that encrypt used. Malformed Base64 or bad
			// padding lands in the catch block, which yields null.
			retval = new String(cipher.doFinal(Base64.decode(strToDecrypt,
					Base64.DEFAULT)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}
}
