package com.altador.ui.tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the values stored in the settings file: AES (ECB, PKCS5 padding) with the key below, as
 * Base64 text.
 */
public class CriptografiaAes {

	/**
	 * 16 ASCII bytes, so AES-128.
	 */
	private static final byte[] KEY = "AltadorUiTools16".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Surrounding whitespace, such as a trailing newline from the settings file, is trimmed before
	 * Base64 decoding. A wrong key or bad padding surfaces as a RuntimeException wrapping the
	 * GeneralSecurityException.
	 */
	public static String simpleDecode(String encoded) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encoded.trim()));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
