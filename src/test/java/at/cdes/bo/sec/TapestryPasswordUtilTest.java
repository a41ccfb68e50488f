/*
 * Checks that TapestryPasswordUtil accepts hashes written by TapestryPasswordChangerImpl, and also
 * older salted SHA-1 hashes without braces.
 */
package at.cdes.bo.sec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.person.Person;
import at.cdes.controller.actionhandler.TapestryPasswordChangerImpl;
import at.cdes.db.dao.OldPasswordDAO;
import at.cdes.db.dao.PersonDAO;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;

public class TapestryPasswordUtilTest {

	@SuppressWarnings("unchecked")
	private static <T> T dao(Class<T> iface, final Person person) {
		// A dynamic proxy implements the given DAO interface: any method named get returns the
		// given person, getByPerson returns an empty list, and every other call returns null.
		return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) -> {
			if (method.getName().equals("get")) {
				return person;
			}
			if (method.getName().equals("getByPerson")) {
				return new ArrayList<Object>();
			}
			return null;
		});
	}

	@Test
	public void passwordSetByTheChangerIsCheckedByTheUtil() {
		Person person = new Person();
		TapestryPasswordChangerImpl changer = new TapestryPasswordChangerImpl();
		changer.setPersonDAO(dao(PersonDAO.class, person));
		changer.setOldPasswordDAO(dao(OldPasswordDAO.class, person));

		// The id 7 is ignored by the proxy, so get hands back the same person whose password the
		// changer then sets.
		changer.setPassword(7, "Secret-123");

		assertTrue(person.getPassword().startsWith("{"));
		assertTrue(TapestryPasswordUtil.checkPassword(person.getPassword(), "Secret-123"));
		assertFalse(TapestryPasswordUtil.checkPassword(person.getPassword(), "Secret-124"));
	}

	@Test
	public void acceptsLegacySaltedSha1HashWithoutBraces() throws Exception {
		byte[] salt = "s4lt".getBytes(StandardCharsets.US_ASCII);
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update("oldPassword".getBytes(StandardCharsets.UTF_8));
		sha1.update(salt);
		byte[] digest = sha1.digest();
		byte[] data = new byte[digest.length + salt.length];
		System.arraycopy(digest, 0, data, 0, digest.length);
		System.arraycopy(salt, 0, data, digest.length, salt.length);
		// The older form is the SHA-1 digest of password then salt, followed by the salt again,
		// Base64 encoded and prefixed by SSHA1 with no braces.
		String ldapHash = "SSHA1" + Base64.getEncoder().encodeToString(data);

		assertTrue(TapestryPasswordUtil.checkPassword(ldapHash, "oldPassword"));
		// The check is case-sensitive in the password.
		assertFalse(TapestryPasswordUtil.checkPassword(ldapHash, "oldpassword"));
	}
}
