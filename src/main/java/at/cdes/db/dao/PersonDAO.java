/*
 * Declares persistence operations for persons, their password-forgotten tickets and trainings,
 * with person lookup by id, login or global role, filtered listing and an active-person count.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.person.PasswordForgottenTicket;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.person.PersonTraining;

import java.util.List;

public interface PersonDAO {

    /**
     * Takes a Person, not an id, and returns a Person.
     */
    Person getActuallyFromDatabase(Person person);

    /**
     * get is overloaded on Integer and String, so a bare null argument is ambiguous and will not
     * compile without a cast.
     */
    Person get(Integer id);

    List<Person> getByGlobalRole(Integer id);

    Person get(String login);

    /**
     * searchPersonActiveness is an Integer, not a boolean.
     */
    List getAll(String searchBy, Integer searchPersonActiveness);

    Person save(Person newPerson);

    Person update(Person person);

    void delete(Person delPerson);

    PasswordForgottenTicket getPasswordForgottenTicket(Integer id);

    /**
     * The ticket lookup by uuid takes a String, while getPasswordForgottenTicket takes an Integer
     * id.
     */
    PasswordForgottenTicket getPasswordForgottenTicketByUuid(String uuId);

    PasswordForgottenTicket save(PasswordForgottenTicket newTicket);

    PasswordForgottenTicket update(PasswordForgottenTicket ticket);

    PersonTraining save(PersonTraining newTraining);

    PersonTraining update(PersonTraining training);

    List<PersonTraining> getAllTrainings(Integer personId);

    int getActivePersonCount();
}
