/*
 * Implements the certificate service over the certificate, certificate-authority, signature and
 * person DAOs. Key generation and signing are handed to the certificate generator, and the results
 * are then saved through the DAOs. An invitation carries two challenges: the invitation mail holds
 * a link with challenge 1, the security-code mail holds challenge 2, and
 * getCertRequestByChallenges needs both to find the request. Issuing a user CA for a network first
 * stops the network's earlier user CAs from issuing. Renewal and direct signing change the old
 * certificate's flags or save the new one around the generator call, in a fixed order.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.certificate.CDESCertificateAuthority;
import at.cdes.bo.data.certificate.CDESCertificateTO;
import at.cdes.bo.data.certificate.CertificateRequest;
import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.person.PersonCertificatesTO;
import at.cdes.bo.sec.certificate.CDESCertificateGenerator;
import at.cdes.controller.actionhandler.login.URLMapper;
import at.cdes.db.dao.CertificateAuthorityDAO;
import at.cdes.db.dao.CertificateDAO;
import at.cdes.db.dao.PersonDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.CertificateOperations;
import at.cdes.service.CommonOperations;
import at.cdes.service.exception.CDESCertificateException;
import at.cdes.service.exception.Challenge1NotFoundException;
import at.cdes.service.exception.Challenge2EnrolementException;
import at.cdes.service.exception.WrongPasswordException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xnap.commons.i18n.I18n;

/**
 * Collaborators are injected through setters, and the methods use them without null checks, so
 * every setter must run before the first call.
 */
public class CertificateOperationsImpl implements CertificateOperations {

	private CertificateDAO certificateDAO; // {get set}
	private CertificateAuthorityDAO certificateAuthorityDAO; //{get set}
	private CDESCertificateGenerator cdesCertificateGenerator; //{set}
	private URLMapper urlMapper;//{set}
	private CommonOperations commonOperations; // {get set}
	private SignatureDAO signatureDAO; //{set}
	private PersonDAO personDAO; //{set}
	/**
	 * Read only by insertRootCAIfDatabaseCreatedFromScratch, as the password for the generated
	 * root CA.
	 */
	private String rootCAPassword; //{set}

	public List getRootCAs() {
		return this.certificateAuthorityDAO.getRootCAs();
	}

	public List getAllUserCAs(){
		return this.certificateAuthorityDAO.getUserCAs();
	}

	public List getInvitationsByOrganisationPerson(Integer for_orgperson_id) {
		return this.certificateDAO.getInvitations(for_orgperson_id);
	}

	public List getAcceptedCertificateRequestsByOrganisationPerson(Integer for_orgperson_id) {
		return this.certificateDAO.getAcceptedCertificateRequests(for_orgperson_id);
	}

	public List getCertificateRequestsByOrganisationPerson(Integer for_orgperson_id) {
		return this.certificateDAO.getCertificateRequests(for_orgperson_id);
	}

	public List getCertificatesByOrganisationPerson(Integer for_orgperson_id) {
		return this.certificateDAO.getCertificates(for_orgperson_id);
	}

	/**
	 * Both insertCA and updateCA go through the same DAO save, so the DAO decides whether to
	 * insert or update.
	 */
	public CDESCertificateAuthority insertCA(CDESCertificateAuthority ca) {
		ca = this.certificateAuthorityDAO.save(ca);
		return ca;
	}

	public CDESCertificateAuthority updateCA(CDESCertificateAuthority ca) {
		ca = this.certificateAuthorityDAO.save(ca);
		return ca;
	}

	/**
	 * The CA is loaded by id first because the DAO deletes entities, not ids.
	 */
	public void deleteCA(Integer certificateAuthorityId) {
		CDESCertificateAuthority cert = this.certificateAuthorityDAO.get(certificateAuthorityId);
		this.certificateAuthorityDAO.delete(cert);

	}

	public CDESCertificate insertCert(CDESCertificate cert) {
		cert = this.certificateDAO.save(cert);
		return cert;
	}

