/*
 * Declares get, lookup by person id, save, update and delete for a person's variables, with a
 * single result per person.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.person.PersonVariables;

public interface PersonVariablesDAO {

    PersonVariables get(Integer id);

    PersonVariables getByPerson(Integer personId);

    PersonVariables update(PersonVariables variables);

    PersonVariables save(PersonVariables variables);

    void delete(PersonVariables variables);
}
