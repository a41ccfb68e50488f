package at.cdes.service;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.certificate.CDESCertificateAuthority;
import at.cdes.bo.data.certificate.CertificateRequest;
import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.person.PersonCertificatesTO;
import at.cdes.service.exception.CDESCertificateException;
import at.cdes.service.exception.Challenge1NotFoundException;
import at.cdes.service.exception.Challenge2EnrolementException;
import at.cdes.service.exception.WrongPasswordException;

import java.util.List;

/**
 * Many read methods return raw Lists of rows; per the notes below, the query column order must
 * match the DTO constructors.
 */
public interface CertificateOperations {

	// read

	public List getRootCAs();
	// returns a row (string) array of ca data & project data including networkCode - ordered bei projectCode
	public List getAllUserCAs();
	// returns a row (string) array of ca data & project data * ordered by projectCode
	public List getUserCAs(Network network);
	//returns a row (string) array of certificate request data & projectName
	// ordered by projectName
	public List getInvitationsByOrganisationPerson(
			Integer organisationPersonId);

	//returns a row (string) array of certificate request data & projectName
	// ordered by projectName
	public List getAcceptedCertificateRequestsByOrganisationPerson(
			Integer organisationPersonId); 

	//returns a row (string) array of certificate request data & projectName
	// ordered by projectName
	public List getCertificateRequestsByOrganisationPerson(
			Integer organisationPersonId);

	// returns a row (string) array of certificate data & ca data
	public List getCertificatesByOrganisationPerson(
			Integer organisationPersonId);

	/**
	 * The query notes after this declaration belong to this method.
	 */
	public List getCertificatesByNetwork(Integer networkId);
	// returns a row (string) array of certificate data & ca data
	// from Certificate - inner join fetch p.caCertificate
	// where p.network.id = :networkId and p.certificateRequest is not null and
	// p.valid = true and p.caCertificate is not null
	
	// the DTO is returned based on the values from the query
	// to make sure the dto represents the values correctly, the number and the
	// order of the values in the query has to cover the values in the DTO constructor

	// insert

	public CDESCertificateAuthority insertCA(CDESCertificateAuthority ca);

	// update

	public CDESCertificateAuthority updateCA(CDESCertificateAuthority ca); //existing ca is assumed

	// delete

	// deletes a certificate authority and cascades to their associated certificates, requests and invitations
	public void deleteCA(Integer certificateAuthorityId);

	public CDESCertificateAuthority getCAById(Integer caId);

	// insert

	public CDESCertificate insertCert(CDESCertificate cert); //Certificate object as parameter assumed

	// update

	public CDESCertificate updateCert(CDESCertificate cert); //existing certificate is assumed

	// delete

	// not physically, but the attribute validity is set to false (no certificates that are no longer valid should be selected)
	public CDESCertificate deleteCert(Integer certificateId);

	public CDESCertificate getCertById(Integer certificateId);

	public CDESCertificate getCertByRequest(CertificateRequest certReq);

	// insert

	public CertificateRequest insertCertRequest(CertificateRequest certRequest); //CertificateRequest object as parameter assumed

	// update

	public CertificateRequest updateCertRequest(CertificateRequest certRequest); //existing certificate request is assumed


	// entity has to be returned as Entity and not as DTO since object is used for referencing one by one

	// delete

	// this one also deletes associated payload, if available, from ZipFile
	public CertificateRequest deleteCertRequest(CertificateRequest certReq);


	public CertificateRequest getCertRequestById(Integer certificateRequestId);

	/**
	 * Declares a separate checked exception for each challenge, so callers must handle both
	 * failure cases.
	 */
	public CertificateRequest getCertRequestByChallenges(String challenge1, String challenge2)
			throws Challenge1NotFoundException,
			Challenge2EnrolementException;


	// since there is the challenge 2 validation, the entity object must be returned

	// encrypt private key with generic password and persist it.

	public CDESCertificateAuthority generateRootCA(
			String caName, String password, int years,
			OrganisationPerson creator) throws CDESCertificateException;

	// encrypt private key with generic password and persist it.

