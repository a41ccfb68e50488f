/*
 * Tests the life of a plot order through orderOperations: it is made by hand from a template,
 * accepted and completed by the plotter, received, and deleted. In setup, a plotter person in a
 * new organisation gets a participation and a certificate. template saves a manual template with
 * one item, and order orders the document version with the world's participant and certificate.
 * The steps pass on through tasks that are looked up by step id: acceptance for the plotter, then
 * completion, then receipt. A second order made while the first is still unaccepted returns the
 * same order.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.order.plott.PlottOrderItemTemplate;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.PlottProperties;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.service.CertificateOperations;
import at.cdes.service.OrderOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A plot order of an uploaded plan made by hand from a template, accepted and completed by the
 * plotter, received by the receiver and deleted, through the published orderOperations.
 */
public class OrderOperationsImplPlotOrderTest {

	private static OrderOperations ops;
	private static TaskOperations tasks;
	private static Fixtures.ReviewWorld w;
	private static DocumentVersion version;
	private static ProjectParticipation plotter;
	private static OrganisationPerson plotterPerson;
	/**
	 * Signs the plotter's acceptance and completion.
	 */
	private static CDESCertificate plotterCertificate;

	@BeforeClass
	public static void setUp() throws Exception {
		ops = Fixtures.service("orderOperations");
		tasks = Fixtures.service("taskOperations");
		w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		version = Fixtures.documentVersion(w);
		plotterPerson = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		plotter = Fixtures.participation(w.project, w.projectAdminRole, plotterPerson, w.organisationPerson);
		plotterCertificate = Fixtures.certificate(w.network, plotterPerson);
	}

	/** A template of the plotter billing to a new address, with one item of count copies for the world's person. */
	private static PlottOrderTemplate template(int count) throws Exception {
		OrderAddress billing = new OrderAddress();
		billing.setOrganisationName("Rechnung");
		// Only a name and type 1 are set on the billing address before it is saved.
		billing.setType(1);
		PlottProperties properties = new PlottProperties();
		properties.setCount(count);
		properties.setScale("1:100");
		PlottOrderItemTemplate item = new PlottOrderItemTemplate();
		item.setPlottProperties(properties);
		item.setDeliveryAddressId(w.organisationPerson.getId());
		PlottOrderTemplate template = new PlottOrderTemplate();
		template.setProject(w.project);
		template.setName(Fixtures.unique("Plotvorlage"));
		template.setTemplateResolver("ManualPlotTemplate");
		// Here the plotter id is a participation id, whereas the template test uses an
		// organisation id.
		template.setPlotterId(plotter.getId());
		template.setBillingAddressId(ops.saveOrUpdateOrderAddress(billing).getId());
		return ops.saveOrUpdateTemplate(template, Collections.singletonList(item));
	}

