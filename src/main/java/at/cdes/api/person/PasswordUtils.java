package at.cdes.api.person;

import at.cdes.bo.sec.symetric.PasswordEncryption;
import at.cdes.service.exception.WrongPasswordException;

/**
 * Keeps a person's password encrypted under the answer to the security question, so that the
 * answer alone recovers the password.
 */
public class PasswordUtils {

	private final PasswordEncryption passwordEncryption = new PasswordEncryption();

	/**
	 * Encrypts the password with the answer as key.
	 */
	public String encryptSecurityAnswer(String password, String answer) {
		return passwordEncryption.encrypt(password, answer);
	}

	/**
	 * Decrypts a value made by encryptSecurityAnswer.
	 * 
	 * @throws WrongPasswordException if the answer does not fit
	 */
	public String decryptSecurityAnswer(String encrypted, String answer) throws WrongPasswordException {
		return passwordEncryption.decrypt(encrypted, answer);
	}
}
