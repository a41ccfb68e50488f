package at.cdes.test;

import at.cdes.api.guiService.TabSessionContextService;
import at.cdes.api.guiService.TabSessionCreatorService;
import at.cdes.bo.data.localisation.Localisation;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.impl.sec.CdesSessionControllerImpl;
import at.cdes.service.CommonOperations;
import at.cdes.service.NetworkOperations;
import at.cdes.service.OrganisationOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.RoleOperations;
import at.cdes.hibernate.HibernateSessionOptimizer;
import at.cdes.util.ImplContextHelper;

import at.cdes.bo.data.NodeInstanceLine;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.certificate.CDESCertificateAuthority;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryConditionImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.localisation.Country;
import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectListImpl;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.number.DocumentNumberVersionPart;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.ReviewOperations;
import at.cdes.util.Configuration;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import java.util.Arrays;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.oldGwtDto.ReviewContextDTO;
import at.cdes.oldGwtDto.ReviewCycleNodePositionDTO;
import at.cdes.oldGwtDto.ReviewCycleResultOptionDTO;
import at.cdes.service.TaskOperations;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.clazzes.util.aop.ThreadLocalManager;

/**
 * Test data made through the published services of the running program (TestServer), with names
 * unique per call. Each method is one request of the web layer: one Hibernate session in which the
 * entities it is given are loaded anew by id. The returned entities are detached afterwards; read
 * their lazy parts inside inSession(...).
 */
public final class Fixtures {

	/** Password of every person made here. */
	public static final String PASSWORD = "Fixture-Pass-0144";

	/** Project flag of the project administrator role insertProject looks up for normal projects. */
	public static final int PROJECT_ADMIN_FLAG = 3;

	/** The key the web layer binds the HTTP request under (requestThreadLocalKey in cdes.xml). */
	public static final String REQUEST_KEY = "at.cdes.request";

	private Fixtures() {
	}

	/** Everything world() makes. */
	public static class World {
		public Network network;
		/** The network's maintainer, member of the network. */
		public Organisation organisation;
		public OrganisationPerson organisationPerson;
		public Person person;
		/** Project of the network, administrated by organisationPerson. */
		public Project project;
		public SubProject subProject;
		/** The project role with PROJECT_ADMIN_FLAG. */
		public Role projectAdminRole;
		/** organisationPerson's participation in project. */
		public ProjectParticipation participation;
	}

	public static String unique(String prefix) {
		return prefix + "-" + Long.toString(System.nanoTime(), 36);
	}

	public static <T> T service(String id) throws Exception {
		return TestServer.component(id);
	}

	/**
	 * Runs the work in one Hibernate session and transaction, as one request of the web layer,
	 * so entities one service returns can be handed to the next; joins a session already bound.
	 */
	public static <T> T inSession(Callable<T> work) throws Exception {
		TestServer.get();
		if (ThreadLocalManager.getBoundResource("at.cdes.hibernate.session") != null)
			return work.call();
		HibernateSessionOptimizer sessions = service("hibernateSessionOptimizer");
		sessions.openSession();
		T ret;
		try {
			ret = work.call();
		} catch (Throwable e) {
			sessions.rollbackSession();
			throw e;
		}
		try {
			sessions.commitSession();
		} catch (Throwable e) {
			sessions.rollbackSession();
			throw e;
		}
		return ret;
	}

	/** An organisation, member of the network unless networkId is null. */
	public static Organisation organisation(Integer networkId) throws Exception {
		return inSession(() -> {
			Organisation org = new Organisation();
			org.setName(unique("Org"));
			org.setPostalAddress("Hauptplatz 1");
			org.setEmailAddress("office@example.com");
			return ((OrganisationOperations) service("organisationOperations")).insertOrganisation(org, networkId);
		});
	}

