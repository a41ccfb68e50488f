/*
 * Checks a plain password against a stored hash, first rewriting a bare leading SSHA1 into the
 * braced {SSHA1} prefix that HashTools expects.
 */
package at.cdes.bo.sec;

import org.clazzes.util.sec.HashTools;
import org.clazzes.util.sec.HasherFactory;

public class TapestryPasswordUtil {

    public static String normalizePasswordHash(final String pwhashLdap) {
        String pwhash = pwhashLdap;
        // For example 'SSHA1abc' becomes '{SSHA1}abc'; hashes without that bare prefix pass
        // unchanged.
        if (pwhash.startsWith("SSHA1")) {
            pwhash = "{SSHA1}" + pwhash.substring("SSHA1".length());
        }
        return pwhash;
    }

    public static boolean checkPassword(final String pwhashLdapCrippled, final String password) {
        String pwhash = normalizePasswordHash(pwhashLdapCrippled);
        return HashTools.checkPassword(new HasherFactory(), password, pwhash);
    }

}
