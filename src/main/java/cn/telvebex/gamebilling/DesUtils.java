package cn.telvebex.gamebilling;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a key made from the bytes of a string, cut or padded with zeros
 * to 8 bytes. The access log is sent as raw ciphertext; the activation page hands back the
 * response status as hex ciphertext under RSP_KEY.
 */
public class DesUtils {

	public static final String RSP_KEY = "RspStatus";

	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	public DesUtils(String key) throws GeneralSecurityException {
		// The key is always 8 bytes. Longer keys are cut and shorter ones zero-padded. For
		// example, RSP_KEY is 9 characters and keeps only its first 8 bytes. getBytes uses the
		// platform's default charset.
		byte[] k = new byte[8];
		byte[] b = key.getBytes();
		System.arraycopy(b, 0, k, 0, Math.min(b.length, k.length));
		javax.crypto.SecretKey sk = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, sk);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, sk);
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		return encryptCipher.doFinal(data);
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return decryptCipher.doFinal(data);
	}

	/** The status text inside hex ciphertext made with RSP_KEY; throws when it is not such. */
	public static String decryptRspStatus(String hex) throws GeneralSecurityException {
		// Two hex digits per byte, so null or an odd length is rejected. A non-hex digit throws
		// NumberFormatException from parseInt instead.
		if (hex == null || hex.length() % 2 != 0) {
			throw new GeneralSecurityException("Not a hex ciphertext: " + hex);
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// Ciphertext not made under RSP_KEY normally fails the padding check and throws. trim()
		// drops whitespace around the text.
		return new String(new DesUtils(RSP_KEY).decrypt(data)).trim();
	}

	static String toHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// OR-ing 0x100 always gives three hex digits, and dropping the first keeps a leading
			// zero: 0x0A gives "10a", then "0a".
			sb.append(Integer.toHexString((data[i] & 0xFF) | 0x100).substring(1));
		}
		return sb.toString();
	}
}