	public CDESCertificate updateCert(CDESCertificate cert) {
		cert = this.certificateDAO.update(cert);
		return cert;
	}

	/**
	 * Any linked request is deleted first, and deleteCertRequest also deletes every certificate
	 * attached to that request. The method always returns null.
	 */
	public CDESCertificate deleteCert(Integer certificateId) {
		CDESCertificate cert = this.certificateDAO.get(certificateId);
		if (cert.getCertificateRequest() != null) this.deleteCertRequest(cert.getCertificateRequest());
		this.certificateDAO.delete(cert);
		return null;
	}

	public CertificateRequest insertCertRequest(CertificateRequest certreq) {
		// The creation timestamp is always set here, overwriting any value the caller put on the
		// request.
		certreq.setCreated(new Date(System.currentTimeMillis()));
		certreq = this.certificateDAO.saveRequest(certreq);
		return certreq;
	}

	public CertificateRequest updateCertRequest(CertificateRequest certreq) {
		certreq = this.certificateDAO.updateRequest(certreq);
		return certreq;
	}

	public CertificateRequest deleteCertRequest(CertificateRequest certreq) {
		// Certificates that point at the request are deleted before the request itself, so none
		// are left referring to it. The method always returns null.
		List<CDESCertificate> certs = this.certificateDAO.getCertificatesByRequestId(certreq.getId());
		for(CDESCertificate certificate : certs){
			this.certificateDAO.delete(certificate);
		}
		this.certificateDAO.deleteRequest(certreq);
		return null;
	}
	
	public CertificateAuthorityDAO getCertificateAuthorityDAO() {
		return certificateAuthorityDAO;
	}

	public void setCertificateAuthorityDAO(CertificateAuthorityDAO certificateAuthorityDAO) {
		this.certificateAuthorityDAO = certificateAuthorityDAO;
	}

	public CertificateDAO getCertificateDAO() {
		return certificateDAO;
	}

	public void setCertificateDAO(CertificateDAO certificateDAO) {
		this.certificateDAO = certificateDAO;
	}
	
	public void setCommonOperations(CommonOperations commonOperations){
		this.commonOperations = commonOperations;
	}

	public CommonOperations getCommonOperations() { return commonOperations; }

	/**
	 * Nothing is saved here; the caller must store the returned certificate.
	 */
	public  CDESCertificate generateCertificateRequest(CertificateRequest invitation, OrganisationPerson requester, String password) throws at.cdes.service.exception.CDESCertificateException{
		return this.cdesCertificateGenerator.generateCertificateRequest(invitation, requester,password);
	}
	
	
	/**
     * Signs the certificate request with the given user CA and stores the updated request and certificate.
     * @param signer The organisationPerson who executes this action.
     */
	public CDESCertificate signCertificateRequest(CDESCertificate cert2sign, CDESCertificateAuthority userCA,String userCA_password, OrganisationPerson signer, int years) throws CDESCertificateException,WrongPasswordException{
		// The CA is attached before the generator signs, so the generator sees the issuing CA on
		// the certificate.
		cert2sign.setCertificateAuthority(userCA);
		cert2sign = this.cdesCertificateGenerator.signCertificateRequest(cert2sign, userCA,userCA_password, signer, years);
		// The request is updated separately from the certificate because the generator may have
		// changed both.
		this.certificateDAO.updateRequest(cert2sign.getCertificateRequest());
		cert2sign = this.certificateDAO.update(cert2sign);
		return cert2sign;		
	}	

	public CDESCertificateAuthority generateRootCA(String subject_dn, String password,int years,OrganisationPerson created_by) throws CDESCertificateException{
		return this.cdesCertificateGenerator.generateRootCA(subject_dn, password, years, created_by);
	}
	 	 
