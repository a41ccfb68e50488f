/*
 * Supplies a fixed password to Bouncy Castle's PEM reading as a PasswordFinder, built from chars
 * or from bytes.
 */
package at.cdes.bo.sec;

import org.bouncycastle.openssl.PasswordFinder;

public class PasswordCallback implements PasswordFinder {

    private char[] password = null;

    public PasswordCallback(char[] pass) {
        password = pass;
    }

    public PasswordCallback(byte[] pass) {
        // Each byte maps to the char with its unsigned value, so 0xE4 becomes 228 rather than a
        // negative number.
        password = new char[pass.length];
        for (int i = 0; i < pass.length; i++)
            password[i] = (char) (pass[i] & 0xFF);
    }

    public char[] getPassword() {
        return password;
    }
}
