/*
 * Serves planning-notification master data of three kinds: statutory duties, persons in charge and
 * subject areas. Each kind is kept both per Network and as defaults per NetworkType. Every
 * single-item and listing method passes straight through to the one injected
 * PlanningNotificationMasterDataDAO and returns its result unchanged, so
 * setPlanningNotificationMasterDataDAO must run before any other call. The two batch methods take
 * a mixed list of such objects and stamp each with the given Network or NetworkType. They then
 * choose insert, update, delete or skip for each item from its id and name alone.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.planningNotification.PersonInChargeType;
import at.cdes.bo.data.planningNotification.PersonInChargeTypeDefault;
import at.cdes.bo.data.planningNotification.StatutoryDutyType;
import at.cdes.bo.data.planningNotification.StatutoryDutyTypeDefault;
import at.cdes.bo.data.planningNotification.SubjectAreaType;
import at.cdes.bo.data.planningNotification.SubjectAreaTypeDefault;
import at.cdes.db.dao.PlanningNotificationMasterDataDAO;
import at.cdes.service.PlanningNotificationOperations;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * The listing methods return raw List, so the raw-type and unchecked warnings that this causes are
 * silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PlanningNotificationOperationsImpl implements PlanningNotificationOperations {

    static Logger log = Logger.getLogger(PlanningNotificationOperationsImpl.class);

    // The single DAO behind every method here. It stays null until the setter runs, and any call
    // made before that throws NullPointerException.
    private PlanningNotificationMasterDataDAO planningNotificationMasterDataDAO;


    //*****************************************************************
    //INJECTOR METHODS
    //*****************************************************************

    public void setPlanningNotificationMasterDataDAO(PlanningNotificationMasterDataDAO planningNotificationMasterDataDAO) {
        // Setter injection point, the only place the DAO is assigned. Nothing here checks for
        // null, so passing null leaves every later call failing.
        this.planningNotificationMasterDataDAO = planningNotificationMasterDataDAO;
    }


    //*****************************************************************
    //STATUTORYDUTYTYPEDEFAULT
    //CRUD-METHODS
    //*****************************************************************

    @Override
    public StatutoryDutyTypeDefault getStatutoryDutyTypeDefault(Integer id) {
        // The lookup is wholly the DAO's. What comes back for an unknown or null id is whatever
        // the DAO returns.
        return planningNotificationMasterDataDAO.getStatutoryDutyTypeDefault(id);
    }

    @Override
    public StatutoryDutyTypeDefault insertStatutoryDutyTypeDefault(StatutoryDutyTypeDefault statutoryDutyTypeDefault) {
        // Returns the object the DAO gives back, not necessarily the argument, so callers should
        // keep the returned instance.
        return planningNotificationMasterDataDAO.insertStatutoryDutyTypeDefault(statutoryDutyTypeDefault);
    }

    @Override
    public StatutoryDutyTypeDefault updateStatutoryDutyTypeDefault(StatutoryDutyTypeDefault statutoryDutyTypeDefault) {
        // Same pass-through as insert. No id or name check happens here, unlike in the batch
        // methods below.
        return planningNotificationMasterDataDAO.updateStatutoryDutyTypeDefault(statutoryDutyTypeDefault);
    }

    @Override
    public void deleteStatutoryDutyTypeDefault(StatutoryDutyTypeDefault statutoryDutyTypeDefault) {
        // Deletes directly without consulting isStatutoryDutyTypeDeletable. Callers that need that
        // guard must call it themselves first.
        planningNotificationMasterDataDAO.deleteStatutoryDutyTypeDefault(statutoryDutyTypeDefault);
    }


    //*****************************************************************
    //STATUTORYDUTYTYPE
    //CRUD-METHODS
    //*****************************************************************

    @Override
    public StatutoryDutyType getStatutoryDutyType(Integer id) {
        // Per-network counterpart of the default lookup above, with the same pass-through
        // behaviour.
        return planningNotificationMasterDataDAO.getStatutoryDutyType(id);
    }

    @Override
    public StatutoryDutyType insertStatutoryDutyType(StatutoryDutyType statutoryDutyType) {
        return planningNotificationMasterDataDAO.insertStatutoryDutyType(statutoryDutyType);
    }

    @Override
    public StatutoryDutyType updateStatutoryDutyType(StatutoryDutyType statutoryDutyType) {
        return planningNotificationMasterDataDAO.updateStatutoryDutyType(statutoryDutyType);
    }

    @Override
    public void deleteStatutoryDutyType(StatutoryDutyType statutoryDutyType) {
        planningNotificationMasterDataDAO.deleteStatutoryDutyType(statutoryDutyType);
    }


    //*****************************************************************
    //STATUTORYDUTYTYPE
    //LISTING-METHODS
    //*****************************************************************

    @Override
    public List getStatutoryDutyTypeDefaultsByNetworkType(NetworkType networkType) {
        // Lists defaults keyed by NetworkType, as opposed to getStatutoryDutyTypesByNetwork, which
        // lists entries bound to one concrete Network.
        return planningNotificationMasterDataDAO.getStatutoryDutyTypeDefaultsByNetworkType(networkType);
    }

    @Override
    public List getStatutoryDutyTypesByNetwork(Network network) {
        // Element type and order of the raw list are decided by the DAO.
        return planningNotificationMasterDataDAO.getStatutoryDutyTypesByNetwork(network);
    }

    @Override
    public boolean isStatutoryDutyTypeDeletable(Integer id) {
        // The deletability rule lives entirely in the DAO. Neither the delete methods nor the
        // batch methods in this class call it.
        return this.planningNotificationMasterDataDAO.isStatutoryDutyTypeDeletable(id);
    }


    //*****************************************************************
    //PERSONINCHARGETYPEDEFAULT
    //CRUD-METHODS
    //*****************************************************************

    @Override
    public PersonInChargeTypeDefault getPersonInChargeTypeDefault(Integer id) {
        // Person-in-charge defaults follow the same get/insert/update/delete pass-through pattern
        // as statutory duty defaults.
        return planningNotificationMasterDataDAO.getPersonInChargeTypeDefault(id);
    }

    @Override
    public PersonInChargeTypeDefault insertPersonInChargeTypeDefault(PersonInChargeTypeDefault personInChargeTypeDefault) {
        return planningNotificationMasterDataDAO.insertPersonInChargeTypeDefault(personInChargeTypeDefault);
    }

    @Override
    public PersonInChargeTypeDefault updatePersonInChargeTypeDefault(PersonInChargeTypeDefault personInChargeTypeDefault) {
        return planningNotificationMasterDataDAO.updatePersonInChargeTypeDefault(personInChargeTypeDefault);
    }

    @Override
    public void deletePersonInChargeTypeDefault(PersonInChargeTypeDefault personInChargeTypeDefault) {
        // No deletability check here either; see isPersonInChargeTypeDeletable.
        planningNotificationMasterDataDAO.deletePersonInChargeTypeDefault(personInChargeTypeDefault);
    }


    //*****************************************************************
    //PERSONINCHARGETYPE
    //CRUD-METHODS
    //*****************************************************************

    @Override
    public PersonInChargeType getPersonInChargeType(Integer id) {
        // Per-network person-in-charge entries, delegated to the DAO unchanged.
        return planningNotificationMasterDataDAO.getPersonInChargeType(id);
    }

    @Override
    public PersonInChargeType insertPersonInChargeType(PersonInChargeType personInChargeType) {
        return planningNotificationMasterDataDAO.insertPersonInChargeType(personInChargeType);
    }

    @Override
    public PersonInChargeType updatePersonInChargeType(PersonInChargeType personInChargeType) {
        return planningNotificationMasterDataDAO.updatePersonInChargeType(personInChargeType);
    }

    @Override
    public void deletePersonInChargeType(PersonInChargeType personInChargeType) {
        planningNotificationMasterDataDAO.deletePersonInChargeType(personInChargeType);
    }


    //*****************************************************************
    //PERSONINCHARGETYPE
    //LISTING-METHODS
    //*****************************************************************

    @Override
    public List getPersonInChargeTypeDefaultsByNetworkType(NetworkType networkType) {
        // Defaults for one NetworkType; getPersonInChargeTypesByNetwork below gives the entries of
        // one Network.
        return planningNotificationMasterDataDAO.getPersonInChargeTypeDefaultsByNetworkType(networkType);
    }

    @Override
    public List getPersonInChargeTypesByNetwork(Network network) {
        return planningNotificationMasterDataDAO.getPersonInChargeTypesByNetwork(network);
    }

    @Override
    public boolean isPersonInChargeTypeDeletable(Integer id) {
        // Decided by the DAO alone, and not applied automatically by any delete in this class.
        return this.planningNotificationMasterDataDAO.isPersonInChargeTypeDeletable(id);
    }


    //*****************************************************************
    //SUBJECTAREATYPEDEFAULT
    //CRUD-METHODS
    //*****************************************************************

    @Override
    public SubjectAreaTypeDefault getSubjectAreaTypeDefault(Integer id) {
        // Subject-area defaults repeat the same pass-through pattern as the other two kinds.
        return planningNotificationMasterDataDAO.getSubjectAreaTypeDefault(id);
    }

    @Override
    public SubjectAreaTypeDefault insertSubjectAreaTypeDefault(SubjectAreaTypeDefault subjectAreaTypeDefault) {
        return planningNotificationMasterDataDAO.insertSubjectAreaTypeDefault(subjectAreaTypeDefault);
    }

    @Override
    public SubjectAreaTypeDefault updateSubjectAreaTypeDefault(SubjectAreaTypeDefault subjectAreaTypeDefault) {
        return planningNotificationMasterDataDAO.updateSubjectAreaTypeDefault(subjectAreaTypeDefault);
    }

    @Override
    public void deleteSubjectAreaTypeDefault(SubjectAreaTypeDefault subjectAreaTypeDefault) {
        planningNotificationMasterDataDAO.deleteSubjectAreaTypeDefault(subjectAreaTypeDefault);
    }


    //*****************************************************************
    //SUBJECTAREATYPE
    //CRUD-METHODS
    //*****************************************************************

    @Override
    public SubjectAreaType getSubjectAreaType(Integer id) {
        // Per-network subject-area entries, delegated unchanged.
        return planningNotificationMasterDataDAO.getSubjectAreaType(id);
    }

    @Override
    public SubjectAreaType insertSubjectAreaType(SubjectAreaType subjectAreaType) {
        return planningNotificationMasterDataDAO.insertSubjectAreaType(subjectAreaType);
    }

    @Override
    public SubjectAreaType updateSubjectAreaType(SubjectAreaType subjectAreaType) {
        return planningNotificationMasterDataDAO.updateSubjectAreaType(subjectAreaType);
    }

    @Override
    public void deleteSubjectAreaType(SubjectAreaType subjectAreaType) {
        planningNotificationMasterDataDAO.deleteSubjectAreaType(subjectAreaType);
    }


    //*****************************************************************
    //SUBJECTAREATYPE
    //LISTING-METHODS
    //*****************************************************************

    @Override
    public List getSubjectAreaTypeDefaultsByNetworkType(NetworkType networkType) {
        // Lists defaults for one NetworkType as the DAO returns them.
        return planningNotificationMasterDataDAO.getSubjectAreaTypeDefaultsByNetworkType(networkType);
    }

    @Override
    public List getSubjectAreaTypesByNetwork(Network network) {
        return planningNotificationMasterDataDAO.getSubjectAreaTypesByNetwork(network);
    }

    @Override
    public boolean isSubjectAreaTypeDeletable(Integer id) {
        // Same as the other two deletability checks: advisory only, never consulted by the deletes
        // here.
        return this.planningNotificationMasterDataDAO.isSubjectAreaTypeDeletable(id);
    }


    //*****************************************************************
    //NETWORKMASTERDATA
    //INSERT-UPDATE-METHODS
    //*****************************************************************

    @Override
    public void insertUpdateNetworkMasterData(Network network, List<Object> data) {
        // Items are handled one by one in list order, each with its own DAO call; nothing here
        // groups them into one transaction. A null list throws NullPointerException. Objects of
        // any type other than the three matched below are ignored without notice.
        for (Object obj : data) {
            if (obj instanceof StatutoryDutyType) {
                //skip new entries without a name
                if (((StatutoryDutyType) obj).getId() == null && (((StatutoryDutyType) obj).getName() == null || ((StatutoryDutyType) obj).getName().length() == 0)) {
                    continue;
                } else {
                    ((StatutoryDutyType) obj).setNetwork(network);
                }

                //insert
                if (((StatutoryDutyType) obj).getId() == null) {
                    // Reaching this branch means the name is non-empty, because a new entry
                    // without a name was skipped above.
                    planningNotificationMasterDataDAO.insertStatutoryDutyType((StatutoryDutyType) obj);

                    //update
                } else if (((StatutoryDutyType) obj).getName() != null && ((StatutoryDutyType) obj).getName().length() != 0) {
                    planningNotificationMasterDataDAO.updateStatutoryDutyType((StatutoryDutyType) obj);

                    //delete
                } else {
                    // Clearing the name of an existing entry is how a deletion is requested. For
                    // example, id 7 with name null or "" is deleted here.
                    planningNotificationMasterDataDAO.deleteStatutoryDutyType((StatutoryDutyType) obj);
                }

            } else if (obj instanceof PersonInChargeType) {
                //skip new entries without a name
                if (((PersonInChargeType) obj).getId() == null && (((PersonInChargeType) obj).getName() == null || ((PersonInChargeType) obj).getName().length() == 0)) {
                    continue;
                } else {
                    ((PersonInChargeType) obj).setNetwork(network);
                }

                //insert
                if (((PersonInChargeType) obj).getId() == null) {
                    planningNotificationMasterDataDAO.insertPersonInChargeType((PersonInChargeType) obj);

                    //update
                } else if (((PersonInChargeType) obj).getName() != null && ((PersonInChargeType) obj).getName().length() != 0) {
                    planningNotificationMasterDataDAO.updatePersonInChargeType((PersonInChargeType) obj);

                    //delete
                } else {
                    planningNotificationMasterDataDAO.deletePersonInChargeType((PersonInChargeType) obj);
                }

            } else if (obj instanceof SubjectAreaType) {
                //skip new entries without a name
                if (((SubjectAreaType) obj).getId() == null && (((SubjectAreaType) obj).getName() == null || ((SubjectAreaType) obj).getName().length() == 0)) {
                    continue;
                } else {
                    ((SubjectAreaType) obj).setNetwork(network);
                }

                //insert
                if (((SubjectAreaType) obj).getId() == null) {
                    planningNotificationMasterDataDAO.insertSubjectAreaType((SubjectAreaType) obj);

                    //update
                } else if (((SubjectAreaType) obj).getName() != null && ((SubjectAreaType) obj).getName().length() != 0) {
                    planningNotificationMasterDataDAO.updateSubjectAreaType((SubjectAreaType) obj);

                    //delete
                } else {
                    planningNotificationMasterDataDAO.deleteSubjectAreaType((SubjectAreaType) obj);
                }
            }
        }
    }


    //*****************************************************************
    //MASTERDATA
    //INSERT-UPDATE-METHODS
    //*****************************************************************

    @Override
    public void insertUpdateMasterData(NetworkType networkType, List<Object> data) {
        // Mirrors insertUpdateNetworkMasterData for the default kinds, but stamps each kept item
        // with the NetworkType instead of a Network. Unmatched types are ignored, and a null list
        // throws NullPointerException.
        for (Object obj : data) {
            if (obj instanceof StatutoryDutyTypeDefault) {
                //skip new entries without a name
                if (((StatutoryDutyTypeDefault) obj).getId() == null && (((StatutoryDutyTypeDefault) obj).getName() == null || ((StatutoryDutyTypeDefault) obj).getName().length() == 0)) {
                    continue;
                } else {
                    ((StatutoryDutyTypeDefault) obj).setNetworkType(networkType);
                }

                //insert
                if (((StatutoryDutyTypeDefault) obj).getId() == null) {
                    planningNotificationMasterDataDAO.insertStatutoryDutyTypeDefault((StatutoryDutyTypeDefault) obj);

                    //update
                } else if (((StatutoryDutyTypeDefault) obj).getName() != null && ((StatutoryDutyTypeDefault) obj).getName().length() != 0) {
                    planningNotificationMasterDataDAO.updateStatutoryDutyTypeDefault((StatutoryDutyTypeDefault) obj);

                    //delete
                } else {
                    planningNotificationMasterDataDAO.deleteStatutoryDutyTypeDefault((StatutoryDutyTypeDefault) obj);
                }

            } else if (obj instanceof PersonInChargeTypeDefault) {

                //skip new entries without a name
                if (((PersonInChargeTypeDefault) obj).getId() == null && (((PersonInChargeTypeDefault) obj).getName() == null || ((PersonInChargeTypeDefault) obj).getName().length() == 0)) {
                    continue;
                } else {
                    ((PersonInChargeTypeDefault) obj).setNetworkType(networkType);
                }

                //insert
                if (((PersonInChargeTypeDefault) obj).getId() == null) {
                    planningNotificationMasterDataDAO.insertPersonInChargeTypeDefault((PersonInChargeTypeDefault) obj);

                    //update
                } else if (((PersonInChargeTypeDefault) obj).getName() != null && ((PersonInChargeTypeDefault) obj).getName().length() != 0) {
                    planningNotificationMasterDataDAO.updatePersonInChargeTypeDefault((PersonInChargeTypeDefault) obj);

                    //delete
                } else {
                    planningNotificationMasterDataDAO.deletePersonInChargeTypeDefault((PersonInChargeTypeDefault) obj);
                }

            } else if (obj instanceof SubjectAreaTypeDefault) {
                //skip new entries without a name
                if (((SubjectAreaTypeDefault) obj).getId() == null && (((SubjectAreaTypeDefault) obj).getName() == null || ((SubjectAreaTypeDefault) obj).getName().length() == 0)) {
                    continue;
                } else {
                    ((SubjectAreaTypeDefault) obj).setNetworkType(networkType);
                }

                //insert
                if (((SubjectAreaTypeDefault) obj).getId() == null) {
                    planningNotificationMasterDataDAO.insertSubjectAreaTypeDefault((SubjectAreaTypeDefault) obj);

                    //update
                } else if (((SubjectAreaTypeDefault) obj).getName() != null && ((SubjectAreaTypeDefault) obj).getName().length() != 0) {
                    planningNotificationMasterDataDAO.updateSubjectAreaTypeDefault((SubjectAreaTypeDefault) obj);

                    //delete
                } else {
                    planningNotificationMasterDataDAO.deleteSubjectAreaTypeDefault((SubjectAreaTypeDefault) obj);
                }
            }
        }
    }
}
