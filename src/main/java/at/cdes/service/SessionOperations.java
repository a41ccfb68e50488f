/*
 * Declares one method that builds a RoleMap for a Person.
 */
package at.cdes.service;

import at.cdes.bo.data.person.Person;
import at.cdes.bo.role.RoleMap;

public interface SessionOperations {

	/**
	 * Fetches full hierarchical data.
	 */
	RoleMap createRoleMap(Person person);

}
