package at.cdes.service;

import at.cdes.api.sec.PasswordStatus;
import at.cdes.api.sec.PersonVariablesDTO;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.PasswordForgottenTicket;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.person.PersonTraining;
import at.cdes.bo.data.person.PersonVariables;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.role.RoleMap;
import at.cdes.oldGwtDto.ProjectParticipantDTO;
import at.cdes.oldGwtDto.RoleMapGWT;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.WrongPasswordException;

import java.util.Collection;
import java.util.List;

import org.clazzes.util.lang.Pair;

/**
 * Implementations also have to provide every method inherited from LoginManager, and code holding
 * a PersonOperations can call those as well.
 */
public interface PersonOperations extends LoginManager {

	// -------------------------------- person ----------------------------------------------------------------

	/**
	 * Holt die Person mit der übergebenen ID.
	 *
	 * @param personId
	 *            die ID der zu ladenden Person.
	 * @return Entität {@link Person} mit entsprechender ID
	 */
	public Person getPerson(Integer personId);

	public PersonVariables getPersonVariables(Integer personId);

	/**
	 * Holt die Person mit dem übergeben Anmeldenamen.
	 *
	 * @param username
	 * @return Entität {@link Person} mit entsprechendem Anmeldenamen
	 */
	public Person getPersonByLogin(String username);

	/**
	 * Prüft ob das übergeben Passwort mit dem Passwort der übergebenen Person
	 * übereinstimmt.
	 *
	 * @param person
	 * @param password
	 * @return <b>true</b> falls die beiden Passwörter übereinstimmen <b>false</b>
	 *         andernfalls
	 */
	public boolean checkPersonPassword(Person person, String password);

	/**
	 * Unlike setPersonPassword, this takes the old password and declares the checked
	 * WrongPasswordException, which callers must catch or propagate.
	 */
	public Person changePersonPasswordAndSecurityQuestion(Integer personId, String newPassword, String oldPassword,
			String question, String answer) throws WrongPasswordException;

	/**
	 * Setzt für die übergebene Person ein neues Passwort.
	 *
	 * @param person
	 * @param password
	 * @return die Person-Entität mit dem neuen Passwort.
	 */
	public Person setPersonPassword(Person person, String password);

	/**
	 * Returns a raw List, so the element type is not checked at compile time and callers cast the
	 * elements themselves; getPersonsFromOtherNetworks below does the same.
	 */
	public List getPersons(Integer networkId, Integer organisationPersonId, String filter, Integer personStatus);

	public List getPersonsFromOtherNetworks(Integer netWorkId, String filter, Integer personStatus);

	public Person insertPerson(Person person);

	public void deletePerson(Person person);

	public Person updatePerson(Person person);

	// -------------------------------- organisationPerson
	// ----------------------------------------------------------------

	public OrganisationPerson getOrganisationPerson(Integer organisationPersonId);

	/**
	 * Looks the link up by organisation ID and person ID together, whereas getOrganisationPerson
	 * above takes the link's own ID.
	 */
	public OrganisationPerson getOrganisationPerson2(Integer personId, Integer organisationId);

	/**
	 * Only the insert variant receives a base URL; updateOrganisationPerson has the
	 * one-time-password flag but no URL parameter.
	 */
	public OrganisationPerson insertOrganisationPerson(OrganisationPerson organisationPerson, boolean withPerson,
			String userLocale);

	public OrganisationPerson updateOrganisationPerson(OrganisationPerson organisationPerson, boolean withPerson);

	public void deleteOrganisationPerson(Integer organisationPersonId);

	// -------------------------------- network ---------------------------------------------------------------------

	public List getNetworks(Person person);

	// -------------------------------- task ---------------------------------------------------------------------

	public Task getTask(Integer taskId);

	// -------------------------------- personVariables ----------------------------------------------------------------

	public void savePersonVariables(PersonVariables personVariables);

