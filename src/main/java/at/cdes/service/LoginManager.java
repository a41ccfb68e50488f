package at.cdes.service;

import at.cdes.bo.data.person.Person;
import at.cdes.service.exception.NoPasswordException;
import at.cdes.service.exception.RedirectLoginException;
import at.cdes.service.exception.UnkownLoginException;
import at.cdes.service.exception.WrongPasswordException;

/**
 * Login fails through four separate checked exceptions that callers must handle.
 */
public interface LoginManager {

	/**
	 * 
	 * @param loginName
	 * @param password
	 * @return Returns the Person before all organisationParticipations are loaded.
	 * @throws UnkownLoginException
	 * @throws WrongPasswordException
	 * @throws NoPasswordException
	 * @throws RedirectLoginException
	 */
	Person getPersonLogin(String loginName, String password)
			throws UnkownLoginException, WrongPasswordException,
			NoPasswordException, RedirectLoginException;

	/**
	 * Looks up by Person id; getOrganisationPersonURL below looks up by organisation person id.
	 */
	String getPersonURL(Integer personId);

	String getOrganisationPersonURL(Integer organisationPersonId);

}
