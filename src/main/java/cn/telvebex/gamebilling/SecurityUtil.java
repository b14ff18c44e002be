package cn.telvebex.gamebilling;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {

	/** MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits. */
	public static String getMD5String(String s) {
		// Java platforms must provide both MD5 and UTF-8, so neither exception is expected; both
		// are rethrown unchecked.
		try {
			return DesUtils.toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