	public PersonVariables updatePersonVariables(PersonVariables personVariables);

	public Person setPersonSecurityQuestion(Person modelPerson, String question, String answer, String password);

	public void changePasswordWithAnswer(Person modelPerson, String answer, String newPassword)
			throws WrongPasswordException;

	public PasswordForgottenTicket createPasswordForgottenTicket(Person modelPerson);

	public PasswordForgottenTicket finishPasswordForgottenTicket(PasswordForgottenTicket forgottenTicket);

	public PasswordForgottenTicket getPasswordForgottenTicket(Integer ticketId);

	public String generatePasswordForgottenEMailText(Person modelPerson,
			PasswordForgottenTicket passwordForgottenTicket);

	/**
	 * Returns a boolean and also declares WrongPasswordException, as
	 * checkPersonCertificatePassword below does, so callers must handle both a false result and
	 * the exception.
	 */
	public boolean checkPersonSecurityAnswer(Person modelUser, String answer) throws WrongPasswordException;

	public boolean checkPersonCertificatePassword(Integer personId, String password) throws WrongPasswordException;

	public void invalidateUserLoginAndCertificates(Person modelUser);

	public void saveOrUpdatePersonalTrainings(Collection<PersonTraining> entities);

	public List<PersonTraining> getPersonalTrainings(Integer personId);

	public Collection<OrganisationPerson> getOrganisationPersons(Integer networkId);

	/**
	 * The second element is a boxed Boolean; unboxing it directly throws a NullPointerException if
	 * it is null.
	 */
	public Pair<Person, Boolean> getPersonWithNetworkContext(Integer personId, Integer netWorkId);

	public String getAllPersonsMatchingStrings(Integer networkId, Integer organisationPersonId);

	public Person invalidatePerson(Integer personId, Integer organisationPersonId) throws ActionException;

	public Person updatePersonCompletely(Person person);

	public Person changePersonStatusMarkedForDeletionAndRemoveOccurences(Integer personId);
	public Person changePersonStatus(Integer personId, int status);

	public void invalidateAllMarkedPersons(Integer networkId);

	public List getPotentialPersonsWithMatchingNames(String givenName, String surName, int maxDistance,
			Integer networkId, Integer personId);

	/**
	 * Erstellt einen Evaluierungsanfrage für das angegebene Zertifikat welches in
	 * der Datenbank mit der gewählten Person gekoppelt wird. Die Certifikat-Anfrage
	 * beinhaltet den Organisations-name des evaluierenden Contractors, anderseits
	 * die Person welche die Evaluierung übernimmt und die Network Id mit der die
	 * Organisation verbunden ist, hier ausgewählt werden muss.
	 */
	public void createDirectCertificationRequest(Integer certifiedOrgPersonId, Integer issuingOrgPersonId);

	public int getActivePersonCount();

	public Integer checkUserLogin(String loginName, String password);

	public PersonVariablesDTO getPersonVariablesDTO(Integer currentPersonId);

	public RoleMapGWT createRoleMapGWT(Integer orgPersonId);

	public ProjectParticipantDTO getOverridingProjectParticipantDTO(Integer organisationPersonId, Integer taskId);

	public TabSession openTabSession(String userName);

	/**
	 * Takes no argument, so the caller does not pick the tab session here;
	 * updatePersonVariablesWithTabSession below takes it explicitly.
	 */
	public void updatePersonVariablesWithCurrentTabSession();

	public void updatePersonVariablesWithTabSession(TabSession tabSession);

	public void updateTabSessionOnOrganisationPersonChange(Integer organisationPersonId);


    /**
     * Takes the Person entity, whereas createRoleMapGWT above takes only a person ID.
     */
    public RoleMap createRoleMap(Person person);

	/**
	 * Declared without "public", but interface methods are implicitly public, so this is as
	 * visible as the others.
	 */
	PasswordStatus checkPasswordStatus(Integer personId);
}
