/*
 * Round-trips a password through PasswordEncryption and checks that stored strings name their
 * algorithm in braces, with new strings using AES and older DES strings still readable.
 */
package at.cdes.bo.sec.symetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordEncryptionTest {

	@Test
	public void decryptsWhatItEncryptedWithAFreshSalt() throws Exception {
		PasswordEncryption encryption = new PasswordEncryption();

		String first = encryption.encrypt("private key password", "Secret-123");
		String second = encryption.encrypt("private key password", "Secret-123");

		// The same input and password give different strings, so each call salts anew; decrypt
		// gets only the string and the password, so the salt must come from the string.
		assertNotEquals(first, second);
		assertEquals("private key password", encryption.decrypt(first, "Secret-123"));
		assertEquals("private key password", encryption.decrypt(second, "Secret-123"));
	}

	@Test
	public void encryptsWithAesAndStillDecryptsStringsStoredWithDes() throws Exception {
		PasswordEncryption encryption = new PasswordEncryption();

		assertTrue(encryption.encrypt("private key password", "Secret-123").startsWith("{PBEWithHmacSHA256AndAES_128;"));
		// as stored before: PBEWithMD5AndDES, one iteration
		assertEquals("private key password",
				encryption.decrypt("{PBEWithMD5AndDES;Xy7Kq2Lm}TKWS+ZIzUXMtK9cZGxqfdItH3xYZYjfA", "Secret-123"));
	}
}
