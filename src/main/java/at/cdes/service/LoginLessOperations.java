package at.cdes.service;

import at.cdes.bo.data.person.PasswordForgottenTicket;
import at.cdes.bo.data.person.Person;
import at.cdes.service.exception.WrongPasswordException;

import java.util.List;

/**
 * No method here takes a logged-in organisation person; each works from a login name, a ticket or
 * a Person.
 */
public interface LoginLessOperations {


	/** 
	 * @return this list consists of 3 arrays, containing name, phone and email of the RoleAdminOrg / NetworkDeputy
	 * 
	 */
	public List getAllSupportContacts();

	public String requestNewPassword(String loginname);
	
	/**
	 * Returns a primitive int, so there is always a count.
	 */
	public int countProjects();
	
	
	public PasswordForgottenTicket getPasswordForgottenTicket(String ticketKey);
	// ********** methods below result in a (master) password change request entry, if necessary. ************

	
	// this method checks if the given securityAnswer for the given person is correct.
	// if so: changes the password, resets the counter and success = true
	// else:  increases the counter of the failed attempts and returns success = false
	// if there is no certificate - password could be changed without any checks and success = true is returned.
	// if generic password is used: no request is generated and thus true is returned 
	public boolean checkPersonSecurityAnswer(Person person,
			String securityAnswer) throws WrongPasswordException;

	/**
	 * Returns nothing; a wrong answer or password shows only as WrongPasswordException.
	 */
	public void changePasswordWithAnswer(Person person,
			String answer, String newPassword) throws WrongPasswordException;
	

	/**
	 * Returns the ticket, so callers should keep working with the returned object.
	 */
	public PasswordForgottenTicket finishPasswordForgottenTicket(
			PasswordForgottenTicket ticket);

	public boolean isPasswordExpired(Integer personId);

}