	/** The client's manual order of the version with the template's items, as one request. */
	private static PlottOrder order(PlottOrderTemplate template, String password) throws Exception {
		return Fixtures.inSession(() -> {
			PlottOrderTemplate loaded = ops.getTemplate(template.getId());
			// A new list of the loaded template items is passed as the order's items.
			List<PlottOrderItemTemplate> items = new ArrayList<PlottOrderItemTemplate>(loaded.getOrderItems().values());
			// The receiver of each item is chosen per order; the order clears it on the template.
			for (PlottOrderItemTemplate item : items)
				item.setDeliveryAddressId(w.organisationPerson.getId());
			// All arguments are reloaded in this session: the version, the template, the plotter's
			// participation, the project, the ordering participant and the world's certificate.
			PlottOrder order = ops.generateManualPlottOrder("bitte plotten",
					((ReviewOperations) Fixtures.service("reviewOperations")).getDocumentVersion(version.getId()), loaded, items,
					((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipation(plotter.getId()),
					((ProjectOperations) Fixtures.service("projectOperations")).getProject(w.project.getId()),
					((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipant(w.participant.getId()),
					((CertificateOperations) Fixtures.service("certificateOperations")).getCertById(w.certificate.getId()), password);
			// The size is discarded; the call only touches the item collection while the session
			// is still open.
			order.getOrderItems().size();
			return order;
		});
	}

	@Test
	public void aManualOrderGoesToThePlotterAndCollectsFurtherItemsWhileOpen() throws Exception {
		PlottOrderTemplate template = template(2);
		try {
			// Ordering with a wrong password must throw WrongPasswordException.
			order(template, "wrong");
			fail("a wrong password must not order");
		} catch (WrongPasswordException expected) {
		}

		PlottOrder order = order(template, Fixtures.PASSWORD);
		// A second order while the first still awaits acceptance is expected to return the same
		// order.
		PlottOrder again = order(template, Fixtures.PASSWORD);

		assertEquals(order.getId(), again.getId());
		Fixtures.inSession(() -> {
			PlottOrder stored = ops.getPlottOrder(order.getId());
			assertTrue(stored.getJobNumber() > 0);
			// Two items, one from each call, each with the template's count of 2.
			assertEquals(2, stored.getOrderItems().size());
			PlottOrderItem item = (PlottOrderItem) stored.getOrderItems().values().iterator().next();
			assertEquals(2, item.getPlottProperties().getCount());
			// The item's receiver is expected to be the world's participation.
			assertEquals(w.participation.getId(), item.getReceiverId());
			assertEquals(version.getId(), item.getDocumentVersion().getId());
			// The request is finished and signed when the order is made, while the acceptance
			// stays open.
			assertNotNull(stored.getRequest().getFinished());
			assertNotNull(stored.getRequest().getDigest());
			assertNull(stored.getAcceptance().getFinished());
			// The acceptance task goes to the plotter's participation.
			ReviewCyclePlottTask task = tasks.getReviewCyclePlottTask(stored.getAcceptance().getId());
			assertEquals(plotter.getId(), task.getProjectParticipationId());
			return null;
		});
	}

	@Test
	public void thePlotterAcceptsAndCompletesAndTheReceiverConfirmsReceipt() throws Exception {
		PlottOrder order = order(template(1), Fixtures.PASSWORD);

		Fixtures.inSession(() -> {
			PlottOrder stored = ops.getPlottOrder(order.getId());
			// An accepted mode is set on the acceptance step before it is passed to
			// acceptPlottOrder.
			stored.getAcceptance().setAcceptedMode(1);
			ops.acceptPlottOrder(stored, plotterSigner(), certificate(plotterCertificate), Fixtures.PASSWORD,
					tasks.getReviewCyclePlottTask(stored.getAcceptance().getId()), true);
			return null;
		});
		Fixtures.inSession(() -> {
			PlottOrder stored = ops.getPlottOrder(order.getId());
			assertNotNull(stored.getAcceptance().getSignature());
			// Acceptance opens a task on the completed step, which is passed to the completion.
			ReviewCyclePlottTask task = tasks.getReviewCyclePlottTask(stored.getCompleted().getId());
			// Completion takes the order id, not the loaded order.
			ops.completePlottOrder(order.getId(), "fertig", 1, plotterSigner(), certificate(plotterCertificate), Fixtures.PASSWORD, task);
			return null;
		});
		List<Integer> received = Fixtures.inSession(() -> {
			PlottOrder stored = ops.getPlottOrder(order.getId());
			assertNotNull(stored.getCompleted().getSignature());
			assertEquals(1, stored.getReceived().size());
			// After completion, one plot acceptance task remains for the order, and the check
			// after receipt expects it to be gone.
			assertEquals(1, tasks.getPlottAcceptanceTasks(order.getId()).size());
			List<Integer> ids = new ArrayList<Integer>();
			// Collects the received step ids; the values are untyped, so each is cast to
			// OrderStep.
			for (Object step : stored.getReceived().values())
				ids.add(((OrderStep) step).getId());
			return ids;
		});

		// The receipt confirms the collected steps for the world's person with the password and a
		// comment.
		Fixtures.inSession(() -> ops.receivePlottOrder(ops.getPlottOrder(order.getId()), received, true, Fixtures.PASSWORD,
				w.organisationPerson.getId(), "erhalten", 1));

		Fixtures.inSession(() -> {
			PlottOrder stored = ops.getPlottOrder(order.getId());
			OrderStep step = (OrderStep) stored.getReceived().values().iterator().next();
			assertNotNull(step.getFinished());
			assertTrue(tasks.getPlottAcceptanceTasks(order.getId()).isEmpty());
			return null;
		});
	}

	@Test
	public void deletingAnOrderRemovesItsPlotTask() throws Exception {
		PlottOrder order = order(template(1), Fixtures.PASSWORD);
		// The acceptance id is taken before deletion so that its task can be checked afterwards.
		Integer acceptance = Fixtures.inSession(() -> ops.getPlottOrder(order.getId()).getAcceptance().getId());

		Fixtures.inSession(() -> {
			ops.deletePlottOrder(ops.getPlottOrder(order.getId()));
			return null;
		});

		assertNull(tasks.getReviewCyclePlottTask(acceptance));
		// The deleted order is no longer among the project's plot orders.
		assertTrue(ops.getPlottOrders(w.project.getId()).stream().noneMatch(o -> ((PlottOrder) o).getId().equals(order.getId())));
	}

	/**
	 * The signer is the main participant of the plotter's participation.
	 */
	private static at.cdes.bo.data.project.ProjectParticipant plotterSigner() throws Exception {
		return ((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipation(plotter.getId()).getMainParticipant();
	}

	/**
	 * Reloads the certificate by id for the current session.
	 */
	private static CDESCertificate certificate(CDESCertificate cert) throws Exception {
		return ((CertificateOperations) Fixtures.service("certificateOperations")).getCertById(cert.getId());
	}
}