	/**
	 * Generating a user CA for a network replaces the current one.
	 */
	public CDESCertificateAuthority generateUserCA(String subject_dn, String password, Network for_network,OrganisationPerson created_by, CDESCertificateAuthority rootca,String rootcapassword) throws CDESCertificateException,WrongPasswordException{
		// These updates are saved before generation starts. If generation throws, the network's
		// earlier user CAs have already lost the right to issue.
		this.invalidateUserCAs(for_network);
		return this.cdesCertificateGenerator.generateUserCA(subject_dn, password, for_network, created_by, rootca,rootcapassword);
	}
	
	/**
	 * Clears mayIssue on every user CA of the network and saves each one on its own.
	 */
	private void invalidateUserCAs(Network network){
		List<CDESCertificateAuthority> userCAs = this.getUserCAs(network);
		for(CDESCertificateAuthority userCA : userCAs){
			userCA.setMayIssue(false);
			this.certificateAuthorityDAO.update(userCA);
		}
	}
	
	public CDESCertificateAuthority getCAById(Integer id){
		return this.certificateAuthorityDAO.get(id);
	}
	
	public CDESCertificate getCertById(Integer id){
		return this.certificateDAO.get(id);
	}
	
	public CertificateRequest getCertRequestById(Integer id){
		return this.certificateDAO.getRequest(id);
	}
	
	/**
	 * The invitation is only built, not saved; insertCertRequest stamps the creation time and
	 * saves it.
	 */
	public CertificateRequest generateInvitation(OrganisationPerson for_orgperson,OrganisationPerson created_by){
		return this.cdesCertificateGenerator.generateInvitation(for_orgperson, created_by);
	}
	
