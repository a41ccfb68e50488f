/*
 * Declares storage of a person's old passwords: list by person id, get by id, save and delete.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.person.OldPassword;

import java.util.List;

public interface OldPasswordDAO {

    List<OldPassword> getByPerson(Integer personId);

    OldPassword get(Integer id);

    OldPassword save(OldPassword oldPassword);

    void delete(OldPassword oldPassword);
}
