/*
 * Implements the ObjectOperations service on top of the injected DAOs and peer services. It edits
 * a sub-project's unreleased object list (objects, their object planners and planner positions),
 * works out change markers against the sub-project's active released list, and maintains planner
 * definitions, templates and object types. Releasing takes two calls: createReleaseable builds an
 * unsaved snapshot keyed by negated ids, then releaseObjectList persists it, records released
 * versions on the live entities, resets their change markers, digests and signs the result, and
 * files it with the sub-project. The copy methods duplicate objects inside a list, or a whole list
 * with its releases into another sub-project, and record old-to-new ids in a
 * SubProjectCopyContainer. The as-built methods link destination objects and planners to source
 * ones through as-built references and list the documents that can be taken over.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.document.AsBuiltDocumentTO;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.label.TextField;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.object.AsBuiltObjectTO;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectCodeComparator;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ObjectListImpl;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerDefinition;
import at.cdes.bo.data.object.ObjectPlannerDefinitionTemplate;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPosition;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinition;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinitionTemplate;
import at.cdes.bo.data.object.ObjectPlannerPositionImpl;
import at.cdes.bo.data.object.ObjectType;
import at.cdes.bo.data.object.ObjectTypeDefault;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectListVersionComparator;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.object.ReleasedObjectPlannerPosition;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.bo.object.ObjectListHelper;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorException;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.MasterDataSetDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.ObjectDAO;
import at.cdes.db.dao.ObjectListDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ObjectPlannerDefinitionDAO;
import at.cdes.db.dao.ObjectTypeDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.ObjectOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.DuplicateEntryException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.MissingContractorRoleException;
import at.cdes.service.exception.ObjectListException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.ConfigurationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.clazzes.util.comparators.InvalidExpressionSyntaxException;
import org.clazzes.util.comparators.POJOComparatorFactory;
import org.clazzes.util.lang.Pair;
import org.xnap.commons.i18n.I18n;

/**
 * Collaborators arrive only through the setter methods; no constructor sets them, so each
 * reference stays null until it is wired. The fields hold no per-call state, and all data lives in
 * the entities the DAOs return.
 */
public class ObjectOperationsImpl implements ObjectOperations {
	private ObjectListDAO objectListDAO;
	private SubProjectDAO subProjectDAO;
	private ObjectDAO objectDAO;
	private DigestCalculatorFactory digestCalculatorFactory;
	private SignatureCalculatorFactory signatureCalculatorFactory;
	private SignatureDAO signatureDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private ReviewCycleOperations reviewCycleOperations;
	private TaskOperations taskOperations;
	private DigestCalculatorDAO digestCalculatorDAO;
	private ObjectPlannerDefinitionDAO objectPlannerDefinitionDAO;
	private NetworkDAO networkDAO;
	private ReviewOperations reviewOperations;
	private PlanDeliverCatalogueOperations planDeliverCatalogueOperations;
	private ObjectTypeDAO objectTypeDAO;
	private OrganisationPersonDAO organisationPersonDAO;
	private MasterDataSetDAO masterDataSetDAO;
	private ProjectOperations projectOperations;
	private PersonOperations personOperations;
	private ProjectParticipationDAO projectParticipationDAO;
	
	/**
	 * Shared class logger: releaseObjectList traces its progress at info level with the list id,
	 * so one release can be followed through the log, while insertObject and updateObject trace at
	 * debug level only when that level is enabled.
	 */
	static Logger log = Logger.getLogger(ObjectOperationsImpl.class);

	public void setObjectTypeDAO(ObjectTypeDAO objectTypeDAO) {
		this.objectTypeDAO = objectTypeDAO;
	}

	public void setOrganisationPersonDAO(OrganisationPersonDAO orgPersonDAO) {
		this.organisationPersonDAO = orgPersonDAO;
	}

	public void setObjectListDAO(ObjectListDAO objectListDAO) {
		this.objectListDAO = objectListDAO;
	}

	public void setObjectDAO(ObjectDAO objectDAO) {
		this.objectDAO = objectDAO;
	}

	public void setSubProjectDAO(SubProjectDAO subProjectDAO) {
		this.subProjectDAO = subProjectDAO;
	}

	public void setSignatureDAO(SignatureDAO signatureDAO) {
		this.signatureDAO = signatureDAO;
	}

