/*
 * Declares persistence operations for three kinds of planning-notification master data: statutory
 * duty types, person-in-charge types and subject area types. Each kind has a Default form, listed
 * by NetworkType, and a concrete form, listed by Network. Both forms have get by id, insert,
 * update and delete, and the concrete form has a deletability check by id. The list queries return
 * raw Lists, so callers cast each element.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.planningNotification.PersonInChargeType;
import at.cdes.bo.data.planningNotification.PersonInChargeTypeDefault;
import at.cdes.bo.data.planningNotification.StatutoryDutyType;
import at.cdes.bo.data.planningNotification.StatutoryDutyTypeDefault;
import at.cdes.bo.data.planningNotification.SubjectAreaType;
import at.cdes.bo.data.planningNotification.SubjectAreaTypeDefault;

import java.util.List;

/**
 * The three kinds repeat the same method set, so a change to one kind's methods has matching
 * methods in the other two.
 */
public interface PlanningNotificationMasterDataDAO {

    StatutoryDutyTypeDefault getStatutoryDutyTypeDefault(Integer statutoryDutyTypeDefaultId);

    StatutoryDutyTypeDefault insertStatutoryDutyTypeDefault(StatutoryDutyTypeDefault statutoryDutyTypeDefault);

    StatutoryDutyTypeDefault updateStatutoryDutyTypeDefault(StatutoryDutyTypeDefault statutoryDutyTypeDefault);

    void deleteStatutoryDutyTypeDefault(StatutoryDutyTypeDefault statutoryDutyTypeDefault);

    StatutoryDutyType getStatutoryDutyType(Integer statutoryDutyTypeId);

    StatutoryDutyType insertStatutoryDutyType(StatutoryDutyType statutoryDutyType);

    StatutoryDutyType updateStatutoryDutyType(StatutoryDutyType statutoryDutyType);

    void deleteStatutoryDutyType(StatutoryDutyType statutoryDutyType);

    /**
     * The check takes an id while deleteStatutoryDutyType takes the entity, so checking and
     * deleting are two calls.
     */
    boolean isStatutoryDutyTypeDeletable(Integer statutoryDutyTypeId);

    /**
     * Defaults are listed by NetworkType, while concrete types below are listed by Network.
     */
    List getStatutoryDutyTypeDefaultsByNetworkType(NetworkType networkType);

    List getStatutoryDutyTypesByNetwork(Network network);

    PersonInChargeTypeDefault getPersonInChargeTypeDefault(Integer personInChargeTypeDefaultId);

    PersonInChargeTypeDefault insertPersonInChargeTypeDefault(PersonInChargeTypeDefault personInChargeTypeDefault);

    PersonInChargeTypeDefault updatePersonInChargeTypeDefault(PersonInChargeTypeDefault personInChargeTypeDefault);

    void deletePersonInChargeTypeDefault(PersonInChargeTypeDefault personInChargeTypeDefault);

    PersonInChargeType getPersonInChargeType(Integer personInChargeTypeId);

    PersonInChargeType insertPersonInChargeType(PersonInChargeType personInChargeType);

    PersonInChargeType updatePersonInChargeType(PersonInChargeType personInChargeType);

    void deletePersonInChargeType(PersonInChargeType personInChargeType);

    /**
     * The person-in-charge deletability check mirrors the statutory duty one, taking an Integer id
     * and not the entity.
     */
    boolean isPersonInChargeTypeDeletable(Integer personInChargeTypeId);

    List getPersonInChargeTypeDefaultsByNetworkType(NetworkType networkType);

    /**
     * Returns a raw List of concrete person-in-charge types for one Network.
     */
    List getPersonInChargeTypesByNetwork(Network network);

    SubjectAreaTypeDefault getSubjectAreaTypeDefault(Integer subjectAreaTypeDefaultId);

    SubjectAreaTypeDefault insertSubjectAreaTypeDefault(SubjectAreaTypeDefault subjectAreaTypeDefault);

    SubjectAreaTypeDefault updateSubjectAreaTypeDefault(SubjectAreaTypeDefault subjectAreaTypeDefault);

    void deleteSubjectAreaTypeDefault(SubjectAreaTypeDefault subjectAreaTypeDefault);

    SubjectAreaType getSubjectAreaType(Integer subjectAreaTypeId);

    SubjectAreaType insertSubjectAreaType(SubjectAreaType subjectAreaType);

    SubjectAreaType updateSubjectAreaType(SubjectAreaType subjectAreaType);

    void deleteSubjectAreaType(SubjectAreaType subjectAreaType);

    /**
     * Like the other two checks, this returns a primitive boolean and takes an id.
     */
    boolean isSubjectAreaTypeDeletable(Integer subjectAreaTypeId);

    List getSubjectAreaTypeDefaultsByNetworkType(NetworkType networkType);

    /**
     * Returns a raw List of subject area types for one Network.
     */
    List getSubjectAreaTypesByNetwork(Network network);
}
