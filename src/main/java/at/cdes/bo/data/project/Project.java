/*
 * Holds one project's identity, stretch kilometre range, audit data, related maps and
 * configuration, mostly as plain get/set pairs. Status and access are coupled: setStatus and
 * setAccess both cap access at getMaxAllowedAccess for the current status, so changing the status
 * can only lower access. Equality and hashing depend on the id alone. A few read-only helpers
 * derive a formatted kilometre range, a sorted sub-project list and the active participations.
 */
package at.cdes.bo.data.project;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.localisation.Localisation;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.person.OrganisationPerson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Project implements CdesDataObject {

	static final long serialVersionUID = 1L;

	/**
	 * Status codes stored in the status field; getMaxAllowedAccess maps each to an access ceiling,
	 * and a new instance starts at 0, STATUS_ACTIVE.
	 */
	public final static int STATUS_ACTIVE = 0;
	public final static int STATUS_ARCHIVING_REQUESTED = 1;
	public final static int STATUS_ARCHIVED = 2;
	public final static int STATUS_DATAFILES_DELETED = 3;
	
	/**
	 * Of these codes only STATUS_RESTORED keeps read-only access; STATUS_RESTORATION_REQUESTED and
	 * STATUS_INACTIVE fall to invisible.
	 */
	public final static int STATUS_RESTORATION_REQUESTED = 4;
	public final static int STATUS_RESTORED = 5;
	public final static int STATUS_INACTIVE = 6;
	
	/**
	 * STATUS_UNFINISHED and STATUS_PLANNINGNOTIFICATIONPROJECT allow read-write access, like
	 * STATUS_ACTIVE.
	 */
	public final static int STATUS_UNFINISHED =  7; 
	
	public final static int STATUS_PLANNINGNOTIFICATIONPROJECT = 10; 
	
	/**
	 * Access levels, compared numerically when clamping; a new instance starts at 0,
	 * ACCESS_INVISIBLE.
	 */
	public final static int ACCESS_INVISIBLE = 0;
	public final static int ACCESS_READ_ONLY = 1;
	public final static int ACCESS_READ_WRITE = 2;
	
	/**
	 * These values are numerically above ACCESS_READ_WRITE, so setAccess replaces them with the
	 * ceiling for the status; for example, 3 on an active project is stored as 2.
	 */
	public final static int ACCESS_INVISIBLE_FORNONADMIN = 3;
	public final static int ACCESS_READ_ONLY_FORNONADMIN = 4;

	/**
	 * Sole basis of equals and hashCode; changing it while the object is a hash set element or map
	 * key breaks lookups.
	 */
	private Integer id;
	
	private String code;
	private String name;
	private String principalProject;
	private String stretchName;
	private String comment;
	
	private String routeName;

	/**
	 * Kilometre bounds of the stretch, exposed through getStretchKmFrom and getStretchKmTo and
	 * combined by getKms.
	 */
	private float kmFrom;
	
	private float kmTo;
	
	/**
	 * Exposed as getReviewInterval and setReviewInterval.
	 */
	private Integer interval;

	private Date created;

	private OrganisationPerson createdBy;

	private Date modified;

	private OrganisationPerson modifiedBy;

	private Network network;

	/**
	 * Raw maps: key and value types are not declared here, so callers must know what they hold.
	 */
	private Map realms;
	
	private Map projectParticipations;
	
	private Map subProjects;

	private Map deletedSubProjects;
	
	private Map holidays;
	
	private Localisation localisation;
	
	private ProjectConfig projectConfig;

	private DocumentNumberPartGroup documentNumberPartGroup;
	
	private int status;
	
	private int access;

	private boolean withSubProjectRestrictions;

	private Integer wizardStep;
	private boolean ignorePlotOrderReceivedSteps;
	private ReviewCycleResultOption allowedResultOption;

	private boolean allowedResultOptionOnLabel;
	private boolean usePDCStartDateForTasks;
	
	
	public boolean isWithSubProjectRestrictions() {
		return withSubProjectRestrictions;
	}


	public void setWithSubProjectRestrictions(boolean withSubProjectRestrictions) {
		this.withSubProjectRestrictions = withSubProjectRestrictions;
	}


	public String getKms(){
		// Locale.US fixes the decimal point regardless of the default locale; kmFrom 1.5 and kmTo
		// 12.25 give "1.500 - 12.250".
		return String.format(Locale.US, "%.3f", kmFrom) + " - " + String.format(Locale.US,"%.3f", kmTo);
	}

	// derived from kmFrom and kmTo, so nothing is stored
	public void setKms(String kms) {}



	/**
	 * Leaves every field at its default: null references, zero kilometres, status 0, access 0 and
	 * false flags.
	 */
	public Project() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}
	
	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return Route
	 */
	public String getRouteName() {
		return routeName;
	}

	/**
	 * @param routeName Route to set
	 */
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getStretchName() {
		return stretchName;
	}

	public void setStretchName(String stretchName) {
		this.stretchName = stretchName;
	}

	public float getStretchKmFrom() {
		return kmFrom;
	}

	public void setStretchKmFrom(float kmFrom) {
		this.kmFrom = kmFrom;
	}

	public float getStretchKmTo() {
		return kmTo;
	}

	public void setStretchKmTo(float kmTo) {
		this.kmTo = kmTo;
	}

	public Integer getReviewInterval() {
		return interval;
	}

	public void setReviewInterval(Integer interval) {
		this.interval = interval;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public OrganisationPerson getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(OrganisationPerson createdBy) {
		this.createdBy = createdBy;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public OrganisationPerson getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(OrganisationPerson modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * @return the projectParticipations
	 */
	public Map getProjectParticipations() {
		return projectParticipations;
	}

	/**
	 * @param projectParticipations the projectParticipations to set
	 */
	public void setProjectParticipations(Map projectParticipations) {
		this.projectParticipations = projectParticipations;
	}


	/**
	 * @return the subProjects
	 */
	public Map getSubProjects() {
		return subProjects;
	}

	public List<SubProject> getSubProjectsSortedByCodeName(){
		// A new list is built, so sorting never reorders the map itself; a null map yields an
		// empty list rather than null.
		List<SubProject> sps = new ArrayList<>();
		if(getSubProjects()!=null){
			// values() of a raw map, so its entries are taken to be SubProject instances.
			sps.addAll(getSubProjects().values());
			// The order comes entirely from SubProjectComparator.
			Collections.sort(sps, new SubProjectComparator());
		}
		return sps;
	}


	/**
	 * @param subProjects the subProjects to set
	 */
	public void setSubProjects(Map subProjects) {
		this.subProjects = subProjects;
	}

	/**
	 * @return the realms
	 */
	public Map getRealms() {
		return realms;
	}

	/**
	 * @param realms the realms to set
	 */
	public void setRealms(Map realms) {
		this.realms = realms;
	}


	/**
	 * @return the holidays
	 */
	public Map getHolidays() {
		return holidays;
	}

	/**
	 * @param holidays the holidays to set
	 */
	public void setHolidays(Map holidays) {
		this.holidays = holidays;
	}
	
	/**
	 * @return the localisation
	 */
	public Localisation getLocalisation() {
		return localisation;
	}

	/**
	 * @param localisation the localisation to set
	 */
	public void setLocalisation(Localisation localisation) {
		this.localisation = localisation;
	}


	/**
	 * @return the documentNumberPartGroup
	 */
	public DocumentNumberPartGroup getDocumentNumberPartGroup() {
		return documentNumberPartGroup;
	}

	/**
	 * @param documentNumberPartGroup the documentNumberPartGroup to set
	 */
	public void setDocumentNumberPartGroup(
			DocumentNumberPartGroup documentNumberPartGroup) {
		this.documentNumberPartGroup = documentNumberPartGroup;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		
		// Only lowers access, never raises it: access 2 followed by setStatus(STATUS_ARCHIVED)
		// leaves 1, and a later setStatus(STATUS_ACTIVE) keeps 1.
		if(access>getMaxAllowedAccess(this.status)){
			access = getMaxAllowedAccess(this.status); 
		}
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		// Values above the ceiling for the current status are capped rather than rejected; for
		// example, setAccess(2) on an archived project stores 1. Calling setStatus first makes the
		// cap use the new status.
		if(access>getMaxAllowedAccess(this.status)){
			this.access = getMaxAllowedAccess(status); 
		}else{
			this.access = access;	
		}
		
	}
	
	/**
	 * Statuses 0, 7 and 10 allow read-write (2); 1, 2 and 5 allow read-only (1); 3, 4, 6 and any
	 * unknown code fall to the default, invisible (0).
	 */
	public final static int getMaxAllowedAccess(int status){
		//--------------------Project Status ---------------
		switch (status) {
		case Project.STATUS_PLANNINGNOTIFICATIONPROJECT :
		case Project.STATUS_ACTIVE :
		case Project.STATUS_UNFINISHED:
			return ACCESS_READ_WRITE;
		case Project.STATUS_ARCHIVING_REQUESTED :
		case Project.STATUS_ARCHIVED :
		case Project.STATUS_RESTORED :
			return ACCESS_READ_ONLY;
		default:
			return ACCESS_INVISIBLE;
		}
	}

	/**
	 * @param wizardStep the wizardStep to set
	 */
	public void setWizardStep(Integer wizardStep) {
		this.wizardStep = wizardStep;
	}

	/**
	 * @return the wizardStep
	 */
	public Integer getWizardStep() {
		return wizardStep;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from the id only, matching equals; a null id hashes to 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom lets an instance of a Project subclass compare equal to a Project with
		// the same id.
		if (!Project.class.isAssignableFrom(obj.getClass()))
			return false;
		Project other = (Project) obj;
		// Two projects whose ids are both null count as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
	
	/**
	 * Only STATUS_ACTIVE counts as active. projectParticipations must be non-null and hold
	 * ProjectParticipation values, otherwise this throws.
	 */
	public List<ProjectParticipation> getActiveProjectParticipations(){
		// The result is a new list each call and keeps the map's iteration order.
		List<ProjectParticipation> ret = new ArrayList<>();
		Collection<ProjectParticipation> pps = projectParticipations.values();
		for(ProjectParticipation pp : pps){
			if(pp.getStatus()==ProjectParticipation.STATUS_ACTIVE){
				ret.add(pp);
			}
		}
		return ret;
	}

	/**
	 * @return the deletedSubProjects
	 */
	public Map getDeletedSubProjects() {
		return deletedSubProjects;
	}

	/**
	 * @param deletedSubProjects the deletedSubProjects to set
	 */
	public void setDeletedSubProjects(Map deletedSubProjects) {
		this.deletedSubProjects = deletedSubProjects;
	}

	public boolean isIgnorePlotOrderReceivedSteps() {
		return ignorePlotOrderReceivedSteps;
	}

	public void setIgnorePlotOrderReceivedSteps(boolean ignorePlotOrderReceivedSteps) {
		this.ignorePlotOrderReceivedSteps = ignorePlotOrderReceivedSteps;
	}

	public String getPrincipalProject() {
		return principalProject;
	}

	public void setPrincipalProject(String principalProject) {
		this.principalProject = principalProject;
	}
	
	public ReviewCycleResultOption getAllowedResultOption(){
		return allowedResultOption;
	}

	public void setAllowedResultOption(ReviewCycleResultOption resultOption){
		this.allowedResultOption=resultOption;
	}

	public boolean isUsePDCStartDateForTasks() {
		return usePDCStartDateForTasks;
	}

	public void setUsePDCStartDateForTasks(boolean usePDCStartDateForTasks) {
		this.usePDCStartDateForTasks = usePDCStartDateForTasks;
	}

	public ProjectConfig getProjectConfig() {
		return projectConfig;
	}

	public void setProjectConfig(ProjectConfig projectConfig) {
		this.projectConfig = projectConfig;
	}

	public boolean isAllowedResultOptionOnLabel() {
		return allowedResultOptionOnLabel;
	}

	public void setAllowedResultOptionOnLabel(boolean allowedResultOptionOnLabel) {
		this.allowedResultOptionOnLabel = allowedResultOptionOnLabel;
	}
}
