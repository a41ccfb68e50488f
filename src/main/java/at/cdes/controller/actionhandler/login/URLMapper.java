package at.cdes.controller.actionhandler.login;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;

/**
 * Picks the redirect URL after login, either for one organisation membership or across all of a
 * person's memberships.
 */
public interface URLMapper {
	/**
	 * Obtain the url where the user should be redirected for the specified organization person on login.
	 * 
	 * @param op The organization person to be redirected.
	 * @return The redirect URL.
	 */
	String getURL(OrganisationPerson op);

	/**
	 * Obtain the url where the user should be redirected for the specified person on login. The organisation person will
	 * be inferred from the plain person.
	 * 
	 * @param p The person to be redirected.
	 * @return The redirect URL.
	 */
	String getURL(Person p);
}
