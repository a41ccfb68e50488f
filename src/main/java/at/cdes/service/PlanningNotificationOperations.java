/*
 * Declares insert, get, update and delete calls for three kinds of master data: statutory duty
 * types, person-in-charge types and subject area types. Each kind has a default form listed by
 * NetworkType and a per-network form listed by Network, and only the per-network form has a
 * deletability check by ID. Two bulk calls take a List<Object> and store it against either a
 * Network or a NetworkType.
 */
package at.cdes.service;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.planningNotification.PersonInChargeType;
import at.cdes.bo.data.planningNotification.PersonInChargeTypeDefault;
import at.cdes.bo.data.planningNotification.StatutoryDutyType;
import at.cdes.bo.data.planningNotification.StatutoryDutyTypeDefault;
import at.cdes.bo.data.planningNotification.SubjectAreaType;
import at.cdes.bo.data.planningNotification.SubjectAreaTypeDefault;

import java.util.List;

public interface PlanningNotificationOperations {

	public StatutoryDutyTypeDefault getStatutoryDutyTypeDefault(Integer planningNotificationId);

	/**
	 * Insert and update return a StatutoryDutyTypeDefault, while delete returns nothing.
	 */
	public StatutoryDutyTypeDefault insertStatutoryDutyTypeDefault(
			StatutoryDutyTypeDefault statutoryDutyTypeDefault);

	public StatutoryDutyTypeDefault updateStatutoryDutyTypeDefault(
			StatutoryDutyTypeDefault statutoryDutyTypeDefault);

	public void deleteStatutoryDutyTypeDefault(
			StatutoryDutyTypeDefault statutoryDutyTypeDefault);

	public StatutoryDutyType getStatutoryDutyType(Integer statutoryDutyTypeId);

	public StatutoryDutyType insertStatutoryDutyType(StatutoryDutyType statutoryDutyType);

	public StatutoryDutyType updateStatutoryDutyType(StatutoryDutyType statutoryDutyType);

	public void deleteStatutoryDutyType(StatutoryDutyType statutoryDutyType);

	// -------------- StatutoryDutyTypeDefaults ---------------------------------------------------------------------------
	public List getStatutoryDutyTypeDefaultsByNetworkType(NetworkType networkType);

	/**
	 * Takes a Network entity, whereas the defaults listing takes a NetworkType; both return raw
	 * Lists whose element type is not checked.
	 */
	public List getStatutoryDutyTypesByNetwork(Network network);

	/**
	 * Takes only an ID, while deleteStatutoryDutyType takes the entity, so nothing in the
	 * signatures ties the check to the later delete.
	 */
	public boolean isStatutoryDutyTypeDeletable(Integer statutoryDutyTypeId);

	public PersonInChargeTypeDefault getPersonInChargeTypeDefault(Integer personInChargeTypeId);

	public PersonInChargeTypeDefault insertPersonInChargeTypeDefault(
			PersonInChargeTypeDefault personInChargeTypeDefault);

	public PersonInChargeTypeDefault updatePersonInChargeTypeDefault(
			PersonInChargeTypeDefault personInChargeTypeDefault);

	public void deletePersonInChargeTypeDefault(
			PersonInChargeTypeDefault personInChargeTypeDefault);

	public PersonInChargeType getPersonInChargeType(Integer personInChargeTypeId);

	public PersonInChargeType insertPersonInChargeType(PersonInChargeType personInChargeType);

	public PersonInChargeType updatePersonInChargeType(PersonInChargeType personInChargeType);

	public void deletePersonInChargeType(PersonInChargeType personInChargeType);

	// -------------- PersonInChargeTypeDefaults ---------------------------------------------------------------------------
	public List getPersonInChargeTypeDefaultsByNetworkType(NetworkType networkType);

	/**
	 * Same shape as getStatutoryDutyTypesByNetwork: a Network in, a raw List out.
	 */
	public List getPersonInChargeTypesByNetwork(Network network);

	/**
	 * Keyed by ID, unlike deletePersonInChargeType, which takes the entity.
	 */
	public boolean isPersonInChargeTypeDeletable(Integer personInChargeTypeId);

	public SubjectAreaTypeDefault getSubjectAreaTypeDefault(Integer subjectAreaTypeId);

	public SubjectAreaTypeDefault insertSubjectAreaTypeDefault(
			SubjectAreaTypeDefault subjectAreaTypeDefault);

	public SubjectAreaTypeDefault updateSubjectAreaTypeDefault(
			SubjectAreaTypeDefault subjectAreaTypeDefault);

	public void deleteSubjectAreaTypeDefault(SubjectAreaTypeDefault subjectAreaTypeDefault);

	public SubjectAreaType getSubjectAreaType(Integer subjectAreaTypeId);

	public SubjectAreaType insertSubjectAreaType(SubjectAreaType subjectAreaType);

	public SubjectAreaType updateSubjectAreaType(SubjectAreaType subjectAreaType);

	public void deleteSubjectAreaType(SubjectAreaType subjectAreaType);

	public List getSubjectAreaTypeDefaultsByNetworkType(NetworkType networkType);

	/**
	 * Per-network listing; the default listing above it is keyed by NetworkType instead.
	 */
	public List getSubjectAreaTypesByNetwork(Network network);

	/**
	 * Keyed by ID, unlike deleteSubjectAreaType, which takes the entity.
	 */
	public boolean isSubjectAreaTypeDeletable(Integer subjectAreaTypeId);

	/**
	 * masterDataCollection is a List<Object>, so any mix of element types compiles and the types
	 * handled are not stated here.
	 */
	public void insertUpdateNetworkMasterData(Network network, List<Object> masterDataCollection);

	/**
	 * Same list form as the Network variant, but keyed by NetworkType, as the default listings
	 * are.
	 */
	public void insertUpdateMasterData(NetworkType networkType, List<Object> masterDataCollection);

}
