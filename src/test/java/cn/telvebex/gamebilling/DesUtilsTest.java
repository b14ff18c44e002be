/*
 * Encrypts a four-character status with the RSP_KEY cipher and checks that both decrypt and
 * decryptRspStatus, which takes the hex text, give it back.
 */
package cn.telvebex.gamebilling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DesUtilsTest {

	@Test
	public void roundTripAndResponseStatus() throws Exception {
		DesUtils des = new DesUtils(DesUtils.RSP_KEY);
		byte[] c = des.encrypt("3012".getBytes());
		assertEquals("3012", new String(des.decrypt(c)));
		StringBuilder hex = new StringBuilder();
		for (byte b : c) {
			// Two lowercase hex digits per byte, so the text is twice as long as the ciphertext.
			hex.append(String.format("%02x", b));
		}
		assertEquals("3012", DesUtils.decryptRspStatus(hex.toString()));
	}
}
