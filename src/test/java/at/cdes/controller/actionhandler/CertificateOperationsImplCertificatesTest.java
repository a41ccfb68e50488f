/*
 * Creates one network, an admin and a user organisation person with a country, and a root CA once
 * for the whole class; each test then makes fresh user CAs under that root and enrols the user
 * through enrolAndSign. The static service, persons and root CA are shared, so user CAs and
 * certificates from other tests stay in the network. Certificates are checked by parsing their PEM
 * text with the standard X.509 factory and verifying each signature with the issuer's public key.
 * Private keys are opened with KeyHelper and the user's password and compared with the certified
 * public key.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.certificate.CDESCertificateAuthority;
import at.cdes.bo.data.certificate.CertificateRequest;
import at.cdes.bo.data.localisation.Country;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.sec.certificate.KeyHelper;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.service.CertificateOperations;
import at.cdes.service.CommonOperations;
import at.cdes.service.exception.Challenge2EnrolementException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.test.Fixtures;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Certificate authorities of a network, a person's certificate from invitation to signature, and
 * renewal, revocation and key-password change, through the published certificateOperations.
 */
public class CertificateOperationsImplCertificatesTest {

	/**
	 * The root, user CA and user key passwords; a wrong one is answered with
	 * WrongPasswordException, as the tests show.
	 */
	private static final String ROOT_PASSWORD = "root-secret";
	private static final String CA_PASSWORD = "ca-secret";
	private static final String USER_PASSWORD = "user-secret";

	private static CertificateOperations ops;
	private static Network network;
	private static OrganisationPerson admin;
	private static OrganisationPerson user;
	private static CDESCertificateAuthority rootCA;

	@BeforeClass
	public static void setUp() throws Exception {
		ops = Fixtures.service("certificateOperations");
		network = Fixtures.network();
		Organisation org = Fixtures.organisation(network.getId());
		admin = Fixtures.organisationPerson(org);
		user = withCountry(Fixtures.organisationPerson(org));
		// System.nanoTime in the subject keeps the root CA's distinguished name distinct on each
		// run.
		rootCA = ops.insertCA(ops.generateRootCA("CN=Root " + System.nanoTime() + ", O=Test, C=AT", ROOT_PASSWORD, 4, admin));
	}

	/** The subject of a personal certificate names the organisation person's country. */
	private static OrganisationPerson withCountry(OrganisationPerson op) throws Exception {
		// The first country of the list is set and saved. Country code, common name and
		// organisation name are read inside the session so the returned person can supply them
		// afterwards, for example the organisation name checked against the certificate subject.
		return Fixtures.inSession(() -> {
			OrganisationPersonDAO dao = Fixtures.service("organisationPersonDAO");
			OrganisationPerson loaded = dao.get(op.getId());
			loaded.setCountry((Country) ((CommonOperations) Fixtures.service("commonOperations")).getCountries().get(0));
			loaded = dao.update(loaded);
			loaded.getCountry().getCode2();
			loaded.getPerson().getCommonName();
			loaded.getOrganisation().getName();
			return loaded;
		});
	}

