package at.cdes.bo.data.person;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.role.Role;

import java.util.Map;

/**
 * A person with login data; a person belongs to organisations through OrganisationPerson.
 */
public class Person implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String login;
	private String password;
	private String securityQuestion;
	private String questionEncryptedPassword;
	/**
	 * Epoch milliseconds of the last password change; null when never changed.
	 */
	private Long lastPasswordChangeTs;
	private int status;
	private String title;
	/**
	 * One character: "w" for a woman, "m" for a man.
	 */
	private String gender;
	private String givenName;
	private String surName;
	private boolean ztPermission;
	/**
	 * The global role of the person.
	 */
	private Role role;
	private PersonVariables variables;
	/**
	 * The memberships of this person in organisations, keyed by membership id.
	 */
	private Map<Integer, OrganisationPerson> organisationPersons;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSecurityQuestion() {
		return securityQuestion;
	}

	public void setSecurityQuestion(String securityQuestion) {
		this.securityQuestion = securityQuestion;
	}

	public String getQuestionEncryptedPassword() {
		return questionEncryptedPassword;
	}

	public void setQuestionEncryptedPassword(String questionEncryptedPassword) {
		this.questionEncryptedPassword = questionEncryptedPassword;
	}

	public Long getLastPasswordChangeTs() {
		return lastPasswordChangeTs;
	}

	public void setLastPasswordChangeTs(Long lastPasswordChangeTs) {
		this.lastPasswordChangeTs = lastPasswordChangeTs;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurName() {
		return surName;
	}

	public void setSurName(String surName) {
		this.surName = surName;
	}

	public boolean isZtPermission() {
		return ztPermission;
	}

	public void setZtPermission(boolean ztPermission) {
		this.ztPermission = ztPermission;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public PersonVariables getVariables() {
		return variables;
	}

	public void setVariables(PersonVariables variables) {
		this.variables = variables;
	}

	public Map<Integer, OrganisationPerson> getOrganisationPersons() {
		return organisationPersons;
	}

	public void setOrganisationPersons(Map<Integer, OrganisationPerson> organisationPersons) {
		this.organisationPersons = organisationPersons;
	}

	public boolean isFemale() {
		return "w".equalsIgnoreCase(gender);
	}

	/**
	 * Given name and surname, e.g. "Anna Berger".
	 */
	public String getCommonName() {
		return givenName + " " + surName;
	}

	/**
	 * Surname first, e.g. "Berger Anna", as used in sorted lists.
	 */
	public String getInverseCommonName() {
		return surName + " " + givenName;
	}

	public String getInverseCommonNameLowerCase() {
		return getInverseCommonName().toLowerCase();
	}

	/**
	 * The person's variables. When there are none and create is set, new ones for this person
	 * are made (not saved).
	 */
	public PersonVariables getPersonVariables(boolean create) {
		if (variables == null && create) {
			variables = new PersonVariables();
			variables.setPerson(this);
		}
		return variables;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!Person.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final Person other = (Person) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
