/*
 * Builds a fresh TapestryUserPolicyStatusCheckerImpl for each reading, with policy version 1, a
 * 14-day interval and a deadline the given number of days from today. It then reads the status of
 * a person who holds a certificate of the fixture network.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;

import at.cdes.api.sec.UserPolicyStatus;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.db.dao.CertificateDAO;
import at.cdes.test.Fixtures;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

/**
 * A person who signed an older user policy is warned in the last days before the deadline.
 */
public class TapestryUserPolicyStatusCheckerImplTest {

	private static UserPolicyStatus statusWithDeadlineIn(Integer personId, long days) throws Exception {
		TapestryUserPolicyStatusCheckerImpl checker = new TapestryUserPolicyStatusCheckerImpl();
		checker.setCertificateDAO((CertificateDAO) Fixtures.service("certificateDAO"));
		checker.setUserPolicyVersion(1);
		checker.setUserPolicyDeadlineInterval(14L);
		// The deadline is given as text in the day.month.year pattern, for example 60 days ahead
		// of today.
		checker.setUserPolicyDeadline(LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
		return Fixtures.inSession(() -> checker.checkStatus(personId));
	}

	@Test
	public void outdatedSignatureIsWarnedOnlyWithinTheIntervalBeforeTheDeadline() throws Exception {
		Network network = Fixtures.network();
		OrganisationPerson op = Fixtures.organisationPerson(network.getMaintainer());
		Fixtures.certificate(network, op);
		Integer personId = op.getPerson().getId();

		// 60 days lies outside the 14-day interval before the deadline and gives no warning, while
		// 5 days lies inside it.
		assertEquals(UserPolicyStatus.UP_TO_DATE, statusWithDeadlineIn(personId, 60));
		assertEquals(UserPolicyStatus.WARN, statusWithDeadlineIn(personId, 5));
	}
}
