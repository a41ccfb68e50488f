/*
 * Opens a password-encrypted PEM key pair, first with Bouncy Castle's standard JCE decryptor and,
 * if that fails and the password holds a character above 127, again with a legacy decryptor. The
 * legacy path derives the key with OpenSSL's PBE generator from bytes made by Strings.toByteArray,
 * which keeps only the low byte of each char. It supports only DES-EDE3 and AES-256 in CBC mode.
 * I/O and decryption failures reach callers of openKeyPair as WrongPasswordException.
 */
package at.cdes.bo.sec.certificate;

import at.cdes.service.exception.WrongPasswordException;

import java.io.IOException;
import java.io.StringReader;
import java.security.KeyPair;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.openssl.PEMDecryptor;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMException;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyHelper {

    private static Logger log = LoggerFactory.getLogger(KeyHelper.class);

    private static class LegacyPEMDecryptorProvider implements PEMDecryptorProvider {

        private final char[] password;

        public LegacyPEMDecryptorProvider(char[] password) {
            this.password = password;
        }

        @Override
        public PEMDecryptor get(final String dekAlgName) throws OperatorCreationException {
            final String alg;
            final int keyLen;
            final int maxSaltLength;

            // DES-EDE3 uses a 24-byte key and never shortens the salt; AES-256 uses a 32-byte key
            // and shortens the salt to 8 bytes.
            if (dekAlgName.startsWith("DES-EDE3")) {
                alg = "DESede/CBC/PKCS5Padding";
                keyLen = 24;
                maxSaltLength = Integer.MAX_VALUE;
            }
            else if (dekAlgName.startsWith("AES-256")) {
                alg = "AES/CBC/PKCS5Padding";
                keyLen = 32;
                maxSaltLength = 8;
            }
            else {
                throw new OperatorCreationException("unknown encryption [" + dekAlgName + "] with legacy private key");
            }

            return new PEMDecryptor() {
                public byte[] decrypt(byte[] data, byte[] iv) throws PEMException {
                    byte[] salt = iv;

                    // For AES the 16-byte IV is longer than 8, so its first 8 bytes become the
                    // salt while the full IV still serves as the CBC IV.
                    if (salt.length > maxSaltLength) {
                        salt = new byte[8];
                        System.arraycopy(iv, 0, salt, 0, maxSaltLength);
                    }

                    OpenSSLPBEParametersGenerator pGen = new OpenSSLPBEParametersGenerator();
                    pGen.init(Strings.toByteArray(password), salt);

                    // keyLen * 8 converts bytes to bits, so 32 bytes requests a 256-bit key.
                    SecretKeySpec kSpec = new SecretKeySpec(((KeyParameter) pGen.generateDerivedParameters(keyLen * 8)).getKey(), "OpenSSLPBKDF");
                    AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

                    Cipher cipher;


                    try {
                        // Needs the Bouncy Castle provider registered as BC; any cipher failure,
                        // including bad padding from a wrong password, becomes a PEMException.
                        cipher = Cipher.getInstance(alg, "BC");
                        cipher.init(Cipher.DECRYPT_MODE, kSpec, paramSpec);

                        return cipher.doFinal(data);
                    } catch (Exception e) {
                        throw new PEMException("Unable to decrypt symmetrically encrypted PEM content", e);
                    }
                }
            };
        }
    }

    /**
     * Expects a PEMEncryptedKeyPair as produced by PEMParser; any other object fails the cast with
     * ClassCastException, which openKeyPair does not catch.
     */
    public static KeyPair decryptKeyLegacy(Object pemEnr, String password) throws IOException {
        PEMDecryptorProvider decProv = new LegacyPEMDecryptorProvider(password.toCharArray());
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        return converter.getKeyPair(((PEMEncryptedKeyPair) pemEnr).decryptKeyPair(decProv));
    }

    /**
     * Same conversion as decryptKeyLegacy, but with Bouncy Castle's standard JCE decryptor.
     */
    public static KeyPair decryptKey(Object pemEnr, String password) throws IOException {
        PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(password.toCharArray());
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        return converter.getKeyPair(((PEMEncryptedKeyPair) pemEnr).decryptKeyPair(decProv));
    }

	/**
	 * Parses the PEM again from a fresh reader for the legacy attempt, because the first parser
	 * has already consumed its input.
	 */
	public static KeyPair openKeyPair(String pem, String password) throws WrongPasswordException {
		PEMParser pr = null;
		try {
			StringReader sr = new StringReader(pem);
			pr = new PEMParser(sr);

			Object o = pr.readObject();

			KeyPair rootCaKeyPair = decryptKey(o, password);

			// A null pair is turned into an IOException so it takes the same fallback path as a
			// failed decryption.
			if (rootCaKeyPair == null)
				throw new IOException();
			return rootCaKeyPair;
        }
		catch (IOException e) {
            log.warn("Caught exception decrpyting key prima vista", e);
            // Legacy decryption is only tried for passwords with non-ASCII characters
            boolean hasHighChars = false;
            // For 'passwort' no char exceeds 127, so the fallback is skipped; 'pässwort' contains
            // 'ä' (228) and triggers it.
            for (char c : password.toCharArray()) {
                if (c> 127 || c < 0) {
                    hasHighChars = true;
                    break;
                }
            }
            // For an ASCII-only password, the first failure is final and is reported as a wrong
            // password.
            if (!hasHighChars)
                throw new WrongPasswordException();
            PEMParser pr0 = null;
            try {
				StringReader sr = new StringReader(pem);
				pr0 = new PEMParser(sr);

				Object o = pr0.readObject();

                KeyPair rootCaKeyPair = decryptKeyLegacy(o, password);

				if (rootCaKeyPair == null)
					throw new IOException();
				return rootCaKeyPair;
			} catch (IOException e1) {
                log.error("Error trying to decrpyt legacy key", e1);
				// The standard failure was logged as a warning and the legacy failure is logged as
				// an error; the caller sees only one WrongPasswordException.
				throw new WrongPasswordException();
			} finally {
				try {
					if (pr0 != null)
						pr0.close();
				} catch (IOException e2) {
					throw new WrongPasswordException("Verifying PKCS7 Signature", e2);
				}
			}
		} finally {
			// Per Java finally semantics, a close failure here replaces any exception already
			// propagating from the try or catch blocks.
			try {
				if (pr != null)
					pr.close();
			} catch (IOException e) {
				throw new WrongPasswordException("Verifying PKCS7 Signature", e);
			}

		}



	}
}