	public CDESCertificateAuthority generateUserCA(String subjectDN, String password,
			Network network, OrganisationPerson creator, CDESCertificateAuthority parent,
			String rootPassword) throws CDESCertificateException,
			WrongPasswordException;

	// insert ca, insert cert request

	public CertificateRequest generateInvitation(
			OrganisationPerson inviteePerson, OrganisationPerson creator);

	// save encrypted p12 & encrypted payload (both passwords as seeds)
	public CDESCertificate generateCertificateRequest(CertificateRequest req,
			OrganisationPerson organisationPerson, String password) throws CDESCertificateException;

	/**
	 * Builds the text and returns it as a String; a caller has to put it into a mail itself.
	 */
	public String generateSecurityCodeEMailText(CertificateRequest certReq);

	// save encrypted p12 & encrypted payload (both passwords as seeds)
	// updates that certificate given by parameter
	public CDESCertificate signCertificateRequest(CDESCertificate csrCert, CDESCertificateAuthority ca, String password,
			OrganisationPerson creator,  int years
			) throws CDESCertificateException,
			WrongPasswordException;

	public String generateInvitationEMailText(CertificateRequest certReq);

	public void fillInvitationEMail(EMail eMail, CertificateRequest invitationRequest);

	/**
	 * generates the email text for a signed certificate
	 * 
	 * @param certificate - the signed certificate
	 */public String generateCertificateSignedEMailText(CDESCertificate certificate);

	public String generateCertificateRequestEMailText(CDESCertificate csrCert);

	public List getInvitationsByNetwork(Integer networkId);

	public List getCertificateRequestsByNetwork(Integer networkId);

	/**
	 * The old password must match or WrongPasswordException is thrown; changePassword2 does the
	 * same for a certificate authority.
	 */
	public CDESCertificate changePassword(String newPassword, String oldPassword,
			CDESCertificate cert) throws WrongPasswordException;

	public CDESCertificateAuthority changePassword2(String newPassword, String oldPassword,
			CDESCertificateAuthority ca) throws WrongPasswordException;

	/**
	 * Looks up by the first challenge alone and declares no checked exceptions, unlike
	 * getCertRequestByChallenges.
	 */
	public CertificateRequest getCertRequestByChallenge1(String challenge1);

	/*
	 * invalidates the certificate and moves the network role deputy to the coboss
	 */
	public CDESCertificate invalidateCert(CDESCertificate cert);

	/**
	 * Takes the old certificate together with a request, and both checked exceptions that signing
	 * declares.
	 */
	public CDESCertificate renewCertificate(CDESCertificate oldCSRCert,
			CertificateRequest request, CDESCertificateAuthority ca,
			String password, OrganisationPerson creator, int years)
			throws WrongPasswordException, CDESCertificateException;

	public CDESCertificate generateDirectCertificate(
			OrganisationPerson organisationPerson, String privkey);

	/**
	 * Same inputs as signCertificateRequest plus oldCert, whose public key the new certificate takes.
	 */
	public CDESCertificate signCertificateDirectly(CDESCertificate csrCert,
			CDESCertificateAuthority ca, String password,
			OrganisationPerson creator, int years, CDESCertificate oldCert) throws CDESCertificateException, WrongPasswordException;

	public List getCertificatesByPerson(Integer personId);

	public List getValidUserCAs(Integer networkId);

	/**
	 * includeExpired also admits certificates whose validity has ended.
	 */
	public CDESCertificate getSignerCertificate(Integer organisationPersonId,
			boolean includeExpired);

	/**
	 * The name limits this to a database created from scratch; caAdministrator is a Person, not an
	 * OrganisationPerson.
	 */
	public CDESCertificateAuthority insertRootCAIfDatabaseCreatedFromScratch(Person caAdministrator);

	public boolean hasMultipleCertifiedOrganisationPersons(Integer personId);

	public List getSignableCertificatesByPerson(Integer personId);

	public boolean hasOrganisationPersonCertificatesWithSignatures(Integer orgPersonId);

	public boolean hasPendingInvitationsOrRequests(Integer personId);

	public List<PersonCertificatesTO> getCertifiedPersonsByNetwork(Integer networkId);

	public PersonCertificatesTO getPersonCertificateTO(Integer personId);
}
