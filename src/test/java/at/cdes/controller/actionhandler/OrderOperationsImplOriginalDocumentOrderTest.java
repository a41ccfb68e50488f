/*
 * Tests the order of an original document through orderOperations, from request through acceptance
 * and delivery to receipt. In setup, a second person in a new organisation becomes the requester,
 * with a project participation and a certificate. The world's participation owns the plan and acts
 * as the planner. Each step's task is looked up by that step's id, and each later session reloads
 * the order through stored. A second test deletes a request that has not been accepted yet.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.OrganisationPersonOrderStep;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.file.FileFinder;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.CertificateOperations;
import at.cdes.service.OrderOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.test.Fixtures;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An original document of an uploaded plan ordered by a participant, accepted and delivered by
 * the plan's planner and received by the requester, through the published orderOperations.
 */
public class OrderOperationsImplOriginalDocumentOrderTest {

	/**
	 * The delivered original; the file stored in the repository is compared with these bytes.
	 */
	private static final byte[] ORIGINAL = "original drawing".getBytes(StandardCharsets.US_ASCII);

	private static OrderOperations ops;
	private static TaskOperations tasks;
	private static Fixtures.ReviewWorld w;
	private static DocumentVersion version;
	private static OrganisationPerson requester;
	private static Integer requesterParticipationId;

	@BeforeClass
	public static void setUp() throws Exception {
		ops = Fixtures.service("orderOperations");
		tasks = Fixtures.service("taskOperations");
		w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		version = Fixtures.documentVersion(w);
		requester = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		requesterParticipationId = Fixtures.participation(w.project, w.projectAdminRole, requester, w.organisationPerson).getId();
		// Gives the requester a certificate in the network so the requester can sign the receipt;
		// the return value is not used.
		Fixtures.certificate(w.network, requester);
	}

	/**
	 * Scans all orders of the subproject for the id and returns null if none matches, which the
	 * deletion test relies on.
	 */
	private static OriginalDocumentOrder stored(Integer orderId) throws Exception {
		for (OriginalDocumentOrder order : ops.getOriginalDocumentOrders(w.subProject.getId()))
			if (order.getId().equals(orderId))
				return order;
		return null;
	}

	@Test
	public void thePlannerAcceptsTheRequestAndDeliversTheOriginalToTheRequester() throws Exception {
		Integer orderId = ops.requestOriginalDocumentOrder(version.getId(), requester.getId(), "Original bitte").getId();

		Integer acceptance = Fixtures.inSession(() -> {
			OriginalDocumentOrder order = stored(orderId);
			// The order is owned by the plan's participation, not by the requester.
			assertEquals(w.participation.getId(), order.getDocumentOwner().getId());
			assertNotNull(order.getRequest().getDigest());
			assertEquals("Original bitte", order.getRequest().getComment());
			assertEquals(1, order.getOrderItems().size());
			// The acceptance step's task belongs to the planner's participation.
			OriginalDocumentTask task = tasks.getOriginalDocumentTask(order.getAcceptance().getId());
			assertEquals(w.participation.getId(), task.getProjectParticipationId());
			// The participant and certificate are reloaded in this session through the helpers
			// below.
			ops.acceptOriginalDocumentOrder(order, planner(), task, certificate(), Fixtures.PASSWORD, 1);
			return order.getAcceptance().getId();
		});

		Integer received = Fixtures.inSession(() -> {
			OriginalDocumentOrder order = stored(orderId);
			assertNotNull(order.getAcceptance().getSignature());
			// Accepting removes the acceptance task and opens a task on the completed step.
			assertNull(tasks.getOriginalDocumentTask(acceptance));
			OriginalDocumentTask task = tasks.getOriginalDocumentTask(order.getCompleted().getId());
			// Completion uploads the original under a file name and MIME type and returns the
			// order with a received step for the requester.
			order = ops.completeOriginalDocumentOrder(order, planner(), certificate(), Fixtures.PASSWORD, task,
					new ByteArrayMimeInputStream(ORIGINAL, "plan.dwg", "application/octet-stream"));
			// The single received step's id is what the requester later confirms.
			return ((OrderStep) order.getReceived().values().iterator().next()).getId();
		});

		Fixtures.inSession(() -> {
			OriginalDocumentOrder order = stored(orderId);
			assertNotNull(order.getCompleted().getSignature());
			assertEquals(received, ((OrderStep) order.getReceived().values().iterator().next()).getId());
			FileFinder files = Fixtures.service("fileFinder");
			// The file is found by the order's file name in the original-documents repository and
			// must match ORIGINAL byte for byte.
			assertArrayEquals(ORIGINAL, Files.readAllBytes(files.findFile(order.getFileName(), CDESFileRepository.ORIGINALDOCUMENTSREPOSITORY).toPath()));
			return null;
		});

		// A wrong password throws WrongPasswordException; the step stays receivable, as the call
		// with the right password that follows shows.
		try {
			Fixtures.inSession(() -> ops.receiveOriginalDocumentOrder(stored(orderId), Collections.singletonList(received), "wrong", requester.getId()));
			fail("a wrong password must not receive");
		} catch (WrongPasswordException expected) {
		}
		Fixtures.inSession(() -> ops.receiveOriginalDocumentOrder(stored(orderId), Collections.singletonList(received), Fixtures.PASSWORD, requester.getId()));
		Fixtures.inSession(() -> {
			OrderStep step = (OrderStep) stored(orderId).getReceived().values().iterator().next();
			assertNotNull(step.getSignature());
			// The signed receipt is an organisation-person step for the requester.
			assertEquals(requester.getId(), ((OrganisationPersonOrderStep) step).getOrganisationPerson().getId());
			assertTrue(((ProjectOperations) Fixtures.service("projectOperations")).getParticipationOriginalDocumentTodos(requesterParticipationId).isEmpty());
			return null;
		});
	}

	@Test
	public void thePlannerDeletesARequestNotYetAccepted() throws Exception {
		Integer orderId = ops.requestOriginalDocumentOrder(version.getId(), requester.getId(), "Original bitte").getId();
		Integer acceptance = Fixtures.inSession(() -> {
			OriginalDocumentOrder order = stored(orderId);
			// Deleting the acceptance task of a request that is not yet accepted also removes the
			// order.
			ops.deleteOriginalDocumentTask(tasks.getOriginalDocumentTask(order.getAcceptance().getId()));
			return order.getAcceptance().getId();
		});
		Fixtures.inSession(() -> {
			assertNull(stored(orderId));
			assertNull(tasks.getOriginalDocumentTask(acceptance));
			return null;
		});
	}

	/**
	 * The type is fully qualified because it is not imported; the world's participant is fetched
	 * fresh for signing.
	 */
	private static at.cdes.bo.data.project.ProjectParticipant planner() throws Exception {
		return ((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipant(w.participant.getId());
	}

	/**
	 * Reloads the world's certificate by id so that the current session uses it.
	 */
	private static at.cdes.bo.data.certificate.CDESCertificate certificate() throws Exception {
		return ((CertificateOperations) Fixtures.service("certificateOperations")).getCertById(w.certificate.getId());
	}
}
