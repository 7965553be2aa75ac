/*
 * Converts hex text to bytes and decrypts a hex payload whose first cipher block is the IV. decode
 * reads the key, the algorithm name and the cipher transformation from string resources, and uses
 * decodeHex for both the IV and the ciphertext.
 */
package app.rewards.data;

import android.content.Context;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fendator.freecryptogram.R;

public class CodecUtils {

	public static byte[] decodeHex(String hex) {
		// The length is halved downward, so an odd trailing character is ignored.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	// hex IV (one block) followed by the hex ciphertext, decrypted with the key of keyResId
	public static String decode(Context context, String hex, int keyResId) throws Exception {
		SecretKeySpec key = new SecretKeySpec(context.getString(keyResId).getBytes(), context.getString(R.string.aes));
		Cipher cipher = Cipher.getInstance(context.getString(R.string.aesPad));
		// Each byte takes two hex characters, so a 16-byte block means the first 32 characters are
		// the IV.
		int ivLength = cipher.getBlockSize() * 2;
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(decodeHex(hex.substring(0, ivLength))));
		return new String(cipher.doFinal(decodeHex(hex.substring(ivLength)))).trim();
	}
}