	/**
	 * Builds the invitation mail in the invitee's language. It uses the invitee's and the
	 * inviter's names, titles and organisations, the invitee's postal address and the inviter's
	 * e-mail address.
	 */
	public String generateInvitationEMailText(CertificateRequest invitation){
		// The locale comes from the invitee's stored user locale, and it picks both the
		// translation set and the number formatting used by String.format.
		Locale locale = new Locale(invitation.getCreatedFor().getPerson().getPersonVariables(false).getUserLocale());

		I18n i18n = I18nFactory.getI18n(locale);

		StringBuffer sb = new StringBuffer();

		// isFemale picks which translated salutation is used. A non-null title gets a trailing
		// space and a null title adds nothing, so "Dr." and "Jane Doe" become "Dr. Jane Doe,"
		// followed by a line break.
		if(invitation.getCreatedFor().getPerson().isFemale())
			sb.append	(String.format(locale, i18n.tr("Sehr geehrte Frau %s%s"),(invitation.getCreatedFor().getPerson().getTitle() != null ? invitation.getCreatedFor().getPerson().getTitle() + " " : ""), invitation.getCreatedFor().getPerson().getCommonName()+",\n"));
		else sb.append(String.format(locale, i18n.tr("Sehr geehrter Herr %s%s"),(invitation.getCreatedFor().getPerson().getTitle() != null ? invitation.getCreatedFor().getPerson().getTitle() + " " : ""), invitation.getCreatedFor().getPerson().getCommonName()+",\n"));
		sb.append("\n");
		sb.append("\n");

		sb.append(i18n.tr("Sie werden zur Teilnahme an der Internet-Plattform c.des eingeladen.")+"\n");
		sb.append(i18n.tr("Für die Durchführung der Zertifikatsanforderung benötigen Sie einen Sicherheitscode, der Ihnen in einem gesonderten E-mail mitgeteilt werden.")+"\n");
		sb.append(i18n.tr("Im Ermessen der zuständigen Projektleitung, kann dieser Sicherheitscode in den nächsten Tagen per Post an folgende Adresse zugestellt werden:")+"\n");

		// Postal address block: an optional title line, then name, organisation, street, postal
		// code with locality, and the country's German description.
		sb.append((invitation.getCreatedFor().getPerson().getTitle() != null ? invitation.getCreatedFor().getPerson().getTitle() + " " : "")+ "\n" + invitation.getCreatedFor().getPerson().getCommonName() + "\n" + invitation.getCreatedFor().getOrganisation().getName() + "\n" + invitation.getCreatedFor().getPostalAddress() + "\n" + invitation.getCreatedFor().getPostalCode() + " " + invitation.getCreatedFor().getLocalityName() + "\n" + invitation.getCreatedFor().getCountry().getDescDe() + "\n\n"	);
		// The inviter's e-mail address is given as the contact if a message does not arrive.
		sb.append(String.format(locale, i18n.tr("Sollten Sie das E-mail oder den Brief nicht erhalten haben, bitte um kurze Mitteilung an die e-mail Adresse %s"), invitation.getCreatedBy().getEmailAddress())+ "\n\n");

		sb.append(i18n.tr("Die Zertifikatsanforderung erfolgt unter folgendem Link:"));
		sb.append("\n\n");
		// The challenge-login link carries challenge 1 after "S" in the sp parameter. Challenge 2
		// travels only in the separate security-code mail.
		String url = this.urlMapper.getURL(invitation.getCreatedFor()) + "?service=external/ChallengeLogin&sp=S"+invitation.getChallenge1();
		sb.append(url+"\n\n");
		sb.append(i18n.tr("Dort werden Sie zur Eingabe des Sicherheitscodes aufgefordert und erhalten weitere Informationen."));

		sb.append("\n");
		// The manual line is added only when a non-empty manual link is configured.
		if(this.getCommonOperations().getManualLink()!=null && this.getCommonOperations().getManualLink().length()>0){
			String manuallink = this.getCommonOperations().getManualLink();
			// A link not ending in "/" is cut back to its last slash, so "docs/guide.html" becomes
			// "docs/". A link with no slash at all becomes empty.
			if(!manuallink.endsWith("/")) manuallink = manuallink.substring(0, manuallink.lastIndexOf('/')+1);
			if(!manuallink.startsWith("http")){
				// relative link: prefix with scheme and host of the application URL
				String app = this.urlMapper.getURL(invitation.getCreatedFor());
				app = app.substring(0,app.indexOf('/',8));
				if(manuallink.startsWith("/")){					
					manuallink = app+manuallink;
				}
				else{
					manuallink = app+"/"+manuallink;
				}
			}
			// The fixed PDF file name is appended to the directory link worked out above.
			sb.append("Schritt-für-Schritt Anleitung zur Anforderung eines Zertifikats: "+manuallink+"Anleitung_Zertifikatsanforderung.pdf");
		}
		sb.append("\n");
		sb.append(i18n.tr("Mit freundlichen Grüssen")+"\n\n" + (invitation.getCreatedBy().getPerson().getTitle() != null ? invitation.getCreatedBy().getPerson().getTitle() + " " : "")+ invitation.getCreatedBy().getPerson().getCommonName() + "\n" + invitation.getCreatedBy().getOrganisation().getName());
		
		return sb.toString();
	}
	
