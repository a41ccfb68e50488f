/*
 * Saves an info message whose period runs from a fixed instant for ten days and asks getMessages
 * for different periods: a message is listed only when its own period covers the whole asked
 * period. Moving the end date makes a longer period match, and deleting the message removes it. A
 * second test stores feedback for an organisation person and finds it again by that person's id.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.message.FeedbackMessage;
import at.cdes.bo.data.message.InfoMessage;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.oldGwtDto.MessageDTO;
import at.cdes.service.CommonOperations;
import at.cdes.service.PersonOperations;
import at.cdes.test.Fixtures;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Banner messages shown while their period covers the asked one, and a member's feedback.
 */
public class CommonOperationsImplMessagesTest {

	/**
	 * One day in milliseconds, used to offset the fixed start instant.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Matches by headline, since the unique headline tells this message apart from others already
	 * stored.
	 */
	private static boolean shown(List<MessageDTO> messages, String headline) {
		for (MessageDTO m : messages)
			if (headline.equals(m.getHeadline()))
				return true;
		return false;
	}

	@Test
	public void bannerIsShownOnlyWithinItsPeriod() throws Exception {
		CommonOperations ops = Fixtures.service("commonOperations");
		String headline = Fixtures.unique("Wartung");
		long day1 = 1893456000000L;
		InfoMessage message = new InfoMessage();
		message.setHeadline(headline);
		message.setContent("Sonntag keine Anmeldung");
		message.setRecordDate(new Date());
		message.setStartDate(new Date(day1));
		message.setEndDate(new Date(day1 + 10 * DAY));
		Integer id = ops.saveOrUpdateInfoMessage(message).getId();

		// Days 3 to 5 lie within days 0 to 10, so the message is shown; days 3 to 12 run past its
		// end on day 10, so it is not.
		assertTrue(shown(ops.getMessages(new Date(day1 + 3 * DAY), new Date(day1 + 5 * DAY)), headline));
		assertFalse(shown(ops.getMessages(new Date(day1 + 3 * DAY), new Date(day1 + 12 * DAY)), headline));

		// Extending the end to day 20 makes it cover days 3 to 12.
		Fixtures.inSession(() -> {
			InfoMessage stored = ops.getInfoMessage(id);
			stored.setEndDate(new Date(day1 + 20 * DAY));
			return ops.saveOrUpdateInfoMessage(stored);
		});
		assertTrue(shown(ops.getMessages(new Date(day1 + 3 * DAY), new Date(day1 + 12 * DAY)), headline));
		ops.deleteInfoMessage(id);
		assertFalse(shown(ops.getMessages(new Date(day1 + 3 * DAY), new Date(day1 + 5 * DAY)), headline));
	}

	@Test
	public void feedbackIsFoundByItsMember() throws Exception {
		// The organisation is created without a network.
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		CommonOperations ops = Fixtures.service("commonOperations");
		Integer id = Fixtures.inSession(() -> {
			FeedbackMessage feedback = new FeedbackMessage();
			feedback.setOrganisationPerson(((PersonOperations) Fixtures.service("personOperations")).getOrganisationPerson(op.getId()));
			return ops.saveOrUpdateFeedbackMessage(feedback).getId();
		});
		assertEquals(id, ops.getFeedbackByOrganisationPerson(op.getId()).getId());
	}
}