	public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
		this.objectPlannerDAO = objectPlannerDAO;
	}

	public void setMasterDataSetDAO(MasterDataSetDAO masterDataSetDAO) {
		this.masterDataSetDAO = masterDataSetDAO;
	}

	/**
	 * @param digestCalculatorFactory
	 *            the digestCalculatorFactory to set
	 */
	public void setDigestCalculatorFactory(DigestCalculatorFactory digestCalculatorFactory) {
		this.digestCalculatorFactory = digestCalculatorFactory;
	}

	public void setSignatureCalculatorFactory(
			SignatureCalculatorFactory signatureCalculatorFactory) {
		this.signatureCalculatorFactory = signatureCalculatorFactory;
	}

	@Override
	public ObjectListImpl getObjectList(Integer objectListId) {
		return objectListDAO.getObjectListImpl(objectListId);
	}

	@Override
	public ReleasedObjectList getReleasedObjectList(Integer objectListId) {
		return objectListDAO.getReleasedObjectList(objectListId);
	}

	/**
	 * Loads the sub-project and returns its active released list, or null when nothing has been
	 * released yet; updateObject relies on that null to skip the change-status comparison.
	 */
	@Override
	public ReleasedObjectList getActiveObjectList(Integer subProjectId) {
		SubProject subProject = subProjectDAO.get(subProjectId);
		ReleasedObjectList list = subProject.getActiveObjectList();
		if(list == null) {
			return null;
		}
		return subProject.getActiveObjectList();
	}

	/**
	 * Returns the sub-project's edit list, the one that the insert, update and copy calls change;
	 * released lists are separate ReleasedObjectList entities.
	 */
	@Override
	public ObjectListImpl getUnreleasedObjectList(Integer subProjectId) {
		SubProject subProject = subProjectDAO.get(subProjectId);
		return subProject.getEditObjectList();
	}

	
	/**
	 * Persists edited and new objects of one unreleased list and stamps each with the current time
	 * and the given person. An updated object keeps STATUS_NEW if it has never been released and
	 * otherwise becomes STATUS_CHANGED, so a new object is still seen as new at release time. Both
	 * loops reset the comment to an empty string. The list returned is the same instance passed
	 * in, with the inserted objects added to its map.
	 */
	@Override
	public ObjectListImpl updateObjectList(ObjectListImpl objectList,
			List<CDESObjectImpl> updates, List<CDESObjectImpl> inserts, Integer organisationPersonId) {
		
		Iterator it = updates.iterator();
		CDESObjectImpl object = null;
		OrganisationPerson orgPerson = organisationPersonDAO.get(organisationPersonId);
		while (it.hasNext()) {
			object = (CDESObjectImpl) it.next();
			if(object.getModified()!=CDESObjectImpl.STATUS_NEW) {
				object.setModified(CDESObjectImpl.STATUS_CHANGED);
			}
			object.setModifiedDate(new Date(System.currentTimeMillis()));
			object.setModifiedBy(orgPerson);
			object.setComment("");
			objectDAO.update(object);
			
		}
		it = inserts.iterator();
		
		// A null or empty object map is swapped for a fresh HashMap before the inserts go in.
		if(objectList.getObjects() == null || objectList.getObjects().isEmpty()) {
			objectList.setObjects(new HashMap<Integer,CDESObjectImpl>());
		}
		while (it.hasNext()) {
			object = (CDESObjectImpl) it.next();
			object.setObjectList(objectList);
			object.setModified(CDESObjectImpl.STATUS_NEW);
			object.setInactive(false);
			object.setModifiedDate(new Date(System.currentTimeMillis()));
			object.setModifiedBy(orgPerson);
			object.setComment("");
			// Save comes before the put because the map key is the id assigned on save; an unsaved
			// object would go in under a null key.
			objectDAO.save(object);
			objectList.getObjects().put(object.getId(), object);
					
		}			
		return objectList;
	}
	
	/**
	 * Persists a release snapshot built by createReleaseable. For each active object and planner
	 * it saves a fresh released copy, records it among the live entity's released versions and
	 * resets the live change marker; inactive ones get their document versions invalidated instead
	 * and are left out. It then digests the list, objects, planners and review cycle releases,
	 * signs the list with the review cycle releases, bumps the edit list version and files the
	 * release in the sub-project. Digest or signature failures surface as ActionException.
	 */
	@Override
	public void releaseObjectList(ReleasedObjectList newReleasedObjectList,
			List reviewCyleInstances, CDESCertificate cert, ProjectParticipant signer,
			String password) throws WrongPasswordException, FrontendException {
		
		log.info("starting releaseObjectList id: ["+ newReleasedObjectList.getId() +"], orgPersonId: [" + signer.getOrganisationPerson().getId() + " **********************");
		
		// Read before the new list is saved, so this is the release that was active until now. It
		// supplies the old released objects for rename and detach detection and the baseline for
		// updateReviewTasks2, and it is null on a first release.
		ReleasedObjectList previous_release = subProjectDAO.get(newReleasedObjectList.getSubProject().getId()).getActiveObjectList();
		NumberCalculator numCalc = planDeliverCatalogueOperations.getDocumentNumberCalculator();
		//prüfen, ob codeWithoutType oder code oder objectTyp in DocumentNumberPart eine Relevanz hat und somit ein Rename auslösen muss
		boolean hasDocumentNumberPart = false;
		// Scans the project's document number parts: if any rule mentions the object code, the
		// code without type or the object type, a later change of those values must rename
		// existing documents. The first match ends the loop. Without a number part group the flag
		// stays false and no document is renamed.
		if(newReleasedObjectList.getSubProject().getProject().getDocumentNumberPartGroup() != null) {
			List<DocumentNumberPart> docNumbers = new ArrayList<DocumentNumberPart>(newReleasedObjectList.getSubProject().getProject().getDocumentNumberPartGroup().getParts().values());

			for (DocumentNumberPart docNumber : docNumbers) {
				if (!docNumber.getRule().contains(".object.codeWithoutType")
						&& !docNumber.getRule().contains(".object.code")
						&& !docNumber.getRule().contains(".object.objectType")) {
					continue;
				} else {
					hasDocumentNumberPart = true;
					break;
				}
			}
		}
		// The edit list is reloaded through the DAO instead of trusting the snapshot's reference;
		// its sub-project is used from here on, and its project network selects the digest and
		// signature calculators.
		ObjectListImpl actualObjectList = objectListDAO.getObjectListImpl(newReleasedObjectList.getObjectList().getId());
		Network network = actualObjectList.getSubProject().getProject().getNetwork();
		// The iterator is taken from the snapshot's object map before that map is replaced below,
		// so the loop walks the snapshot entries while the saved list collects only the persisted
		// copies under their new ids. Swapping these two steps would make the loop run over the
		// new empty map.
		Iterator releasedObjectIt = newReleasedObjectList.getObjects().values().iterator();
		newReleasedObjectList.setSubProject(actualObjectList.getSubProject());
		newReleasedObjectList.setObjectList(actualObjectList);
		// The digest is cleared before saving because it can only be computed once every child has
		// been saved and linked; it is filled in by the signature block after the loop.
		newReleasedObjectList.setDigest(null);
		newReleasedObjectList = objectListDAO.save(newReleasedObjectList);
		newReleasedObjectList.setObjects(new HashMap<Integer, ReleasedCDESObject>());
		
		log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], project: [" + newReleasedObjectList.getSubProject().getProject().getName() + "], subProject: [" + newReleasedObjectList.getSubProject().getCode() + " " + newReleasedObjectList.getSubProject().getName());
		
		// Review cycle instances are released before the objects so that getReleased below can
		// resolve each planner's instance to the release belonging to this list; the returned
		// releases are also what gets digested and signed.
		reviewCyleInstances = reviewCycleOperations.releaseReviewCycleInstances(reviewCyleInstances,
				newReleasedObjectList);
		
		// Collects review cycle instances a planner has moved to since the previous release: the
		// key is the current instance id, and the value pairs that id with the instance id behind
		// the previously released planner. It goes to updateReviewTasks2 at the end, and a later
		// planner with the same current instance overwrites the earlier entry.
		Map<Integer, Pair<Integer, Integer>> detachedReviewCycleInstances =  new HashMap<Integer, Pair<Integer, Integer>>();
		
		int counterReleasedObjectIt = 0;
		while (releasedObjectIt.hasNext()) {
			counterReleasedObjectIt++;
			ReleasedCDESObject newReleasedObject = (ReleasedCDESObject) releasedObjectIt.next();
			// The live object is reloaded by id, and the snapshot takes its modified marker from
			// it, so the release records the status as it stands now.
			CDESObjectImpl objectImpl = objectDAO.getCDESObject(newReleasedObject.getObject().getId());


			newReleasedObject.setModified(objectImpl.getModified());
			newReleasedObject.setObjectList(newReleasedObjectList);
			newReleasedObject.setDigest(null);
			newReleasedObject.setObject(objectImpl);

			// Inactive objects are not carried into the release: their document versions are
			// invalidated with the signer's credentials, the documents of both their active and
			// inactivated planners are invalidated, and the loop moves on without saving a
			// released copy.
			if (objectImpl.isInactive()) {
				
				log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], objectImpl.isInactive: invalidateDocumentsVersionOfObject: id[" + objectImpl.getId() + "]");
				reviewOperations.invalidateDocumentsVersionOfObject(objectImpl,	cert, signer, password);
				
				// invalidate documents of the object planners which have not been released
				Iterator iOpIt = null;
				iOpIt = objectImpl.getObjectPlanners().values().iterator();
				while( iOpIt != null && iOpIt.hasNext()){
					ObjectPlannerImpl iOpImpl = (ObjectPlannerImpl)iOpIt.next();
					planDeliverCatalogueOperations.invalidateDocumentsOfObjectPlanner(iOpImpl);
				}

				// invalidate documents of the object planners which have already been removed
				iOpIt = objectImpl.getInactivatedObjectPlanners().values().iterator();
				while( iOpIt != null && iOpIt.hasNext()){
					ObjectPlannerImpl iOpImpl = (ObjectPlannerImpl)iOpIt.next();
					planDeliverCatalogueOperations.invalidateDocumentsOfObjectPlanner(iOpImpl);
				}
				
				continue;
			}

			
			// Clearing the id makes save insert a new released row instead of touching an existing
			// one.
			newReleasedObject.setId(null);
			
			newReleasedObjectList.getObjects().remove(objectImpl.getId());

			// As with the objects, the planner iterator is captured from the snapshot map before
			// that map is replaced by an empty one, which the loop fills with saved released
			// planners. When the snapshot has no planner map the iterator stays null and the
			// planner loop is skipped.
			Iterator newReleasedObjectPlannerIt = null;
			if (newReleasedObject.getObjectPlanners() != null) {
				newReleasedObjectPlannerIt = newReleasedObject.getObjectPlanners().values().iterator();
				newReleasedObject.setObjectPlanners(new HashMap<Integer, ReleasedObjectPlanner>());
			}

			newReleasedObject = objectDAO.save(newReleasedObject);

			// The saved copy is registered on the live object under its new id, and the live
			// object is reset to STATUS_UNCHANGED, so later edits are measured against this
			// release.
			if (objectImpl.getReleasedVersions() == null) {
				objectImpl.setReleasedVersions(new HashMap<Integer, ReleasedCDESObject>());
			}

			objectImpl.getReleasedVersions().put(newReleasedObject.getId(),	newReleasedObject);
			objectImpl.setModified(CDESObjectImpl.STATUS_UNCHANGED);
			objectDAO.update(objectImpl);
			newReleasedObjectList.getObjects().put(newReleasedObject.getId(), newReleasedObject);
			
			// Linear search of the previous release for the released copy of the same live object;
			// if several match, the last one seen wins. It stays null when there is no previous
			// release or the object is new in this one.
			ReleasedCDESObject oldReleasedObject = null;
			if (previous_release != null) {
				Collection<ReleasedCDESObject> prevReleasedObjects = previous_release.getObjects().values();
				for (ReleasedCDESObject prevRelObj : prevReleasedObjects) {
					if (prevRelObj.getObject().getId().equals(objectImpl.getId())) {
						oldReleasedObject = prevRelObj;
					}
				}
			
			}
			
			int counterReleasedObjectPlannerIt = 0;
			while (newReleasedObjectPlannerIt != null && newReleasedObjectPlannerIt.hasNext()) {
				counterReleasedObjectPlannerIt++;
				ReleasedObjectPlanner newReleasedObjectPlanner = (ReleasedObjectPlanner) newReleasedObjectPlannerIt.next();
				ObjectPlannerImpl objectPlannerImpl = objectPlannerDAO.getObjectPlanner(newReleasedObjectPlanner.getObjectPlanner().getId());
			
				// Only planners of objects that existed in the previous release are checked for
				// renames and review cycle moves. A rename is needed when number parts use object
				// fields and the old code, code without type or object type is non-null and
				// differs; an old null value does not trigger it. Example: old code A-01, new code
				// A-02 and a number part on .object.code give updateDocumentNames true.
				if (oldReleasedObject != null) {
					boolean updateDocumentNames=false;
					if(hasDocumentNumberPart
						&&
						((oldReleasedObject.getCode()!= null 
						  && !oldReleasedObject.getCode().equals(newReleasedObject.getCode())) 
						 || 
						 (oldReleasedObject.getCodeWithoutType() != null
						  && !oldReleasedObject.getCodeWithoutType().equals(newReleasedObject.getCodeWithoutType()))
						 || 
						 (oldReleasedObject.getObjectType() != null
						  && !oldReleasedObject.getObjectType().equals(newReleasedObject.getObjectType())))){
							updateDocumentNames = true;
						}
					//Check if ReviewCycleInstance has changed
					Collection<ReleasedObjectPlanner> prevReleasedObjectPlanners = oldReleasedObject.getObjectPlanners().values();
					for (ReleasedObjectPlanner prevRelOP : prevReleasedObjectPlanners) {
						if (prevRelOP.getObjectPlanner().getId().equals(objectPlannerImpl.getId())) {
							if(prevRelOP.getReviewCycleInstance() != null && objectPlannerImpl.getReviewCycleInstance() != null){
								if(!((ReviewCycleInstanceRelease) prevRelOP.getReviewCycleInstance()).getReviewCycleInstance().getId().equals(objectPlannerImpl.getReviewCycleInstance().getId())){							
									detachedReviewCycleInstances.put(objectPlannerImpl.getReviewCycleInstance().getId(), new Pair<Integer, Integer>(objectPlannerImpl.getReviewCycleInstance().getId(),((ReviewCycleInstanceRelease) prevRelOP.getReviewCycleInstance()).getReviewCycleInstance().getId()));
								}	
							}
						}
						// Documents of the previously released planner are renamed by the number
						// calculator using the new released planner, so the names follow the
						// changed object code or type. A NumberCalculatorException is logged, that
						// document keeps its old name, and the loop continues with the next
						// document.
						if(updateDocumentNames && prevRelOP.getObjectPlanner().getId().equals(objectPlannerImpl.getId())){
							for(DocumentImpl doc: (Collection<DocumentImpl>) prevRelOP.getDocuments().values()){
								try {
									String oldName = doc.getName();
									String newName = numCalc.calculateNumberByReleasedObjectPlanner(doc, newReleasedObjectList.getSubProject().getProject(), newReleasedObjectPlanner, false);
									doc.setName(newName);											
									log.info("document name was changed from "+oldName+" to "+newName);
								    } 
								catch (NumberCalculatorException e) {
									log.error(e);
								}
							}
						}
					}
				}
				// An inactive live planner gets its document versions invalidated and no released
				// copy, so it drops out of the new release even though it was in the snapshot.
				if (objectPlannerImpl.isInactive()) {
					
					log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], objectPlannerImpl.isInactive: invalidateDocumentsVersionOfObjectPlanner id[" + objectPlannerImpl.getId() + "]");
					reviewOperations.invalidateDocumentsVersionOfObjectPlanner(objectPlannerImpl, cert, signer, password);
					
					continue;
				}

				newReleasedObjectPlanner.setObject(newReleasedObject);
				newReleasedObjectPlanner.setObjectPlanner(objectPlannerImpl);
				newReleasedObjectPlanner.setPlanner(objectPlannerImpl.getPlanner());
				newReleasedObjectPlanner.setChanged(objectPlannerImpl.getChanged());
				// Clearing the id makes save insert a new released planner row.
				newReleasedObjectPlanner.setId(null);
				// A live planner without a review cycle instance stops the whole release with
				// ObjectListException after the error is logged.
				if (objectPlannerImpl.getReviewCycleInstance() == null) {
					log.error("Found no reviewCycleInstance for objectPlanner [" + objectPlannerImpl.getId()+ "]");
					throw new ObjectListException(ObjectListException.NOREVIEWCYCLEINSTANCESET);
				}
				// Replaces the live instance with its released counterpart for this list, which
				// releaseReviewCycleInstances created above.
				ReviewCycleInstance instance = (ReviewCycleInstance) reviewCycleOperations
						.getReleased(newReleasedObjectList.getId(),	objectPlannerImpl.getReviewCycleInstance().getId());
				
				newReleasedObjectPlanner.setReviewCycleInstance(instance);
				newReleasedObject.getObjectPlanners().remove(objectPlannerImpl.getId());

				
				// Positions come from the live planner, not from the snapshot, so the release
				// reflects the positions stored now. The planner is saved with an empty position
				// map first so each position can refer to its saved id; each saved position is
				// then added and the planner updated again.
				Collection<ObjectPlannerPositionImpl> positions = new ArrayList<ObjectPlannerPositionImpl>();
				if(objectPlannerImpl.getPositions() != null) {
					positions.addAll(objectPlannerImpl.getPositions().values());
				}
				newReleasedObjectPlanner.setPositions(new HashMap<Integer, ReleasedObjectPlannerPosition>());
				newReleasedObjectPlanner = objectPlannerDAO
						.save(newReleasedObjectPlanner);

				for (ObjectPlannerPositionImpl pos : positions) {
					ReleasedObjectPlannerPosition posRel = new ReleasedObjectPlannerPosition();
					posRel.setObjectPlanner(newReleasedObjectPlanner);
					posRel.setObjectPlannerPositionDefinition(pos
							.getObjectPlannerPositionDefinition());
					posRel.setProjectParticipation(pos.getProjectParticipation());
					posRel.setRole(pos.getRole());

					posRel = objectPlannerDAO
							.save(posRel);

					if (newReleasedObjectPlanner.getPositions() == null) {
						newReleasedObjectPlanner.setPositions(new HashMap<Integer, ReleasedObjectPlannerPosition>());
					}
					newReleasedObjectPlanner.getPositions().put(posRel.getId(),	posRel);
					newReleasedObjectPlanner = objectPlannerDAO.update(newReleasedObjectPlanner);
				}

				// The released copy is recorded on the live planner and its changed marker is
				// reset to 0, the unchanged value that getObjectPlannerChange also returns.
				if (objectPlannerImpl.getReleasedVersions() == null) {
					objectPlannerImpl.setReleasedVersions(new HashMap<>());
				}
				objectPlannerImpl.getReleasedVersions().put(newReleasedObjectPlanner.getId(), newReleasedObjectPlanner);
				objectPlannerImpl.setChanged(0);
				objectPlannerDAO.update(objectPlannerImpl);
				newReleasedObjectPlanner.setDigest(null);
				// The released planner goes into the released object's fresh map under its new id,
				// and the object is updated to store the link.
				if (newReleasedObject.getObjectPlanners() == null) {
					newReleasedObject.setObjectPlanners(new HashMap<Integer, ReleasedObjectPlanner>());
				}
				newReleasedObject.getObjectPlanners().put(
						newReleasedObjectPlanner.getId(), newReleasedObjectPlanner);

				objectDAO.update(newReleasedObject);
			}
			
			log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], finished newReleasedObjectPlannerIt, counter:[" +counterReleasedObjectPlannerIt + "]");
			
						
			// invalidate the documents of all inactivated object planners of the object
			if (objectImpl.getInactivatedObjectPlanners() != null) {

				Iterator iOpIt = null;
				iOpIt = objectImpl.getInactivatedObjectPlanners().values().iterator();

				while (iOpIt != null && iOpIt.hasNext()) {
					ObjectPlannerImpl iOpImpl = (ObjectPlannerImpl) iOpIt.next();
					if (iOpImpl.isInactive()) {
						
						log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], iOpImpl.isInactive, invalidateDocumentsVersionOfObjectPlanner iOpImplId:[" + iOpImpl.getId() + "]");
						reviewOperations.invalidateDocumentsVersionOfObjectPlanner(iOpImpl,	cert, signer, password);
						planDeliverCatalogueOperations.invalidateDocumentsOfObjectPlanner(iOpImpl);
					}

				}
			}
		}
		
		log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], finished releasedObjectIt, counter:[" + counterReleasedObjectIt + "]");
		
		log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], starting createSignature");
		
		// One digest calculator is picked for the network and list, and its class name looks up
		// the stored DigestCalculatorType recorded next to each digest. The list digest is
		// computed first; then each released object, each of its planners and each review cycle
		// release get their own digest and are updated.
		try {
			DigestCalculator hc = digestCalculatorFactory.getDigestCalculator(network,newReleasedObjectList);
			DigestCalculatorType type = digestCalculatorDAO.get(hc.getClass()
					.getName());
			newReleasedObjectList.setDigest(hc.getDigest(newReleasedObjectList));
			newReleasedObjectList.setDigestCalculatorType(type);
			objectListDAO.update(newReleasedObjectList);
			releasedObjectIt = newReleasedObjectList.getObjects().values()
					.iterator();
			while (releasedObjectIt.hasNext()) {
				ReleasedCDESObject object = (ReleasedCDESObject) releasedObjectIt
						.next();
				object.setDigest(hc.getDigest(object));
				object.setDigestCalculatorType(type);
				objectDAO.update(object);
				Iterator obIt = null;
				if (object.getObjectPlanners() != null&& !object.getObjectPlanners().isEmpty()) {
					obIt = object.getObjectPlanners().values().iterator();
				}
				while (obIt != null && obIt.hasNext()) {
					ReleasedObjectPlanner releaseOp = (ReleasedObjectPlanner) obIt
							.next();
					releaseOp.setDigest(hc.getDigest(releaseOp));
					releaseOp.setDigestCalculatorType(type);
					objectPlannerDAO.update(releaseOp);
				}
			}
			releasedObjectIt = reviewCyleInstances.iterator();
			while (releasedObjectIt.hasNext()) {
				ReviewCycleInstanceRelease object = (ReviewCycleInstanceRelease) releasedObjectIt
						.next();
				object.setDigest(hc.getDigest(object));
				object.setDigestCalculatorType(type);
				reviewCycleOperations.updateReviewCycleInstanceRelease(object);
			}

			// The signed text is the list's signable content followed by that of the review cycle
			// releases. The signature calculator for the network signs it with the signer's
			// certificate and password, and the saved signature is attached to the list.
			String toSign = new String(hc.getSignableContent(newReleasedObjectList));
			toSign += hc.getSignableContent(reviewCyleInstances);

			SignatureCalculator sc = signatureCalculatorFactory.getSignatureCalculator(network, newReleasedObjectList);

			CDESSignature signature = sc.createSignature(signer, toSign, cert,
					password);
			
			signature = signatureDAO.save(signature);
			newReleasedObjectList.setSignature(signature);
			newReleasedObjectList = objectListDAO.update(newReleasedObjectList);
		} catch (DigestCalculatorException e) {
			throw new ActionException("ObjectList Release", e);
		} catch (SignatureCalculatorException e) {
			throw new ActionException("ObjectList Release", e);
		}
		
		log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], finished createSignature");
		
		// The edit list's version goes up by one once the release is signed; for example version 3
		// becomes 4.
		actualObjectList.setVersion(actualObjectList.getVersion()+1);
		objectListDAO.update(actualObjectList);
		
		SubProject subProject = newReleasedObjectList.getSubProject();
		
		// Released lists are kept in a TreeSet ordered by ReleasedObjectListVersionComparator; a
		// missing set is created with that comparator, so the order holds from the first release
		// on.
		if( subProject.getReleasedObjectLists() == null) {
			subProject.setReleasedObjectLists(new TreeSet<ReleasedObjectList>(new ReleasedObjectListVersionComparator()));
		}
		subProject.getReleasedObjectLists().add(newReleasedObjectList);
		subProjectDAO.update(subProject);
		
		
		
		log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], starting updateReviewTasks2");
		
		// Review tasks are carried from the previous release to the new one together with the
		// detached review cycle instances; a first release has no previous release and skips this.
		if (previous_release != null) {
			taskOperations.updateReviewTasks2(previous_release,
					newReleasedObjectList, detachedReviewCycleInstances);
		} 
		
		log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], finished updateReviewTasks2");
		log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], starting invalidateAllMarkedProjectParticipations");
	
		
		log.info("ongoing releaseObjectList id: ["+ newReleasedObjectList.getId() +"], finished releaseObjectList **********************");
	}

	/**
	 * Builds an unsaved release snapshot of the edit list without touching the database. Objects,
	 * planners and positions are wrapped in released types and keyed by their negated live ids,
	 * for example live object 12 under key -12; releaseObjectList later replaces these maps with
	 * ones keyed by saved ids. Each object must have a planner map and each planner a position
	 * map, since their iterators are taken without a null check.
	 */
	@Override
	public ReleasedObjectList createReleaseable(ObjectListImpl objectList) {
		ReleasedObjectList released = new ReleasedObjectList();
		released.initRelease(objectList);
		// Objects are visited in code order, but they land in a HashMap, so that order is not kept
		// in the result.
		Iterator it = ObjectListHelper.getAllObjectsSortedByCode(objectList).iterator();
		released.setDigest(null);		
		released.setObjects(new HashMap<Integer, ReleasedCDESObject>());
		
		while (it.hasNext()) {
			CDESObjectImpl oldObject = (CDESObjectImpl) it.next();
			ReleasedCDESObject object = new ReleasedCDESObject(oldObject);

			object.setObjectList(released);

			object.setDigest(null);			
			released.getObjects().put(-oldObject.getId(), object);
			Iterator obIt = oldObject.getObjectPlanners().values().iterator();
			while (obIt.hasNext()) {
				ObjectPlannerImpl opImpl = (ObjectPlannerImpl) obIt.next();
				ReleasedObjectPlanner releaseOp = new ReleasedObjectPlanner(opImpl);
				releaseOp.setObject(object);				
				releaseOp.setDigest(null);				
				if (object.getObjectPlanners() == null) {
					object.setObjectPlanners(new HashMap<Integer, ReleasedObjectPlanner>());
				}
				object.getObjectPlanners().put(-opImpl.getId(), releaseOp);

				Collection<ObjectPlannerPositionImpl> positions = opImpl.getPositions().values();
				for (ObjectPlannerPositionImpl position : positions) {
					ReleasedObjectPlannerPosition releasePos = new ReleasedObjectPlannerPosition(position);
					releasePos.setObjectPlanner(releaseOp);
					if (releaseOp.getPositions() == null) {
						releaseOp.setPositions(new HashMap<Integer, ReleasedObjectPlannerPosition>());
					}
					releaseOp.getPositions().put(-position.getId(), releasePos);
				}
			}
		}
		return released;
	}

	@Override
	public ObjectPlannerImpl getUnreleasedObjectPlanner(Integer id) {
		return objectPlannerDAO.getObjectPlanner(id);
	}

	/**
	 * With the flag set, the stored review cycle instance is replaced by the release that
	 * reviewCycleOperations returns when asked with true for the same id; without the flag the
	 * planner comes back as stored.
	 */
	@Override
	public ReleasedObjectPlanner getReleasedObjectPlanner(Integer id, boolean checkProjectsAllowedFinalReviewCycleCell) {
		if(checkProjectsAllowedFinalReviewCycleCell){
			ReleasedObjectPlanner releasedObjectPlanner = objectPlannerDAO.getReleasedObjectPlanner(id);
			ReviewCycleInstanceRelease validReviewCycleRelInstance = 
				reviewCycleOperations.getReleasedReviewCycleInstance(releasedObjectPlanner.getReviewCycleInstance().getId(), true);
			releasedObjectPlanner.setReviewCycleInstance(validReviewCycleRelInstance);
			return releasedObjectPlanner;
		}
		else {
			return objectPlannerDAO.getReleasedObjectPlanner(id);
		}
	}


	@Override
	public ObjectPlannerImpl insertObjectPlanner(ObjectPlannerImpl ob) {
		 return objectPlannerDAO.save(ob);
	}

	@Override
	public ObjectPlannerImpl updateObjectPlanner(ObjectPlannerImpl ob) {
		return objectPlannerDAO.update(ob);
	}

	@Override
	public ObjectPlannerImpl getObjectPlanner(Integer id) {
		return objectPlannerDAO.getObjectPlanner(id);
	}

	@Override
	public void deleteObjectPlanner(ObjectPlannerImpl ob) {
		objectPlannerDAO.delete(ob);
	}

	@Override
	public CDESObjectImpl getUnreleasedObject(Integer id) {
		return objectDAO.getCDESObject(id);
	}

	public void setReviewCycleOperations(
			ReviewCycleOperations reviewCycleOperations) {
		this.reviewCycleOperations = reviewCycleOperations;
	}

	public void setTaskOperations(TaskOperations taskOperations) {
		this.taskOperations = taskOperations;
	}

	/**
	 * The DAO takes the released list id first and the live planner id second, the reverse of this
	 * method's parameter order.
	 */
	@Override
	public ReleasedObjectPlanner getReleasedObjectPlannerFromList(Integer unreleasedObjectPlannerId, Integer releasedObjectListId) {
		return objectPlannerDAO.getReleasedObjectPlanner(releasedObjectListId, unreleasedObjectPlannerId);
	}
	
	public void setDigestCalculatorDAO(DigestCalculatorDAO digestCalculatorDAO) {
		this.digestCalculatorDAO = digestCalculatorDAO;
	}

	/**
	 * Saves a new object into the edit list and hands over to updateObject for planners,
	 * positions, the duplicate-code check and the change markers. The object is marked STATUS_NEW
	 * and active, stamped, saved and put into the list map under its new id before updateObject
	 * runs.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public CDESObjectImpl insertObject(Integer unreleasedObjectListId, CDESObjectImpl object, Collection<ObjectPlannerImpl> updates,
			Integer organisationPersonId,
			Collection<ObjectPlannerPositionImpl> positions)
	throws DuplicateEntryException {
		if (log.isDebugEnabled()) { log.debug("Called insertObject"); }
		OrganisationPerson orgPerson = organisationPersonDAO.get(organisationPersonId);
		ObjectList objectList = objectListDAO.getObjectListImpl(unreleasedObjectListId);
		if (log.isDebugEnabled()) { log.debug(".... Fetched objectList"); }
		object.setObjectList(objectList);
		object.setModified(CDESObjectImpl.STATUS_NEW);
		object.setModifiedDate(new Date(System.currentTimeMillis()));
		object.setModifiedBy(orgPerson);
		object.setInactive(false);
		if (log.isDebugEnabled()) { log.debug(".... Set properties"); }
		object = objectDAO.save(object);
		if (log.isDebugEnabled()) { log.debug(".... Called save()"); }
		objectList.getObjects().put(object.getId(), object);
		if (log.isDebugEnabled()) { log.debug(".... put into objectList"); }
		return updateObject(object, updates, null,organisationPersonId,positions);
	}

	/**
	 * Marks the object inactive and then inactivates each of its planners. The planners are copied
	 * into a new list first, so the loop does not depend on the removals inactivateObjectPlanner
	 * makes on the object's planner map.
	 */
	@Override
	public void inactivateObject(CDESObjectImpl object) {
		object.setInactive(true);
		objectDAO.update(object);
		ArrayList<ObjectPlannerImpl> planners = new ArrayList<ObjectPlannerImpl>(object.getAllObjectPlanners());
		for (ObjectPlannerImpl planner : planners) {
			inactivateObjectPlanner(planner);
		}
	}

	/**
	 * Flags the planner inactive and moves it from its object's active planner map into the
	 * inactivated map, creating that map if missing; both entities are updated so
	 * releaseObjectList later finds the planner among the inactivated ones.
	 */
	@Override
	public void inactivateObjectPlanner(ObjectPlannerImpl planner) {
		planner.setInactive(true);
		objectPlannerDAO.update(planner);
		CDESObjectImpl obj = (CDESObjectImpl)planner.getObject();
		obj.getObjectPlanners().remove(planner.getId());
		if (obj.getInactivatedObjectPlanners() == null) {
			obj.setInactivatedObjectPlanners(new HashMap<Integer,ObjectPlannerImpl>());
		}
		obj.getInactivatedObjectPlanners().put(planner.getId(),planner);
		objectDAO.update(obj);
	}

	/**
	 * Saves an object's planners and positions, handles removed planners and recomputes change
	 * markers against the active release. A code already present in the object's list raises
	 * DuplicateEntryException before anything is written. Positions and planner updates are only
	 * processed when updates is non-null. The object is updated once after its marker is set and
	 * once at the end, and the result of the last update is returned.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public CDESObjectImpl updateObject(CDESObjectImpl object,
			Collection<ObjectPlannerImpl> updates,
			List deletedObjectPlannerKeys,
			Integer organisationPersonId,
			Collection<ObjectPlannerPositionImpl> positions)
	throws DuplicateEntryException {
		if (log.isDebugEnabled()) { log.debug("Set updateObject"); }
		if(ObjectListHelper.containsObjectCode(object.getObjectList(), object)) {
			if (log.isDebugEnabled()) { log.debug("Throwing DuplicateEntryExceptino for " + object.getCode()); }
			throw new DuplicateEntryException("Code",object.getCode());
		}

		if (object.getObjectPlanners() == null) {
			object.setObjectPlanners(new HashMap<Integer,ObjectPlannerImpl>());
		}
		if (log.isDebugEnabled()) { log.debug("About to update positions"); }

		List<ObjectPlannerPositionImpl> updatePositions = new ArrayList<ObjectPlannerPositionImpl>();
		if (updates != null) {
			if(positions != null) {
				for(ObjectPlannerPositionImpl position:positions) {
					// A position whose participation was cleared means removal: if it already has
					// a positive id it is dropped from the matching planner in updates and deleted
					// through the DAO, and one without an id is ignored. Positions that still have
					// a participation are kept for saving after the planners.
					if(position.getProjectParticipation() == null) {
						if(position.getId() != null && position.getId() > 0) {
							for(ObjectPlannerImpl impl:updates) {
								if(impl.getId().equals(((ObjectPlannerPosition)position).getObjectPlanner().getId())) {
									impl.getPositions().remove(position.getId());
								}
							}
							objectPlannerDAO.delete(objectPlannerDAO.getObjectPlannerPositionImpl(position.getId()));
						}
					}else {
						updatePositions.add(position);
					}
				}
			}
			for(ObjectPlannerImpl impl:updates) {
				impl.setObject(object);
					// Planners without a non-empty code or without an area are skipped: they are
					// neither saved nor added to the object's map. An id of 1 or more means
					// update; null, zero or negative means insert.
					if(impl.getCode() != null && impl.getCode().length() >=1&&impl.getArea() != null && impl.getCode().length() >=1) {
						if(impl.getId() != null && impl.getId() >= (Integer)1) {
							impl = objectPlannerDAO.update(impl);
						}else {
							impl = objectPlannerDAO.save(impl);
						}
						object.getObjectPlanners().put(impl.getId(), impl);
						objectPlannerDAO.update(impl);
					}
			}
			if(updatePositions != null) {
					// Each kept position takes its role from its participation before it is saved
					// or updated, so the stored role follows the assigned participation.
					for(ObjectPlannerPositionImpl position:updatePositions) {
						position.setRole(position.getProjectParticipation().getRole());
						if(position.getId() != null && position.getId() >= 1 ) {
							position = objectPlannerDAO.update(position);
						}else {
							position = objectPlannerDAO.save(position);
						}
					}					
			}
		}
		if (log.isDebugEnabled()) { log.debug("about to process deletedObjectPlanerKeys"); }
		// Removed planner ids: a planner with released versions is only inactivated, so its
		// history and documents stay reachable, while one never released is deleted outright;
		// either way it leaves the object's active map. Ids that load no planner are ignored.
		if (deletedObjectPlannerKeys != null) {
			for (int i=0;i<deletedObjectPlannerKeys.size();i++) {
				Integer id = (Integer)deletedObjectPlannerKeys.get(i);
				ObjectPlannerImpl op = this.getUnreleasedObjectPlanner(id);
				if (op != null) {
					if (op.getReleasedVersions() != null && !op.getReleasedVersions().isEmpty()) {
						CDESObjectImpl obj = (CDESObjectImpl)op.getObject();
						this.inactivateObjectPlanner(op);
						if (obj.getInactivatedObjectPlanners()==null) {
							obj.setInactivatedObjectPlanners(new HashMap<Integer,ObjectPlannerImpl>());
						}
						obj.getInactivatedObjectPlanners().put(op.getId(),op);
					}
					else {
						deleteObjectPlanner(op);
					}
					object.getObjectPlanners().remove(op.getId());
				}
			}
		}
		if (log.isDebugEnabled()) { log.debug(".... done."); }
		// Change markers are only computed when the sub-project has an active release; before the
		// first release the object's marker stays as it was set.
		ReleasedObjectList relOList = getActiveObjectList(object.getObjectList().getSubProject().getId());
		if(relOList!=null) {
			ReleasedCDESObject activeObject = getReleasedObjectFromActiveObjectList(object.getId(), object.getObjectList().getSubProject().getId());
			object.setModified(getObjectChange(object, relOList, activeObject));
		}
		object.setModifiedDate(new Date(System.currentTimeMillis()));
		object.setModifiedBy(organisationPersonDAO.get(organisationPersonId));
		if (log.isDebugEnabled()) { log.debug("About to call objectDAO.update"); }
		objectDAO.update(object);
		if (log.isDebugEnabled()) { log.debug(".... done."); }
		// Each planner still in the object's map is updated; with an active release it first gets
		// 0, 1 or 2 from getObjectPlannerChange, compared against its released copy in that list.
		ArrayList<ObjectPlannerImpl> planners = new ArrayList<ObjectPlannerImpl>(object.getObjectPlanners().values());
		for (ObjectPlannerImpl planner : planners) {
			if(relOList!=null) {
				ReleasedObjectPlanner releasedPlanner = objectPlannerDAO.getReleasedObjectPlanner(relOList.getId(), planner.getId());
				planner.setChanged(getObjectPlannerChange(planner, releasedPlanner));
			}
			objectPlannerDAO.update(planner);
		}
		if (log.isDebugEnabled()) { log.debug("updated objectPlanners"); }
		return objectDAO.update(object);
	}

	/**
	 * Removes one planner: if it was ever released it is only inactivated; otherwise its positions
	 * are deleted one by one and then the planner itself. The positions are copied into a list
	 * first, so the loop does not walk the planner's own map.
	 */
	@Override
	public void deleteObjectPlannerEntry(Integer objectPlannerId) {
		ObjectPlannerImpl objectPlanner = this.getObjectPlanner(objectPlannerId);
		this.getUnreleasedObject(objectPlanner.getObject().getId());
		if (objectPlanner.getReleasedVersions() != null && !objectPlanner.getReleasedVersions().isEmpty()) {
			this.inactivateObjectPlanner(objectPlanner);
		} else {
			List<ObjectPlannerPositionImpl> objectPlannerPositions = new ArrayList<ObjectPlannerPositionImpl>(objectPlanner.getPositions().values());
			if(!objectPlannerPositions.isEmpty())
			{
				for(ObjectPlannerPositionImpl position:objectPlannerPositions)
				{	
					this.deleteObjectPlannerPosition(position);
				}
			}
			this.deleteObjectPlanner(objectPlanner);
		}
	}

	/**
	 * Deletes an edit list with all its objects, active and inactivated, each through
	 * deleteObject, and then the list itself.
	 */
	@Override
	public void deleteObjectListById(Integer editObjectListId) {
		ObjectListImpl editObjectList = this.getObjectList(editObjectListId);
		if(editObjectList.getObjects()!= null) {
			Iterator it = editObjectList.getObjects().values().iterator();
			while (it.hasNext()) {
				deleteObject(((CDESObjectImpl) it.next()).getId());
			}
		}
		if(editObjectList.getInactivatedObjects() != null) {
			Iterator it = editObjectList.getInactivatedObjects().values().iterator();
			while (it.hasNext()) {
				deleteObject(((CDESObjectImpl) it.next()).getId());
			}
		}
		editObjectList.getObjects().clear();
		this.objectListDAO.delete(editObjectList);
	}

	/**
	 * Deletes an object bottom-up: the positions of each active planner, then the planner, then
	 * the object. Only the object's active planner map is walked here.
	 */
	@Override
	public void deleteObject(Integer objectId) {
		CDESObjectImpl object = this.objectDAO.getCDESObject(objectId);
		if (object.getObjectPlanners()!=null) {
			Iterator it = object.getObjectPlanners().values().iterator();
			while (it.hasNext()) {
				ObjectPlannerImpl planner = (ObjectPlannerImpl)it.next();
				if(planner.getPositions() != null && planner.getPositions().size() > 0) {
					for (ObjectPlannerPositionImpl position : planner.getPositionsSortedByName()) {
						objectPlannerDAO.delete(position);
					}
				}
				this.delete(planner);
			}
		}
		this.objectDAO.delete(object);
	}

	/**
	 * Deletes a single planner row without touching its positions; deleteObject removes the
	 * positions before calling it.
	 */
	public void delete(ObjectPlannerImpl objectPlanner) {
		this.objectPlannerDAO.delete(objectPlanner);
	}

	@Override
	public ReleasedCDESObject getReleasedObject(Integer id) {
		return objectDAO.getReleasedCDESObject(id);
	}

	public void setObjectPlannerDefinitionDAO(ObjectPlannerDefinitionDAO objectPlannerDefinitionDAO) {
		this.objectPlannerDefinitionDAO = objectPlannerDefinitionDAO;
	}

	@Override
	public ObjectPlannerDefinitionTemplate getObjectPlannerDefinitionTemplate(Integer id) {
		return objectPlannerDefinitionDAO.getObjectPlannerDefinitionTemplate(id);
	}

	/**
	 * Saves the template first so it has an id, then reuses the update path to attach positions
	 * and networks with nothing to delete.
	 */
	@Override
	public ObjectPlannerDefinitionTemplate saveObjectPlannerDefinitionTemplate(ObjectPlannerDefinitionTemplate t, Collection<ObjectPlannerPositionDefinitionTemplate> positions, List<Integer> networks) {
		t = objectPlannerDefinitionDAO.save(t);
		return updateObjectPlannerDefinitionTemplate(t, positions, null, networks, null);
	}

	/**
	 * Updates a planner definition template with its networks and positions. Each listed network
	 * is linked in both directions and saved; the networks list must not be null, since its size
	 * is read directly. Removed networks are only taken out of the template's map. A position
	 * needs a name and a role type and must not be listed for deletion; ids of 1 or more are
	 * updated, others saved and added. Deletions run last, so a position both edited and deleted
	 * ends up deleted.
	 */
	@Override
	public ObjectPlannerDefinitionTemplate updateObjectPlannerDefinitionTemplate(
			ObjectPlannerDefinitionTemplate t,
			Collection<ObjectPlannerPositionDefinitionTemplate> positions,
			Collection<Integer> deletedPositions,
			List<Integer> networks,
			List<Integer> deletedNetworks) {
		t = objectPlannerDefinitionDAO.update(t);
		if (t.getNetworks() == null) { t.setNetworks(new HashMap<Integer,Network>()); }
		for (int i=0;i<networks.size();i++) {
			Network n = networkDAO.get(networks.get(i));
			t.getNetworks().put(n.getId(),n);
			if (n.getObjectPlannerDefinitions()==null) {
				n.setObjectPlannerDefinitions(new HashMap<Integer,ObjectPlannerDefinitionTemplate>()); 
			}
			n.getObjectPlannerDefinitions().put(t.getId(),t);
			networkDAO.save(n);
		}
		if (deletedNetworks!=null) {
			for (int i=0;i<deletedNetworks.size();i++) {
				t.getNetworks().remove(deletedNetworks.get(i));
			}
		}
		if (t.getPositions() == null) { t.setPositions(new HashMap<Integer,ObjectPlannerPositionDefinitionTemplate>()); }
		if (positions != null) {
			for (ObjectPlannerPositionDefinitionTemplate position : positions) {
				if (position.getName() != null && position.getRoleType() != null && (deletedPositions==null || !deletedPositions.contains(position.getId()))) {
					position.setObjectPlannerDefinition(t);
					if (position.getId() != null && position.getId() >= 1 ) {
						position = objectPlannerDefinitionDAO.update(position);
					}else {
						position = objectPlannerDefinitionDAO.save(position);
						t.getPositions().put(position.getId(),position);
					}
				}
			}
		}
		if (deletedPositions != null) {
			for (Integer id : deletedPositions) {
				ObjectPlannerPositionDefinitionTemplate pos = objectPlannerDefinitionDAO.getObjectPlannerPositionDefinitionTemplate(id);
				objectPlannerDefinitionDAO.delete(pos);
				t.getPositions().remove(id);
			}
		}
		return objectPlannerDefinitionDAO.update(t);
	}

	/**
	 * Deletes a template after deleting each of its position definitions and clearing its position
	 * and network maps; the network map must exist, since it is cleared without a check.
	 */
	@Override
	public void deleteObjectPlannerDefinitionTemplate(Integer id) {
		ObjectPlannerDefinitionTemplate t = objectPlannerDefinitionDAO.getObjectPlannerDefinitionTemplate(id);
		
		if (t.getPositions() != null && !t.getPositions().isEmpty()) {
			Collection<Integer> positions = t.getPositions().keySet();
			for (Integer posId : positions) {
				ObjectPlannerPositionDefinitionTemplate pos = objectPlannerDefinitionDAO.getObjectPlannerPositionDefinitionTemplate(posId);
				objectPlannerDefinitionDAO.delete(pos);
			}
			t.getPositions().clear();
		}
		t.getNetworks().clear();
		objectPlannerDefinitionDAO.delete(t);	
	}

	@Override
	public ObjectPlannerDefinition getObjectPlannerDefinitionByProject(Integer projectId) {
		ObjectPlannerDefinition t = objectPlannerDefinitionDAO.getObjectPlannerDefinitionByProject(projectId);
		return t;
	}

	/**
	 * Deletes the project's planner definition together with its positions when one exists;
	 * without one nothing happens.
	 */
	@Override
	public void deleteObjectPlannerDefinitionByProject(Integer projectId) {
		ObjectPlannerDefinition t =objectPlannerDefinitionDAO.getObjectPlannerDefinitionByProject(projectId);
		if (t != null) {
			if (t.getPositions() != null && !t.getPositions().isEmpty()) {
				Collection<Integer> positions = t.getPositions().keySet();
				for (Integer posId : positions) {
					ObjectPlannerPositionDefinition pos = objectPlannerDefinitionDAO.getObjectPlannerPositionDefinition(posId);
					objectPlannerDefinitionDAO.delete(pos);
				}
				t.getPositions().clear();
			}
			objectPlannerDefinitionDAO.delete(t);	
		}
	}
	
	/**
	 * The same cascade for a definition loaded by id: positions are deleted first, the map is
	 * cleared, then the definition is deleted.
	 */
	@Override
	public void deleteObjectPlannerDefinition(Integer id) {
		ObjectPlannerDefinition t = objectPlannerDefinitionDAO.getObjectPlannerDefinition(id);
		if (t.getPositions() != null && !t.getPositions().isEmpty()) {
			Collection<Integer> positions = t.getPositions().keySet();
			for (Integer posId : positions) {
				ObjectPlannerPositionDefinition pos = objectPlannerDefinitionDAO.getObjectPlannerPositionDefinition(posId);
				objectPlannerDefinitionDAO.delete(pos);
			}
			t.getPositions().clear();
		}
		objectPlannerDefinitionDAO.delete(t);
	}
	@Override
	public ObjectPlannerDefinition getObjectPlannerDefinition(Integer id) {
		return objectPlannerDefinitionDAO.getObjectPlannerDefinition(id);
	}

	@Override
	public ObjectPlannerDefinition saveObjectPlannerDefinition(ObjectPlannerDefinition t, Collection<ObjectPlannerPositionDefinition> positions) {
		t = objectPlannerDefinitionDAO.save(t);
		return updateObjectPlannerDefinition(t, positions ,null);
	}

	/**
	 * Works like the template update, but a position also needs a non-empty name. New positions
	 * are saved and added to the definition's map and existing ones are updated in place; ids in
	 * deletedPositions are then loaded, deleted and removed from the map.
	 */
	@Override
	public ObjectPlannerDefinition updateObjectPlannerDefinition(ObjectPlannerDefinition t, Collection<ObjectPlannerPositionDefinition> positions, Collection<Integer> deletedPositions) {
		if (t.getPositions() == null) { t.setPositions(new HashMap<Integer,ObjectPlannerPositionDefinition>()); }
		if (positions != null) {
			for (ObjectPlannerPositionDefinition position : positions) {
				log.info("Processing positionName [" + position.getName() + "]");
				if (position.getName() != null && !position.getName().isEmpty() && position.getRoleType() != null && (deletedPositions==null || !deletedPositions.contains(position.getId()))) {
					position.setObjectPlannerDefinition(t);
					if (position.getId() != null && position.getId() >= 1 ) {
						position = objectPlannerDefinitionDAO.update(position);
					}else {
						position = objectPlannerDefinitionDAO.save(position);
						t.getPositions().put(position.getId(),position);
					}
				}
			}
		}
		if (deletedPositions != null) {
			for (Integer id : deletedPositions) {
				ObjectPlannerPositionDefinition pos = objectPlannerDefinitionDAO.getObjectPlannerPositionDefinition(id);
				objectPlannerDefinitionDAO.delete(pos);
				t.getPositions().remove(id);
			}
		}
		return objectPlannerDefinitionDAO.update(t);
	}
	
	@Override
	public ObjectPlannerPositionDefinition getObjectPlannerPositionDefinition(
			Integer id) {
		return objectPlannerDefinitionDAO.getObjectPlannerPositionDefinition(id);
	}

	@Override
	public void deleteObjectPlannerPositionDefinition(Integer oppdId) {
		ObjectPlannerPositionDefinition oppd = objectPlannerDefinitionDAO.getObjectPlannerPositionDefinition(oppdId);
		objectPlannerDefinitionDAO.delete(oppd);
	}

	@Override
	public Collection<ObjectPlannerDefinitionTemplate> getObjectPlannerDefinitionTemplates() {
		return objectPlannerDefinitionDAO.getAllObjectPlannerDefinitionTemplates();
	}

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	/**
	 * Creates a project's planner definition, optionally from a template. With a null template id
	 * no template is used, so a name must be given; a null name takes the template's name. The
	 * definition is saved before its positions so they can refer to it, and each template position
	 * is copied with its name, role type and status notification and saved.
	 */
	@Override
	public ObjectPlannerDefinition createObjectPlannerDefinitionFromTemplate(Integer objectPlannerDefTemplateId, Project project, String name) {
		ObjectPlannerDefinitionTemplate t = objectPlannerDefTemplateId == null ? null : objectPlannerDefinitionDAO.getObjectPlannerDefinitionTemplate(objectPlannerDefTemplateId);
		ObjectPlannerDefinition def = new ObjectPlannerDefinition();
		def.setName(name == null ? t.getName() : name);
		def.setProject(project);
		def.setTemplate(t);
		def = objectPlannerDefinitionDAO.save(def);
		def.setPositions(new HashMap<Integer,ObjectPlannerPositionDefinition>());
		if (t != null && t.getPositions() != null) {
			Collection<ObjectPlannerPositionDefinitionTemplate> positions = t.getPositions().values();
			for (ObjectPlannerPositionDefinitionTemplate position : positions) {
				ObjectPlannerPositionDefinition pos = new ObjectPlannerPositionDefinition();
				pos.setName(position.getName());
				pos.setObjectPlannerDefinition(def);
				pos.setRoleType(position.getRoleType());
				pos.setStatusNotification(position.getStatusNotification());
				pos = objectPlannerDefinitionDAO.save(pos);
				def.getPositions().put(pos.getId(),pos);
			}
		}
		def.setProject(project);
		return objectPlannerDefinitionDAO.update(def);
	}

	@Override
	public void deleteObjectPlannerPosition(ObjectPlannerPositionImpl position) {
		objectPlannerDAO.delete(position);
	}

	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}

	public void setPlanDeliverCatalogueOperations(PlanDeliverCatalogueOperations pdp) {
		planDeliverCatalogueOperations = pdp;
	}

	/**
	 * Linear search of the sub-project's active release for the released copy of the given live
	 * object; returns null when nothing is released yet or the object is not in that release.
	 */
	@Override
	public ReleasedCDESObject getReleasedObjectFromActiveObjectList(Integer objectId, Integer subProjectId) {
		ReleasedObjectList olist = subProjectDAO.get(subProjectId).getActiveObjectList();
		if(olist == null) {
			return null;
		}
		ArrayList<ReleasedCDESObject> objects = new ArrayList<ReleasedCDESObject>(olist.getObjects().values());
		for (ReleasedCDESObject object : objects) {
			if (object.getObject().getId().equals(objectId)) {
				return object;
			}
		}
		return null;
	}

	/**
	 * Any exception from the lookup, for example when no active list exists and olist stays null,
	 * is logged with the ids involved and rethrown unchanged; in that case the log shows null as
	 * the list id.
	 */
	@Override
	public ReleasedObjectPlanner getReleasedObjectPlannerFromActiveObjectList(Integer objectPlannerId, Integer subProjectId) {
		ReleasedObjectList olist = null;
		try {
			olist = subProjectDAO.get(subProjectId).getActiveObjectList();
			return getReleasedObjectPlannerFromList(objectPlannerId, olist.getId());			
		} catch ( Exception e) {
			log.error("Caught Exception while calling getReleasedObjectPlannerFromList.  objectPlannerId = [" + objectPlannerId + "]; subProjectId = [" + subProjectId + "]; olist = [" + (( olist == null ) ? "null" : olist.getId()) + "]");
			throw e;
		}

	}

	/**
	 * Walks from the live planner to its sub-project's active release and searches each released
	 * object's planners for the copy of that planner; returns null when there is no release or no
	 * match.
	 */
	@Override
	public ReleasedObjectPlanner getActiveReleasedObjectPlanner(Integer objectPlannerId) {
		ReleasedObjectList olist = getObjectPlanner(objectPlannerId).getObject().getObjectList().getSubProject().getActiveObjectList();
		if(olist == null) {
			return null;
		}
		ArrayList<ReleasedCDESObject> objects = new ArrayList<ReleasedCDESObject>(olist.getObjects().values());
		for(ReleasedCDESObject object : objects) {
			ArrayList<ReleasedObjectPlanner> objectPlanners = new ArrayList<ReleasedObjectPlanner>(object.getObjectPlanners().values());
			for(ReleasedObjectPlanner planner : objectPlanners) {
				if(planner.getObjectPlanner().getId().equals(objectPlannerId)) {
					return planner;
				}
			}
		}
		return null;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getReleasedObjectListsByProject(Integer projectId) {
		return objectListDAO.getReleasedObjectListsByProject(projectId);
	}
	/**
	 * Decides the object's marker by comparing it with its copy in the active release. It returns
	 * STATUS_NEW when the object is marked new or has no released copy, STATUS_CHANGED on the
	 * first difference found, and STATUS_UNCHANGED only when every check passes. The object's
	 * code, name and kms must be non-null, because equals is called on them; object types count
	 * only when both sides have one.
	 */
	private int getObjectChange(CDESObjectImpl object, ReleasedObjectList relOList, ReleasedCDESObject activeObject)  {
		if(object.getModified() == CDESObjectImpl.STATUS_NEW || activeObject == null) {
			return CDESObjectImpl.STATUS_NEW;
		}
		if(!object.getCode().equals(activeObject.getCode()) || !object.getName().equals(activeObject.getName()) || !object.getKms().equals(activeObject.getKms() )||(object.getObjectType()!=null&&activeObject.getObjectType()!=null&&!object.getObjectType().getId().equals(activeObject.getObjectType().getId()))) {
			return CDESObjectImpl.STATUS_CHANGED;
		}
		List<ObjectPlanner> planners = new ArrayList<ObjectPlanner>(object.getObjectPlanners().values());
		List<ReleasedObjectPlanner> releasedPlanners = new ArrayList<ReleasedObjectPlanner>(activeObject.getObjectPlanners().values());
		if(planners ==null && releasedPlanners == null) {
			return CDESObjectImpl.STATUS_UNCHANGED;
		}
		if (planners != null && releasedPlanners != null) {
			// Planner sets are compared first by size, then by membership: each live planner id
			// must appear among the released planners' live ids. Example: live planners 4 and 9
			// against released copies of 4 and 7 give STATUS_CHANGED.
			if(planners.size()!=releasedPlanners.size()) {
				return CDESObjectImpl.STATUS_CHANGED;
			}else {
				for(ObjectPlanner planner:planners) {
					boolean plannerDeleted=true;
					for(ReleasedObjectPlanner releasedPlanner:releasedPlanners) {
						if(Objects.equals(planner.getId(), releasedPlanner.getObjectPlanner().getId())){
							plannerDeleted = false; 
						}
					}
					if(plannerDeleted){
						return CDESObjectImpl.STATUS_CHANGED;
					}
				}
				// Each live planner is then matched with its released copy in the active list, and
				// a missing copy means changed. Code is compared only when both areas are set; a
				// mismatch in area presence, or no area on either side, returns STATUS_CHANGED.
				for(ObjectPlanner planner:planners) {
					ReleasedObjectPlanner oldPlanner = getReleasedObjectPlannerFromList(planner.getId(), relOList.getId());
					if(oldPlanner == null) {
						return CDESObjectImpl.STATUS_CHANGED;
					}
					if((planner.getArea() == null && oldPlanner.getArea() != null) || (planner.getArea() != null && oldPlanner.getArea() == null)) {
						return CDESObjectImpl.STATUS_CHANGED;
					}
					if(planner.getArea() != null && oldPlanner.getArea() != null) {
						if(!planner.getCode().equals(oldPlanner.getCode())) {
							return CDESObjectImpl.STATUS_CHANGED; 
						}
					}else {
						return CDESObjectImpl.STATUS_CHANGED;
					}
					// Two planners without an assigned participation skip the remaining checks for
					// this planner; if only one side has one, or their ids differ, the object is
					// changed.
					if(planner.getPlanner() == null && oldPlanner.getPlanner() == null) {
						continue;
					}
					if(planner.getPlanner() != null && oldPlanner.getPlanner() != null) {
						if(!Objects.equals(planner.getPlanner().getId(), oldPlanner.getPlanner().getId())) {
							return CDESObjectImpl.STATUS_CHANGED;
						}
						List<ObjectPlannerPositionImpl> positions = new ArrayList<ObjectPlannerPositionImpl>(planner.getPositions().values());
						List<ReleasedObjectPlannerPosition> releasedPositions = new ArrayList<ReleasedObjectPlannerPosition>(oldPlanner.getPositions().values());
						if(positions==null&& releasedPositions == null) {
							return CDESObjectImpl.STATUS_UNCHANGED;
						}
						if(positions!= null && releasedPositions != null) {
							if(positions.size() != releasedPositions.size()) {
								return CDESObjectImpl.STATUS_CHANGED;
							}else {
								// Positions are matched by role id: each live position needs a
								// released one with the same role, and where one is found their
								// participations must both be null or share an id. Example: role 5
								// with participation 7 against role 5 with participation 8 gives
								// STATUS_CHANGED.
								for(ObjectPlannerPositionImpl position : positions) {
									boolean positionDeleted = true;
									for(ReleasedObjectPlannerPosition releasedPosition:releasedPositions) {
										if(Objects.equals(position.getRole().getId(), releasedPosition.getRole().getId())) {
											positionDeleted=false;
											if(position.getProjectParticipation() == null && releasedPosition.getProjectParticipation() == null) {
												
											}else {
												if(position.getProjectParticipation() != null && releasedPosition.getProjectParticipation() != null) {
													if(!Objects.equals(position.getProjectParticipation().getId(), releasedPosition.getProjectParticipation().getId())) {
														return CDESObjectImpl.STATUS_CHANGED;
													}
												}else {
													return CDESObjectImpl.STATUS_CHANGED;
												}
											}
										}
									}
									if(positionDeleted) {
										return CDESObjectImpl.STATUS_CHANGED;
									}
								}
							}
						}else {
							return CDESObjectImpl.STATUS_CHANGED;
						}						
					}else {
						return CDESObjectImpl.STATUS_CHANGED;
					}
				}				
			}
		}else {
			return CDESObjectImpl.STATUS_CHANGED;
		}
		return CDESObjectImpl.STATUS_UNCHANGED;	
	}
	
	/**
	 * Returns the planner's changed code: 2 when it is unsaved, already 2, or has no released copy
	 * in the active list; 1 on the first difference in code, area, positions, assigned planner or
	 * presence of a review cycle instance; otherwise 0. Example: a planner added after the last
	 * release keeps 2 until releaseObjectList resets it to 0.
	 */
	private int getObjectPlannerChange(ObjectPlannerImpl planner,ReleasedObjectPlanner releasedPlanner) {
		if(planner.getId() == null || planner.getId() < 1 || planner.getChanged() == 2 || releasedPlanner == null) {
			return 2;
		}
		if(!planner.getCode().equals(releasedPlanner.getCode())) {
			return 1;
		}else {
			if(planner.getArea() != null && releasedPlanner.getArea() != null && !planner.getArea().equals(releasedPlanner.getArea())) {
				return 1;
			}
			if((planner.getArea() == null && releasedPlanner.getArea() != null) || (planner.getArea() != null && releasedPlanner.getArea() == null)) {
				return 1;
			}
		}
		// Positions are compared as in getObjectChange: equal counts, and for each live position a
		// released one with the same role id whose participation matches in presence and id.
		List<ObjectPlannerPositionImpl> positions = new ArrayList<ObjectPlannerPositionImpl>(planner.getPositions().values());
		List<ReleasedObjectPlannerPosition> releasedPositions = new ArrayList<ReleasedObjectPlannerPosition>(releasedPlanner.getPositions().values());
		if(positions==null&& releasedPositions == null) {
			return 0;
		}
		if(positions!= null && releasedPositions != null) {
			if(positions.size() != releasedPositions.size()) {
				return 1;
			}else {
				for(ObjectPlannerPositionImpl position : positions) {
					boolean positionDeleted = true;
					for(ReleasedObjectPlannerPosition releasedPosition:releasedPositions) {
						if(Objects.equals(position.getRole().getId(), releasedPosition.getRole().getId())) {
							positionDeleted=false;
							if(position.getProjectParticipation() == null && releasedPosition.getProjectParticipation() == null) {
								
							}else {
								if(position.getProjectParticipation() != null && releasedPosition.getProjectParticipation() != null) {
									if(!Objects.equals(position.getProjectParticipation().getId(), releasedPosition.getProjectParticipation().getId())) {
										return 1;
									}
								}else {
									return 1;
								}
							}
						}
					}
					if(positionDeleted) {
						return 1;
					}
				}
			}
		}else {
			return 1;
		}	
		
		if(planner.getPlanner() == null && releasedPlanner.getPlanner() == null) {
			return 0;
		}else { 
			if((planner.getPlanner() == null && releasedPlanner.getPlanner() != null) || (planner.getPlanner() != null && releasedPlanner.getPlanner() == null)) {
				return 1;
			}
			if(planner.getPlanner() != null && releasedPlanner.getPlanner() != null && !Objects.equals(planner.getPlanner().getId(), releasedPlanner.getPlanner().getId())) {
				return 1;
			}
			// Only the presence of the review cycle instance is compared, not its id, so moving a
			// planner to another instance does not by itself raise the code to 1.
			if(planner.getReviewCycleInstance() == null && releasedPlanner.getReviewCycleInstance() == null) {
				return 0;
			}
			if((planner.getReviewCycleInstance() == null && releasedPlanner.getReviewCycleInstance() != null) || (planner.getReviewCycleInstance() != null && releasedPlanner.getReviewCycleInstance() == null)) {
				return 1;
			}
			if((planner.getReviewCycleInstance() != null && releasedPlanner.getReviewCycleInstance() != null)) {
				return 0;
			}
		}		
		return 1;
	}

	@Override
	public ObjectPlannerPositionDefinitionTemplate getObjectPlannerPositionDefinitionTemplate(Integer id) {
		return objectPlannerDefinitionDAO.getObjectPlannerPositionDefinitionTemplate(id);
	}

	@Override
	public void deleteObjectPlannerPositionDefinitionTemplate(Integer objectPlannerPositionDefinitionTemplateId) {
		ObjectPlannerPositionDefinitionTemplate tmp = objectPlannerDefinitionDAO.getObjectPlannerPositionDefinitionTemplate(objectPlannerPositionDefinitionTemplateId);
		objectPlannerDefinitionDAO.delete(tmp);
	}

	/**
	 * Copies one object inside its own list under a new unique code without type. The base is the
	 * source code minus its last two characters when longer than three, and candidates base~0 to
	 * base~98 are tried in turn; from try 10 on, the base is the source code minus three
	 * characters. Example: ABCDEF gives ABCD~0, and if ABCD~0 to ABCD~9 exist the next try is
	 * ABC~10. After 99 taken candidates DuplicateEntryException is thrown. The source code without
	 * type must be non-null.
	 */
	@Override
	public CDESObjectImpl saveCopyOfUnreleasedObject(CDESObjectImpl original, Integer organisationPersonId) throws DuplicateEntryException {
		CDESObjectImpl copy = new CDESObjectImpl();
		ObjectList olist = original.getObjectList();
		ArrayList<CDESObjectImpl> objects = new ArrayList<CDESObjectImpl>(olist.getObjects().values());
		//Iterate through all objects and check if the codeWithoutType already exists.
		boolean findingUniqueCode = true;
		int count = 0;
		String code = original.getCodeWithoutType();
		String newCode = code;
		if(newCode.length() > 3) {
			//Drop the last two characters
			newCode = newCode.substring(0, newCode.length() - 2);
		}
		String postfix = "~";
		String resultCode = null;
		while(findingUniqueCode && count < 99) {
			if(count == 10 && code.length()>3) {
				//Drop the last three characters
				newCode = code.substring(0, code.length() - 3);
			}
			boolean foundSameCode = false;
			for(CDESObjectImpl object:objects) {
				if(object.getCodeWithoutType().equals(newCode + postfix + count)) {
					foundSameCode = true;
				}
			}
			if(!foundSameCode) {
				resultCode = newCode + postfix + count;
				findingUniqueCode = false;
			}else {
				count++;
			}
		}
		if(resultCode == null || findingUniqueCode) {
			throw new DuplicateEntryException("codeWithoutType",newCode + postfix + count);
		}
		
		copy.setCodeWithoutType(resultCode);
		copy.setComment(original.getComment());
		copy.setName(original.getName());
		copy.setObjectList(olist);
		copy.setStretchKmFrom(original.getStretchKmFrom());
		copy.setStretchKmTo(original.getStretchKmTo());
		copy.setModifiedDate(new Date(System.currentTimeMillis()));
		copy.setModifiedBy(organisationPersonDAO.get(organisationPersonId));
		copy.setModified(CDESObjectImpl.STATUS_NEW);
		copy.setObjectType(original.getObjectType());
		// The copy is saved before its planners so they can point to it. Inactive planners are
		// left out; the rest are copied with area, code, definition, review cycle instance,
		// assigned planner and positions, and the copy's planner map is replaced by the new
		// planners keyed by their ids. This method does not add the copy to the list's object map.
		copy = objectDAO.save(copy);
		
				
		ArrayList<ObjectPlannerImpl> originalPlanners = new ArrayList<ObjectPlannerImpl>(original.getAllObjectPlanners());
		HashMap<Integer, ObjectPlannerImpl> plannerCopies = new HashMap<Integer, ObjectPlannerImpl>();
		for(ObjectPlannerImpl originalPlanner:originalPlanners) {
			
			if(originalPlanner.isInactive()) {
				continue;
			}
			
			ObjectPlannerImpl plannerCopy = new ObjectPlannerImpl();
			plannerCopy.setArea(originalPlanner.getArea());
			plannerCopy.setCode(originalPlanner.getCode());
			plannerCopy.setObject(copy);
			plannerCopy.setObjectPlannerDefinition(originalPlanner.getObjectPlannerDefinition());
			plannerCopy.setReviewCycleInstance(originalPlanner.getReviewCycleInstance());
			plannerCopy.setPlanner(originalPlanner.getPlanner());
			plannerCopy = objectPlannerDAO.save(plannerCopy);		
			ArrayList<ObjectPlannerPositionImpl> originalPositions = new ArrayList<ObjectPlannerPositionImpl>(originalPlanner.getPositionsSortedByName());
			
			for(ObjectPlannerPositionImpl originalPosition:originalPositions) {
				ObjectPlannerPositionImpl positionCopy = new ObjectPlannerPositionImpl();
				positionCopy.setObjectPlanner(plannerCopy);
				positionCopy.setObjectPlannerPositionDefinition(originalPosition.getObjectPlannerPositionDefinition());
				positionCopy.setProjectParticipation(originalPosition.getProjectParticipation());
				positionCopy.setRole(originalPosition.getRole());

				positionCopy = objectPlannerDAO.save(positionCopy);
			}
			plannerCopy =objectPlannerDAO.update(plannerCopy);

			plannerCopies.put(plannerCopy.getId(), plannerCopy);		

			
		}
		copy.setObjectPlanners(plannerCopies);
			
		return objectDAO.update(copy);
	}


	/**
	 * Copies several objects into a sub-project's edit list. Codes are generated twice: a first
	 * pass only checks that a unique code exists for each object and throws
	 * DuplicateEntryException before anything is saved, then a second pass generates the codes
	 * again while saving. Candidates are checked against the list's existing objects and the codes
	 * reserved earlier in the same pass.
	 */
	@Override
	public void saveCopiesOfObjects(List<CDESObjectImpl> objectsToCopy, SubProject destinationSubProject, Integer organisationPersonId, Locale locale, boolean fromOtherProject) throws DuplicateEntryException {
		// Codes may not exceed 20 characters unless a document number part on the object code sets
		// a positive length; when several parts match, the last one in the map's iteration order
		// wins. A rule naming .object.codeWithoutType also matches, because it contains
		// .object.code.
		int maxCodeLength = 20;
		if(destinationSubProject.getProject().getDocumentNumberPartGroup() != null) {
			List<DocumentNumberPart> docNumbers = new ArrayList<DocumentNumberPart>(destinationSubProject.getProject().getDocumentNumberPartGroup().getParts().values());
			for (DocumentNumberPart docNumber : docNumbers) {
				if (docNumber.getRule().contains(".object.code")&& docNumber.getLength() > 0) {
					maxCodeLength = docNumber.getLength();
				}
			}
		}
		ObjectList olist = getUnreleasedObjectList(destinationSubProject.getId());
		ArrayList<CDESObjectImpl> olistObjects = new ArrayList<CDESObjectImpl>(olist.getObjects().values());
		ArrayList<String> newObjectCodes = new ArrayList<String>();
		int count = 0;
		String code = null;
		String newCode = null;
		String resultCode = null;
		String postfix = null;
		String editedCode = null;
		int overlength = 0;
		
		// Same-project mode: the code is cut to maxCodeLength and suffixed with ~0, ~1 and so on,
		// and when a candidate exceeds the limit the base is shortened by the excess. Example with
		// limit 8: ROAD01 tries ROAD01~0; at count 10 the candidate ROAD01~10 has 9 characters, so
		// the base becomes ROAD0 and ROAD0~10 is tried. If the excess would consume the whole
		// base, or 99 tries fail, DuplicateEntryException is thrown.
		if (!fromOtherProject) {
			for (CDESObjectImpl original : objectsToCopy) {
				// Iterate through all objects and check if the codeWithoutType
				// already exists.
				boolean findingUniqueCode = true;
				count = 0;
				code = original.getCodeWithoutType();
				
				newCode = code;
				if (newCode.length() >= maxCodeLength) {
					// Take only the first maxCodeLength characters of the String
					newCode = newCode.substring(0, maxCodeLength);
				}
				postfix = "~";
				resultCode = null;
				while (findingUniqueCode && count < 99) {
					editedCode = newCode + postfix + count;
					overlength = editedCode.length() - maxCodeLength;
					if (overlength > 0) {
						if(overlength >= newCode.length()){
							throw new DuplicateEntryException("codeWithoutType",newCode + postfix + count);
						}
						else{
							newCode = newCode.substring(0, newCode.length() - overlength);
						}
					}
					boolean foundSameCode = false;
					for (CDESObjectImpl object : olistObjects) {
						if (object.getCodeWithoutType().equals(newCode + postfix + count)) {
							foundSameCode = true;
							break;
						}
					}	
					if(!foundSameCode){
						for (String noc : newObjectCodes){
							if (noc.equals(newCode + postfix + count)){
								foundSameCode = true;
								break;
							}
						}
					}
					
					if (foundSameCode) {
						count++;
					} else {
						resultCode = newCode + postfix + count;
						newObjectCodes.add(resultCode);
						findingUniqueCode = false;
					}
				}
				
				
				if (resultCode == null || findingUniqueCode) {
					throw new DuplicateEntryException("codeWithoutType",newCode + postfix + count);
				}
			}
		}
		else {
			//Falls Codevorschlag exisitert -> postfix und count, prüfung, dass Unique
			for (CDESObjectImpl original : objectsToCopy) {
				// Other-project mode: the code is kept as it is, cut to maxCodeLength, when it is
				// free; otherwise suffixes start at ~2 and count up, with the same base shortening
				// on overflow. Example: BR7 taken gives BR7~2, then BR7~3 if that exists too.
				// Reaching 99 fails with DuplicateEntryException.
				String newCode1 = original.getCodeWithoutType();
				if(newCode1.length()>maxCodeLength){
					newCode1 = newCode1.substring(0, maxCodeLength);
				}
				
				String postFix1 = "~";
				int count1 = 1;
				boolean edited = false;

				while (count1 < 99){
					boolean changed = false;
					for (CDESObjectImpl object : olistObjects) {
						if ((edited == false && object.getCodeWithoutType().equals(newCode1)) || (edited == true && object.getCodeWithoutType().equals(newCode1+postFix1+count1))){
							changed = true;
							break;
						}
					}
					if(changed == false){
						for (String noc : newObjectCodes){
							if ((!edited && noc.equals(newCode1)) || noc.equals(newCode1+postFix1+count1)){
								changed = true;
								break;
							}
						}
					}
					if (changed == true){
						count1++;
						edited = true;
						editedCode = newCode1 + postFix1 + count1;
						overlength = editedCode.length() - maxCodeLength;
						if (overlength > 0) {
							if(overlength >= newCode1.length()){
								throw new DuplicateEntryException("codeWithoutType",newCode1 + postFix1 + count1);
							}
							else{
								newCode1 = newCode1.substring(0, newCode1.length() - overlength);
							}
						}
					}else{
						break;
					}
				}
				if((count1 >= 99)){
					throw new DuplicateEntryException("codeWithoutType",newCode1 + postFix1 + count1);
				}
				if(edited == true){
					newObjectCodes.add(newCode1 + postFix1 + count1);
				}else {
					newObjectCodes.add(newCode1);
				}
			}
		}
		
		
		// The codes reserved by the check pass are discarded so that the saving pass can reserve
		// codes again from scratch.
		newObjectCodes.clear();
		
		// Saving pass: each copy gets its generated code, the source's comment, name, stretch km
		// values and object type, STATUS_NEW and the current person and time, and is then saved.
		for (CDESObjectImpl original : objectsToCopy) {
			CDESObjectImpl copy = new CDESObjectImpl();

			if(fromOtherProject){
					String newCode1 = original.getCodeWithoutType();
					if(newCode1.length()>maxCodeLength){
						newCode1 = newCode1.substring(0, maxCodeLength);
					}
					
					String postFix1 = "~";
					int count1 = 1;
					boolean edited = false;

					while (count1 < 99){
						boolean changed = false;
						for (CDESObjectImpl object : olistObjects) {
							if ((edited == false && object.getCodeWithoutType().equals(newCode1)) || (edited == true && object.getCodeWithoutType().equals(newCode1+postFix1+count1))){
								changed = true;
								break;
							}
						}
						if(changed == false){
							for (String noc : newObjectCodes){
								if ((!edited && noc.equals(newCode1)) || noc.equals(newCode1+postFix1+count1)){
									changed = true;
									break;
								}
							}
						}
						if (changed == true){
							count1++;
							edited = true;
							editedCode = newCode1 + postFix1 + count1;
							overlength = editedCode.length() - maxCodeLength;
							if (overlength > 0) {
								if(overlength >= newCode1.length()){
									throw new DuplicateEntryException("codeWithoutType",newCode1 + postFix1 + count1);
								}
								else{
									newCode1 = newCode1.substring(0, newCode1.length() - overlength);
								}
							}
						}else{
							newObjectCodes.add(newCode1 + postFix1 + count1);
							break;
						}
					}
					if(edited == true){
						copy.setCodeWithoutType(newCode1 + postFix1 + count1);
						newObjectCodes.add(newCode1 + postFix1 + count1);
					}else {
						copy.setCodeWithoutType(newCode1);
						newObjectCodes.add(newCode1);
					}
			} else {
				boolean findingUniqueCode = true;
				count = 0;
				code = original.getCodeWithoutType();
				
				newCode = code;
				if (newCode.length() >= maxCodeLength) {
					// Take only the first maxCodeLength characters of the String
					newCode = newCode.substring(0, maxCodeLength);
				}
				postfix = "~";
				resultCode = null;
				while (findingUniqueCode && count < 99) {
					
					editedCode = newCode + postfix + count;
					overlength = editedCode.length() - maxCodeLength;
					if (overlength > 0) {
						newCode = newCode.substring(0, newCode.length() - overlength);
					}
					boolean foundSameCode = false;
					for (CDESObjectImpl object : olistObjects) {
						if (object.getCodeWithoutType().equals(newCode + postfix + count)) {
							foundSameCode = true;
							break;
						}
					}
					if(!foundSameCode){
						for (String noc : newObjectCodes){
							if (noc.equals(newCode + postfix + count)){
								foundSameCode = true;
								break;
							}
						}
					}
					
					if (foundSameCode) {
						count++;
					} else {
						resultCode = newCode + postfix + count;
						newObjectCodes.add(resultCode);
						findingUniqueCode = false;
					}
				}
				copy.setCodeWithoutType(resultCode);
			}
			
			copy.setComment(original.getComment());
			copy.setName(original.getName());
			copy.setObjectList(olist);
			copy.setStretchKmFrom(original.getStretchKmFrom());
			copy.setStretchKmTo(original.getStretchKmTo());
			copy.setModifiedDate(new Date(System.currentTimeMillis()));
			copy.setModifiedBy(organisationPersonDAO.get(organisationPersonId));
			copy.setModified(CDESObjectImpl.STATUS_NEW);
			copy.setObjectType(original.getObjectType());

			copy = objectDAO.save(copy);

			// Only same-project copies carry planners. A planner's assigned participation is
			// copied only when the destination sub-project is not among its excluded sub-projects,
			// and positions whose participation excludes it are skipped; review cycle instances
			// are not copied here. The copy is then added to the list's object map, while copies
			// from another project are saved without planners and without that map entry.
			if (!fromOtherProject) {
					ArrayList<ObjectPlannerImpl> originalPlanners = new ArrayList<ObjectPlannerImpl>(original.getAllObjectPlanners());
					HashMap<Integer, ObjectPlannerImpl> plannerCopies = new HashMap<Integer, ObjectPlannerImpl>();
					for (ObjectPlannerImpl originalPlanner : originalPlanners) {

						if (originalPlanner.isInactive()) {
							continue;
						}

						ObjectPlannerImpl plannerCopy = new ObjectPlannerImpl();
						plannerCopy.setArea(originalPlanner.getArea());
						plannerCopy.setCode(originalPlanner.getCode());
						plannerCopy.setObject(copy);
						plannerCopy.setObjectPlannerDefinition(originalPlanner.getObjectPlannerDefinition());
						if(originalPlanner.getPlanner()!= null && !originalPlanner.getPlanner().getExcludedSubProjects().containsKey(destinationSubProject.getId())){
							plannerCopy.setPlanner(originalPlanner.getPlanner());
						}						
						plannerCopy = objectPlannerDAO.save(plannerCopy);
						ArrayList<ObjectPlannerPositionImpl> originalPositions = new ArrayList<ObjectPlannerPositionImpl>(
								originalPlanner.getPositionsSortedByName());

						for (ObjectPlannerPositionImpl originalPosition : originalPositions) {
							//Prüfen, ob es Planer gibt, die mit diesem SubProject ausgeschlossen sind
							if (originalPosition.getProjectParticipation() != null && 
									originalPosition.getProjectParticipation().getExcludedSubProjects().containsKey(destinationSubProject.getId())) {
								continue;
							}
							ObjectPlannerPositionImpl positionCopy = new ObjectPlannerPositionImpl();
							positionCopy.setObjectPlanner(plannerCopy);
							positionCopy.setObjectPlannerPositionDefinition(originalPosition.getObjectPlannerPositionDefinition());
							positionCopy.setProjectParticipation(originalPosition.getProjectParticipation());
							positionCopy.setRole(originalPosition.getRole());

							positionCopy = objectPlannerDAO.save(positionCopy);
						}
						plannerCopy = objectPlannerDAO.update(plannerCopy);

						plannerCopies.put(plannerCopy.getId(), plannerCopy);

					}
					copy.setObjectPlanners(plannerCopies);
					
					olist.getObjects().put(copy.getId(), copy);
			}
		}
	}

	@Override
	public void deleteObjectTypeDefault(ObjectTypeDefault object) {
		this.objectTypeDAO.deleteObjectTypeDefault(object);
	}

	@Override
	public ObjectTypeDefault getObjectTypeDefault(Integer objectId) {
		return this.objectTypeDAO.getObjectTypeDefault(objectId);
	}

	@Override
	public ObjectTypeDefault insertObjectTypeDefault(ObjectTypeDefault objectTypeDefault) {
		return this.objectTypeDAO.insertObjectTypeDefault(objectTypeDefault);
	}

	@Override
	public ObjectTypeDefault updateObjectTypeDefault(ObjectTypeDefault object) {
		return this.objectTypeDAO.updateObjectTypeDefault(object);
	}

	@Override
	public ObjectType getObjectType(Integer id) {
		return this.objectTypeDAO.getObjectType(id);
	}

	@Override
	public ObjectType insertObjectType(ObjectType objectType) {
		return this.objectTypeDAO.insertObjectType(objectType);
	}

	@Override
	public ObjectType updateObjectType(ObjectType objectType) {
		return this.objectTypeDAO.updateObjectType(objectType);
	}

	@Override
	public void deleteObjectType(ObjectType objectType) {
		this.objectTypeDAO.deleteObjectType(objectType);
	}

	/**
	 * Syncs a network's object types from an edited list. An entry is handled when it has an id,
	 * or both a non-empty name and a non-empty code; it is tied to the network and master data
	 * set, then inserted when new, deleted when it exists but was blanked, or updated otherwise.
	 * New entries with a blank name or code are ignored.
	 */
	@Override
	public void updateNetworkObjectTypes(Integer networkId, List<ObjectType> objectTypes, Integer masterDataSetId) {
		MasterDataSet masterDataSet= masterDataSetDAO.getMasterDataSet(masterDataSetId);
		Network network= networkDAO.get(networkId);
		for(ObjectType ot:objectTypes) {
			if(ot.getId() != null || (ot.getName() != null && ot.getName().length()!=0 && ot.getCode() != null && ot.getCode().length()!=0)) {
				ot.setNetwork(network);
				ot.setMasterDataSet(masterDataSet);
				if(ot.getId() == null) {
					objectTypeDAO.insertObjectType(ot);
				}else {
					if(ot.getName() == null || ot.getName().length() == 0 || ot.getCode() == null || ot.getCode().length() == 0) {
						objectTypeDAO.deleteObjectType(ot);
						
					}else {
						objectTypeDAO.updateObjectType(ot);						
					}
				}				
			}
		}
	}

	/**
	 * Saves default object types for a network type. An entry needs a non-empty code and name;
	 * others are skipped and nothing is deleted. An id that is null or negative means new: the
	 * entry is inserted and added to the network type's map under its new id; otherwise it is
	 * updated.
	 */
	@Override
	public void updateObjectTypesDefault(List<ObjectTypeDefault> otdList, NetworkType networkType) {
		for(ObjectTypeDefault otd:otdList) {
			if(otd.getCode() != null && otd.getCode().length()!=0&&otd.getName() != null && otd.getName().length()!=0 ) {
				if(otd.getId() == null || otd.getId() < (Integer)0) {
					otd.setNetworkType(networkType);
					otd = objectTypeDAO.insertObjectTypeDefault(otd);
					networkType.getObjectTypeDefaults().put(otd.getId(), otd);
				}
				else {
					objectTypeDAO.updateObjectTypeDefault(otd);
				}
			}
		}	
	}

	@Override
	public boolean isObjectTypeDeletable(Integer objectTypeId) {
		return objectTypeDAO.isObjectTypeDeletable(objectTypeId);
	}

	/**
	 * The DAO needs the edit list id, so it is read from the sub-project first.
	 */
	@Override
	public ReleasedObjectPlanner getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(Integer objectPlannerImplId, Integer subProjectId) {
		Integer objectListImplId = this.subProjectDAO.get(subProjectId).getEditObjectList().getId();
		return objectPlannerDAO.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(objectPlannerImplId, objectListImplId);
	}

	@Override
	public ReleasedCDESObject getLastReleasedObjectFromInvalidatedObject(Integer objectImplId) {
		return objectDAO.getLastReleasedObjectFromInvalidatedObject(objectImplId);
	}

	public void setProjectOperations(ProjectOperations projectOperations) {
		this.projectOperations = projectOperations;
	}

	public void setPersonOperations(PersonOperations personOperations) {
		this.personOperations = personOperations;
	}

	@Override
	public List getObjectPlannerPositionsByObjectPlannerId(Integer objectPlannerImplId) {
		return objectPlannerDAO.getObjectPlannerPositionsByObjectPlannerId(objectPlannerImplId);
	}

	@Override
	public List getAllReleasedObjectPlannersFromUnreleased(Integer objectPlannerImplId) {
		return objectPlannerDAO.getAllReleasedObjectPlannersFromUnreleased( objectPlannerImplId);
	}

	/**
	 * True when the participation sits on an unreleased planner position of the sub-project or,
	 * failing that, on a position in its active release; false when neither query finds one, or
	 * when there is no release and the first query is empty.
	 */
	@Override
	public boolean isParticipationAssignedInObjectPlanners(Integer subProjectId, Integer projectParticipationId) {

		List unreleasedPlanners = this.objectPlannerDAO.getUnreleasedObjectPlannerPositionsByParticipation(subProjectId, projectParticipationId);
		
		if(unreleasedPlanners != null && unreleasedPlanners.size()> 0){
			return true;
		} else {
			SubProject sp = this.subProjectDAO.get(subProjectId);
			if(sp.getActiveObjectList() != null){
				List releasedPlanners = this.objectPlannerDAO.getReleasedObjectPlannerPositionByParticipation(projectParticipationId, sp.getActiveObjectList().getId());
				if(releasedPlanners != null && releasedPlanners.size() > 0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Replaces the template's network links wholesale with the given networks; only the template
	 * is updated, and the networks' own maps are left as they are.
	 */
	@Override
	public void updateObjectPlannerDefinitionTemplateNetworks(Integer objectPlannerDefinitionTemplateId, List<Network> selectedNetworks) {
		ObjectPlannerDefinitionTemplate template = objectPlannerDefinitionDAO.getObjectPlannerDefinitionTemplate(objectPlannerDefinitionTemplateId);
		template.getNetworks().clear();
		
		for(Network n :  selectedNetworks){
			template.getNetworks().put(n.getId(), n);
		}
		
		this.objectPlannerDefinitionDAO.update(template);
	}

	
	/**
	 * Deep-copies a sub-project's edit list and its released lists into another sub-project and
	 * records each old-to-new id in the container. Review cycle instances are copied first,
	 * because planners look up their copied instance through the container's id map. Active and
	 * inactivated objects keep their flags, markers and stamps; the source's inactivated map must
	 * exist.
	 */
	@Override
	public SubProjectCopyContainer insertCopyOfObjectListWithSubElements(Integer sourceSubProjectId,
			Integer destinationSubProjectId,
			SubProjectCopyContainer subProjectCopyContainer) {
		SubProject sourceSubProject = subProjectDAO.get(sourceSubProjectId);
		SubProject destinationSubProject = subProjectDAO.get(destinationSubProjectId);
		ObjectListImpl olistSource =	sourceSubProject.getEditObjectList();
		ObjectListImpl olistDest = new ObjectListImpl();
		olistDest.setSubProject(destinationSubProject);
		olistDest.setVersion(olistSource.getVersion());
		olistDest = objectListDAO.save(olistDest);
		olistDest.setObjects(new HashMap<Integer, CDESObjectImpl>());
		destinationSubProject.setEditObjectList(olistDest);
		
		subProjectCopyContainer = reviewCycleOperations.insertCopyOfReviewCycleInstancesWithSubElements(sourceSubProjectId, destinationSubProjectId, subProjectCopyContainer);
		
		List<CDESObjectImpl> unreleasedObjects = new ArrayList<CDESObjectImpl>(olistSource.getObjects().values());
		unreleasedObjects.addAll(olistSource.getInactivatedObjects().values());
		for (CDESObjectImpl sourceObject : unreleasedObjects) {
			CDESObjectImpl destObject = new CDESObjectImpl();
			destObject.setCodeWithoutType(sourceObject.getCodeWithoutType());
			destObject.setComment(sourceObject.getComment());
			destObject.setInactive(sourceObject.isInactive());
			destObject.setModified(sourceObject.getModified());
			destObject.setModifiedBy(sourceObject.getModifiedBy());
			destObject.setModifiedDate(sourceObject.getModifiedDate());
			destObject.setName(sourceObject.getName());
			destObject.setObjectList(olistDest);
			destObject.setObjectType(sourceObject.getObjectType());
			destObject.setStretchKmFrom(sourceObject.getStretchKmFrom());
			destObject.setStretchKmTo(sourceObject.getStretchKmTo());
			destObject = objectDAO.save(destObject);
			olistDest.getObjects().put(destObject.getId(), destObject);
			subProjectCopyContainer.getObjectImplIds().put(sourceObject.getId(), destObject.getId());
			destObject.setObjectPlanners(new HashMap<Integer, ObjectPlannerImpl>());
			// The result of getAllObjectPlanners is cast to List, so it must be a List at runtime
			// or the cast fails with ClassCastException.
			List<ObjectPlannerImpl> objectPlanners = (List<ObjectPlannerImpl>) sourceObject.getAllObjectPlanners();
			
			for(ObjectPlannerImpl sourceObjectPlanner: objectPlanners){
				ObjectPlannerImpl destObjectPlanner = new ObjectPlannerImpl();
				destObjectPlanner.setArea(sourceObjectPlanner.getArea());
				destObjectPlanner.setChanged(sourceObjectPlanner.getChanged());
				destObjectPlanner.setCode(sourceObjectPlanner.getCode());
				destObjectPlanner.setInactive(sourceObjectPlanner.isInactive());
				destObjectPlanner.setObject(destObject);
				destObjectPlanner.setObjectPlannerDefinition(sourceObjectPlanner.getObjectPlannerDefinition());
				destObjectPlanner.setPlanner(sourceObjectPlanner.getPlanner());
				if (sourceObjectPlanner.getReviewCycleInstance() != null){
					// The copied review cycle instance is found by mapping the source instance id
					// through the container; planners without an instance stay without one.
					ReviewCycleInstanceImpl destRCI = reviewCycleOperations.getReviewCycleInstance(subProjectCopyContainer.getReviewCycleInstanceImplIds().get(sourceObjectPlanner.getReviewCycleInstance().getId()), false);
					destObjectPlanner.setReviewCycleInstance(destRCI);
				}
				destObjectPlanner = objectPlannerDAO.save(destObjectPlanner);
				destObjectPlanner.setPositions(new HashMap<Integer, ObjectPlannerPositionImpl>());
				subProjectCopyContainer.getObjectPlannerImplIds().put(sourceObjectPlanner.getId(), destObjectPlanner.getId());
				List<ObjectPlannerPositionImpl> positions = new ArrayList<ObjectPlannerPositionImpl>(sourceObjectPlanner.getPositions().values());
				for(ObjectPlannerPositionImpl sourcePosition: positions){
					ObjectPlannerPositionImpl destPosition = new ObjectPlannerPositionImpl();
					destPosition.setObjectPlanner(destObjectPlanner);
					destPosition.setObjectPlannerPositionDefinition(sourcePosition.getObjectPlannerPositionDefinition());
					destPosition.setProjectParticipation(sourcePosition.getProjectParticipation());
					destPosition.setRole(sourcePosition.getRole());
					destPosition = objectPlannerDAO.save(destPosition);
					destObjectPlanner.getPositions().put(destPosition.getId(), destPosition);
					subProjectCopyContainer.getObjectPlannerPositionImplIds().put(sourcePosition.getId(), destPosition.getId());
				}
				destObjectPlanner = objectPlannerDAO.update(destObjectPlanner);
				
				destObject.getObjectPlanners().put(destObjectPlanner.getId(), destObjectPlanner);
			}
			destObject = objectDAO.update(destObject);
			olistDest = objectListDAO.update(olistDest);
		}
		// Each released list is copied with the source's version, digest, digest type and
		// signature taken over as they are, and its released review cycle instances are copied
		// before its objects, so released planners can map their instance release ids. Released
		// objects and planners point at the copied live objects and planners through the
		// container's id maps, which is why the edit list is copied first.
		SortedSet<ReleasedObjectList> releasedObjectLists = sourceSubProject.getReleasedObjectLists();
		SortedSet<ReleasedObjectList> destinationRelObjectLists = new TreeSet<ReleasedObjectList>(new ReleasedObjectListVersionComparator());
		for(ReleasedObjectList sourceList : releasedObjectLists) {
			ReleasedObjectList destList = new ReleasedObjectList();
			destList.setDigest(sourceList.getDigest());
			destList.setDigestCalculatorType(sourceList.getDigestCalculatorType());
			destList.setObjectList(olistDest);
			destList.setSignature(sourceList.getSignature());
			destList.setSubProject(destinationSubProject);
			destList.setVersion(sourceList.getVersion());
			destList = objectListDAO.save(destList);
			subProjectCopyContainer.getObjectListReleaseIds().put(sourceList.getId(), destList.getId());
			destList.setObjects(new HashMap<Integer, ReleasedCDESObject>());
			subProjectCopyContainer = reviewCycleOperations.insertCopyOfReleasedReviewCycleInstancesWithSubElements(sourceList, destList, subProjectCopyContainer);
			
			List<ReleasedCDESObject> releasedObjects = new ArrayList<ReleasedCDESObject>(sourceList.getObjects().values());
			for (ReleasedCDESObject sourceObject : releasedObjects) {
				ReleasedCDESObject destObject = new ReleasedCDESObject();
				destObject.setCodeWithoutType(sourceObject.getCodeWithoutType());
				destObject.setComment(sourceObject.getComment());
				destObject.setModified(sourceObject.getModified());
				destObject.setName(sourceObject.getName());
				destObject.setObjectList(destList);
				destObject.setObjectType(sourceObject.getObjectType());
				destObject.setStretchKmFrom(sourceObject.getStretchKmFrom());
				destObject.setStretchKmTo(sourceObject.getStretchKmTo());
				destObject.setDigest(sourceObject.getDigest());
				destObject.setDigestCalculatorType(sourceObject.getDigestCalculatorType());
				CDESObjectImpl unreleasedDestinationObject = objectDAO.getCDESObject(subProjectCopyContainer.getObjectImplIds().get(sourceObject.getObject().getId()));
				destObject.setObject(unreleasedDestinationObject);
				destObject = objectDAO.save(destObject);
				destObject.setObjectPlanners(new HashMap<Integer, ReleasedObjectPlanner>());
				
				
				List<ReleasedObjectPlanner> objectPlanners = new ArrayList<ReleasedObjectPlanner>(sourceObject.getObjectPlanners().values());
				for (ReleasedObjectPlanner sourceObjectPlanner : objectPlanners) {
					ReleasedObjectPlanner destObjectPlanner = new ReleasedObjectPlanner();
					
					destObjectPlanner.setObjectPlanner(objectPlannerDAO.getObjectPlanner(subProjectCopyContainer.getObjectPlannerImplIds().get(sourceObjectPlanner.getObjectPlanner().getId())));
					
					destObjectPlanner.setArea(sourceObjectPlanner.getArea());
					destObjectPlanner.setChanged(sourceObjectPlanner.getChanged());
					destObjectPlanner.setCode(sourceObjectPlanner.getCode());
					destObjectPlanner.setObject(destObject);
					destObjectPlanner.setObjectPlannerDefinition(sourceObjectPlanner.getObjectPlannerDefinition());
					destObjectPlanner.setPlanner(sourceObjectPlanner.getPlanner());
					if(sourceObjectPlanner.getReviewCycleInstance()!=null){
						ReviewCycleInstanceRelease destRCI = reviewCycleOperations.getReleasedReviewCycleInstance(subProjectCopyContainer.getReviewCycleInstanceReleaseIds().get(sourceObjectPlanner.getReviewCycleInstance().getId()), false);
						destObjectPlanner.setReviewCycleInstance(destRCI);
					}
					destObjectPlanner = objectPlannerDAO.save(destObjectPlanner);
					destObjectPlanner.setPositions(new HashMap<Integer, ReleasedObjectPlannerPosition>());
					subProjectCopyContainer.getObjectPlannerReleaseIds().put(sourceObjectPlanner.getId(), destObjectPlanner.getId());
					List<ReleasedObjectPlannerPosition> positions = new ArrayList<ReleasedObjectPlannerPosition>(sourceObjectPlanner.getPositions().values());
					for(ReleasedObjectPlannerPosition sourcePosition: positions){
						ReleasedObjectPlannerPosition destPosition = new ReleasedObjectPlannerPosition();
						destPosition.setObjectPlanner(destObjectPlanner);
						destPosition.setObjectPlannerPositionDefinition(sourcePosition.getObjectPlannerPositionDefinition());
						destPosition.setProjectParticipation(sourcePosition.getProjectParticipation());
						destPosition.setRole(sourcePosition.getRole());
						destPosition = objectPlannerDAO.save(destPosition);
						destObjectPlanner.getPositions().put(destPosition.getId(), destPosition);
					}
					destObjectPlanner = objectPlannerDAO.update(destObjectPlanner);
					destObject.getObjectPlanners().put(destObjectPlanner.getId(), destObjectPlanner);
				}
				destObject = objectDAO.update(destObject);
				destList.getObjects().put(destObject.getId(), destObject);
			}
			destList = objectListDAO.update(destList);
			destinationRelObjectLists.add(destList);
		}
		// The destination's released lists are replaced by the copies, held in a TreeSet with the
		// same version comparator that releaseObjectList uses.
		destinationSubProject.setReleasedObjectLists(destinationRelObjectLists);
		subProjectDAO.update(destinationSubProject);
		return subProjectCopyContainer;
	}

	/**
	 * Builds the selection tree for an as-built takeover: each object of the source edit list,
	 * sorted by code, with its active planners sorted by code when the comparator can be built.
	 * Objects and planners already referenced from the destination are marked as copied. A planner
	 * not yet copied is flagged as duplicated when the destination copy of its object already has
	 * a planner with that code, and an uncopied object is flagged when the destination edit list
	 * already contains its code.
	 */
	@Override
	public List<AsBuiltObjectTO> getAsBuiltReferences(Integer sourceSubProjectId, Integer destSubProjectId) {
		SubProject sourceSubProject = this.subProjectDAO.get(sourceSubProjectId);
		List<CDESObjectImpl> sourceObjects = new ArrayList<CDESObjectImpl>(sourceSubProject.getEditObjectList().getObjects().values());
		Collections.sort(sourceObjects, new ObjectCodeComparator());
		SubProject destSubProject = this.subProjectDAO.get(destSubProjectId);
		// The country's two-letter code is passed to Locale as the language, and the resulting
		// I18n instance is handed to the planner transfer objects.
		Locale locale = new Locale(sourceSubProject.getProject().getLocalisation().getCountry().getCode2());
		I18n i18n = I18nFactory.getI18n(locale);
		Comparator objectPlannerComparator = null;
		POJOComparatorFactory fac = new POJOComparatorFactory(locale);
		// If the comparator cannot be built the error is logged and the planners are listed
		// unsorted.
		try {
			objectPlannerComparator = fac.getComparator(ObjectPlanner.class,"code",false);
			} catch (InvalidExpressionSyntaxException e) {
				log.error("Can't get comparator for class [" + ObjectPlanner.class+ "]: ", e);
				}
		Collection<CDESObjectImpl> destinationCopiedObjects = objectDAO.getAllAsBuiltReferences(sourceSubProjectId, destSubProjectId);
		// Already copied entities are indexed by the id of the source they reference, so a lookup
		// by source id tells whether it was taken over and which destination entity holds it.
		HashMap<Integer, CDESObjectImpl> alreadyCopiedObjects = new HashMap<Integer, CDESObjectImpl>();
		for(CDESObjectImpl obj : destinationCopiedObjects){
			alreadyCopiedObjects.put(obj.getAsBuiltReference().getId(), obj);
		}
		Collection<ObjectPlannerImpl> destinationCopiedObjectPlanners = objectPlannerDAO.getAllAsBuiltReferences(sourceSubProjectId, destSubProjectId);
		HashMap<Integer, ObjectPlannerImpl> alreadyCopiedObjectPlanners = new HashMap<Integer, ObjectPlannerImpl>();
		for(ObjectPlannerImpl op : destinationCopiedObjectPlanners){
			alreadyCopiedObjectPlanners.put(op.getAsBuiltReference().getId(), op);
		}
		List<AsBuiltObjectTO> ret = new ArrayList<AsBuiltObjectTO>();
		for(CDESObjectImpl object : sourceObjects){
			List<ObjectPlannerImpl> objectPlanners = new ArrayList<ObjectPlannerImpl>(object.getObjectPlanners().values());
			if(objectPlannerComparator != null) Collections.sort(objectPlanners, objectPlannerComparator);
			if(alreadyCopiedObjects.containsKey(object.getId())){
				AsBuiltObjectTO objectTO = new AsBuiltObjectTO(object, true);
				for(ObjectPlannerImpl op : objectPlanners){
					if(alreadyCopiedObjectPlanners.containsKey(op.getId())){
						objectTO.getObjectPlanners().add(new AsBuiltObjectTO(op, true, i18n));
					} else {
						AsBuiltObjectTO destOpTO = new AsBuiltObjectTO(op, false, i18n);
						CDESObjectImpl destObject = alreadyCopiedObjects.get(object.getId());
						for(ObjectPlanner destObjectPlanner : (Collection<? extends ObjectPlanner>) destObject.getObjectPlanners().values()){
							if(destObjectPlanner.getCode().equals(op.getCode())){
								destOpTO.setDuplicatedCode(true);
								break;
							}
						}
						objectTO.getObjectPlanners().add(destOpTO);
					}
				}
				ret.add(objectTO);
			} else {
				AsBuiltObjectTO objectTO = new AsBuiltObjectTO(object, false);
				for(ObjectPlannerImpl op : objectPlanners){
					objectTO.getObjectPlanners().add(new AsBuiltObjectTO(op, false, i18n));
				}
				if(ObjectListHelper.containsObjectCode(destSubProject.getEditObjectList(), object)){
					objectTO.setDuplicatedCode(true);
				}
				ret.add(objectTO);
			}
		}
		return ret;
	}

	/**
	 * Takes over the selected source planners into the destination edit list as as-built copies,
	 * creating the edit list when it is missing. Objects without a selected planner are skipped;
	 * for the rest, an existing destination object that references the source is reused, otherwise
	 * a new one is created as STATUS_UNCHANGED with the current person and time.
	 */
	@Override
	public void insertAsBuiltReferences(List<AsBuiltObjectTO> sourceObjects, Integer destinationSubProjectId, Integer organisationPersonId) throws MissingContractorRoleException {
		SubProject destinationSubProject = this.subProjectDAO.get(destinationSubProjectId);
		Locale locale = new Locale(destinationSubProject.getProject().getLocalisation().getCountry().getCode2());
		I18n i18n = I18nFactory.getI18n(locale);
		java.util.Date now = Calendar.getInstance().getTime();
		ObjectListImpl olistDest = null;
		OrganisationPerson orgPerson = organisationPersonDAO.get(organisationPersonId);
		SubProject sourceSubProject = null;
		if(destinationSubProject.getEditObjectList() == null) {
			olistDest = new ObjectListImpl();
			olistDest.setSubProject(destinationSubProject);
			olistDest.setVersion(0);
			olistDest = objectListDAO.save(olistDest);
			olistDest.setObjects(new HashMap<Integer, CDESObjectImpl>());
		} else {
			olistDest = destinationSubProject.getEditObjectList();
			if(olistDest.getObjects() == null) olistDest.setObjects(new HashMap<Integer, CDESObjectImpl>());
		}
		for(AsBuiltObjectTO sourceObjectTO : sourceObjects){
			List<ObjectPlannerImpl> sourceObjectPlanners = new ArrayList<ObjectPlannerImpl>();
			for(AsBuiltObjectTO sourceObjectPlannerTO : sourceObjectTO.getObjectPlanners()){
				if(sourceObjectPlannerTO.isSelected()){
					sourceObjectPlanners.add(this.objectPlannerDAO.getObjectPlanner(sourceObjectPlannerTO.getId()));
				}
			}
			if(!sourceObjectPlanners.isEmpty()){
				CDESObjectImpl sourceObject = this.objectDAO.getCDESObject(sourceObjectTO.getId());
				// The first source object seen fixes the source sub-project, but only when the
				// destination has no as-built reference yet; that sub-project is stored on the
				// destination at the end.
				if(sourceSubProject == null && destinationSubProject.getAsBuiltReference() == null){
					sourceSubProject = sourceObject.getObjectList().getSubProject();
				}
				CDESObjectImpl destObject = this.objectDAO.getForAsBuiltReference(sourceObject.getId(), destinationSubProjectId);
				if(destObject == null){
					destObject = new CDESObjectImpl();
					destObject.setCodeWithoutType(sourceObject.getCodeWithoutType());
					destObject.setComment(sourceObject.getComment());
					destObject.setInactive(sourceObject.isInactive());
					destObject.setModified(CDESObjectImpl.STATUS_UNCHANGED);
					destObject.setModifiedBy(orgPerson);
					destObject.setModifiedDate(now);
					destObject.setName(sourceObject.getName());
					destObject.setObjectList(olistDest);
					destObject.setObjectType(sourceObject.getObjectType());
					destObject.setStretchKmFrom(sourceObject.getStretchKmFrom());
					destObject.setStretchKmTo(sourceObject.getStretchKmTo());
					destObject.setAsBuiltReference(sourceObject);
					destObject = objectDAO.save(destObject);
					olistDest.getObjects().put(destObject.getId(), destObject);
					destObject.setObjectPlanners(new HashMap<Integer, ObjectPlannerImpl>());					
				}
				
				for(ObjectPlannerImpl sourceObjectPlanner : sourceObjectPlanners){
					// Source planners without an assigned participation are skipped and only
					// logged.
					if(sourceObjectPlanner.getPlanner() == null){
						log.info("insertAsBuiltReferences: Ignoring  sourceObjectPlannerId [" + sourceObjectPlanner.getId() + "] because no planner is defined.");
						
						continue;
					}
					ObjectPlannerImpl destObjectPlanner = new ObjectPlannerImpl();
					destObjectPlanner.setArea(sourceObjectPlanner.getArea());
					destObjectPlanner.setChanged(0);
					destObjectPlanner.setCode(sourceObjectPlanner.getCode());
					destObjectPlanner.setInactive(sourceObjectPlanner.isInactive());
					destObjectPlanner.setObject(destObject);
					destObjectPlanner.setObjectPlannerDefinition(sourceObjectPlanner.getObjectPlannerDefinition());
					destObjectPlanner.setAsBuiltReference(sourceObjectPlanner);
					// The copy is saved first so its positions can refer to it; the assigned
					// planner set here is replaced by the contractor's as-built planner
					// participation further down.
					destObjectPlanner = objectPlannerDAO.save(destObjectPlanner);
					destObjectPlanner.setPlanner(sourceObjectPlanner.getPlanner());
					destObjectPlanner.setPositions(new HashMap<Integer, ObjectPlannerPositionImpl>());
					// The destination sub-project is taken out of the excluded sub-projects of the
					// planner participation and of each position participation, so those
					// participations apply to it again.
					if(sourceObjectPlanner.getPlanner().getExcludedSubProjects().containsKey(destinationSubProjectId)){
						sourceObjectPlanner.getPlanner().getExcludedSubProjects().remove(destinationSubProjectId);

						log.info("insertAsBuiltReferences: Removing planner projectParticipation [" + sourceObjectPlanner.getPlanner().getId() + "] from excludedSubProjectsList for subProject [" + destinationSubProjectId + "]");
					}
					ProjectParticipation contractor = null;
					List<ObjectPlannerPositionImpl> positions = new ArrayList<ObjectPlannerPositionImpl>(sourceObjectPlanner.getPositions().values());
					// Positions are copied one to one, and the participation of the last position
					// whose participation role is a contractor role becomes the contractor. Each
					// source position must have a participation. Without a contractor the method
					// stops with MissingContractorRoleException.
					for(ObjectPlannerPositionImpl sourcePosition : positions){
						ObjectPlannerPositionImpl destPosition = new ObjectPlannerPositionImpl();
						destPosition.setObjectPlanner(destObjectPlanner);
						destPosition.setObjectPlannerPositionDefinition(sourcePosition.getObjectPlannerPositionDefinition());
						destPosition.setProjectParticipation(sourcePosition.getProjectParticipation());
						destPosition.setRole(sourcePosition.getRole());
						destPosition = objectPlannerDAO.save(destPosition);
						destObjectPlanner.getPositions().put(destPosition.getId(), destPosition);
						if(sourcePosition.getProjectParticipation().getRole().isContractorRole()){
							contractor = sourcePosition.getProjectParticipation();
						}
						if(sourcePosition.getProjectParticipation().getExcludedSubProjects().containsKey(destinationSubProjectId)){
							sourcePosition.getProjectParticipation().getExcludedSubProjects().remove(destinationSubProjectId);
	
							log.info("insertAsBuiltReferences: Removing objectPlannerPosition projectParticipation [" + sourcePosition.getProjectParticipation().getId() + "] from excludedSubProjectsList for subProject [" + destinationSubProjectId + "]");
						}
					}
					if(contractor == null){
						throw new MissingContractorRoleException();
					}
					// Each contractor gets one as-built planner participation, created the first
					// time it is needed and reused afterwards. It takes the source planner's role
					// and a translated fixed comment, copies the contractor's attachment mail
					// address, customer id, mail flag, organisation, project, status, excluded
					// sub-projects and participants, is inserted through projectOperations and
					// stored on the contractor.
					ProjectParticipation contractorPlannerRole = contractor.getAsBuiltPlannerParticipation();
					if(contractorPlannerRole == null){
						contractorPlannerRole = new ProjectParticipation();
						Role plannerRole = sourceObjectPlanner.getPlanner().getRole();
						contractorPlannerRole.setRole(plannerRole);
						contractorPlannerRole.setAttachmentEmailAddress(contractor.getAttachmentEmailAddress());
						contractorPlannerRole.setComment(i18n.tr("Automatisch erzeugte Planerrolle bei Bestandsübernahme."));
						contractorPlannerRole.setCustomerId(contractor.getCustomerId());
						contractorPlannerRole.setExcludedSubProjects(new HashMap<Integer, SubProject>());
						contractorPlannerRole.setMailReciever(contractor.isMailReciever());
						contractorPlannerRole.setOrganisation(contractor.getOrganisation());
						contractorPlannerRole.setProject(contractor.getProject());
						contractorPlannerRole.setStatus(contractor.getStatus());
						List<SubProject> excludedSubProjects = new ArrayList<SubProject>(contractor.getExcludedSubProjects().values());
						List<ProjectParticipant> participants = new ArrayList<ProjectParticipant>();
						Collection<ProjectParticipant> sourceParticipants = contractor.getProjectParticipants().values();
						for(ProjectParticipant sourcePart : sourceParticipants){
							ProjectParticipant destPart = new ProjectParticipant();
							destPart.setMainParticipant(sourcePart.isMainParticipant());
							destPart.setOrganisationPerson(sourcePart.getOrganisationPerson());
							participants.add(destPart);
						}

						contractorPlannerRole = projectOperations.insertProjectParticipation(contractorPlannerRole, participants, excludedSubProjects, organisationPersonId);
						contractor.setAsBuiltPlannerParticipation(contractorPlannerRole);
						projectParticipationDAO.update(contractor);
					}
					destObjectPlanner.setPlanner(contractorPlannerRole);
					destObjectPlanner = objectPlannerDAO.update(destObjectPlanner);
					destObject.getObjectPlanners().put(destObjectPlanner.getId(), destObjectPlanner);
				}
				destObject = objectDAO.update(destObject);
				olistDest = objectListDAO.update(olistDest);
			}
		}
		if(sourceSubProject != null){
			destinationSubProject.setAsBuiltReference(sourceSubProject);
		}
		destinationSubProject = subProjectDAO.update(destinationSubProject);
	}

	/**
	 * Lists the edit list's objects that carry an as-built reference, sorted by code, each with
	 * those of its active planners that carry one as well. A planner is flagged as having document
	 * versions when one of its documents has a version set. An edit list without an object map
	 * yields an empty result.
	 */
	@Override
	public List<AsBuiltObjectTO> getAsBuiltObjects(Integer subProjectId) {
		SubProject sp = this.subProjectDAO.get(subProjectId);
		Locale locale = new Locale(sp.getProject().getLocalisation().getCountry().getCode2());
		I18n i18n = I18nFactory.getI18n(locale);
		Comparator objectPlannerComparator = null;
		POJOComparatorFactory fac = new POJOComparatorFactory(locale);
		try {
			objectPlannerComparator = fac.getComparator(ObjectPlanner.class,"code",false);
			}
		catch (InvalidExpressionSyntaxException e) {
				log.error("Can't get comparator for class [" + ObjectPlanner.class+ "]: ", e);
			}
		List<CDESObjectImpl> objects = sp.getEditObjectList().getObjects() !=null ? new ArrayList<CDESObjectImpl>(sp.getEditObjectList().getObjects().values()) : new ArrayList<CDESObjectImpl>();
		List<AsBuiltObjectTO> ret = new ArrayList<AsBuiltObjectTO>();
		Collections.sort(objects, new ObjectCodeComparator());
		for(CDESObjectImpl object : objects){
			if(object.getAsBuiltReference() == null){
				continue;
			}
			AsBuiltObjectTO objectTO = new AsBuiltObjectTO(object, true);
			List<ObjectPlannerImpl> objectPlanners = new ArrayList<ObjectPlannerImpl>(object.getObjectPlanners().values());
			
			if(objectPlannerComparator != null) Collections.sort(objectPlanners, objectPlannerComparator);
			for(ObjectPlannerImpl objectPlanner : objectPlanners){
				if(objectPlanner.getAsBuiltReference() == null){
					continue;
				}
				AsBuiltObjectTO objectPlannerTO = new AsBuiltObjectTO(objectPlanner, true, i18n);
				if(objectPlanner.getDocuments() != null && !objectPlanner.getDocuments().isEmpty()){
					List<DocumentImpl> documents = new ArrayList<DocumentImpl>(objectPlanner.getDocuments().values());
					for(DocumentImpl doc : documents){
						if(doc.isVersionSet()){
							objectPlannerTO.setHasDocumentVersions(true);
						}
					}
				}
				objectTO.getObjectPlanners().add(objectPlannerTO);
			}
			ret.add(objectTO);
		}
		return ret;
	}

	/**
	 * Applies the user's choices to planners already taken over, skipping those whose transfer
	 * object reports released versions. The first position with a contractor role gives the
	 * contractor, and none raises MissingContractorRoleException. Selected planners get the
	 * source's planner back when they have none or a different one; unselected planners whose
	 * planner has no contractor role switch to the contractor's as-built participation. The review
	 * cycle instance follows the transfer object's id, and a null id clears it. The planner is
	 * updated only when something changed.
	 */
	@Override
	public void updateAsBuiltReferences(List<AsBuiltObjectTO> objectTOs, Integer destinationSubProjectId, Integer organisationPersonId) throws MissingContractorRoleException {
		for(AsBuiltObjectTO objectTO : objectTOs){
			for(AsBuiltObjectTO objectPlannerTO : objectTO.getObjectPlanners()){
				if(objectPlannerTO.isHasReleasedVersions()){
					continue;
				}
				ObjectPlannerImpl op = objectPlannerDAO.getObjectPlanner(objectPlannerTO.getId());
				ProjectParticipation contractor = null;
				ProjectParticipation contractorPlannerParticipation = null;
				Collection<ObjectPlannerPosition> positions = op.getPositions().values();
				for(ObjectPlannerPosition position : positions){
					if(position.getRole().isContractorRole()){
						contractor = position.getProjectParticipation();
						contractorPlannerParticipation = contractor.getAsBuiltPlannerParticipation();
						break;
					}
				}
				if(contractor == null){
					throw new MissingContractorRoleException();
				}
				boolean hasChanged = false;
				if(objectPlannerTO.isSelected()){
					if(op.getPlanner() == null || (op.getAsBuiltReference().getPlanner() != null && !op.getPlanner().getId().equals(op.getAsBuiltReference().getPlanner().getId()))){
						op.setPlanner(op.getAsBuiltReference().getPlanner());
						hasChanged = true;
					}
				} else if(!objectPlannerTO.isSelected() && op.getPlanner() != null && !op.getPlanner().getRole().isContractorRole()){
					op.setPlanner(contractorPlannerParticipation);
					hasChanged = true;
				}
				if((op.getReviewCycleInstance() == null && objectPlannerTO.getReviewCycleInstanceId() != null)
						|| (op.getReviewCycleInstance() != null
							&& (objectPlannerTO.getReviewCycleInstanceId() == null 
							|| !objectPlannerTO.getReviewCycleInstanceId().equals(op.getReviewCycleInstance().getId())))){
					ReviewCycleInstance newInstance = null;
					if(objectPlannerTO.getReviewCycleInstanceId() != null){
						newInstance = reviewCycleOperations.getReviewCycleInstance(objectPlannerTO.getReviewCycleInstanceId(), false);
					}
					op.setReviewCycleInstance(newInstance);
					hasChanged = true;
				}
				if(hasChanged){
					objectPlannerDAO.update(op);
				}
			}
		}
	}

	/**
	 * Lists, per as-built object in the active release, the source documents that can be taken
	 * over or already were; without an active release the list is empty. Released objects and
	 * planners without an as-built reference are skipped, as are planners without an assigned
	 * participation, and the user must be a participant of the planner's participation to see its
	 * documents. Results are keyed by object id, so their order follows the HashMap.
	 */
	@Override
	public List getAsBuiltObjectsWithDocuments(Integer subProjectId, Integer organisationPersonId) {
		SubProject sp = subProjectDAO.get(subProjectId);
		NumberCalculator calc = planDeliverCatalogueOperations.getDocumentNumberCalculator();
		// internationalization
		I18nFactory.getI18n(new Locale(sp.getProject().getLocalisation().getCountry().getCode2()));
		if(sp.getActiveObjectList() == null){
			return new ArrayList<AsBuiltDocumentTO>();
		}
		
		HashMap<Integer, AsBuiltObjectTO> objectMap = new HashMap<Integer, AsBuiltObjectTO>();
		List<ReleasedCDESObject> releasedObjects = new ArrayList<ReleasedCDESObject>(sp.getActiveObjectList().getObjects().values());
		Collections.sort(releasedObjects, new ObjectCodeComparator());
		// Destination version names seen so far across all objects; when a new entry hits a name
		// already present, both entries are set to STATUS_NAME_CONFLICT.
		HashMap<String, AsBuiltDocumentTO> uniqueDocumentVersionNameMap = new HashMap<String, AsBuiltDocumentTO>();
		for(ReleasedCDESObject object : releasedObjects){
			HashMap<Integer, AsBuiltDocumentTO> dvs = new HashMap<Integer, AsBuiltDocumentTO>();
			if(object.getObject().getAsBuiltReference() == null){
				continue;
			}
			Collection<ReleasedObjectPlanner> objectPlanners = object.getObjectPlanners().values();
			SubProject sourceSubProject = null;
			List<AsBuiltDocumentTO> documentVersions = new ArrayList<AsBuiltDocumentTO>();
			for(ReleasedObjectPlanner objectPlanner : objectPlanners){
				boolean hasLabelContentsWithAssignedReviewCycle = false;
				if(objectPlanner.getPlanner() == null || objectPlanner.getObjectPlanner().getAsBuiltReference() == null){
					continue;
				}
				ReviewCycleInstance reviewCycleInstance = objectPlanner.getReviewCycleInstance();
				// A planner without a review cycle instance ends the loop for this object, so
				// planners after it in the map are not examined.
				if(reviewCycleInstance == null) {
					break;
					
				}
				Collection<ReviewCycleCellInstance> cellInstances = reviewCycleInstance.getReviewCycleCellInstances().values();
				ReviewCycleCell destinationCell = null;
				// The destination cell is the first cell instance whose cell is flagged as the
				// as-built unchanged destination; without one, candidates get
				// STATUS_NO_DESTINATION_CELL_FOUND and no destination name.
				for(ReviewCycleCellInstance cellInst : cellInstances){
					if(cellInst.getReviewCycleCell().isAsBuiltUnchangedDestination()){
						destinationCell = cellInst.getReviewCycleCell();
						break;
					}
				}
				boolean hasRights = false;
				List<ProjectParticipation> ppsToCheck = new ArrayList<ProjectParticipation>();
				ppsToCheck.add(objectPlanner.getPlanner());
				for(ProjectParticipation pp : ppsToCheck){
					for(ProjectParticipant part : (Collection<ProjectParticipant>) pp.getProjectParticipants().values()){
						if(part.getOrganisationPerson().getId().equals(organisationPersonId)){
							hasRights = true;
							break;
						}
					}
					if(hasRights){
						break;
					}
				}
				if(hasRights){
					ObjectPlannerImpl originalObjectPlanner = objectPlanner.getObjectPlanner().getAsBuiltReference();
					// The label check becomes true when a default label content of the source
					// planner's review cycle instance has a text field bound to a review cycle
					// other than that instance's cycle; without it, candidates also get
					// STATUS_NO_DESTINATION_CELL_FOUND. The source planner must have a review
					// cycle instance.
					ReviewCycleInstance originalReviewCycleInstance = originalObjectPlanner.getReviewCycleInstance();
					if(originalReviewCycleInstance.getLabel()!=null){
						Collection<LabelContent> labelContents = originalReviewCycleInstance.getLabel().getLabelContents().values();
						if(labelContents != null && !labelContents.isEmpty()){
							for(LabelContent labelContent : labelContents){
								Collection<TextField> labelContentTextFields = labelContent.getTextFields().values();
								if(labelContent.isDefaultLabelContent()&&(labelContentTextFields != null && !labelContentTextFields.isEmpty())){
									for(TextField labelContentTextField : labelContentTextFields){
										if((labelContentTextField.getReviewCycle() != null) && !labelContentTextField.getReviewCycle().getId().equals(originalReviewCycleInstance.getReviewCycle().getId())){
											hasLabelContentsWithAssignedReviewCycle = true;
										}									
									}
								}
							}
						}
					}
					// Destination documents that reference a source document: if the last
					// destination version exists and is not deleted, the document counts as taken
					// over; otherwise the source's last version must be RELEASEDPOSITIV to be
					// offered again, and a destination version name is derived for it.
					List<DocumentImpl> alreadyCopied = new ArrayList<DocumentImpl>(objectPlanner.getObjectPlanner().getDocuments().values());
					for(DocumentImpl destinationDoc : alreadyCopied){
						if(destinationDoc.getAsBuiltReference() == null){
							continue;
						}
						DocumentVersion lastDocumentVersion = destinationDoc.getLastDocumentVersion();
						AsBuiltDocumentTO documentTO = null;
						if(lastDocumentVersion != null && lastDocumentVersion.getStatus() != DocumentVersion.DELETED){
							documentTO = new AsBuiltDocumentTO(destinationDoc, objectPlanner, AsBuiltDocumentTO.STATUS_ALREADY_TAKEN_OVER);
							if(documentTO.getDestinationDocumentVersionName() != null){
								AsBuiltDocumentTO nameConflictingDoc = uniqueDocumentVersionNameMap.get(documentTO.getDestinationDocumentVersionName());
								if(nameConflictingDoc != null){
									nameConflictingDoc.setStatus(AsBuiltDocumentTO.STATUS_NAME_CONFLICT);
									documentTO.setStatus(AsBuiltDocumentTO.STATUS_NAME_CONFLICT);
								}
							}
						} else {
							lastDocumentVersion = destinationDoc.getAsBuiltReference().getLastDocumentVersion();
							if(lastDocumentVersion.getStatus() != DocumentVersion.RELEASEDPOSITIV){
								continue;
							}
							
							// A throwaway document in a throwaway list of this sub-project,
							// carrying the destination number, type and planner, lets the number
							// calculator derive the destination name; the dummy version receives
							// the version parts the calculator sets.
							DocumentImpl dummyDoc = new DocumentImpl();
							DocumentListImpl dummyList = new DocumentListImpl();
							dummyList.setSubProject(sp);
							dummyDoc.setDocumentList(dummyList);
							dummyDoc.setNumber(destinationDoc.getNumber());
							dummyDoc.setDocumentType(destinationDoc.getDocumentType());
							dummyDoc.setObjectPlanner(objectPlanner.getObjectPlanner());
							// A version without label content is always accepted, and one with
							// label content only when its file type supports preview; an
							// unsupported type yields STATUS_NO_DESTINATION_CELL_FOUND.
							boolean fileTypeSupportedWithLabelContent = ((lastDocumentVersion.getLabelContentId()==null) || 
									(((lastDocumentVersion.getLabelContentId()!=null) && ConfigurationHelper.isFileTypeSupportedForPreview(lastDocumentVersion.getFileType()))));
							
							String destinationDocumentVersionName  = null;
							String versionPartA = null;
							String versionPartB = null;
							String versionSeparator = null;
							try {
								if(destinationCell != null){
									DocumentVersion dummy = new DocumentVersion();
									dummy.setAsBuiltReference(lastDocumentVersion);
									destinationDocumentVersionName = calc.getNumber(dummyDoc, sp.getProject(), destinationCell, dummy);
									versionPartA = dummy.getVersionPartA();
									versionPartB = dummy.getVersionPartB();
									versionSeparator = dummy.getVersionPartSeperator();
								}
							} catch (NumberCalculatorException e) {
								throw new ActionException("get as-built documents", e);
							}
							documentTO = new AsBuiltDocumentTO(destinationDoc, objectPlanner, (destinationCell == null || !hasLabelContentsWithAssignedReviewCycle || !fileTypeSupportedWithLabelContent) ? AsBuiltDocumentTO.STATUS_NO_DESTINATION_CELL_FOUND : AsBuiltDocumentTO.STATUS_NOT_TAKEN_OVER_YET, destinationDocumentVersionName, versionPartA, versionPartB, versionSeparator, destinationDoc.getId(), null);
							documentTO.setDocumentVersionName(lastDocumentVersion.getName());
							documentTO.setDocumentVersionId(lastDocumentVersion.getId());
							documentTO.setId(destinationDoc.getAsBuiltReference().getId());
							if(documentTO.getDestinationDocumentVersionName() != null){
								AsBuiltDocumentTO nameConflictingDoc = uniqueDocumentVersionNameMap.get(documentTO.getDestinationDocumentVersionName());
								if(nameConflictingDoc != null){
									nameConflictingDoc.setStatus(AsBuiltDocumentTO.STATUS_NAME_CONFLICT);
									documentTO.setStatus(AsBuiltDocumentTO.STATUS_NAME_CONFLICT);
								}
							}
						}
						// Entries are keyed by source document id, which the second loop uses to
						// skip documents already listed.
						dvs.put(destinationDoc.getAsBuiltReference().getId(), documentTO);
						uniqueDocumentVersionNameMap.put(documentTO.getDestinationDocumentVersionName(), documentTO);
					}
					// get all original objectPlanner documents whose last version is released
					Collection<DocumentImpl> allOriginalDocuments = originalObjectPlanner.getDocuments().values();
					// Source documents not yet listed whose last version is RELEASEDPOSITIV are
					// offered as not taken over. Besides the version name, the document name is
					// derived and compared with the released planner's documents, and a match
					// marks a name conflict. Calculator failures abort with ActionException.
					if(allOriginalDocuments != null && !allOriginalDocuments.isEmpty()){
						for(DocumentImpl originalDocument : allOriginalDocuments){
							if(!dvs.containsKey(originalDocument.getId())){
								// not migrated yet
								DocumentVersion dv = originalDocument.getLastDocumentVersion();
								if(dv != null){
									if(dv.getStatus() == DocumentVersion.RELEASEDPOSITIV){
										// prepare destination document name
										DocumentImpl dummyDoc = new DocumentImpl();
										DocumentListImpl dummyList = new DocumentListImpl();
										dummyList.setSubProject(sp);
										dummyDoc.setDocumentList(dummyList);
										dummyDoc.setNumber(originalDocument.getNumber());
										dummyDoc.setDocumentType(originalDocument.getDocumentType());
										dummyDoc.setObjectPlanner(objectPlanner.getObjectPlanner());
										boolean fileTypeSupportedWithLabelContent = ((dv.getLabelContentId()==null) || 
												(((dv.getLabelContentId()!=null) && ConfigurationHelper.isFileTypeSupportedForPreview(dv.getFileType()))));
										
										String destinationDocumentVersionName  = null;
										String versionPartA = null;
										String versionPartB = null;
										String versionSeparator = null;
										String documentImplName = null;
										try {
											if(destinationCell != null){
												DocumentVersion dummy = new DocumentVersion();
												dummy.setAsBuiltReference(dv);
												destinationDocumentVersionName = calc.getNumber(dummyDoc, sp.getProject(), destinationCell, dummy);
												documentImplName = calc.calculateNumber(dummyDoc, sp.getProject(), true, null, null, false);
												versionPartA = dummy.getVersionPartA();
												versionPartB = dummy.getVersionPartB();
												versionSeparator = dummy.getVersionPartSeperator();
											}
										} catch (NumberCalculatorException e) {
											throw new ActionException("get as-built documents", e);
										}
										AsBuiltDocumentTO notTakenOverDocument = null;
										notTakenOverDocument = new AsBuiltDocumentTO(originalDocument, objectPlanner, (destinationCell == null || !hasLabelContentsWithAssignedReviewCycle || !fileTypeSupportedWithLabelContent) ? AsBuiltDocumentTO.STATUS_NO_DESTINATION_CELL_FOUND : AsBuiltDocumentTO.STATUS_NOT_TAKEN_OVER_YET, destinationDocumentVersionName, versionPartA, versionPartB, versionSeparator, null, documentImplName);
										if(notTakenOverDocument.getDestinationDocumentVersionName() != null){
											AsBuiltDocumentTO nameConflictingDoc = uniqueDocumentVersionNameMap.get(notTakenOverDocument.getDestinationDocumentVersionName());
											if(nameConflictingDoc != null){
												nameConflictingDoc.setStatus(AsBuiltDocumentTO.STATUS_NAME_CONFLICT);
												notTakenOverDocument.setStatus(AsBuiltDocumentTO.STATUS_NAME_CONFLICT);
											}
										}

										try {
											String destinationDocName = calc.calculateNumberByReleasedObjectPlanner(dummyDoc, sp.getProject(), objectPlanner, false);
											for (DocumentImpl alreadyExistingDestDoc : (Collection<DocumentImpl>) objectPlanner.getDocuments().values()) {
												if (destinationDocName.equals(alreadyExistingDestDoc.getName())) {
													notTakenOverDocument.setStatus(AsBuiltDocumentTO.STATUS_NAME_CONFLICT);
													break;
												}
											}
										} catch(NumberCalculatorException e) {
											throw new ActionException("get as-built documents", e);
										}
										dvs.put(originalDocument.getId(), notTakenOverDocument);
										uniqueDocumentVersionNameMap.put(notTakenOverDocument.getDestinationDocumentVersionName(), notTakenOverDocument);
									}
								}
							}
						}
					}
				}				
			}
			// Only objects with at least one document entry are added, labelled with the source
			// sub-project's code and name.
			if(!dvs.isEmpty()){
				AsBuiltObjectTO objectTO = new AsBuiltObjectTO(object, true);
				objectTO.setDocumentVersions(new ArrayList<AsBuiltDocumentTO>(dvs.values()));
				sourceSubProject = object.getObject().getAsBuiltReference().getObjectList().getSubProject();
				objectTO.setSourceSubProjectText(sourceSubProject.getCode() + " " + sourceSubProject.getName());
				objectMap.put(objectTO.getId(), objectTO);
			}
		}
		return new ArrayList<AsBuiltObjectTO>(objectMap.values());
	}

	public void setProjectParticipationDAO(ProjectParticipationDAO projectParticipationDAO) {
		this.projectParticipationDAO = projectParticipationDAO;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getReleasedObjectPlannerPositionByParticipation(Integer projectParticipationId, Integer releasedObjectListId) {
		return objectPlannerDAO.getReleasedObjectPlannerPositionByParticipation(projectParticipationId, releasedObjectListId);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getObjectPlannerReleasesForReviewCycleInstance(Integer reviewCycleInstanceReleaseId) {
		return objectPlannerDAO.getAllReleasedObjectPlannersForReviewCycleInstance(reviewCycleInstanceReleaseId);
	}

	/**
	 * Sets or clears the object's read-only flag and saves it. Switching to read-only with a
	 * non-empty password also aborts the object's current document versions with the given
	 * certificate and participant. A wrong password is rethrown as a new WrongPasswordException,
	 * while a FrontendException is printed and not passed on, leaving the saved flag in place.
	 */
	@Override
	public void updateObjectAccessMode(
			Integer objectId,
			boolean readOnly,
			CDESCertificate cert,
			ProjectParticipant projectParticipant,
			String password) throws WrongPasswordException, FrontendException {
		CDESObjectImpl object = objectDAO.getCDESObject(objectId);
		object.setReadOnly(readOnly);
		objectDAO.update(object);
		if(readOnly && (password != null) && (password.length() > 0)) {
			//readOnly ==> abort current document versions
			try {
				reviewOperations.abortDocumentsVersionOfObject(object, cert, projectParticipant, password);
			} catch (WrongPasswordException e) {
				throw new WrongPasswordException("UpdateObjectAccess", e);
			} catch (FrontendException e) {
				e.printStackTrace();
			}
		}
	}
	
}
