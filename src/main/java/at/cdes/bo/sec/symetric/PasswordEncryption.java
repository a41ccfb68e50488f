/*
 * Encrypts strings with a password into the self-describing form "{algorithm;salt}base64". encrypt
 * always uses PBEWithHmacSHA256AndAES_128 with 100000 iterations and a fresh random salt. decrypt
 * takes the algorithm and salt from the prefix, so strings made earlier with PBEWithMD5AndDES
 * still decrypt. When the cipher rejects the key or the padding, the caller gets
 * WrongPasswordException; every other failure becomes ActionException.
 */
package at.cdes.bo.sec.symetric;

import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.WrongPasswordException;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;
import org.clazzes.util.sec.HashTools;

public class PasswordEncryption implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Written into the prefix of every output; decrypt reads it back to pick the key factory.
	 */
	private static final String ALGORITHM = "PBEWithHmacSHA256AndAES_128";
	/**
	 * The count is not stored in the output, so changing it makes strings already encrypted under
	 * the new algorithm undecryptable.
	 */
	private static final int ITERATIONS = 100000;

	public String encrypt(String stringToEncrypt, String password) {
		try {
			PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
			SecretKey key = SecretKeyFactory.getInstance(ALGORITHM)
					.generateSecret(pbeKeySpec);
			Cipher pbeCipher = Cipher.getInstance(key.getAlgorithm());
			// 16 random characters: the salt, and as 16 bytes the IV of AES
			String salt = HashTools.randomSalt(16);
			// An AES IV must be 16 bytes, so this relies on the salt encoding to exactly 16 UTF-8
			// bytes. decrypt rebuilds the same IV from the stored salt.
			AlgorithmParameterSpec paramSpec = new PBEParameterSpec(
					salt.getBytes("utf-8"), ITERATIONS, new IvParameterSpec(salt.getBytes("utf-8")));
			pbeCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
			byte[] encrypted = pbeCipher.doFinal(stringToEncrypt
					.getBytes("utf-8"));
			String encodedResult = new String(Base64.encodeBase64(encrypted));
			return makeString(encodedResult, salt);
		} catch (Exception e) {
			// Every failure, including null arguments, is wrapped here with its cause.
			throw new ActionException("Error generating encrypted password", e);
		}
	}

	/**
	 * decrypt splits at the first '}' and at the first ';' before it, so this layout must stay in
	 * step with that parsing.
	 */
	public String makeString(String enc, String salt) {
		return "{" + ALGORITHM + ";" + salt + "}" + enc;
	}

	public String decrypt(String stringToDecrypt, String password)
			throws WrongPasswordException {
		try {
			// input format: "{algorithm;salt}base64data"
			int all = stringToDecrypt.indexOf("}") + 1;
			String first = stringToDecrypt.substring(0, all);
			String algo = first.substring(1, first.indexOf(";"));
			String salt = first.substring(first.indexOf(";") + 1,
					first.indexOf("}"));
			String enc = stringToDecrypt.substring(all);
			PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray());
			SecretKey key = SecretKeyFactory.getInstance(algo).generateSecret(
					pbeKeySpec);
			Cipher pbeCipher = Cipher.getInstance(key.getAlgorithm());
			// strings stored before were made with PBEWithMD5AndDES and one iteration
			AlgorithmParameterSpec paramSpec = "PBEWithMD5AndDES".equals(algo)
					? new PBEParameterSpec(salt.getBytes("utf-8"), 1)
					: new PBEParameterSpec(salt.getBytes("utf-8"), ITERATIONS, new IvParameterSpec(salt.getBytes("utf-8")));
			pbeCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
			byte[] original = pbeCipher.doFinal(Base64.decodeBase64(enc
					.getBytes("utf-8")));
			String originalString = new String(original, "utf-8");
			return originalString;
		} catch (InvalidKeyException e) {
			throw new WrongPasswordException();
		} catch (BadPaddingException e) {
			throw new WrongPasswordException();
		} catch (Exception e) {

			throw new ActionException("Error reading encrypted password", e);
		}
	}
}