	/**
	 * Builds the second mail, which carries challenge 2. The inviting organisation's name is shown
	 * as "??" when it is null.
	 */
	public String generateSecurityCodeEMailText(CertificateRequest invitation){
		StringBuffer sb = new StringBuffer();

		Locale locale = new Locale(invitation.getCreatedFor().getPerson().getPersonVariables(false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);


		if(invitation.getCreatedFor().getPerson().isFemale())
			sb.append	(String.format(locale, i18n.tr("Sehr geehrte Frau %s%s"),(invitation.getCreatedFor().getPerson().getTitle() != null ? invitation.getCreatedFor().getPerson().getTitle() + " " : ""), invitation.getCreatedFor().getPerson().getCommonName()+",\n"));
		else sb.append(String.format(locale, i18n.tr("Sehr geehrter Herr %s%s"),(invitation.getCreatedFor().getPerson().getTitle() != null ? invitation.getCreatedFor().getPerson().getTitle() + " " : ""), invitation.getCreatedFor().getPerson().getCommonName()+",\n"));
		sb.append("\n");
		sb.append("\n");

		sb.append(String.format(locale, i18n.tr("im Rahmen Ihrer Mitarbeit an Projektrealisierungen der %s werden\n" +
				"Sie eingeladen, ein Benutzerzertifikat anzufordern, damit für Sie ein Zugang zur Internet-\n" +
				"Plattform c.des eingerichtet werden kann."), invitation.getCreatedBy().getOrganisation().getName() != null ? invitation.getCreatedBy().getOrganisation().getName():"??")+"\n");
	
		sb.append(i18n.tr("Nähere Anweisungen sollten Sie per e-mail oder Brief erhalten haben.")+"\n");
		sb.append(i18n.tr("Der Sicherheitcode für die im e-mail oder Brief referenzierte Zertifikatsanforderung lautet:")+"\n");
		
		
		sb.append("\n");
		// The challenge is written as it is stored, on its own line, so the recipient can copy it.
		sb.append(invitation.getChallenge2());
		sb.append("\n\n");
		sb.append(i18n.tr("Wir bitten Sie, mit diesen Informationen Ihr Zertifikat zu beantragen.")+"\n");
		
		
		
		sb.append("\n");
		sb.append(i18n.tr("Mit freundlichen Grüssen")+"\n\n" + (invitation.getCreatedBy().getPerson().getTitle() != null ? invitation.getCreatedBy().getPerson().getTitle() + " " : "")+ invitation.getCreatedBy().getPerson().getCommonName() + "\n" + invitation.getCreatedBy().getOrganisation().getName());
		
		return sb.toString();				
	}
	
	/**
	 * Only the body is filled; recipients, subject and sender are left to the caller.
	 */
	public void fillInvitationEMail(EMail mail, CertificateRequest invitation){
		mail.setBody(this.generateInvitationEMailText(invitation));
	}
	
	/**
	 * Built in the certificate owner's locale and addressed to the owner; the closing names the
	 * certificate's creator and that person's organisation.
	 */
	public String generateCertificateSignedEMailText(CDESCertificate signedCert){
		StringBuffer sb = new StringBuffer();

		Locale locale = new Locale(signedCert.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);

		if(signedCert.getOrganisationPerson().getPerson().isFemale())
			sb.append	(String.format(locale, i18n.tr("Sehr geehrte Frau %s%s"),(signedCert.getOrganisationPerson().getPerson().getTitle() != null ? signedCert.getOrganisationPerson().getPerson().getTitle() + " " : ""), signedCert.getOrganisationPerson().getPerson().getCommonName()+",\n"));
		else sb.append(String.format(locale, i18n.tr("Sehr geehrter Herr %s%s"),(signedCert.getOrganisationPerson().getPerson().getTitle() != null ? signedCert.getOrganisationPerson().getPerson().getTitle() + " " : ""), signedCert.getOrganisationPerson().getPerson().getCommonName()+",\n"));
		
		sb.append("\n\n");
		
		sb.append(i18n.tr("Ihr Zertifikat für den Zugang zur Planprüfplattform c.des wurde ausgestellt.")+"\n");
		sb.append(i18n.tr("Sie können sich ab sofort einloggen und signieren."));
		
		sb.append("\n\n\n");
		sb.append(i18n.tr("Mit freundlichen Grüssen")+"\n\n" + (signedCert.getCreatedBy().getPerson().getTitle() != null ? signedCert.getCreatedBy().getPerson().getTitle() + " " : "")+ signedCert.getCreatedBy().getPerson().getCommonName() + "\n" + signedCert.getCreatedBy().getOrganisation().getName());
		return sb.toString();
	}
	
	/**
	 * Unlike the other mails, this one is addressed to the certificate's creator, in the creator's
	 * locale, and reports that the owner has completed the request.
	 */
	public String generateCertificateRequestEMailText(CDESCertificate cert){
		StringBuffer sb = new StringBuffer();

		Locale locale = new Locale(cert.getCreatedBy().getPerson().getPersonVariables(false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);

		if(cert.getCreatedBy().getPerson().isFemale())
			sb.append	(String.format(locale, i18n.tr("Sehr geehrte Frau %s%s"),(cert.getCreatedBy().getPerson().getTitle() != null ? cert.getCreatedBy().getPerson().getTitle() + " " : ""), cert.getCreatedBy().getPerson().getCommonName()+",\n"));
		else sb.append(String.format(locale, i18n.tr("Sehr geehrter Herr %s%s"),(cert.getCreatedBy().getPerson().getTitle() != null ? cert.getCreatedBy().getPerson().getTitle() + " " : ""), cert.getCreatedBy().getPerson().getCommonName()+",\n"));
		
		sb.append("\n\n");
		
		// Challenge 1 of the linked request identifies which invitation was completed.
		sb.append(String.format(locale, i18n.tr("%s hat die Zertifikatsanforderung zur Einladung mit der ID (Challenge 1) %s durchgeführt."), cert.getOrganisationPerson().getPerson().getCommonName(), cert.getCertificateRequest().getChallenge1()));
		
		sb.append("\n\n");
		
		sb.append(i18n.tr("Das Zertifikat kann nach Einlangen des Faxes ausgestellt werden.")+"\n");
		return sb.toString();
	}

	@Override
	public CertificateRequest getCertRequestByChallenges(String c1, String c2)
			throws Challenge1NotFoundException, Challenge2EnrolementException {
		// The request is found by challenge 1 alone; challenge 2 is then checked by exact,
		// case-sensitive equality.
		CertificateRequest certreq = this.certificateDAO.getCertificateRequestByChallenge1(c1);
		if(certreq == null) throw new Challenge1NotFoundException();		
		if(!certreq.getChallenge2().equals(c2)) throw new Challenge2EnrolementException();
		return certreq;
	}

	@Override
	public List getUserCAs(Network forNetwork){
		return this.certificateAuthorityDAO.getUserCAs(forNetwork);
	}
	
	@Override
	public CDESCertificate getCertByRequest(CertificateRequest cr) {
		return this.certificateDAO.getCertificateByRequest(cr);
	}
	
	@Override
	public List getCertificatesByNetwork(Integer network_id){
		return this.certificateDAO.getCertificatesByNetwork(network_id);
	}
	
	/**
	 * Groups the network's certificates by person, leaving out persons whose status is 1 or 2.
	 */
	@Override
	public List<PersonCertificatesTO> getCertifiedPersonsByNetwork(Integer networkId){
		List<CDESCertificate> certs = this.certificateDAO.getCertificatesByNetwork(networkId);
		HashMap<Integer,PersonCertificatesTO> persons = new HashMap<Integer,PersonCertificatesTO>();
		for(CDESCertificate cert: certs){
			Person person = cert.getOrganisationPerson().getPerson();
			if(person.getStatus() == 1 || person.getStatus() == 2) {
				continue;
			}
			// The lookup uses the person's id, while the put below uses the transfer object's id.
			// Grouping only works if the two are the same value.
			PersonCertificatesTO p = persons.get(cert.getOrganisationPerson().getPerson().getId());
			if(p==null){
				p = new PersonCertificatesTO(cert.getOrganisationPerson().getPerson());
			}
			p.getCertificates().add(new CDESCertificateTO(cert));
			persons.put(p.getId(), p);
		}
		// The result comes from HashMap values, so its order is not defined.
		return new ArrayList<PersonCertificatesTO>(persons.values());
	}
	
	/**
	 * Only wraps the loaded person; no certificates are added to the transfer object here.
	 */
	@Override
	public PersonCertificatesTO getPersonCertificateTO(Integer personId){
		Person p = this.personDAO.get(personId);
		PersonCertificatesTO pto = new PersonCertificatesTO(p);
		return pto;
	}
	
	@Override
	public List getInvitationsByNetwork(Integer network_id){
		return this.certificateDAO.getInvitationsByNetwork(network_id);
	}
	@Override
	public List getCertificateRequestsByNetwork(Integer network_id){
		return this.certificateDAO.getCertificateRequestsByNetwork(network_id);
	}
	
	public void setCdesCertificateGenerator(CDESCertificateGenerator cdesCertificateGenerator) {
		this.cdesCertificateGenerator = cdesCertificateGenerator;		
	}
	
	
	@Override
	public CDESCertificate changePassword(String password,String oldPassword,CDESCertificate cert) throws WrongPasswordException{
		return this.cdesCertificateGenerator.changePassword(password, oldPassword, cert);
		
	}
	/**
	 * Same generator call as changePassword, overloaded for a CA instead of a user certificate.
	 */
	@Override
	public CDESCertificateAuthority changePassword2(String password, String oldPassword, CDESCertificateAuthority cert) throws WrongPasswordException {	
	     return this.cdesCertificateGenerator.changePassword(password, oldPassword, cert);
	}
	
	@Override 
	public CertificateRequest getCertRequestByChallenge1(String challenge1){
		return this.certificateDAO.getCertificateRequestByChallenge1(challenge1);
	}
	
	/**
	 * The certificate is not deleted; clearing both flags and saving is what makes it unusable for
	 * login and signing.
	 */
	@Override
	public CDESCertificate invalidateCert(CDESCertificate cert2del){
		cert2del.setMaySign(false);
		cert2del.setMayLogin(false);
		return this.certificateDAO.update(cert2del);		
	}
	
	/**
	 * Creates a certificate object by reusing specific attributes of the oldCert and associating the certRequest and the userCA.
	 * The old certificate loses its login and sign permissions; the new one is renewed and saved in the database.
	 */
	@Override
	public CDESCertificate renewCertificate(CDESCertificate oldCert,CertificateRequest certificateRequest,CDESCertificateAuthority userCA,String password,OrganisationPerson signer,int years) throws WrongPasswordException,CDESCertificateException{
		// The new certificate takes the old one's DN, creator, organisation person and private
		// key, and gets the new request and CA.
		CDESCertificate cert = new CDESCertificate();
		cert.setCertificateAuthority(userCA);
		cert.setCertificateRequest(certificateRequest);
		// The certificate, serial and end of validity are left empty for the generator to fill in.
		// Validity starts at the moment of renewal.
		cert.setCertificate(null);
		cert.setDn(oldCert.getDn());
		cert.setCreatedBy(oldCert.getCreatedBy());
		cert.setMayLogin(false);
		cert.setMaySign(false);
		cert.setOrganisationPerson(oldCert.getOrganisationPerson());
		cert.setPrivateKey(oldCert.getPrivateKey());
		cert.setSerial(null);
		cert.setValidFrom(new Date());
		cert.setValidTo(null);
		// The old certificate is disabled and saved before the generator runs, so it stays
		// disabled even if renewal then throws.
		oldCert.setMayLogin(false);
		oldCert.setMaySign(false);
		this.certificateDAO.update(oldCert);
		cert = this.cdesCertificateGenerator.renewCertificate(oldCert,cert, userCA, password, signer, years);
		// The renewed certificate is inserted as a new row; the old one is kept.
		return cert = this.certificateDAO.save(cert);
	}
	@Override
	public CDESCertificate generateDirectCertificate(OrganisationPerson requester,String privkey){
		return this.cdesCertificateGenerator.generateDirectCertificate(requester, privkey);
	}
	@Override
	public CDESCertificate signCertificateDirectly(CDESCertificate cert2sign,CDESCertificateAuthority ca,String caPassword, OrganisationPerson signer,int duration_years,CDESCertificate oldCert) throws CDESCertificateException,WrongPasswordException{
		// The certificate is saved with its CA before signing and updated afterwards, so the
		// generator works on an already stored entity.
		cert2sign.setCertificateAuthority(ca);
		cert2sign = this.certificateDAO.save(cert2sign);
		cert2sign = this.cdesCertificateGenerator.signCertificateDirectly(cert2sign, ca, caPassword, signer, duration_years, oldCert);
		return this.certificateDAO.update(cert2sign);
	}
	@Override
	public List getCertificatesByPerson(Integer personId) {
		return this.certificateDAO.getCertificatesByPerson(personId);
	}
	@SuppressWarnings("unchecked")
	@Override
	public List getValidUserCAs(Integer networkId) {
		return this.certificateAuthorityDAO.getValidUserCAs(networkId);
	}
	@Override
	public CDESCertificate getSignerCertificate(Integer organisationPersonId,boolean includeExpired) {
		return this.certificateDAO.getSignerCertificate(organisationPersonId,includeExpired);
	}
	
	/**
	 * Does something only when no root CA exists and the person has at least one organisation
	 * person; otherwise it returns null.
	 */
	public CDESCertificateAuthority insertRootCAIfDatabaseCreatedFromScratch(Person person) {
		List rootCAs = this.certificateAuthorityDAO.getRootCAs();
		if(	rootCAs == null || rootCAs.size() <= 0 ){
			//no root ca registered: Insert a new one

			//To insert a new CA we need an OrganisationalPerson
			if(person.getOrganisationPersons() != null && person.getOrganisationPersons().size() > 0){
				// Takes the first organisation person from the map's iterator; which one that is
				// depends on the map's iteration order.
				OrganisationPerson op = person.getOrganisationPersons().values().iterator().next();
				
				//Add RootCA
				try {
					// Fixed subject DN, the password of the setting cert_rootca_password and a validity of 5 years.
					CDESCertificateAuthority rootCA = this.generateRootCA("CN=RootCA 01, OU=CDES Security, O=ExampleOrg, C=AT",this.rootCAPassword,5, op);
					rootCA = this.insertCA(rootCA);
					return rootCA;
				} catch (CDESCertificateException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public void setUrlMapper(URLMapper urlMapper) {
		this.urlMapper = urlMapper;
	}

	public void setRootCAPassword(String rootCAPassword) {
		this.rootCAPassword = rootCAPassword;
	}
	
	/**
	 * Counts signable certificates whose organisation person is not inactive and returns true once
	 * that count passes 1. Certificates are counted here, not distinct organisation persons.
	 */
	@Override
	public boolean hasMultipleCertifiedOrganisationPersons(Integer personId) {
		@SuppressWarnings("unchecked")
		List<CDESCertificate> signableCertificatesByPerson = this.certificateDAO.getSignableCertificatesByPerson(personId);
		int count = 0;
		for(CDESCertificate cert:signableCertificatesByPerson){
			if(!cert.getOrganisationPerson().isInActive()){
				count++;
			}
			if(count > 1){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public List getSignableCertificatesByPerson(Integer personId) {
		return this.certificateDAO.getSignableCertificatesByPerson(personId);
	}
	
	@Override
	public boolean hasOrganisationPersonCertificatesWithSignatures(Integer orgPersonId){
		List<CDESCertificate> certificates = this.certificateDAO.getCertificates(orgPersonId);
		// Stops at the first certificate with any signature. A null or empty list gives false.
		if(certificates != null && certificates.size() > 0){
			for(CDESCertificate cert : certificates){
				if(this.signatureDAO.hasCertificateSignatures(cert.getId())){
					return true;
				}
			}
		}
		return false;
	}
	

	public void setSignatureDAO(SignatureDAO signatureDAO) {
		this.signatureDAO = signatureDAO;
	}

	@Override
	public boolean hasPendingInvitationsOrRequests(Integer personId) {
		List requests = this.certificateDAO.getInvitationsOrRequestsForPerson(personId);
		// The DAO result must not be null; any invitation or request found, of either kind, gives
		// true.
		return !requests.isEmpty();		
	}
	
	public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}

}