	/**
	 * A network of network type 1 with a new maintainer organisation (in it), no network
	 * administrators, and a project administrator role (PROJECT_ADMIN_FLAG).
	 */
	public static Network network() throws Exception {
		Integer maintainerId = organisation(null).getId();
		Network created = inSession(() -> {
			NetworkOperations networkOperations = service("networkOperations");
			Network network = new Network();
			network.setName(unique("Net"));
			network.setNetworkType(networkOperations.getNetworkType(1));
			network.setMaintainer(((OrganisationOperations) service("organisationOperations")).getOrganisation(maintainerId));
			return networkOperations.insertNetwork(network, new HashMap(), new ArrayList());
		});
		role(created, PROJECT_ADMIN_FLAG);
		return created;
	}

	/** A role of the network (null: a global role) with that project flag. */
	public static Role role(Network network, int projectFlag) throws Exception {
		return inSession(() -> {
			Role role = new Role();
			role.setName(unique("Role"));
			role.setNetwork(network != null ? ((NetworkOperations) service("networkOperations")).getNetwork(network.getId()) : null);
			role.setProjectFlag(projectFlag);
			role.setActionRules(new HashMap());
			role.setType(((RoleOperations) service("roleOperations")).getRoleType(1));
			return ((RoleOperations) service("roleOperations")).insertRole(role);
		});
	}

	/**
	 * A new person with a unique login and PASSWORD, a global role of its own, and its membership
	 * in the organisation.
	 */
	public static OrganisationPerson organisationPerson(Organisation organisation) throws Exception {
		Integer roleId = role(null, 0).getId();
		OrganisationPerson created = inSession(() -> {
			PersonOperations personOperations = service("personOperations");
			String login = unique("user");
			Person person = new Person();
			person.setLogin(login);
			person.setGivenName("Anna");
			person.setSurName(login);
			person.setRole(((RoleOperations) service("roleOperations")).get(roleId));
			OrganisationPerson op = new OrganisationPerson();
			op.setPerson(person);
			op.setOrganisation(((OrganisationOperations) service("organisationOperations")).getOrganisation(organisation.getId()));
			op.setEmailAddress(login + "@example.com");
			return personOperations.insertOrganisationPerson(op, true, null);
		});
		inSession(() -> ((PersonOperations) service("personOperations")).setPersonPassword(created.getPerson(), PASSWORD));
		return created;
	}

	/** An active read-write project of the network, administrated by admin. */
	public static Project project(Network network, OrganisationPerson admin) throws Exception {
		return inSession(() -> {
			Network n = ((NetworkOperations) service("networkOperations")).getNetwork(network.getId());
			OrganisationPerson a = ((PersonOperations) service("personOperations")).getOrganisationPerson(admin.getId());
			Project project = new Project();
			project.setCode(unique("P"));
			project.setName(project.getCode());
			project.setNetwork(n);
			project.setStatus(Project.STATUS_ACTIVE);
			project.setAccess(Project.ACCESS_READ_WRITE);
			project.setLocalisation((Localisation) ((CommonOperations) service("commonOperations")).getLocalisations().get(0));
			project.setCreated(new Date());
			project.setCreatedBy(a);
			return ((ProjectOperations) service("projectOperations")).insertProject(project, a, null, Locale.GERMAN, true, PROJECT_ADMIN_FLAG, -1);
		});
	}

	public static SubProject subProject(Project project) throws Exception {
		return inSession(() -> {
			SubProject subProject = new SubProject();
			subProject.setName(unique("SP"));
			subProject.setCodeWithoutNumber("SP");
			subProject.setNumber(1);
			subProject.setProject(((ProjectOperations) service("projectOperations")).getProject(project.getId()));
			return ((ProjectOperations) service("projectOperations")).insertSubProject(subProject);
		});
	}

	/** A participation of the organisation person's organisation with that role; op is main participant. */
	public static ProjectParticipation participation(Project project, Role role, OrganisationPerson op, OrganisationPerson acting) throws Exception {
		return inSession(() -> {
			OrganisationPerson o = ((PersonOperations) service("personOperations")).getOrganisationPerson(op.getId());
			ProjectParticipation participation = new ProjectParticipation();
			participation.setProject(((ProjectOperations) service("projectOperations")).getProject(project.getId()));
			participation.setRole(((RoleOperations) service("roleOperations")).get(role.getId()));
			participation.setOrganisation(o.getOrganisation());
			ProjectParticipant participant = new ProjectParticipant();
			participant.setOrganisationPerson(o);
			participant.setMainParticipant(true);
			List participants = new ArrayList();
			participants.add(participant);
			return ((ProjectOperations) service("projectOperations")).insertProjectParticipation(participation, participants, null, acting.getId());
		});
	}

