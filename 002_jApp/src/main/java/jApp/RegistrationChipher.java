package jApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The symmetric cipher of registration keys: AES with a key taken from the SHA-256 of the key text. */
public class RegistrationChipher
{
	private static SecretKeySpec s_Key;

	public static void setChipperKey(String key) throws Exception
	{	byte[] h = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		s_Key = new SecretKeySpec(h, 0, 16, "AES");
	}

	/** Decrypts Base64 text; throws when it is not a text made with the same key. */
	public static String decryptText(String text) throws Exception
	{	Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, s_Key);
		return new String(c.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}
}
