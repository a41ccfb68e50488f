/*
 * Tests skipping rules and upload target dates on hand-built entities without a database. DAOs are
 * dynamic proxies that answer a single method. Project and document are linked through a
 * subproject and a document list, so that rules can reach project.name and
 * documentVersion.document.name. The last test counts working days back from the planned start
 * with a holiday calculator factory.
 */
package at.cdes.controller.apiHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.localisation.Country;
import at.cdes.bo.data.localisation.Localisation;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.controller.actionhandler.OgnlEvaluatorImpl;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.service.exception.ReviewException;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.clazzes.util.lang.Pair;
import org.junit.Test;

/**
 * Skipping rules of review cycle nodes are OGNL expressions over the node, the project, the
 * document (version) and the as-built contractor; upload target dates honour the pre-duration.
 */
public class ReviewCycleInterpretationHelperImplTest {

	/**
	 * Builds a DAO of the given interface whose named method returns the fixed result for any
	 * arguments; every other method throws UnsupportedOperationException, so an unexpected DAO
	 * call fails the test.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T dao(Class<T> iface, final String methodName, final Object result) {
		return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) -> {
			if (method.getName().equals(methodName)) {
				return result;
			}
			throw new UnsupportedOperationException(method.getName());
		});
	}

	/**
	 * Node 7 carries the given rule and sits in a released node instance, the type the proxied
	 * getReleased hands back.
	 */
	private static ReviewCycleNodeInstanceRelease nodeInstance(String skippingRule) {
		ReviewCycleNode node = new ReviewCycleNode();
		node.setId(7);
		node.setSkippingRule(skippingRule);
		ReviewCycleNodeInstanceRelease nodeInstance = new ReviewCycleNodeInstanceRelease();
		nodeInstance.setReviewCycleNode(node);
		return nodeInstance;
	}

	/**
	 * An Austrian project named Nordbahnhof with an empty map of project holidays.
	 */
	private static Project project() {
		Country austria = new Country();
		austria.setCode2("at");
		Localisation localisation = new Localisation();
		localisation.setCountry(austria);
		Project project = new Project();
		project.setName("Nordbahnhof");
		project.setLocalisation(localisation);
		project.setHolidays(new HashMap<Object, Object>());
		return project;
	}

	/**
	 * The document reaches its project through document list and subproject; the name AB-0815
	 * satisfies the rule's startsWith("AB-").
	 */
	private static DocumentImpl document(Project project) {
		SubProject subProject = new SubProject();
		subProject.setProject(project);
		DocumentListImpl documentList = new DocumentListImpl();
		documentList.setSubProject(subProject);
		DocumentImpl document = new DocumentImpl();
		document.setName("AB-0815");
		document.setDocumentList(documentList);
		return document;
	}

	@Test
	public void ognlEvaluatorSkipsNodeWhoseRuleHoldsForTheVersion() {
		DocumentVersion version = new DocumentVersion();
		version.setDocument(document(project()));
		OgnlEvaluatorImpl evaluator = new OgnlEvaluatorImpl();
		evaluator.setReviewCycleInterpretationHelper(new ReviewCycleInterpretationHelperImpl());
		// Every clause of the rule holds for this version: no as-built contractor, the project
		// name matches and the document name starts with "AB-".
		evaluator.setReviewCycleNodeInstanceDAO(dao(ReviewCycleNodeInstanceDAO.class, "getReleased",
				nodeInstance("asBuiltContractorOrganisationPerson == null && project.name == \"Nordbahnhof\""
						+ " && documentVersion.document.name.startsWith(\"AB-\")")));
		evaluator.setDocumentVersionDAO(dao(DocumentVersionDAO.class, "get", version));

		// The ids 11 and 12 are ignored by the proxies, which return the fixed node instance and
		// version; true means the node is skipped.
		assertTrue(evaluator.verifyReviewCycleNodeSkippingRule(11L, 12L, null));
	}

	@Test
	public void ruleOnTheVersionCannotBeEvaluatedForTheBareProjectNode() {
		ReviewCycleNode node = nodeInstance("documentVersion.status == 1").getReviewCycleNode();
		try {
			// With only the project, a rule naming documentVersion ends in a ReviewException of
			// type REVIEWCYCLENODERULEERROR instead of a boolean result.
			new ReviewCycleInterpretationHelperImpl().verifyReviewCycleNodeSkippingRuleForProject(node, project());
			fail("a rule on a missing document version must not be evaluated");
		} catch (ReviewException e) {
			assertEquals(ReviewException.REVIEWCYCLENODERULEERROR, e.getType());
		}
	}

	@Test
	public void uploadIsDueThePreDurationBeforeThePlannedStart() {
		Project project = project();
		ReviewCycleInstanceImpl cycleInstance = new ReviewCycleInstanceImpl();
		// A pre-duration of two, counted below in working days back from the start date.
		cycleInstance.setPreDuration(2);
		ObjectPlannerImpl planner = new ObjectPlannerImpl();
		planner.setReviewCycleInstance(cycleInstance);
		DocumentImpl document = document(project);
		document.setObjectPlanner(planner);
		// Monday 16 June 2025
		document.setStartDate(new GregorianCalendar(2025, Calendar.JUNE, 16).getTime());
		ReviewCycleInterpretationHelperImpl helper = new ReviewCycleInterpretationHelperImpl();
		// The factory supplies the holiday calculator used to count working days.
		helper.setHolidayCalculatorFactory(new HolidayCalculatorFactory());

		// The first date is when the upload is due, the second the planned start.
		Pair<Calendar, Calendar> targetDates = helper.getTargetDatesDocumentUpload(document, project);

		// two working days back, over the weekend: Thursday 12 June
		assertEquals(new GregorianCalendar(2025, Calendar.JUNE, 12).getTime(), targetDates.getFirst().getTime());
		// The second date is the start date itself, unchanged.
		assertEquals(new GregorianCalendar(2025, Calendar.JUNE, 16).getTime(), targetDates.getSecond().getTime());
	}
}