	/** Network, maintainer organisation, person, project with subproject and participation. */
	public static World world() throws Exception {
		World w = new World();
		w.network = network();
		w.organisation = w.network.getMaintainer();
		w.organisationPerson = organisationPerson(w.organisation);
		w.person = w.organisationPerson.getPerson();
		w.project = project(w.network, w.organisationPerson);
		w.subProject = subProject(w.project);
		w.participation = (ProjectParticipation) w.project.getProjectParticipations().values().iterator().next();
		w.projectAdminRole = w.participation.getRole();
		return w;
	}

	/**
	 * Logs the person in as the web layer does (a request with its login and password through
	 * tabSessionCreatorService), writes the context and binds the tab session to this thread.
	 */
	public static TabSession login(String login, String password, Integer organisationPersonId, Integer networkId, Integer projectId,
			Integer subProjectId) throws Exception {
		final String header = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
		ThreadLocalManager.bindResource(REQUEST_KEY, Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getHeader".equals(method.getName()) && "Authorization".equals(args[0]) ? header : null));
		String tabSessionId;
		try {
			tabSessionId = ((TabSessionCreatorService) service("tabSessionCreatorService")).openTabSession().getTabSessionId();
		} finally {
			ThreadLocalManager.unbindResource(REQUEST_KEY);
		}
		((TabSessionContextService) service("tabSessionContextService")).writeContext(tabSessionId, toLong(organisationPersonId),
				toLong(networkId), toLong(projectId), toLong(subProjectId));
		TabSession tabSession = ((CdesSessionControllerImpl) service("cdesSessionControllerImpl")).getTabSessionIfValid(tabSessionId);
		logout();
		ImplContextHelper.bindTabSession(tabSession);
		return tabSession;
	}

	/** login() for the world's person in the world's subproject. */
	public static TabSession login(World w) throws Exception {
		return login(w.person.getLogin(), PASSWORD, w.organisationPerson.getId(), w.network.getId(), w.project.getId(), w.subProject.getId());
	}

	/** Unbinds the tab session of this thread, if any. */
	public static void logout() {
		ThreadLocalManager.unbindResourceLeniently(ImplContextHelper.TAB_SESSION_THREAD_LOCAL_KEY);
	}

	private static Long toLong(Integer id) {
		return id != null ? Long.valueOf(id.longValue()) : null;
	}

	/** Everything reviewWorld() makes, on top of the world. */
	public static class ReviewWorld extends World {
		public ReviewCycle reviewCycle;
		/** The cycle's only cell: default start cell, end cell. */
		public ReviewCycleCell cell;
		/** The cell's only node (review type 1, one reviewer). */
		public ReviewCycleNode node;
		/** Option of the node's position type that finishes the cell with document version status 1. */
		public ReviewCycleResultOption approveOption;
		/** Project realm of the node's position type. */
		public Realm realm;
		/** Instance of the cycle in the subproject, the world's participation on the node (in realm). */
		public ReviewCycleInstanceImpl reviewCycleInstance;
		public CDESObjectImpl object;
		/** The object's planner (the world's participation) with the instance; released. */
		public ObjectPlannerImpl objectPlanner;
		public DocumentType documentType;
		/** A document of the planner in the plan delivery catalogue; released. */
		public DocumentImpl document;
		/** Signer certificate of organisationPerson (key password PASSWORD). */
		public CDESCertificate certificate;
		/** organisationPerson's participant in the participation (detached; sign with signer(w)). */
		public ProjectParticipant participant;
	}

	/**
	 * A review cycle of the network: one cell (default start cell and end cell, entry rule "true")
	 * with one node of review type 1 whose new position type has an option that finishes the cell
	 * with document version status 1.
	 */
	public static ReviewCycle reviewCycle(Network network) throws Exception {
		return inSession(() -> {
			ReviewCycleOperations rco = service("reviewCycleOperations");
			ReviewCyclePositionType type = new ReviewCyclePositionType();
			ReviewCycleResultOption approve = new ReviewCycleResultOption();
			approve.setName("Freigegeben");
			approve.setValue(1);
			approve.setFinishCell(true);
			approve.setDocumentVersionStatus(1);
			List options = new ArrayList();
			options.add(approve);
			type = rco.insertReviewCyclePositionType(type, options);
			ReviewCycle cycle = new ReviewCycle();
			cycle.setName(unique("RC"));
			cycle = rco.insertReviewCycle(cycle, Collections.singletonList(network.getId()), new ArrayList<Integer>(), null);
			ReviewCycleEntryConditionImpl condition = new ReviewCycleEntryConditionImpl();
			condition.setRule("true");
			condition.setPartARule("'A'");
			condition.setPartBRule("'0'");
			condition.setDefaultStartCell(true);
			ReviewCycleCell cell = new ReviewCycleCell();
			cell.setName("Prüfung");
			cell.setCode("P");
			cell.setPosition(1);
			cell.setEndCell(true);
			cell.setReviewCycleEntryCondition(condition);
			ReviewCycleNode node = new ReviewCycleNode();
			node.setName("Prüfer");
			node.setPosition(1);
			node.setReviewType(1);
			node.setReviewCyclePositionType(type);
			rco.insertReviewCycleCell(cell, cycle.getId(), Collections.singletonList(node), new ArrayList(), new ArrayList());
			return cycle;
		});
	}

	/** A signer certificate of the organisation person, issued by a new user CA of the network. */
	public static CDESCertificate certificate(Network network, OrganisationPerson op) throws Exception {
		return inSession(() -> {
			CertificateOperations co = service("certificateOperations");
			OrganisationPerson person = ((PersonOperations) service("personOperations")).getOrganisationPerson(op.getId());
			if (person.getCountry() == null)
				person.setCountry((Country) ((CommonOperations) service("commonOperations")).getCountries().get(0));
			CDESCertificateAuthority root = co.insertCA(co.generateRootCA("CN=" + unique("Root") + ", O=Test, C=AT", PASSWORD, 4, person));
			CDESCertificateAuthority ca = co.insertCA(co.generateUserCA("CN=" + unique("CA") + ", O=Test, C=AT", PASSWORD, network, person, root, PASSWORD));
			CDESCertificate csr = co.generateCertificateRequest(co.insertCertRequest(co.generateInvitation(person, person)), person, PASSWORD);
			co.updateCertRequest(csr.getCertificateRequest());
			return co.signCertificateRequest(co.insertCert(csr), ca, PASSWORD, person, 4);
		});
	}

	/** An unsaved realm with a unique name, for reviewCycleInstance(). */
	public static Realm realm() {
		Realm realm = new Realm();
		realm.setCode("R");
		realm.setName(unique("Realm"));
		return realm;
	}

	/**
	 * An instance of the cycle in the world's subproject, with the world's participation on the
	 * first node of the cycle's first cell, in the realm, which is saved as a project realm of that
	 * node's position type.
	 */
	public static ReviewCycleInstanceImpl reviewCycleInstance(World w, ReviewCycle cycle, Realm realm) throws Exception {
		return inSession(() -> {
			ReviewCycleOperations rco = service("reviewCycleOperations");
			ReviewCycleCell cell = (ReviewCycleCell) rco.getReviewCycleCells(cycle.getId()).get(0);
			ReviewCycleNode node = (ReviewCycleNode) cell.getReviewCycleNodes().values().iterator().next();
			rco.updateProjectRealms(node.getReviewCyclePositionType().getId(), w.project.getId(), Collections.singletonList(realm), null);
			ReviewCycleInstanceImpl instance = new ReviewCycleInstanceImpl();
			instance.setName(unique("RCI"));
			instance.setReviewCycle(cycle);
			instance = rco.insertReviewCycleInstance(instance, w.subProject.getId());
			ReviewCycleCellInstanceImpl cellInstance = null;
			for (Object c : instance.getReviewCycleCellInstances().values())
				if (((ReviewCycleCellInstanceImpl) c).getReviewCycleCell().getId().equals(cell.getId()))
					cellInstance = (ReviewCycleCellInstanceImpl) c;
			NodeInstanceLine line = new NodeInstanceLine();
			for (Object n : cellInstance.getReviewCycleNodeInstances().values())
				if (((ReviewCycleNodeInstanceImpl) n).getReviewCycleNode().getId().equals(node.getId()))
					line.setReviewCycleNodeInstance((ReviewCycleNodeInstanceImpl) n);
			line.setSingleSelected(w.participation);
			rco.updateReviewCycleCellInstance(cellInstance, Collections.singletonList(line), new ArrayList());
			return instance;
		});
	}

	/** The main participant of the world's participation, loaded in the running session: the signer. */
	public static ProjectParticipant signer(World w) throws Exception {
		return inSession(() -> ((ProjectOperations) service("projectOperations")).getProjectParticipation(w.participation.getId()).getMainParticipant());
	}

	/**
	 * The world with a review cycle and its instance in the subproject, an object with one
	 * planner, a released object list, a document type and one document in the plan delivery
	 * catalogue (start date today, end date in 14 days), released as well (signed by the world's
	 * person), which gives the planner its upload (entry) task for the document.
	 */
	public static ReviewWorld reviewWorld() throws Exception {
		ReviewWorld w = new ReviewWorld();
		World base = world();
		w.network = base.network;
		w.organisation = base.organisation;
		w.organisationPerson = base.organisationPerson;
		w.person = base.person;
		w.project = base.project;
		w.subProject = base.subProject;
		w.participation = base.participation;
		w.projectAdminRole = base.projectAdminRole;
		w.project = inSession(() -> {
			DocumentNumberPartGroup group = new DocumentNumberPartGroup();
			group.setName(unique("Numbers"));
			group.setNetwork(w.network);
			DocumentNumberPart part = new DocumentNumberPart();
			part.setName("Nummer");
			part.setRule("document.number");
			part.setFormat("%03d");
			part.setPosition(1);
			part.setLength(3);
			part.setUniqueKey(true);
			part.setPartOfFileName(true);
			group = ((NetworkOperations) service("networkOperations")).insertDocumentNumberParts(Collections.singletonList(part), group);
			ProjectOperations po = service("projectOperations");
			Project project = po.getProject(w.project.getId());
			project.setDocumentNumberPartGroup(group);
			return po.updateProject(project);
		});
		w.reviewCycle = reviewCycle(w.network);
		inSession(() -> {
			ReviewCycleOperations rco = service("reviewCycleOperations");
			w.participant = ((ProjectOperations) service("projectOperations")).getProjectParticipation(w.participation.getId()).getMainParticipant();
			w.cell = (ReviewCycleCell) rco.getReviewCycleCells(w.reviewCycle.getId()).get(0);
			w.node = (ReviewCycleNode) w.cell.getReviewCycleNodes().values().iterator().next();
			w.approveOption = (ReviewCycleResultOption) w.node.getReviewCyclePositionType().getReviewCycleResultOptions().values().iterator().next();
			return null;
		});
		w.realm = realm();
		w.reviewCycleInstance = reviewCycleInstance(w, w.reviewCycle, w.realm);
		inSession(() -> {
			ObjectOperations oo = service("objectOperations");
			ObjectPlannerImpl planner = new ObjectPlannerImpl();
			planner.setCode("01");
			planner.setArea("Planung");
			planner.setPlanner(w.participation);
			planner.setReviewCycleInstance(w.reviewCycleInstance);
			CDESObjectImpl object = new CDESObjectImpl();
			object.setCodeWithoutType(unique("O"));
			object.setName("Objekt");
			Integer objectListId = oo.getUnreleasedObjectList(w.subProject.getId()).getId();
			w.object = oo.insertObject(objectListId, object, Collections.singletonList(planner), w.organisationPerson.getId(), null);
			w.objectPlanner = (ObjectPlannerImpl) w.object.getObjectPlanners().values().iterator().next();
			return null;
		});
		w.certificate = certificate(w.network, w.organisationPerson);
		inSession(() -> {
			ObjectOperations oo = service("objectOperations");
			oo.releaseObjectList(oo.createReleaseable(oo.getUnreleasedObjectList(w.subProject.getId())),
					((ReviewCycleOperations) service("reviewCycleOperations")).createReleasable(w.subProject.getId()), w.certificate, signer(w), PASSWORD);
			return null;
		});
		inSession(() -> {
			PlanDeliverCatalogueOperations pdc = service("planDeliverCatalogueOperations");
			DocumentType typeGroup = new DocumentType();
			typeGroup.setName(unique("Types"));
			typeGroup.setCode("G");
			DocumentType type = new DocumentType();
			type.setName("Plan");
			type.setCode("PL");
			pdc.insertDocumentTypes(typeGroup, Collections.singletonList(type), w.network, null);
			w.documentType = type;
			DocumentImpl document = new DocumentImpl();
			document.setContent("Grundriss");
			document.setNumber(1);
			document.setScale("1:100");
			document.setDocumentType(type);
			document.setStartDate(new java.util.Date());
			document.setEndDate(new java.util.Date(System.currentTimeMillis() + 14L * 24 * 3600 * 1000));
			w.document = pdc.insertPlanDeliverCatalogueEntries(Collections.singletonList(document), w.objectPlanner.getId(), w.project.getId(), w.participant).iterator().next();
			return null;
		});
		inSession(() -> {
			PlanDeliverCatalogueOperations pdc = service("planDeliverCatalogueOperations");
			pdc.releaseDocumentList(pdc.createReleaseable(pdc.getUnreleasedDocumentList(w.subProject.getId())), w.certificate, signer(w), PASSWORD);
			return null;
		});
		return w;
	}

	/** Document version status reviewable() gives a version uploaded into the world's cell. */
	public static final int ENTRY_STATUS = 3;

	/**
	 * Completes the review world's cycle so that a document can be uploaded into it and reviewed
	 * to its end: a version part (separator "-") for the cycle, entry status ENTRY_STATUS for the
	 * cell, an end node after the node, and a new release of the object list with both. Returns
	 * the end node.
	 */
	public static ReviewCycleNode reviewable(ReviewWorld w) throws Exception {
		return inSession(() -> {
			ReviewCycleOperations rco = service("reviewCycleOperations");
			ObjectOperations oo = service("objectOperations");
			DocumentNumberVersionPart part = new DocumentNumberVersionPart();
			part.setSeperator("-");
			rco.updateReviewCycle(rco.getReviewCycle(w.reviewCycle.getId()), null, null, part);
			ReviewCyclePositionType endType = new ReviewCyclePositionType();
			endType.setEndType(true);
			endType = rco.insertReviewCyclePositionType(endType, new ArrayList());
			ReviewCycleNode end = new ReviewCycleNode();
			end.setName("Ende");
			end.setPosition(2);
			end.setReviewType(1);
			end.setReviewCyclePositionType(endType);
			ReviewCycleCell cell = rco.getReviewCycleCell(w.cell.getId());
			cell.getReviewCycleEntryCondition().setDocumentVersionStatus(ENTRY_STATUS);
			List empty = new ArrayList();
			rco.updateReviewCycleCell(cell, Collections.singletonList(end), empty, empty, empty, empty, empty);
			ReviewCycleInstanceImpl instance = rco.getReviewCycleInstance(w.reviewCycleInstance.getId(), false);
			ReviewCycleCellInstanceImpl cellInstance = (ReviewCycleCellInstanceImpl) instance.getReviewCycleCellInstances().values().iterator().next();
			ReviewCycleNodeInstanceImpl endInstance = new ReviewCycleNodeInstanceImpl();
			endInstance.setReviewCycleNode(end);
			endInstance.setReviewCycleCellInstance(cellInstance);
			NodeInstanceLine endLine = new NodeInstanceLine();
			endLine.setReviewCycleNodeInstance(endInstance);
			rco.updateReviewCycleCellInstance(cellInstance, Collections.singletonList(endLine), empty);
			oo.releaseObjectList(oo.createReleaseable(oo.getUnreleasedObjectList(w.subProject.getId())), rco.createReleasable(w.subProject.getId()),
					w.certificate, w.participant, PASSWORD);
			return end;
		});
	}

	/**
	 * Creates the file repositories and the temporary directory of the test instance's
	 * configuration, as an installation provides them.
	 */
	public static void repositories() throws Exception {
		Properties config = new Configuration(Configuration.JUNIT_INSTANCE_NAME).getConfig();
		for (String key : config.stringPropertyNames())
			if (key.startsWith("repository_") && config.getProperty(key).length() > 0 || key.equals("temp_dir"))
				new File(config.getProperty(key)).mkdirs();
	}

	/** A one-page PDF. */
	public static byte[] pdf() throws Exception {
		PDDocument document = new PDDocument();
		try {
			document.addPage(new PDPage());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		} finally {
			document.close();
		}
	}

	/**
	 * A temporary upload of the PDF for the world's document (the file staged through uploadTmp),
	 * with the label ignored and no document references.
	 */
	public static TemporaryDocumentVersion temporaryVersion(ReviewWorld w, byte[] pdf) throws Exception {
		repositories();
		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
		tdv.setDocumentId(w.document.getId());
		tdv.setFileName(((ReviewOperations) service("reviewOperations")).uploadTmp(w.document, "pdf",
				new ByteArrayMimeInputStream(pdf, "plan.pdf", "application/pdf")));
		tdv.setFileType("pdf");
		tdv.setLabelIgnored(true);
		tdv.setNumberOfPages(1);
		tdv.setDocumentRefs(new ArrayList<DocumentRef>());
		return tdv;
	}

	/**
	 * Uploads a PDF into the world's document (made reviewable() first) as the program does:
	 * staged through uploadTmp and signed into the cell by the world's participant. Returns the new
	 * version, waiting for review at the world's node.
	 */
	public static DocumentVersion documentVersion(ReviewWorld w) throws Exception {
		return documentVersion(w, temporaryVersion(w, pdf()));
	}

	/** documentVersion() of the given temporary upload. */
	public static DocumentVersion documentVersion(ReviewWorld w, TemporaryDocumentVersion tdv) throws Exception {
		return inSession(() -> ((ReviewOperations) service("reviewOperations")).signReviewCycleEntryResult(tdv,
				((ProjectOperations) service("projectOperations")).getProjectParticipant(w.participant.getId()), PASSWORD,
				((ReviewCycleOperations) service("reviewCycleOperations")).getReviewCycleCell(w.cell.getId()),
				((CertificateOperations) service("certificateOperations")).getCertById(w.certificate.getId()), null, null, null));
	}

	/**
	 * Adds a second cell "Freigabe" to the cycle of a reviewable() world: its own node with the
	 * world's participation on the world node's position type, and an end node. The connection to
	 * it from the world's cell asks for an approved source version (rule
	 * "sourceResult.reviewCycleResultOption.value == 1"), keeps version part A and counts part B up;
	 * the new version gets status ENTRY_STATUS and the old one status 2. Releases the object list
	 * again and returns the connection.
	 */
	public static ReviewCycleCellConnection nextCell(ReviewWorld w) throws Exception {
		return inSession(() -> {
			ReviewCycleOperations rco = service("reviewCycleOperations");
			ObjectOperations oo = service("objectOperations");
			ReviewCycleCell source = rco.getReviewCycleCell(w.cell.getId());
			ReviewCyclePositionType endType = null;
			for (Object n : source.getReviewCycleNodes().values())
				if (((ReviewCycleNode) n).isEndNode())
					endType = ((ReviewCycleNode) n).getReviewCyclePositionType();
			ReviewCycleEntryConditionImpl condition = new ReviewCycleEntryConditionImpl();
			condition.setRule("false");
			ReviewCycleCell cell = new ReviewCycleCell();
			cell.setName("Freigabe");
			cell.setCode("F");
			cell.setPosition(2);
			cell.setEndCell(true);
			cell.setReviewCycleEntryCondition(condition);
			ReviewCycleNode node = new ReviewCycleNode();
			node.setName("Freigeber");
			node.setPosition(1);
			node.setReviewType(1);
			node.setReviewCyclePositionType(w.node.getReviewCyclePositionType());
			ReviewCycleNode end = new ReviewCycleNode();
			end.setName("Ende");
			end.setPosition(2);
			end.setReviewType(1);
			end.setReviewCyclePositionType(endType);
			ReviewCycleCellConnection connection = new ReviewCycleCellConnection();
			connection.setRule("sourceResult.reviewCycleResultOption.value == 1");
			connection.setSourceCell(source);
			connection.setPartBRule("calculator.add(oldPartB, '1')");
			connection.setDocumentVersionStatus(ENTRY_STATUS);
			connection.setDocumentVersionStatusSource(2);
			// The end node is saved first: the cell's first node is the one of lowest position.
			cell = rco.insertReviewCycleCell(cell, w.reviewCycle.getId(), Arrays.asList(end, node), new ArrayList(),
					Collections.singletonList(connection));
			ReviewCycleCellInstanceImpl cellInstance = new ReviewCycleCellInstanceImpl();
			cellInstance.setReviewCycleCell(cell);
			cellInstance.setReviewCycleInstance(rco.getReviewCycleInstance(w.reviewCycleInstance.getId(), false));
			List lines = new ArrayList();
			for (Object n : cell.getReviewCycleNodes().values()) {
				ReviewCycleNodeInstanceImpl nodeInstance = new ReviewCycleNodeInstanceImpl();
				nodeInstance.setReviewCycleNode((ReviewCycleNode) n);
				nodeInstance.setReviewCycleCellInstance(cellInstance);
				NodeInstanceLine line = new NodeInstanceLine();
				line.setReviewCycleNodeInstance(nodeInstance);
				if (!((ReviewCycleNode) n).isEndNode())
					line.setSingleSelected(w.participation);
				lines.add(line);
			}
			rco.insertReviewCycleCellInstance(cellInstance, lines, new ArrayList());
			oo.releaseObjectList(oo.createReleaseable(oo.getUnreleasedObjectList(w.subProject.getId())), rco.createReleasable(w.subProject.getId()),
					w.certificate, w.participant, PASSWORD);
			return (ReviewCycleCellConnection) cell.getIncommingConnections().values().iterator().next();
		});
	}

	/**
	 * Signs the approve option for the version's review task (from documentVersion()) as the
	 * world's person does: opens the review, chooses the option, signs with PASSWORD.
	 */
	public static void approve(ReviewWorld w, DocumentVersion version) throws Exception {
		ReviewOperations ro = service("reviewOperations");
		Integer taskId = inSession(() -> ((DocumentVersionTaskBase) ((TaskOperations) service("taskOperations"))
				.getReviewTasksOfDocumentVersion(version.getId()).iterator().next()).getId());
		ReviewContextDTO context = ro.insertNewOrGetExistingReviewContext(taskId, w.organisationPerson.getId(), null);
		for (ReviewCycleNodePositionDTO position : context.getPositions()) {
			for (ReviewCycleResultOptionDTO option : position.getResultOptions())
				if (option.getId().equals(w.approveOption.getId()))
					position.getUnsignedResult().setReviewCycleResultOption(option);
			position.getUnsignedResult().setComment("");
		}
		ro.signReviewDTOs(new ArrayList<>(context.getPositions()), null, taskId, w.organisationPerson.getId(), null, PASSWORD);
	}
}
