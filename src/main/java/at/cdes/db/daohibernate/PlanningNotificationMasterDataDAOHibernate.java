/*
 * Maintains three families of planning-notification master data: statutory duty types,
 * person-in-charge types and subject-area types. Each family has a Default variant tied to a
 * network type and a plain variant tied to a network, and offers the same operations over the
 * Hibernate session: load by id, insert followed by a reload via the generated key, merge-based
 * update and delete. Defaults are listed by network type and plain types by network. A
 * deletability check looks for planning notification orders that refer to a plain type's id; the
 * delete methods do not call this check themselves.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.planningNotification.PersonInChargeType;
import at.cdes.bo.data.planningNotification.PersonInChargeTypeDefault;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.planningNotification.StatutoryDutyType;
import at.cdes.bo.data.planningNotification.StatutoryDutyTypeDefault;
import at.cdes.bo.data.planningNotification.SubjectAreaType;
import at.cdes.bo.data.planningNotification.SubjectAreaTypeDefault;
import at.cdes.db.dao.PlanningNotificationMasterDataDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class PlanningNotificationMasterDataDAOHibernate extends
		HibernateDaoSupport implements PlanningNotificationMasterDataDAO {

	@Override
	public StatutoryDutyTypeDefault getStatutoryDutyTypeDefault(Integer id) {
		// load returns a proxy; an unknown id raises an exception only when the proxy is first
		// accessed.
		return (StatutoryDutyTypeDefault) getSession().load(
				StatutoryDutyTypeDefault.class, id);
	}

	@Override
	public StatutoryDutyTypeDefault insertStatutoryDutyTypeDefault(
			StatutoryDutyTypeDefault statutoryDutyTypeDefault) {
		// The key returned by save is cast to Integer and loaded again, giving the session's
		// instance for the new row.
		return getStatutoryDutyTypeDefault((Integer) getSession().save(
				statutoryDutyTypeDefault));
	}

	@Override
	public StatutoryDutyTypeDefault updateStatutoryDutyTypeDefault(
			StatutoryDutyTypeDefault statutoryDutyTypeDefault) {
		// The Default update methods return the instance that merge attaches, while the plain-type
		// updates return their argument, which stays detached.
		statutoryDutyTypeDefault = (StatutoryDutyTypeDefault) getSession()
				.merge(statutoryDutyTypeDefault);
		return statutoryDutyTypeDefault;
	}

	@Override
	public void deleteStatutoryDutyTypeDefault(
			StatutoryDutyTypeDefault statutoryDutyTypeDefault) {
		getSession().delete(statutoryDutyTypeDefault);
	}

	@Override
	public StatutoryDutyType getStatutoryDutyType(Integer id) {
		return (StatutoryDutyType) getSession().load(StatutoryDutyType.class,
				id);
	}

	@Override
	public StatutoryDutyType insertStatutoryDutyType(
			StatutoryDutyType statutoryDutyType) {
		return getStatutoryDutyType((Integer) getSession().save(
				statutoryDutyType));
	}

	@Override
	public StatutoryDutyType updateStatutoryDutyType(
			StatutoryDutyType statutoryDutyType) {
		// Returns the argument rather than the merged instance, so later changes to it are not
		// tracked by the session.
		getSession().merge(statutoryDutyType);
		return statutoryDutyType;
	}

	@Override
	public void deleteStatutoryDutyType(StatutoryDutyType statutoryDutyType) {
		getSession().delete(statutoryDutyType);
	}

	@Override
	public boolean isStatutoryDutyTypeDeletable(Integer id) {
		Criteria crit = getSession().createCriteria(
				PlanningNotificationOrder.class);

		// Orders refer to the duty type through the property statutoryDutyId, which is compared
		// directly with the id.
		crit.add(Restrictions.eq("statutoryDutyId", id));

		// Every matching order is loaded only to test for emptiness; any match, e.g. one order
		// with statutoryDutyId 5 when id is 5, makes the result false.
		List objectImpls = crit.list();
		if (objectImpls != null && objectImpls.size() > 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public List getStatutoryDutyTypeDefaultsByNetworkType(
			NetworkType networkType) {
		Criteria crit = getSession().createCriteria(
				StatutoryDutyTypeDefault.class);
		// Inner join on networkType, filtered by its id; networkType must not be null because
		// getId is called on it.
		crit.createCriteria("networkType").add(
				Restrictions.idEq(networkType.getId()));

		return crit.list();
	}

	@Override
	public List getStatutoryDutyTypesByNetwork(Network network) {
		Criteria crit = getSession().createCriteria(StatutoryDutyType.class);
		// Joins network and keeps types whose network has the given network's id; a null network
		// fails on getId.
		crit.createCriteria("network")
				.add(Restrictions.idEq(network.getId()));
		return crit.list();
	}

	@Override
	public PersonInChargeTypeDefault getPersonInChargeTypeDefault(Integer id) {
		return (PersonInChargeTypeDefault) getSession().load(
				PersonInChargeTypeDefault.class, id);
	}

	@Override
	public PersonInChargeTypeDefault insertPersonInChargeTypeDefault(
			PersonInChargeTypeDefault personInChargeTypeDefault) {
		return getPersonInChargeTypeDefault((Integer) getSession().save(
				personInChargeTypeDefault));
	}

	@Override
	public PersonInChargeTypeDefault updatePersonInChargeTypeDefault(
			PersonInChargeTypeDefault personInChargeTypeDefault) {
		// Reassigned to the merged instance, so the caller receives the copy the session manages.
		personInChargeTypeDefault = (PersonInChargeTypeDefault) getSession()
				.merge(personInChargeTypeDefault);
		return personInChargeTypeDefault;
	}

	@Override
	public void deletePersonInChargeTypeDefault(
			PersonInChargeTypeDefault personInChargeTypeDefault) {
		getSession().delete(personInChargeTypeDefault);
	}

	@Override
	public PersonInChargeType getPersonInChargeType(Integer id) {
		return (PersonInChargeType) getSession().load(
				PersonInChargeType.class, id);
	}

	@Override
	public PersonInChargeType insertPersonInChargeType(
			PersonInChargeType personInChargeType) {
		return getPersonInChargeType((Integer) getSession().save(
				personInChargeType));
	}

	@Override
	public PersonInChargeType updatePersonInChargeType(
			PersonInChargeType personInChargeType) {
		// The argument is returned as passed; the state merge copied lives on a separate
		// persistent instance.
		getSession().merge(personInChargeType);
		return personInChargeType;
	}

	@Override
	public void deletePersonInChargeType(
			PersonInChargeType personInChargeType) {
		getSession().delete(personInChargeType);
	}

	@Override
	public boolean isPersonInChargeTypeDeletable(Integer id) {
		Criteria crit = getSession().createCriteria(
				PlanningNotificationOrder.class);
		// Same test as for statutory duties, on the order property personInChargeId; no
		// referencing order means true.
		crit.add(Restrictions.eq("personInChargeId", id));
		List objectImpls = crit.list();
		if (objectImpls != null && objectImpls.size() > 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public List getPersonInChargeTypeDefaultsByNetworkType(
			NetworkType networkType) {
		Criteria crit = getSession().createCriteria(
				PersonInChargeTypeDefault.class);
		// Defaults are matched through their networkType association, not through a concrete
		// network.
		crit.createCriteria("networkType")
				.add(Restrictions.idEq(networkType.getId()));
		return crit.list();
	}

	@Override
	public List getPersonInChargeTypesByNetwork(Network network) {
		Criteria crit = getSession().createCriteria(PersonInChargeType.class);
		crit.createCriteria("network")
				.add(Restrictions.idEq(network.getId()));
		return crit.list();
	}

	@Override
	public SubjectAreaTypeDefault getSubjectAreaTypeDefault(Integer id) {
		return (SubjectAreaTypeDefault) getSession().load(
				SubjectAreaTypeDefault.class, id);
	}

	@Override
	public SubjectAreaTypeDefault insertSubjectAreaTypeDefault(
			SubjectAreaTypeDefault subjectAreaTypeDefault) {
		return getSubjectAreaTypeDefault((Integer) getSession().save(
				subjectAreaTypeDefault));
	}

	@Override
	public SubjectAreaTypeDefault updateSubjectAreaTypeDefault(
			SubjectAreaTypeDefault subjectAreaTypeDefault) {
		// As with the other Default types, the merged instance replaces the argument before it is
		// returned.
		subjectAreaTypeDefault = (SubjectAreaTypeDefault) getSession()
				.merge(subjectAreaTypeDefault);
		return subjectAreaTypeDefault;
	}

	@Override
	public void deleteSubjectAreaTypeDefault(
			SubjectAreaTypeDefault subjectAreaTypeDefault) {
		getSession().delete(subjectAreaTypeDefault);
	}

	@Override
	public SubjectAreaType getSubjectAreaType(Integer id) {
		return (SubjectAreaType) getSession().load(SubjectAreaType.class,
				id);
	}

	@Override
	public SubjectAreaType insertSubjectAreaType(
			SubjectAreaType subjectAreaType) {
		return getSubjectAreaType((Integer) getSession().save(
				subjectAreaType));
	}

	@Override
	public SubjectAreaType updateSubjectAreaType(
			SubjectAreaType subjectAreaType) {
		getSession().merge(subjectAreaType);
		return subjectAreaType;
	}

	@Override
	public void deleteSubjectAreaType(SubjectAreaType subjectAreaType) {
		// Deletes without consulting isSubjectAreaTypeDeletable; whether to check first is left to
		// the caller.
		getSession().delete(subjectAreaType);
	}

	@Override
	public boolean isSubjectAreaTypeDeletable(Integer id) {
		Criteria crit = getSession().createCriteria(
				PlanningNotificationOrder.class);
		// Checks the order property subjectAreaId: for id 3 with no order whose subjectAreaId is
		// 3, the list is empty and the type counts as deletable.
		crit.add(Restrictions.eq("subjectAreaId", id));
		List objectImpls = crit.list();
		if (objectImpls != null && objectImpls.size() > 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public List getSubjectAreaTypeDefaultsByNetworkType(
			NetworkType networkType) {
		Criteria crit = getSession().createCriteria(
				SubjectAreaTypeDefault.class);
		crit.createCriteria("networkType")
				.add(Restrictions.idEq(networkType.getId()));
		return crit.list();
	}

	@Override
	public List getSubjectAreaTypesByNetwork(Network network) {
		Criteria crit = getSession().createCriteria(SubjectAreaType.class);
		// Filters by the id of the given network, so network must be non-null.
		crit.createCriteria("network")
				.add(Restrictions.idEq(network.getId()));
		return crit.list();
	}

}
