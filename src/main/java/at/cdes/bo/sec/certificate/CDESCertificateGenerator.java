/*
 * Declares certificate life-cycle operations: creating an invitation, turning it into a
 * password-protected certificate request, having a CA sign or renew certificates, creating root
 * and user CAs, changing key passwords and producing random challenges. The types chain the calls:
 * generateInvitation yields the CertificateRequest that generateCertificateRequest takes, and its
 * CDESCertificate is what signCertificateRequest takes. Operations that take a CA password declare
 * WrongPasswordException.
 */
package at.cdes.bo.sec.certificate;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.certificate.CDESCertificateAuthority;
import at.cdes.bo.data.certificate.CertificateRequest;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.service.exception.CDESCertificateException;
import at.cdes.service.exception.WrongPasswordException;

public interface CDESCertificateGenerator {


	/**
	 * Convenience Wrapper
	 */
	CertificateRequest generateInvitation(OrganisationPerson person, OrganisationPerson auth);

	/**
	 * The invitation is the CertificateRequest produced by generateInvitation, and the password
	 * belongs to the new certificate.
	 */
	CDESCertificate generateCertificateRequest(CertificateRequest invitation, OrganisationPerson organisationPerson, String password) throws CDESCertificateException;

	/**
	 * caPassword belongs to caCert and auth is the acting organisation person.
	 */
	CDESCertificate signCertificateRequest(CDESCertificate certRequest, CDESCertificateAuthority caCert, String caPassword,
			OrganisationPerson auth, int years) throws CDESCertificateException, WrongPasswordException;


	/**
	 * Unlike signCertificateRequest, this method also receives an existingCert alongside the
	 * certificate to be signed.
	 */
	CDESCertificate signCertificateDirectly(CDESCertificate cert2sign, CDESCertificateAuthority caCert, String caPassword,
			OrganisationPerson auth, int years, CDESCertificate existingCert) throws CDESCertificateException,
			WrongPasswordException;

	CDESCertificateAuthority generateRootCA(String subjectDN, String password, int years, OrganisationPerson auth)
			throws CDESCertificateException;

	/**
	 * Takes the new CA's password and, separately, parentPassword for parentCert.
	 */
	CDESCertificateAuthority generateUserCA(String subjectDN, String password, Network network,
			OrganisationPerson auth, CDESCertificateAuthority parentCert, String parentPassword) throws CDESCertificateException,
			WrongPasswordException;

	/**
	 * Both overloads take the new password first and the old one second, one for a certificate and
	 * one for a CA.
	 */
	CDESCertificate changePassword(String newPassword, String oldPassword, CDESCertificate cert)
			throws WrongPasswordException;

	CDESCertificateAuthority changePassword(String newPassword, String oldPassword, CDESCertificateAuthority caCert)
			throws WrongPasswordException;

	String generateChallenge();

	/**
	 * The requested length is given in characters.
	 */
	String generateChallenge(int length);

	/**
	 * Receives both the old and the renewed certificate, together with the CA and its password
	 * capw.
	 */
	CDESCertificate renewCertificate(CDESCertificate oldCert, CDESCertificate renewedCert, CDESCertificateAuthority caCert,
			String capw, OrganisationPerson auth, int years) throws CDESCertificateException, WrongPasswordException;

	/**
	 * Declares no checked exceptions, unlike the request, signing and CA methods.
	 */
	CDESCertificate generateDirectCertificate(OrganisationPerson organisationPerson, String privkey);


}
