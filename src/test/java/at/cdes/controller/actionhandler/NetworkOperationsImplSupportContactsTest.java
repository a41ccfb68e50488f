/*
 * Checks that a support contact added through the network services shows up in the login page's
 * contact list, that an edit made in a session is visible, and that after deletion the contact is
 * gone.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.network.Support;
import at.cdes.service.LoginLessOperations;
import at.cdes.service.NetworkOperations;
import at.cdes.test.Fixtures;

import java.util.List;

import org.junit.Test;

/**
 * Support contacts are kept by the administration and shown on the login page.
 */
public class NetworkOperationsImplSupportContactsTest {

	/**
	 * Linear search by id over a raw list; returns null when no contact matches.
	 */
	private static Support find(List contacts, Integer id) {
		for (Object o : contacts)
			if (((Support) o).getId().equals(id))
				return (Support) o;
		return null;
	}

	@Test
	public void contactIsShownOnTheLoginPageUntilDeleted() throws Exception {
		NetworkOperations ops = Fixtures.service("networkOperations");
		LoginLessOperations loginPage = Fixtures.service("loginLessOperations");
		Support support = new Support();
		support.setTitle("Hotline");
		support.setEmailAddress("support@example.com");
		support.setText("Mo-Fr 8-17 Uhr");
		// Inserted outside a session; the returned contact already has its id.
		Integer id = ops.insertSupportContact(support).getId();

		// The login page service sees the new contact.
		assertEquals("Mo-Fr 8-17 Uhr", find(loginPage.getAllSupportContacts(), id).getText());
		Fixtures.inSession(() -> {
			Support stored = ops.getSupportContact(id);
			stored.setText("Mo-Do 8-16 Uhr");
			ops.updateSupportContact(stored);
			return null;
		});
		// The edit is read back through the administration's own list.
		assertEquals("Mo-Do 8-16 Uhr", find(ops.getAllSupportContacts(), id).getText());
		ops.deleteSupportContact(id);
		assertTrue(find(loginPage.getAllSupportContacts(), id) == null);
	}
}