	/**
	 * The PEM text is ASCII, so it is turned into bytes as US-ASCII before parsing.
	 */
	private static X509Certificate x509(String pem) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
	}

	/**
	 * Each call creates and stores a new user CA signed by the root with ROOT_PASSWORD; the
	 * takeover test shows that the newest one becomes the issuer.
	 */
	private static CDESCertificateAuthority userCA() throws Exception {
		return ops.insertCA(ops.generateUserCA("CN=Users " + System.nanoTime() + ", O=Test, C=AT", CA_PASSWORD, network, admin, rootCA,
				ROOT_PASSWORD));
	}

	/** Invitation, enrolment with both challenges, and signature by the user CA. */
	private static CDESCertificate enrolAndSign(CDESCertificateAuthority userCA) throws Exception {
		// The order is invitation, lookup by both challenges, key and request generation under the
		// user's password, request update, certificate insert, and finally signature by the user
		// CA with its password.
		CertificateRequest invitation = ops.insertCertRequest(ops.generateInvitation(user, admin));
		CertificateRequest found = ops.getCertRequestByChallenges(invitation.getChallenge1(), invitation.getChallenge2());
		CDESCertificate cert = ops.generateCertificateRequest(found, user, USER_PASSWORD);
		ops.updateCertRequest(cert.getCertificateRequest());
		cert = ops.insertCert(cert);
		return ops.signCertificateRequest(cert, userCA, CA_PASSWORD, admin, 4);
	}

	@Test
	public void issuesAPersonalCertificateFromAnInvitationUnderTheNetworksUserCA() throws Exception {
		CDESCertificateAuthority userCA = userCA();

		CDESCertificate cert = enrolAndSign(userCA);

		// The chain is checked in two steps: the user certificate against the user CA key, then
		// the user CA certificate against the root key.
		X509Certificate x509 = x509(cert.getCertificate());
		x509.verify(x509(userCA.getCertificate()).getPublicKey());
		x509(userCA.getCertificate()).verify(x509(rootCA.getCertificate()).getPublicKey());
		assertTrue(x509.getSubjectX500Principal().getName().contains("O=" + user.getOrganisation().getName()));
		// The stored private key, opened with the user's password, belongs to the certificate.
		KeyPair keys = KeyHelper.openKeyPair(cert.getPrivateKey(), USER_PASSWORD);
		assertEquals(x509.getPublicKey(), keys.getPublic());
		// Signing turns the request type into "Accepted".
		assertEquals("Accepted", Fixtures.inSession(() -> ops.getCertRequestById(cert.getCertificateRequest().getId()).getRequestType()));
		// The freshly signed certificate is the one returned as the user's signer certificate.
		assertEquals(cert.getId(), ops.getSignerCertificate(user.getId(), false).getId());
	}

	@Test
	public void aNewUserCATakesOverIssuingFromTheNetworksOlderOnes() throws Exception {
		CDESCertificateAuthority older = userCA();
		CDESCertificateAuthority newer = userCA();

		// Creating the newer CA clears mayIssue on the older one of the same network.
		assertFalse(Fixtures.inSession(() -> ops.getCAById(older.getId()).isMayIssue()));
		assertTrue(Fixtures.inSession(() -> ops.getCAById(newer.getId()).isMayIssue()));
		try {
			// A wrong root password is rejected with WrongPasswordException, and fail catches the
			// case where no exception is thrown.
			ops.generateUserCA("CN=Wrong, O=Test, C=AT", CA_PASSWORD, network, admin, rootCA, "not-the-root-password");
			fail("a wrong root password must not issue a user CA");
		} catch (WrongPasswordException expected) {
		}
	}

	@Test
	public void enrolmentNeedsTheSecondChallenge() throws Exception {
		CertificateRequest invitation = ops.insertCertRequest(ops.generateInvitation(user, admin));

		try {
			// A correct first challenge with a wrong second one throws
			// Challenge2EnrolementException instead of returning the request.
			ops.getCertRequestByChallenges(invitation.getChallenge1(), "WRONGCODE");
			fail("a wrong security code must not open the invitation");
		} catch (Challenge2EnrolementException expected) {
		}
	}

	@Test
	public void theInvitationLinkCarriesTheFirstChallengeAndTheSecurityCodeMailTheSecond() throws Exception {
		CertificateRequest invitation = ops.insertCertRequest(ops.generateInvitation(user, admin));

		// Both texts are generated from the stored request inside one session.
		String[] texts = Fixtures.inSession(() -> {
			CertificateRequest stored = ops.getCertRequestById(invitation.getId());
			return new String[] { ops.generateInvitationEMailText(stored), ops.generateSecurityCodeEMailText(stored) };
		});

		// The link holds the first challenge after "sp=S", and each text holds only its own
		// challenge, so neither mail alone suffices to enrol.
		assertTrue(texts[0], texts[0].contains("?service=external/ChallengeLogin&sp=S" + invitation.getChallenge1()));
		assertFalse(texts[0].contains(invitation.getChallenge2()));
		assertTrue(texts[1], texts[1].contains(invitation.getChallenge2()));
		assertFalse(texts[1].contains(invitation.getChallenge1()));
	}

	@Test
	public void renewalCertifiesTheKeptKeyAndDisablesTheOldCertificate() throws Exception {
		CDESCertificateAuthority userCA = userCA();
		CDESCertificate old = enrolAndSign(userCA);

		// Renewal reuses the old request and key under the same user CA.
		CDESCertificate renewed = ops.renewCertificate(old, old.getCertificateRequest(), userCA, CA_PASSWORD, admin, 4);

		// After renewal the old certificate can neither log in nor sign.
		assertFalse(Fixtures.inSession(() -> ops.getCertById(old.getId()).isMayLogin() || ops.getCertById(old.getId()).isMaySign()));
		assertNotEquals(old.getId(), renewed.getId());
		X509Certificate x509 = x509(renewed.getCertificate());
		x509.verify(x509(userCA.getCertificate()).getPublicKey());
		// The renewed key still opens with USER_PASSWORD, and the subject is carried over
		// unchanged.
		assertEquals(KeyHelper.openKeyPair(renewed.getPrivateKey(), USER_PASSWORD).getPublic(), x509.getPublicKey());
		assertEquals(x509(old.getCertificate()).getSubjectX500Principal(), x509.getSubjectX500Principal());
		assertEquals(renewed.getId(), ops.getSignerCertificate(user.getId(), false).getId());
	}

	@Test
	public void aRenewedCertificateIsValidForTheRequestedYears() throws Exception {
		CDESCertificateAuthority userCA = userCA();
		CDESCertificate old = enrolAndSign(userCA);

		X509Certificate x509 = x509(ops.renewCertificate(old, old.getCertificateRequest(), userCA, CA_PASSWORD, admin, 1).getCertificate());

		// The notAfter date must be exactly one year after notBefore, to the millisecond: a
		// notBefore of 1 March at 10:00 gives 1 March of the next year at 10:00, and Calendar.add
		// handles leap days.
		Calendar oneYearOn = Calendar.getInstance();
		oneYearOn.setTime(x509.getNotBefore());
		oneYearOn.add(Calendar.YEAR, 1);
		assertEquals(oneYearOn.getTime(), x509.getNotAfter());
	}

	@Test
	public void theAcceptedRequestsOfAPersonHoldTheSignedRequest() throws Exception {
		CDESCertificate cert = enrolAndSign(userCA());

		List<?> accepted = ops.getAcceptedCertificateRequestsByOrganisationPerson(user.getId());

		// The list holds raw objects, so each is cast before its id is compared with the signed
		// request's id.
		assertTrue(accepted.stream().anyMatch(r -> ((CertificateRequest) r).getId().equals(cert.getCertificateRequest().getId())));
	}

	@Test
	public void revocationAndKeyPasswordChange() throws Exception {
		// changePassword re-encrypts the key, and updateCert stores it; the key read back from the
		// database must open with the new password.
		CDESCertificate cert = ops.updateCert(ops.changePassword("new-secret", USER_PASSWORD, enrolAndSign(userCA())));
		assertNotNull(KeyHelper.openKeyPair(Fixtures.inSession(() -> ops.getCertById(cert.getId()).getPrivateKey()), "new-secret"));
		try {
			// An old password that does not match is refused before anything is re-encrypted.
			ops.changePassword("other", "not-the-password", cert);
			fail("a wrong key password must not re-encrypt the key");
		} catch (WrongPasswordException expected) {
		}

		// Invalidation removes the login and signing rights but keeps the certificate in the
		// person's list.
		ops.invalidateCert(cert);

		assertFalse(Fixtures.inSession(() -> ops.getCertById(cert.getId()).isMayLogin() || ops.getCertById(cert.getId()).isMaySign()));
		List<?> all = ops.getCertificatesByPerson(user.getPerson().getId());
		assertTrue(all.stream().anyMatch(c -> ((CDESCertificate) c).getId().equals(cert.getId())));
	}

	@Test
	public void aDirectCertificateCertifiesTheOldCertificatesKey() throws Exception {
		CDESCertificateAuthority userCA = userCA();
		CDESCertificate old = enrolAndSign(userCA);

		// The direct certificate is generated from the old encrypted private key and is signed
		// with the old certificate passed along, so the key still opens with USER_PASSWORD.
		CDESCertificate direct = ops.signCertificateDirectly(ops.generateDirectCertificate(user, old.getPrivateKey()), userCA, CA_PASSWORD,
				admin, 4, old);

		X509Certificate x509 = x509(direct.getCertificate());
		x509.verify(x509(userCA.getCertificate()).getPublicKey());
		assertEquals(KeyHelper.openKeyPair(direct.getPrivateKey(), USER_PASSWORD).getPublic(), x509.getPublicKey());
		assertTrue(direct.isMaySign());
		assertNotNull(Fixtures.inSession(() -> ops.getCertById(direct.getId()).getValidTo()));
	}
}
