/*
 * Handles account operations that run without a login: password-forgotten requests, checks of the
 * security answer, and password changes that re-encrypt certificate private keys. It also offers
 * plain lookups of support contacts and project counts. requestNewPassword saves a ticket with a
 * random UUID and either mails a link carrying that UUID or returns a status string. The security
 * answer decrypts a stored copy of the old password, which changePasswordWithAnswer needs to
 * re-key certificates before setting the new password. finishPasswordForgottenTicket later marks
 * the ticket done. Collaborators are injected through setters.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.person.PasswordUtils;
import at.cdes.api.sec.PasswordStatus;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.PasswordForgottenTicket;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.sec.TapestryPasswordChanger;
import at.cdes.bo.sec.symetric.PasswordEncryption;
import at.cdes.controller.actionhandler.login.URLMapper;
import at.cdes.db.dao.PersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.SupportDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.CertificateOperations;
import at.cdes.service.LoginLessOperations;
import at.cdes.service.MailOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.exception.WrongPasswordException;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xnap.commons.i18n.I18n;

public class LoginLessOperationsImpl implements LoginLessOperations {
    private CertificateOperations certificateOperations;
    private MailOperations mailOperations;
    private PersonOperations personOperations;
    private PersonDAO personDAO;
    private ProjectDAO projectDAO;
    private SupportDAO supportDAO;
    private URLMapper urlMapper;
    private PasswordUtils passwordUtils;
    private TapestryPasswordChanger tapestryPasswordChanger;


    public void setCertificateOperations(CertificateOperations certificateOperations) {
        this.certificateOperations = certificateOperations;
    }

    public void setMailOperations(MailOperations mailOperations) {
        this.mailOperations = mailOperations;
    }

    public void setPersonOperations(PersonOperations personOperations) {
        this.personOperations = personOperations;
    }

    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO = personDAO;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setSupportDAO(SupportDAO supportDAO) {
        this.supportDAO = supportDAO;
    }

    public void setUrlMapper(URLMapper urlMapper) {
        this.urlMapper = urlMapper;
    }

    public void setPasswordUtils(PasswordUtils passwordUtils) {
        this.passwordUtils = passwordUtils;
    }

    public void setTapestryPasswordChanger(TapestryPasswordChanger tapestryPasswordChanger) {
        this.tapestryPasswordChanger = tapestryPasswordChanger;
    }

    private static final Logger log = LoggerFactory.getLogger(LoginLessOperations.class);

    @Override
    public List getAllSupportContacts() {
        return supportDAO.getAll();
    }

    public String requestNewPassword(String login) {
        Person person = personDAO.get(login);

        //return of statuscode
        if (person == null)
            return "NoPersonFound";
        // A null question and an empty question both count as undefined.
        if (person.getSecurityQuestion() == null || person.getSecurityQuestion().length() == 0)
            return "NoSecurityQuestionDefined";

        PasswordStatus passwordStatus = personOperations.checkPasswordStatus(person.getId());
        if (passwordStatus == PasswordStatus.EXPIRED)
            return "PasswordExpired";

        // The ticket is saved and the mail text built before the recipient is known, so the
        // fallback returns also leave a stored ticket. For a UUID u they return
        // "SecurityQuestionLogin_" + u.
        PasswordForgottenTicket ticket = createPasswordForgottenTicket(person);
        String email = generatePasswordForgottenEMailText(person, ticket);
        if (person.getOrganisationPersons() == null)
            return "SecurityQuestionLogin_" + ticket.getUuid();

        Collection<OrganisationPerson> ops = person.getOrganisationPersons().values();
        OrganisationPerson receiver = null;

        // Picks the first organisation person in the map's iteration order that is not inactive
        // and has a non-empty email address; later ones are ignored.
        for (OrganisationPerson op : ops)
            if (!op.isInActive() && op.getEmailAddress() != null && op.getEmailAddress().length() > 0) {
                receiver = op;
                break;
            }

        if (receiver == null)
            return "SecurityQuestionLogin_" + ticket.getUuid();
        //status == NULL -> everything is ok, the user receives a mail

        mailOperations.createSimpleMailReply(receiver,
                "Neuanforderung des c.des Benutzerzugangs",
                email,
                null
        );

        return null;
    }

    public int countProjects() {
        return projectDAO.countProjects();
    }

    /**
     * Returns the instance that personDAO.save hands back rather than the local object, and
     * callers read the UUID from that result.
     */
    private PasswordForgottenTicket createPasswordForgottenTicket(Person person) {
        PasswordForgottenTicket ticket = new PasswordForgottenTicket();
        ticket.setPerson(person);
        ticket.setDone(false);
        ticket.setDate(new Date(System.currentTimeMillis()));
        ticket.setUuid(UUID.randomUUID().toString());
        return personDAO.save(ticket);
    }

    private String generatePasswordForgottenEMailText(Person person, PasswordForgottenTicket ticket) {

        // The locale comes from the person's stored user-locale string. Each tr call translates
        // its German source text into that locale, falling back to whatever I18n does for
        // untranslated keys.
        Locale locale = new Locale(person.getPersonVariables(false).getUserLocale());
        I18n i18n = I18nFactory.getI18n(locale);

        StringBuffer sb = new StringBuffer();
        sb.append(String.format(i18n.tr("S.g. %s!"), person.getCommonName()));
        sb.append("\n\n");
        sb.append(i18n.tr("Sie haben die Neuausstellung ihres CDES Benutzerzugangs beantragt.") + "\n");
        // The link is the person-specific base URL from urlMapper, then the fixed external-service
        // path, then "S" and the UUID. For a UUID abc the query ends in sp=Sabc.
        sb.append(i18n.tr("Klicken sie hier um ihren Zugang zu erneuern.") +
                " " +
                urlMapper.getURL(
                        person) +
                "/cdes/app?service=external/RequestNewPassword&sp=S" +
                ticket.getUuid() +
                "\n");
        sb.append("\n");
        sb.append(i18n.tr("mfg\n\nIhr CDES-Betreiber\n"));
        return sb.toString();
    }

    public PasswordForgottenTicket getPasswordForgottenTicket(String id) {
        log.info("Called getPasswordForgottenTicket");
        return personDAO.getPasswordForgottenTicketByUuid(id);
    }


    /**
     * Returns true only when decrypting the stored answer copy yields a non-null value. Any
     * exception is logged with the person's login and name and then rethrown to the caller.
     */
    public boolean checkPersonSecurityAnswer(Person person, String answer) throws WrongPasswordException {
        PasswordEncryption encryption = new PasswordEncryption();
        try {
            String oldPassword = passwordUtils.decryptSecurityAnswer(person.getQuestionEncryptedPassword(), answer);
            if (oldPassword == null)
                return false;
            else
                return true;
        } catch (Exception e) {
            log.error("Exception while decrypting securityAnswer of user [" +
                    person.getLogin() +
                    "] (" +
                    person.getGivenName() +
                    " " +
                    person.getSurName() +
                    "); Exception will follow in CleanLoggingInterceptor.");
            throw e;
        }
    }

    public boolean isPasswordExpired(Integer personId) {
        PasswordStatus passwordStatus = personOperations.checkPasswordStatus(personId);
        if (passwordStatus == PasswordStatus.EXPIRED)
            return true;
        else return false;
    }

    /**
     * The decrypted answer yields the old password, which the certificate re-keying needs.
     * Question and answer are passed on, so the second step stores the answer encrypted with the
     * new password.
     */
    public void changePasswordWithAnswer(Person person, String answer, String newPassword) throws WrongPasswordException {
        // Decryption runs first, so a failing answer throws before anything changes. The question
        // is read before the person is modified, and the old password, question and answer all go
        // on to the second step.
        try {
            String oldPassword = passwordUtils.decryptSecurityAnswer(person.getQuestionEncryptedPassword(), answer);
            String question = person.getSecurityQuestion();
            // This changes only the passed object in memory. The following call loads the person
            // again by id and does its own encryption and update.
            person = setPersonSecurityQuestion(person, question, answer, newPassword);
            person = changePersonPasswordAndSecurityQuestion(person.getId(), newPassword, oldPassword, question, answer);
        } catch (WrongPasswordException e) {
            throw e;
        }
    }

    private Person setPersonSecurityQuestion(Person person, String question, String answer, String password) {
        String hashed = passwordUtils.encryptSecurityAnswer(password, answer);
        person.setQuestionEncryptedPassword(hashed);
        person.setSecurityQuestion(question);
        return person;
    }

    /**
     * If the new password is non-empty and the person has organisation persons, certificate keys
     * are re-encrypted from oldPassword to newPassword, and then the password is set. Afterwards
     * the question and answer are stored when both are non-empty; otherwise selected fields are
     * copied and updated.
     */
    public Person changePersonPasswordAndSecurityQuestion(Integer personId, String newPassword, String oldPassword, String question, String answer) throws WrongPasswordException {
        Person person = personDAO.get(personId);
        if (newPassword != null && newPassword.length() > 0) {
            Iterator it;

            if (person.getOrganisationPersons() != null) {
                it = person.getOrganisationPersons().values().iterator();
                while (it.hasNext()) {
                    OrganisationPerson op = (OrganisationPerson) it.next();
                    if (op.getCertificates() != null) {
                        Iterator cit = op.getCertificates().values().iterator();
                        while (cit.hasNext()) {
                            CDESCertificate cert = (CDESCertificate) cit.next();
                            // Certificates without a private key have nothing to re-encrypt and
                            // are skipped.
                            if (cert.getPrivateKey() != null && !cert.getPrivateKey().isEmpty())
                                try {
                                    cert = certificateOperations.changePassword(newPassword, oldPassword, cert);
                                    certificateOperations.updateCert(cert);
                                } catch (WrongPasswordException e) {
                                    // A failure is rethrown only for a certificate that may sign
                                    // and whose validTo is set and lies in the future. Throwing
                                    // exits before setPersonPassword, so the password stays
                                    // unchanged. For example, a signing certificate that expired
                                    // yesterday is only logged as a warning, and the loop
                                    // continues.
                                    if (cert.isMaySign() && cert.getValidTo() != null && cert.getValidTo().after(new Date(System.currentTimeMillis()))) {
                                        //only active signing certificates must accept the new password
                                        log.error("Error changing password of active certificate[id=" + cert.getId() + "].", e);
                                        throw e;
                                    } else {
                                        log.warn("Error changing password of inactive certificate[id=" + cert.getId() + "].", e);
                                    }
                                }
                        }
                    }
                }

                // The password is set only inside the branch where the organisation-person map is
                // non-null.
                person = setPersonPassword(person, newPassword);
            }

        }
        // The answer is encrypted under the new password when one is given, else under
        // oldPassword. For example, newPassword "" with question and answer present re-encrypts
        // using oldPassword.
        if (question != null && question.length() > 0 && answer != null && answer.length() > 0) {
            String passwordToBeEncrypted = oldPassword;
            if (newPassword != null && newPassword.length() > 0)
                passwordToBeEncrypted = newPassword;
            person.setSecurityQuestion(question);
            String hashed = passwordUtils.encryptSecurityAnswer(passwordToBeEncrypted, answer);
            person.setQuestionEncryptedPassword(hashed);
            person = personDAO.update(person);
        } else {
            person = updatePerson(person);
        }
        return person;
    }

    /**
     * Delegates to tapestryPasswordChanger, then reloads the person by id so later updates start
     * from the stored state.
     */
    private Person setPersonPassword(Person person, String password) {
        tapestryPasswordChanger.setPassword(person.getId(), password);
        person = personDAO.get(person.getId());
        return person;
    }

    /**
     * Copies gender, given name, surname, title, role, ZT permission and password from the passed
     * object onto a freshly loaded person and updates that; other fields keep their stored values.
     */
    private Person updatePerson(Person person) {
        Person per = personDAO.get(person.getId());
        per.setGender(person.getGender());
        per.setGivenName(person.getGivenName());
        per.setSurName(person.getSurName());
        per.setTitle(person.getTitle());
        per.setRole(person.getRole());
        per.setZtPermission(person.isZtPermission());
        per.setPassword(person.getPassword());
        per.setGender(person.getGender());
        person = personDAO.update(per);
        return person;
    }

    /**
     * The caller should use the returned instance, since it is the one personDAO.update hands
     * back.
     */
    public PasswordForgottenTicket finishPasswordForgottenTicket(PasswordForgottenTicket ticket) {
        ticket.setDone(true);
        return personDAO.update(ticket);
    }
}
