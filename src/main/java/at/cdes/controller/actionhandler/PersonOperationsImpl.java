/*
 * Implements PersonOperations as a service over the person, organisation-person, person-variable,
 * search and task DAOs, handing certificate, network, project, mail and password-store work to
 * collaborators injected through setters. Person and membership records are created, updated and
 * deleted here; deleting a person first removes each membership with its certificates and mail
 * references. Password code checks stored hashes, re-encrypts certificate private keys before a
 * password changes and stores the password encrypted under the security answer so the answer can
 * recover it later. Status changes remove or reassign project participations and invalidate
 * certificates. At login a TabSession is built from the stored PersonVariables after they are
 * trimmed to what the person may still reach, and the tab's context is later written back to the
 * same record.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.person.PasswordUtils;
import at.cdes.api.sec.PasswordStatus;
import at.cdes.api.sec.PersonVariablesDTO;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.mail.MailModes;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkPerson;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.PasswordForgottenTicket;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.person.PersonTraining;
import at.cdes.bo.data.person.PersonVariables;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.search.Search;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.role.RoleMap;
import at.cdes.bo.sec.TapestryPasswordChanger;
import at.cdes.bo.sec.certificate.KeyHelper;
import at.cdes.bo.sec.symetric.PasswordEncryption;
import at.cdes.controller.actionhandler.login.URLMapper;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.OrganisationDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.PersonDAO;
import at.cdes.db.dao.PersonVariablesDAO;
import at.cdes.db.dao.SearchDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.oldGwtDto.ProjectParticipantDTO;
import at.cdes.oldGwtDto.RoleMapGWT;
import at.cdes.service.CertificateOperations;
import at.cdes.service.MailOperations;
import at.cdes.service.NetworkOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.NoPasswordException;
import at.cdes.service.exception.UnkownLoginException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.DLStringMatcher;
import at.cdes.util.ImplContextHelper;

import java.security.KeyPair;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.clazzes.util.aop.DAOException;
import org.clazzes.util.lang.Pair;
import org.clazzes.util.sec.HashTools;
import org.clazzes.util.sec.HasherFactory;
import org.clazzes.util.sec.PasswordHasherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.xnap.commons.i18n.I18n;

/**
 * The class keeps no state of its own beyond the collaborators and settings passed to its setters.
 * Methods dereference those fields without a null check, so each setter has to be called before
 * the first method that uses that collaborator.
 */
public class PersonOperationsImpl implements PersonOperations { 

    private PersonDAO personDAO;

    private SearchDAO searchDAO;

    private OrganisationPersonDAO organisationPersonDAO;

    private TaskDAO taskDAO;

    private PersonVariablesDAO personVariablesDAO;

    private CertificateOperations certificateOperations;
    
    private NetworkOperations networkOperations;

    /**
     * Unboxed in openTabSession, so it has to be set before the first tab session is opened. When
     * it is true and the bundle version ends in SNAPSHOT, the three-argument TabSession
     * constructor is used.
     */
    private Boolean debugEnabled;

    /**
     * Read only for its OSGi version, which openTabSession tests for a SNAPSHOT suffix.
     */
    private Bundle blueprintBundle;

    private PasswordUtils passwordUtils;

    private ProjectOperations projectOperations;

    private TapestryPasswordChanger tapestryPasswordChanger;

    private URLMapper urlMapper;

    private MailOperations mailOperations;

    private OrganisationDAO organisationDAO;

    /**
     * Maximum password age in whole days, compared in checkPasswordStatus against the days since
     * the last change; the value 0 turns the age check off.
     */
    private Long passwordMaxAge;

    private String sessionThreadLocalKey;

    public void setNetworkOperations(NetworkOperations networkOperations) {
        this.networkOperations = networkOperations;
    }

    public void setDebugEnabled(Boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setBlueprintBundle(Bundle blueprintBundle) {
        this.blueprintBundle = blueprintBundle;
    }

    public void setPasswordUtils(PasswordUtils passwordUtils) {
        this.passwordUtils = passwordUtils;
    }

    public void setTapestryPasswordChanger(TapestryPasswordChanger tapestryPasswordChanger) {
        this.tapestryPasswordChanger = tapestryPasswordChanger;
    }

    public void setPasswordMaxAge(Long passwordMaxAge) {
        this.passwordMaxAge = passwordMaxAge;
    }

    public void setSessionThreadLocalKey(String sessionThreadLocalKey) {
        this.sessionThreadLocalKey = sessionThreadLocalKey;
    }

    @Override
    public Person getPerson(Integer id) {
        return personDAO.get(id);
    }

    @Override
    public PersonVariables getPersonVariables(Integer personId) {
        return personVariablesDAO.getByPerson(personId);
    }

    static Logger log = Logger.getLogger(PersonOperationsImpl.class);

    /**
     * Collects the networks of the organisations behind each of the person's memberships. The list
     * is not deduplicated, so a network reached through two memberships' organisations appears
     * twice. An organisation whose network map is null adds nothing.
     */
    @Override
    public List getNetworks(Person person) {

        Map orgPersons = person.getOrganisationPersons();
        List networks = new ArrayList();
        Iterator it = orgPersons.values().iterator();
        while(it.hasNext()) {
            OrganisationPerson o = (OrganisationPerson) it.next();
            Integer opId = o.getId();
            if(o.getOrganisation().getNetworks() != null) {
                networks.addAll(o.getOrganisation().getNetworks().values());
            }
        }
        return networks;
    }

    public void savePersonVariables(PersonVariables personVariables) {
        personVariablesDAO.save(personVariables);
    }

    public PersonVariables updatePersonVariables(PersonVariables personVariables) {
        return personVariablesDAO.update(personVariables);
    }

    /**
     * When neither a network id nor a membership id is given, all persons matching filter and
     * status come straight from the person DAO. Otherwise a given membership id is first resolved
     * to its organisation id, and the organisation-person DAO filters by network and organisation,
     * either of which may then be null.
     */
    public List getPersons(Integer networkId, Integer organisationPersonId, String filter, Integer personStatus) {
        if(networkId == null && organisationPersonId == null) {
            return personDAO.getAll(filter, personStatus);
        } else {
            return organisationPersonDAO.getAllPersons(networkId, organisationPersonId != null ? organisationPersonDAO.get(organisationPersonId).getOrganisation().getId()
                    : null, filter, personStatus);
        }
    }

    @Override
    public List getPersonsFromOtherNetworks(Integer ownNetworkId, String filter, Integer personStatus) {
        return organisationPersonDAO.getAllFromOtherNetworks(ownNetworkId, filter, personStatus);
    }

    /**
     * The person is saved before its memberships so that each membership refers to a stored
     * person. A null membership map saves only the person.
     */
    public Person insertPerson(Person person) {
        person = personDAO.save(person);
        if(person.getOrganisationPersons() != null) {
            Iterator it = person.getOrganisationPersons().values().iterator();
            while(it.hasNext()) {
                organisationPersonDAO.save((OrganisationPerson) it.next());
            }
        }
        return person;
    }

    /**
     * Deletion runs from the outside in: each membership with its certificates and mail references
     * is removed through deleteOrganisationPerson, then the person's saved searches, then the
     * person variables and finally the person row.
     */
    public void deletePerson(Person person) {
        if(person.getOrganisationPersons() != null) {
            Iterator it = person.getOrganisationPersons().values().iterator();
            while(it.hasNext()) {
                deleteOrganisationPerson(((OrganisationPerson) it.next()).getId());
            }
        }

        List<Search> searches = searchDAO.getAll(person.getId());
        if(searches != null) {
            for(Search search: searches) {
                searchDAO.delete(search);
            }
        }

        // A DAOException from deleting the variables or the person is logged as a warning and not
        // rethrown, so the caller gets no signal that the person row may still exist.
        try {
            personVariablesDAO.delete(person.getPersonVariables(false));
            personDAO.delete(person);
        } catch(DAOException e) {
            log.warn("Error deleting person[id=" + person.getId() + "] caused by DataAccessException.");
        }
    }

    /**
     * Loads the stored person and copies only gender, given name, surname, title, role,
     * ztPermission and password from the argument. Other fields of the argument, such as its
     * memberships, login or security question, are not written by this method, which is why
     * changePersonPasswordAndSecurityQuestion calls personDAO.update directly when the question
     * changes.
     */
    public Person updatePerson(Person person) {
        Person per = personDAO.get(person.getId());
        per.setGender(person.getGender());
        per.setGivenName(person.getGivenName());
        per.setSurName(person.getSurName());
        per.setTitle(person.getTitle());
        per.setRole(person.getRole());
        per.setZtPermission(person.isZtPermission());
        per.setPassword(person.getPassword());
        per.setGender(person.getGender());
        return personDAO.update(per);
    }

    public OrganisationPerson getOrganisationPerson(Integer id) {
        return organisationPersonDAO.get(id);
    }

    public OrganisationPerson getOrganisationPerson2(Integer personId, Integer organisationId) {
        return organisationPersonDAO.get(personId, organisationId);
    }

    /**
     * Saves a membership and, when needed, the person behind it, then links the membership into
     * the person's membership map.
     */
    public OrganisationPerson insertOrganisationPerson(OrganisationPerson orgPerson, boolean withPerson, String userLocale) {

        Person person = null;
        // A new person is saved only when withPerson is set and the person has no id yet. It gets
        // a fresh PersonVariables record whose locale defaults to "de" when userLocale is null. In
        // every other case the person is reloaded by id, so unsaved changes on the argument's
        // person are not kept.
        if(withPerson && orgPerson.getPerson().getId() == null) {
            person = personDAO.save(orgPerson.getPerson());

            PersonVariables vars = new PersonVariables();
            vars.setPerson(person);
            if(userLocale != null) {
                vars.setUserLocale(userLocale);
            } else {
                vars.setUserLocale("de");
            }
            savePersonVariables(vars);
            person.setVariables(vars);
        } else {
            person = getPerson(orgPerson.getPerson().getId());
        }

        // A null or zero send mode is replaced by MailModes.BRIEF together with a fixed send time;
        // any other mode keeps the send time it came with.
        if(orgPerson.getEmailSendMode() == null || orgPerson.getEmailSendMode() == 0) {
            orgPerson.setEmailSendMode(MailModes.BRIEF);
            orgPerson.setEmailSendTime(13 * 60);
        }

        orgPerson.setPerson(person);
        // The membership must be saved before it goes into the person's map, because the map key
        // is the id that the save returns.
        orgPerson = organisationPersonDAO.save(orgPerson);

        if(person.getOrganisationPersons() == null) {
            person.setOrganisationPersons(new HashMap());
        }
        person.getOrganisationPersons().put(orgPerson.getId(), orgPerson);
        // Only the fields that updatePerson copies are written here; the membership itself was
        // already stored by the save above.
        updatePerson(person);
        return orgPerson;
    }

    /**
     * With withPerson set, the embedded person is written through updatePerson first and the
     * reloaded person is put back on the membership, so the membership update refers to the stored
     * person.
     */
    public OrganisationPerson updateOrganisationPerson(OrganisationPerson orgPerson, boolean withPerson) {
        if(withPerson) {
            orgPerson.setPerson(updatePerson(orgPerson.getPerson()));
        }
        return organisationPersonDAO.update(orgPerson);
    }

    /**
     * Deletes each certificate of the membership through certificateOperations and drops the mail
     * references to it before the membership row itself goes. deletePerson calls this once per
     * membership.
     */
    public void deleteOrganisationPerson(Integer opId) {
        OrganisationPerson op = organisationPersonDAO.get(opId);

        if(op.getCertificates() != null) {
            Iterator it = op.getCertificates().values().iterator();
            while(it.hasNext()) {
                certificateOperations.deleteCert(((CDESCertificate) it.next()).getId());
            }
        }

        mailOperations.deleteOrganisationPersonReferences(op.getId());
        organisationPersonDAO.delete(op);
    }

    public void setOrganisationPersonDAO(OrganisationPersonDAO organisationPersonDAO) {
        this.organisationPersonDAO = organisationPersonDAO;
    }

    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO = personDAO;
    }

    public void setTaskDAO(TaskDAO taskDAO) {
        this.taskDAO = taskDAO;
    }

    public Task getTask(Integer id) {
        return taskDAO.get(id);
    }

    public void setPersonVariablesDAO(PersonVariablesDAO personVariablesDAO) {
        this.personVariablesDAO = personVariablesDAO;
    }

    public String getOrganisationPersonURL(Integer organisationPersonId) {
        OrganisationPerson op = organisationPersonDAO.get(organisationPersonId);
        return urlMapper.getURL(op);
    }

    public String getPersonURL(Integer personId) {
        Person p = personDAO.get(personId);
        return urlMapper.getURL(p);
    }

    /**
     * The checks run in a fixed order so the caller can tell the cases apart: unknown login, then
     * a null or empty stored password, then a mismatch. Each case raises its own exception type,
     * and the person is returned only when the password matches.
     */
    public Person getPersonLogin(String login, String password) throws UnkownLoginException, WrongPasswordException, NoPasswordException {
        Person person = personDAO.get(login);
        if(person == null) {
            throw new UnkownLoginException("No Person found with that Login.");
        }
        if(person.getPassword() == null || person.getPassword().length() == 0) {
            throw new NoPasswordException("Person has no password defined");
        }

        if(!checkPersonPassword(person, password)) {
            throw new WrongPasswordException();
        }
        return person;
    }

    public Person getPersonByLogin(String login) {
        Person person = personDAO.get(login);
        return person;
    }

    /**
     * The stored password is a hash string; the plain password and that string go to
     * HashTools.checkPassword together with a new HasherFactory, whose boolean is returned as is.
     */
    public boolean checkPersonPassword(Person person, String password) {
        String pwd = person.getPassword();
        PasswordHasherFactory factory = new HasherFactory();
        boolean ok = HashTools.checkPassword(factory, password, pwd);
        return ok;
    }

    /**
     * Walks the person's memberships and their certificates in map order, trying only certificates
     * flagged mayLogin. The first private key that opens with the password returns true; a key
     * that opens to null moves on to the next certificate. A WrongPasswordException from any login
     * certificate ends the search at once, and if no key opens the method throws too, so it never
     * returns false.
     */
    public boolean checkPersonCertificatePassword(Integer personId, String password) throws WrongPasswordException {
        Collection<OrganisationPerson> ops = personDAO.get(personId).getOrganisationPersons().values();
        for(OrganisationPerson op: ops) {
            Collection<CDESCertificate> certs = op.getCertificates().values();
            for(CDESCertificate certificate: certs) {
                if(certificate.isMayLogin()) {
                    try {
                        KeyPair kp = KeyHelper.openKeyPair(certificate.getPrivateKey(), password);
                        if(kp == null) {
                            continue;
                        }
                        return true;
                    } catch(WrongPasswordException e) {
                        throw new WrongPasswordException("Password wrong when encrypting private key");
                    }
                }
            }
        }
        throw new WrongPasswordException("Password wrong when encrypting private key");
    }

    /**
     * Changes the password and, optionally, the security question in one pass. Certificate private
     * keys are re-encrypted first so that a rethrown failure leaves the stored person password as
     * it was.
     */
    public Person changePersonPasswordAndSecurityQuestion(Integer personId, String newPassword, String oldPassword, String question, String answer) throws WrongPasswordException {
        Person person = personDAO.get(personId);

        // Key re-encryption and the password change run only when a non-empty new password is
        // given; with an empty one the method only handles the question.
        if(newPassword != null && newPassword.length() > 0 && person.getOrganisationPersons() != null) {
            Iterator it = person.getOrganisationPersons().values().iterator();
            while(it.hasNext()) {
                OrganisationPerson op = (OrganisationPerson) it.next();
                if(op.getCertificates() != null) {
                    Iterator cit = op.getCertificates().values().iterator();
                    while(cit.hasNext()) {
                        CDESCertificate cert = (CDESCertificate) cit.next();
                        // A certificate without a stored private key has nothing to re-encrypt and
                        // is passed over.
                        if(cert.getPrivateKey() == null || cert.getPrivateKey().isEmpty()) {
                            continue;
                        }
                        try {
                            cert = certificateOperations.changePassword(newPassword, oldPassword, cert);
                            certificateOperations.updateCert(cert);
                        } catch(WrongPasswordException e) {
                            // Only still valid signing certificates abort the change; all others are skipped.
                            if(cert.isMaySign() && cert.getValidTo() != null && cert.getValidTo().after(new Date(System.currentTimeMillis()))) {
                                log.error("Error changing password of active certificate[id=" + cert.getId() + "].", e);
                                throw e;
                            } else {
                                log.warn("Error changing password of inactive certificate[id=" + cert.getId() + "].", e);
                            }
                        }
                    }
                }
            }

            // setPersonPassword hands back a freshly loaded person, so the updates below start
            // from the password the changer stored.
            person = setPersonPassword(person, newPassword);
        }

        // Question and answer are stored only when both are non-empty. The answer encrypts the new
        // password if one is given, otherwise the old one, e.g. an empty newPassword with
        // oldPassword "p" stores "p" encrypted under the answer; changePasswordWithAnswer later
        // decrypts exactly this value to recover the current password.
        if(question != null && question.length() > 0 && answer != null && answer.length() > 0) {
            String passwordToBeEncrypted = oldPassword;
            if(newPassword != null && newPassword.length() > 0) {
                passwordToBeEncrypted = newPassword;
            }
            person.setSecurityQuestion(question);
            String hashed = passwordUtils.encryptSecurityAnswer(passwordToBeEncrypted, answer);
            person.setQuestionEncryptedPassword(hashed);

            // A full update is needed here because updatePerson does not copy the security
            // question or its encrypted password.
            return personDAO.update(person);
        } else {
            return updatePerson(person);
        }
    }

    /**
     * The password is written by the TapestryPasswordChanger under the person id rather than on
     * the argument object; reloading the person makes the returned object carry what the changer
     * stored.
     */
    public Person setPersonPassword(Person person, String password) {
        tapestryPasswordChanger.setPassword(person.getId(), password);
        return personDAO.get(person.getId());
    }

    /**
     * Only sets the question and the answer-encrypted password on the given object and returns
     * that object; this method saves nothing.
     */
    public Person setPersonSecurityQuestion(Person person, String question, String answer, String password) {
        PasswordEncryption pwdEnc = new PasswordEncryption();

        String hashed = passwordUtils.encryptSecurityAnswer(password, answer);
        person.setQuestionEncryptedPassword(hashed);
        person.setSecurityQuestion(question);
        return person;
    }

    /**
     * Recovers the current password by decrypting the stored value with the answer, then runs the
     * full change with it as the old password. That call re-encrypts certificate keys and stores
     * the question again, now encrypting the new password. A WrongPasswordException from either
     * step reaches the caller unchanged.
     */
    public void changePasswordWithAnswer(Person person, String answer, String newPassword) throws WrongPasswordException {
        try {
            String oldPassword = passwordUtils.decryptSecurityAnswer(person.getQuestionEncryptedPassword(), answer);
            String question = person.getSecurityQuestion();
            setPersonSecurityQuestion(person, question, answer, newPassword);
            changePersonPasswordAndSecurityQuestion(person.getId(), newPassword, oldPassword, question, answer);
        } catch(WrongPasswordException e) {
            throw e;
        }
    }

    public void setCertificateOperations(CertificateOperations certificateOperations) {
        this.certificateOperations = certificateOperations;
    }

    /**
     * Each ticket starts open, dated now and carrying a random UUID, and is stored through the
     * person DAO; finishPasswordForgottenTicket later marks it done.
     */
    @Override
    public PasswordForgottenTicket createPasswordForgottenTicket(Person person) {
        PasswordForgottenTicket ticket = new PasswordForgottenTicket();
        ticket.setPerson(person);
        ticket.setDone(false);
        ticket.setDate(new Date(System.currentTimeMillis()));
        ticket.setUuid(UUID.randomUUID().toString());
        return personDAO.save(ticket);
    }

    @Override
    public PasswordForgottenTicket finishPasswordForgottenTicket(PasswordForgottenTicket ticket) {
        ticket.setDone(true);
        return personDAO.update(ticket);
    }

    @Override
    public PasswordForgottenTicket getPasswordForgottenTicket(Integer id) {
        return personDAO.getPasswordForgottenTicket(id);
    }

    /**
     * The answer counts as correct when decrypting the stored value with it gives a non-null
     * password. Any exception is logged with the person's login and names and then rethrown
     * unchanged.
     */
    @Override
    public boolean checkPersonSecurityAnswer(Person person, String answer) throws WrongPasswordException {
        PasswordEncryption pwdEnc = new PasswordEncryption();
        try {
            String oldPassword = passwordUtils.decryptSecurityAnswer(person.getQuestionEncryptedPassword(), answer);
            return oldPassword != null;
        } catch(Exception e) {
            log.error("Exception while decrypting securityAnswer of user [" + person.getLogin() + "] (" + person.getGivenName() + " " + person.getSurName()
                    + "); Exception will follow in CleanLoggingInterceptor.");
            throw e;
        }
    }

    /**
     * The text is translated for the locale stored in the person's variables, so the person needs
     * a PersonVariables record with a locale set.
     */
    @Override
    public String generatePasswordForgottenEMailText(Person person, PasswordForgottenTicket ticket) {
        Locale locale = new Locale(person.getPersonVariables(false).getUserLocale());
        I18n i18n = I18nFactory.getI18n(locale);

        StringBuffer sb = new StringBuffer();
        sb.append(String.format(i18n.tr("S.g. %s!"), person.getCommonName()));
        sb.append("\n\n");
        sb.append(i18n.tr("Sie haben die Neuausstellung ihres CDES Benutzerzugangs beantragt.") + "\n");
        // The link carries the ticket's numeric id as the sp parameter, not its UUID, which
        // matches getPasswordForgottenTicket looking tickets up by id.
        sb.append(i18n.tr("Klicken sie hier um ihren Zugang zu erneuern.") + " " + urlMapper.getURL(person) + "/cdes/app?service=external/RequestNewPassword&sp=" + ticket.getId()
                + "\n");
        sb.append("\n");
        sb.append(i18n.tr("mfg\n\nIhr CDES-Betreiber\n"));

        return sb.toString();
    }

    /**
     * Login and password are cleared and saved before any certificate is touched. With a null
     * membership map only the login is cleared; memberships with a null certificate map are passed
     * over, and every other certificate is invalidated.
     */
    @Override
    public void invalidateUserLoginAndCertificates(Person person) {
        person.setLogin(null);
        person.setPassword(null);
        personDAO.update(person);

        if(person.getOrganisationPersons() == null) {
            return;
        }
        Collection<OrganisationPerson> ops = person.getOrganisationPersons().values();
        for(OrganisationPerson op: ops) {
            if(op.getCertificates() == null) {
                continue;
            }
            Collection<CDESCertificate> certs = op.getCertificates().values();
            for(CDESCertificate certificate: certs) {
                certificateOperations.invalidateCert(certificate);
            }
        }
    }

    @Override
    public List<PersonTraining> getPersonalTrainings(Integer personId) {
        return personDAO.getAllTrainings(personId);
    }

    /**
     * A null collection does nothing. Trainings with a null or empty comment are neither saved nor
     * updated.
     */
    @Override
    public void saveOrUpdatePersonalTrainings(Collection<PersonTraining> trainings) {
        if(trainings == null) {
            return;
        }

        for(PersonTraining training: trainings) {
            if(training.getComment() == null || training.getComment().length() == 0) {
                continue;
            }
            // An id that is null or below 1 marks a new training: id 0 is saved as a new row,
            // while id 5 is updated in place.
            if(training.getId() == null || training.getId() < 1) {
                training = personDAO.save(training);
            } else {
                training = personDAO.update(training);
            }
        }
    }

    public Collection<OrganisationPerson> getOrganisationPersons(Integer networkId) {
        return organisationPersonDAO.getAll(networkId);
    }

    public void setSearchDAO(SearchDAO searchDAO) {
        this.searchDAO = searchDAO;
    }

    public void setUrlMapper(URLMapper urlMapper) {
        this.urlMapper = urlMapper;
    }

    /**
     * The second element is true when the organisation of any membership has networkId as a key in
     * its network map; the search stops at the first such membership.
     */
    @Override
    public Pair<Person, Boolean> getPersonWithNetworkContext(Integer personId, Integer networkId) {
        Pair<Person, Boolean> pair = new Pair<Person, Boolean>();
        Person person = personDAO.get(personId);
        Collection<OrganisationPerson> orgPersons = person.getOrganisationPersons().values();
        boolean hasNetworkContext = false;
        for(OrganisationPerson orgPerson: orgPersons) {
            if(orgPerson.getOrganisation().getNetworks().containsKey(networkId)) {
                hasNetworkContext = true;
                break;
            }
        }
        pair.setFirst(person);
        pair.setSecond(new Boolean(hasNetworkContext));
        return pair;
    }

    /**
     * Builds one string with an entry per person in the form id|given|sur|flag|orgIds, each entry
     * closed by $ and the organisation ids joined by ;. Persons of the own network come first with
     * flag true, persons of other networks follow with false. For example, a person 5 in
     * organisations 3 and 8 of the own network gives "5|<given>|<sur>|true|3;8$".
     */
    @Override
    public String getAllPersonsMatchingStrings(Integer networkId, Integer organisationPersonId) {
        String resultString = "";
        String personSeparator = "$";
        String subElementSeparator = "|";
        List<Integer> donePersonIDs = new ArrayList<Integer>();
        List<Person> ownPersons = getPersons(networkId, organisationPersonId, null, -1);
        for(Person person: ownPersons) {
            Collection<OrganisationPerson> orgPersons = person.getOrganisationPersons().values();
            Iterator<OrganisationPerson> it = orgPersons.iterator();
            String organisationIds = "";
            while(it.hasNext()) {
                organisationIds += it.next().getOrganisation().getId();
                if(it.hasNext()) {
                    organisationIds += ";";
                }
            }
            resultString += person.getId() + subElementSeparator + person.getGivenName() + subElementSeparator + person.getSurName() + subElementSeparator + "true"
                    + subElementSeparator + organisationIds + personSeparator;
            donePersonIDs.add(person.getId());
        }

        List<Person> otherPersons = getPersonsFromOtherNetworks(networkId, null, -1);
        for(Person person: otherPersons) {
            // Ids already written are skipped, so a person found by both queries is listed once
            // with flag true, and a person found twice by the second query is listed only once.
            if(donePersonIDs.contains(person.getId())) {
                continue;
            }
            Collection<OrganisationPerson> orgPersons = person.getOrganisationPersons().values();
            Iterator<OrganisationPerson> it = orgPersons.iterator();
            String organisationIds = "";
            while(it.hasNext()) {
                organisationIds += it.next().getOrganisation().getId();
                if(it.hasNext()) {
                    organisationIds += ";";
                }
            }
            resultString += person.getId() + subElementSeparator + person.getGivenName() + subElementSeparator + person.getSurName() + subElementSeparator + "false"
                    + subElementSeparator + organisationIds + personSeparator;
            donePersonIDs.add(person.getId());
        }
        return resultString;
    }

    public void setProjectOperations(ProjectOperations projectOperations) {
        this.projectOperations = projectOperations;
    }

    /**
     * Removes the person from all project participations, invalidates the person's certificates
     * and stores the invalid status.
     */
    @Override
    public Person invalidatePerson(Integer personId, Integer organisationPersonId) throws ActionException {
        Person p = getPerson(personId);

        // invalidate all Participations of the Person
        List<ProjectParticipant> pps = projectOperations.getPersonsProjectParticipants(personId);

        // first make sure all Participations are invalidatable
        for(ProjectParticipant pp: pps) {
            // This check covers every main participation before anything is changed, so a single
            // blocked participation throws the ActionException while all participations are still
            // as they were.
            if(pp.isMainParticipant() && !projectOperations.isProjectParticipationInvalidatable(pp.getParticipation())) {
                throw new ActionException("could not invalidate ProjectParticipation");
            }
        }

        for(ProjectParticipant part: pps) {
            ProjectParticipation participation = part.getParticipation();

            // A main participant who is alone in the participation invalidates the whole
            // participation; in every other case only this participant is removed through
            // updateProjectParticipation.
            if(part.isMainParticipant() && participation.getProjectParticipants().size() <= 1) {
                projectOperations.invalidateProjectParticipation(part.getParticipation().getId());
            } else {
                List deletePart = new ArrayList();
                deletePart.add(part);
                ProjectParticipant newMainParticipant = null;
                // When the removed participant was the main one, another participant takes over:
                // the loop keeps the last one in the participation's map order whose id differs.
                // With participants 3 (main), 7 and 9 in that order, 9 becomes main.
                if(part.isMainParticipant()) {
                    List<ProjectParticipant> participants = new ArrayList<ProjectParticipant>(participation.getProjectParticipants().values());
                    for(ProjectParticipant pp: participants) {
                        if(!part.getId().equals(pp.getId())) {
                            newMainParticipant = pp;
                        }
                    }
                }
                projectOperations.updateProjectParticipation(participation, newMainParticipant, null, deletePart, new ArrayList(), new ArrayList(), null, null,
                        organisationPersonId);
            }
        }

        // invalidate all Certificates of the Person
        List<CDESCertificate> certificates = certificateOperations.getCertificatesByPerson(personId);
        for(CDESCertificate cert2del: certificates) {
            certificateOperations.invalidateCert(cert2del);
        }
        // Status 2 is the value that invalidatePerson,
        // changePersonStatusToInvalidIfMarkedAndPossible and invalidateAllMarkedPersons each
        // store.
        p.setStatus(2);
        return personDAO.update(p);
    }

    @Override
    public Person updatePersonCompletely(Person p) {
        return personDAO.update(p);
    }

    /**
     * Active main participations are passed to projectOperations, which removes their assignments
     * and invalidates or marks them; participations that are not main or not active are left
     * alone.
     */
    @Override
    public Person changePersonStatusMarkedForDeletionAndRemoveOccurences(Integer personId) {
        Person person = getPerson(personId);
        List<ProjectParticipant> participants = projectOperations.getProjectParticipants(person);

        for(ProjectParticipant part: participants) {

            if(part.isMainParticipant() && part.getParticipation().getStatus() == ProjectParticipation.STATUS_ACTIVE) {
                projectOperations.deleteAssignmentsOfParticipationAndInvalidateOrMarkForDeletion(part.getParticipation().getId());
            }
        }

        // Status 1 is stored regardless of what the calls above decided;
        // invalidateAllMarkedPersons selects persons by this value.
        person.setStatus(1);
        return personDAO.update(person);
    }

    /**
     * Sets the person invalid if all of its active main participations
     * can be invalidated, and invalidates the marked participations of the
     * affected projects.
     * 
     * @param personId
     */
    public void changePersonStatusToInvalidIfMarkedAndPossible(Integer personId) {
        Person person = getPerson(personId);
        List<ProjectParticipant> participants = projectOperations.getProjectParticipants(person);
        boolean invalidatable = true;
        List<Project> personsProjects = new ArrayList<Project>();
        // Only active main participations are checked. Their projects are collected once per
        // participation, so a project with two such participations is processed twice below.
        for(ProjectParticipant part: participants) {
            if(part.isMainParticipant() && part.getParticipation().getStatus() == ProjectParticipation.STATUS_ACTIVE) {
                if(projectOperations.isProjectParticipationInvalidatable(part.getParticipation())) {
                    personsProjects.add(part.getParticipation().getProject());
                } else {
                    invalidatable = false;
                }
            }
        }
        // A single participation that cannot be invalidated leaves the person and all projects
        // unchanged.
        if(invalidatable) {
            for(Project p: personsProjects) {
                projectOperations.invalidateAllMarkedProjectParticipations(p);
            }
            person.setStatus(2);
            personDAO.update(person);
        }
    }

    @Override
    public Person changePersonStatus(Integer personId, int personStatus) {
        Person p = getPerson(personId);
        p.setStatus(personStatus);
        return personDAO.update(p);
    }

    /**
     * Loads persons with status 1 in the network; with a null networkId getPersons searches all
     * persons. A person moves to status 2 only when every participation is invalid, so a person
     * with no participations at all qualifies.
     */
    @Override
    public void invalidateAllMarkedPersons(Integer networkId) {
        List<Person> markedPersons = getPersons(networkId, null, null, 1);
        markedPersonLoop:
        for(Person markedPerson: markedPersons) {
            List<ProjectParticipant> participants = projectOperations.getPersonsProjectParticipants(markedPerson.getId());
            for(ProjectParticipant participant: participants) {
                // if there is a participation I can no longer delete the
                // person!
                if(participant.getParticipation().getStatus() != ProjectParticipation.STATUS_INVALID) {
                    // Jumps to the next person as soon as one participation is not invalid,
                    // leaving this person's status unchanged.
                    continue markedPersonLoop;
                }
            }
            changePersonStatus(markedPerson.getId(), 2);
        }
    }

    public void setMailOperations(MailOperations mailOperations) {
        this.mailOperations = mailOperations;
    }

    public void setOrganisationDAO(OrganisationDAO organisationDAO) {
        this.organisationDAO = organisationDAO;
    }

    @Override
    public List getPotentialPersonsWithMatchingNames(String givenName, String surName, int maxDistance, Integer networkId, Integer activePersonId) {
        ArrayList<Person> matches = new ArrayList<Person>();
        // Without an active person the search space is fully open
        List<Person> allPersons = getPersons(activePersonId == null ? null : networkId, null, null, -1);
        // Names are compared as trimmed given name and surname joined without a space: given " Ab
        // " and surname "Cd" give "AbCd". Each candidate's name is built the same way, and the
        // pair passes when DLStringMatcher.valdiateDistance accepts it for maxDistance.
        String sourceName = givenName.trim() + surName.trim();
        for(Person person: allPersons) {
            String destName = person.getGivenName().trim() + person.getSurName().trim();
            // The active person is never a match for itself; with a null activePersonId no one is
            // skipped here.
            if(person.getId().equals(activePersonId)) {
                continue;
            }
            if(DLStringMatcher.valdiateDistance(sourceName, destName, maxDistance)) {
                matches.add(person);
            }
        }
        return matches;
    }

    /**
     * Records the issuing membership on the owner's membership and saves only the owner; the
     * issuer's record is not changed.
     */
    @Override
    public void createDirectCertificationRequest(Integer certifiedOrgPersonId, Integer issuingOrgPersonId) {
        OrganisationPerson certificateOwner = getOrganisationPerson(certifiedOrgPersonId);
        OrganisationPerson certificateIssuer = getOrganisationPerson(issuingOrgPersonId);
        certificateOwner.setDirectCertificationRequestIssuer(certificateIssuer);
        organisationPersonDAO.update(certificateOwner);
    }

    @Override
    public int getActivePersonCount() {
        return personDAO.getActivePersonCount();
    }

    /**
     * Returns the person id only when the login exists, a password is given, the stored password
     * is non-empty and the check succeeds. Every failing case returns null instead of the separate
     * exceptions that getPersonLogin throws.
     */
    public Integer checkUserLogin(String userName, String password) {
        Person person = getPersonByLogin(userName);
        if(person != null && password != null && person.getPassword() != null && person.getPassword().length() > 0
                && checkPersonPassword(person, password)) {
            return person.getId();
        }
        return null;
    }

    /**
     * Chooses the membership reported as active before building the DTO. If none is stored, or the
     * stored one is inactive or has no signer certificate, the first membership in map order that
     * is active, belongs to this person and has a signer certificate is put on the variables. When
     * no membership qualifies, the stored id stays as it was. This method calls no update, so the
     * choice reaches the caller only through the DTO.
     */
    @SuppressWarnings("unchecked")
    public PersonVariablesDTO getPersonVariablesDTO(Integer personId) {
        Person person = personDAO.get(personId);
        final PersonVariables pv = person.getPersonVariables(false);

        if(pv.getActiveOrganisationPersonId() == null) {
            Collection<OrganisationPerson> possibleOrgPersons = person.getOrganisationPersons().values();
            for(OrganisationPerson possibleOrgPerson: possibleOrgPersons) {
                CDESCertificate validCert = certificateOperations.getSignerCertificate(possibleOrgPerson.getId(), false);
                if(possibleOrgPerson.isInActive() || !possibleOrgPerson.getPerson().getId().equals(person.getId()) || validCert == null) {
                    continue;
                }
                pv.setActiveOrganisationPersonId(possibleOrgPerson.getId());
                break;
            }
        } else {
            OrganisationPerson orgPerson = organisationPersonDAO.get(pv.getActiveOrganisationPersonId());
            CDESCertificate validCert = certificateOperations.getSignerCertificate(orgPerson.getId(), false);
            if(orgPerson.isInActive() || validCert == null) {
                Collection<OrganisationPerson> possibleOrgPersons = person.getOrganisationPersons().values();
                for(OrganisationPerson possibleOrgPerson: possibleOrgPersons) {
                    validCert = certificateOperations.getSignerCertificate(possibleOrgPerson.getId(), false);
                    if(possibleOrgPerson.isInActive() || !possibleOrgPerson.getPerson().getId().equals(person.getId()) || validCert == null) {
                        continue;
                    }
                    pv.setActiveOrganisationPersonId(possibleOrgPerson.getId());
                    break;
                }
            }
        }

        return CdesDTOHelper.getPersonVariablesDTO(pv, certificateOperations.hasMultipleCertifiedOrganisationPersons(personId));
    }

    
    /**
     * returns role information for a certain user in a certain context
     */
    public RoleMapGWT createRoleMapGWT(Integer orgPersonId) {

        // The argument only selects the person; roles are collected for all of that person's
        // memberships, not just this one. Each add takes role id, network id, project id,
        // participant id and membership id, with null for the levels that do not apply.
        OrganisationPerson organisationPerson = getOrganisationPerson(orgPersonId);
        Person user = organisationPerson.getPerson();

        RoleMapGWT roleMap = new RoleMapGWT();

        // add global cdes roles
        roleMap.add(user.getRole().getId(), null, null, null, null);

        // add roles for networks, the user is a network admin of
        List             networks = getNetworks(user);
        // Networks come from getNetworks, so a network reached through two organisations is
        // processed twice and its roles are added twice.
        for(int i = 0; i < networks.size(); i++) {
            Network          network = (Network) networks.get(i);
            Iterator         roleIt = network.getNetworkRoles().values().iterator();
            Iterator         npIt = network.getNetworkPersons().values().iterator();
            while(npIt.hasNext()) {
                NetworkPerson networkPerson = (NetworkPerson) npIt.next();
                // A network person is treated as the user's admin entry when its membership id is
                // a key in the user's membership map.
                Object        uop = user.getOrganisationPersons().get(networkPerson.getOrganisationPerson().getId());
                if(uop != null) {
                    // role admin
                    roleMap.add(networkPerson.getRole().getId(), network.getId(), null, null, networkPerson.getOrganisationPerson().getId());
                }
            }

            //
            // add default roles
            //
            while(roleIt.hasNext()) {
                Role role = (Role) roleIt.next();
                // A context default role is added once for each of the user's memberships whose
                // organisation belongs to this network.
                if(role.isContextDefaultRole()) {
                    Iterator opIt = user.getOrganisationPersons().values().iterator();
                    while(opIt.hasNext()) {
                        OrganisationPerson orgPerson = (OrganisationPerson) opIt.next();
                        if(network.getOrganisations().get(orgPerson.getOrganisation().getId()) != null) {
                            // role default
                            roleMap.add(role.getId(), network.getId(), null, null, orgPerson.getId());
                        }
                    }
                }
            }
        }

        //
        // add project roles
        //
        List participants = projectOperations.getProjectParticipants(user);
        // Every project participation of the person adds its participation role with the project's
        // network, the project, the participant and the participant's membership.
        for(int i = 0; i < participants.size(); i++) {
            ProjectParticipant participant = (ProjectParticipant) participants.get(i);
            participant.getParticipation().getRole().getProjectFlag();
            roleMap.add(participant.getParticipation().getRole().getId(), participant.getParticipation().getProject().getNetwork().getId(),
                    participant.getParticipation().getProject().getId(), participant.getId(), participant.getOrganisationPerson().getId());
        }


        return roleMap;
    }

    /**
     * The task id must name a ReviewableTask, since the cast fails for any other task type. The
     * task's sub-project leads to its project.
     */
    @Override
    public ProjectParticipantDTO getOverridingProjectParticipantDTO(Integer organisationPersonId, Integer taskId) {
        ReviewableTask task = (ReviewableTask) taskDAO.get(taskId);
        SubProject sp = task.getDocumentVersion().getDocument().getDocumentList().getSubProject();

        // Participations that allow the "overrideLateReviews" action for this membership are
        // searched for one in the task's project; inside it, the participant belonging to the
        // given membership is returned as a DTO. With no match the miss is logged and null
        // returned.
        List<ProjectParticipation> participationsForAction = projectOperations.getAllProjectParticipationsForAction("overrideLateReviews",
                organisationPersonId, 2);

        if((participationsForAction != null) && !participationsForAction.isEmpty()) {
            for(ProjectParticipation part: participationsForAction) {
                if(part.getProject().getId().equals(sp.getProject().getId())) {
                    List<ProjectParticipant> participants = new ArrayList<ProjectParticipant>(part.getProjectParticipants().values());
                    for(ProjectParticipant participant: participants) {
                        if(participant.getOrganisationPerson().getId().equals(organisationPersonId)) {
                            return CdesDTOHelper.getProjectParticipantDTO(participant, false);
                        }
                    }
                }
            }
        }

        log.error("Could not find suitable participant for override action orgPersonId=[" + organisationPersonId + "] taskId=[" + taskId + "]");
        return null;
    }

// =========================================================================
//   TAB SESSION RELATED STUFF
// =========================================================================

    @SuppressWarnings("unchecked")
    public TabSession openTabSession(String userName) {
        // gets his person
        Person person = getPersonByLogin(userName);
        // Builds a tab session for the login: person, security-trimmed variables and locale first,
        // then the context membership and role map, and finally the network, project and
        // sub-project context.
        Integer personId = person.getId();

        // load his PersonVariables
        PersonVariables personVariables = getAndUpdatePersonVariablesForSecurity(personId);
        String userLocaleFromPersonVariables = getUserLocaleFromPersonVariables(personId, personVariables);

        // checks the build if it is a snapshot and per config is debugging enabled
        final Version version = this.blueprintBundle.getVersion();
        TabSession tabSession;
        // Both conditions are needed for the three-argument constructor; a release version with
        // debugEnabled set still gets the two-argument one.
        if(debugEnabled && version.toString().endsWith("SNAPSHOT")) {
            tabSession = new TabSession(personId, userName, userName);
        } else {
            tabSession = new TabSession(personId, userName);
        }

        // A null stored locale falls back to German.
        tabSession.setLocale(userLocaleFromPersonVariables != null ? new Locale(userLocaleFromPersonVariables) : Locale.GERMAN);

        // tries to load his last organisationPersonId from his personVariables and tests if it is valid
        tabSession.setContextOrganisationPersonId(getInitialContextOrganisationPerson(person, personVariables));
        tabSession.setRoleMap(createRoleMap(person));

        // Must run after the context membership is set, because the fallback in
        // updateStandardContextInTabSession looks up personal projects and visible sub-projects
        // for that membership.
        updateContextInTabSession(tabSession, personId, personVariables);

        return tabSession;
    }

    /**
     * Uses the thread local to get the current tab session.
     */
    public void updatePersonVariablesWithCurrentTabSession() {
        TabSession tabSession = ImplContextHelper.getTabSession();
        updatePersonVariablesWithTabSession(tabSession);
    }

    /**
     * Copies the tab's whole context into the stored variables, nulls included, so a context level
     * cleared in the tab is cleared in the store as well.
     */
    @Override
    public void updatePersonVariablesWithTabSession(TabSession tabSession) {
        Integer loginPersonId = tabSession.getPersonId();

        PersonVariables personVariables = getPersonVariables(loginPersonId);

        personVariables.setActiveNetworkId(tabSession.getContextNetworkId());
        personVariables.setActiveProjectId(tabSession.getContextProjectId());
        personVariables.setActiveSubProjectId(tabSession.getContextSubProjectId());

        personVariables.setActivePNNetworkId(tabSession.getPnContextNetworkId());
        personVariables.setActivePNProjectId(tabSession.getPnContextProjectId());
        personVariables.setActiveOrganisationPersonId(tabSession.getContextOrganisationPersonId());
        // Tab 7 marks the planning-notification view and 6 the other one;
        // updatePlanningNotificationContextInTabSession reads 7 back into pnViewActive.
        personVariables.setPreselectedTab(tabSession.isPnViewActive() ? 7 : 6);

        updatePersonVariables(personVariables);
    }

    /**
     * Works on the tab session bound to the current thread. Unlike openTabSession, the desired
     * membership is stored as given instead of being chosen through
     * getInitialContextOrganisationPerson; locale, role map and context are then rebuilt from the
     * trimmed stored variables.
     */
    @Override
    public void updateTabSessionOnOrganisationPersonChange(Integer desiredOrganisationPersonId) {
        // gets the active tab
        TabSession tabSession = ImplContextHelper.getTabSession();
        Integer personId = tabSession.getPersonId();

        // gets his person
        Person person = getPerson(personId);

        // load his PersonVariables
        PersonVariables personVariables = getAndUpdatePersonVariablesForSecurity(personId);
        String userLocaleFromPersonVariables = getUserLocaleFromPersonVariables(personId, personVariables);

        tabSession.setLocale(userLocaleFromPersonVariables != null ? new Locale(userLocaleFromPersonVariables) : Locale.GERMAN);

        tabSession.setContextOrganisationPersonId(desiredOrganisationPersonId);
        tabSession.setRoleMap(createRoleMap(person));

        updateContextInTabSession(tabSession, personId, personVariables);
    }

    private PersonVariables getAndUpdatePersonVariablesForSecurity(Integer personId) {
        // load his PersonVariables
        PersonVariables personVariables = getPersonVariables(personId);
        // Every person reaching a tab session needs a PersonVariables record;
        // insertOrganisationPerson creates one when it saves a new person.
        if(personVariables == null) {
            throw new RuntimeException("No PersonVariables exists for personId [" + personId + "]");
        }

        // drop parts of the stored context the person may no longer access
        updatePersonVariablesForSecurityIfNecessary(personId, personVariables);
        return personVariables;
    }

    private String getUserLocaleFromPersonVariables(Integer personId, PersonVariables personVariables) {
        String userLocaleFromPersonVariables = personVariables.getUserLocale();
        if(userLocaleFromPersonVariables == null) {
            log.warn("Loaded PersonVariables for person [" + personId + "]; its locale is null.  Using default locale [de]");
            userLocaleFromPersonVariables = null;
        } else {
            log.info("Loaded PersonVariables for person [" + personId + "]; its locale is [" + userLocaleFromPersonVariables + "]");
        }
        return userLocaleFromPersonVariables;
    }

    /**
     * Clears the parts of the stored context the person can no longer reach and saves each removal
     * at once; it never picks a replacement value.
     */
    private void updatePersonVariablesForSecurityIfNecessary(Integer personId, PersonVariables personVariables) {
        // test if the user has still the permission to view the current context
        // if not set these parts of the context to null
        // we deliberately don't look for a suitable default context
        // the purpose of this code is to ensure that there will be NO security problems

        // test activeOrganisationPersonId
        if(personVariables.getActiveOrganisationPersonId() != null) {
            // The stored membership stays only if the DAO finds it for this person id; a
            // membership of another person or a deleted one is cleared.
            OrganisationPerson organisationPerson = organisationPersonDAO.getByPersonOrgPersonId(personId, personVariables.getActiveOrganisationPersonId());
            if(organisationPerson == null) {
                personVariables.setActiveOrganisationPersonId(null);
                updatePersonVariables(personVariables);
            }
        }

        // check activeSubProjectId
        if(personVariables.getActiveSubProjectId() != null) {
            boolean activeSubProjectInvalid = true;
            // This check reads the active membership after the step above, so clearing the
            // membership also clears the sub-project. The project comes from the stored project
            // id, or from the sub-project's own project when none is stored.
            if(personVariables.getActiveOrganisationPersonId() != null) {
                // get projectId
                Integer projectId = (personVariables.getActiveProjectId() != null ? personVariables.getActiveProjectId() : projectOperations.getSubProject(
                        personVariables.getActiveSubProjectId()).getProject().getId());
                Integer organisationPersonId = personVariables.getActiveOrganisationPersonId();
                List<SubProject> subProjects = projectOperations.getVisibleSubProjectForOrganisationPerson(projectId, organisationPersonId);
                // The sub-project stays when it is anywhere in the list of sub-projects that
                // membership may see in that project.
                for(SubProject subProject: subProjects) {
                    if(subProject.getId().equals(personVariables.getActiveSubProjectId())) {
                        activeSubProjectInvalid = false;
                    }
                }
            }
            if(activeSubProjectInvalid) {
                personVariables.setActiveSubProjectId(null);
                updatePersonVariables(personVariables);
            }
        }
    }

    /**
     * The stored membership wins when it exists, is active, belongs to this person and has a
     * signer certificate. Otherwise the first membership in map order passing the same checks is
     * taken; when none passes, null is returned and the tab has no context membership.
     */
    private Integer getInitialContextOrganisationPerson(final Person person, final PersonVariables personVariables) {
        OrganisationPerson orgPerson = null;
        if(personVariables.getActiveOrganisationPersonId() != null) {
            orgPerson = getOrganisationPerson(personVariables.getActiveOrganisationPersonId());
        }
        if(orgPerson != null && orgPerson.getPerson() != null && (!orgPerson.isInActive()) && orgPerson.getPerson().getId().equals(person.getId())
                && certificateOperations.getSignerCertificate(orgPerson.getId(), false) != null) {
            return orgPerson.getId();
        }

        // if there was no saved organisation person get the first organisation person and check for
        // an approved certificate also
        Collection<OrganisationPerson> possibleOrgPersons = person.getOrganisationPersons().values();
        for(OrganisationPerson pop: possibleOrgPersons) {
            if(!pop.isInActive() && pop.getPerson().getId().equals(person.getId())
                    && certificateOperations.getSignerCertificate(pop.getId(), false) != null) {
                return pop.getId();
            }
        }

        return null;
    }

    /**
     * returns role information for a certain user in a certain context
     */
    public RoleMap createRoleMap(Person user) {

        // Same structure as createRoleMapGWT, but networks come from
        // networkOperations.getNetworksByPersonId and a network with a null role map adds no
        // default roles. Debug messages are built only when debug logging is on.
        RoleMap roleMap = new RoleMap();

        if(log.isDebugEnabled()) {
            log.debug("RoleMap: Adding global role [" + user.getRole().getId() + "]");
        }
        // add global cdes roles
        roleMap.add(user.getRole().getId(), null, null, null, null);

        // add roles for networks, the user is a network admin of
        List<Network> networks = networkOperations.getNetworksByPersonId(user.getId());
        for(int i = 0; i < networks.size(); i++) {
            Network network = networks.get(i);
            Iterator npIt = network.getNetworkPersons().values().iterator();
            while(npIt.hasNext()) {
                NetworkPerson networkPerson = (NetworkPerson) npIt.next();
                Object uop = user.getOrganisationPersons().get(networkPerson.getOrganisationPerson().getId());
                if(uop != null) {
                    if(log.isDebugEnabled()) {
                        log.debug("RoleMap: Adding administrator role [" + networkPerson.getRole().getId() + "] for: N [" + network.getId() + "]; NP ["
                                + networkPerson.getId() + "]; OP [" + networkPerson.getOrganisationPerson().getId() + "]; P,PP null");
                    }
                    // role admin
                    roleMap.add(networkPerson.getRole().getId(), network.getId(), null, null, networkPerson.getOrganisationPerson().getId());
                }
            }

            //
            // add default roles
            //
            if(network.getNetworkRoles() != null) {
                Iterator roleIt = network.getNetworkRoles().values().iterator();
                while(roleIt.hasNext()) {
                    Role role = (Role) roleIt.next();
                    if(role.isContextDefaultRole()) {
                        Iterator opIt = user.getOrganisationPersons().values().iterator();
                        while(opIt.hasNext()) {
                            OrganisationPerson orgPerson = (OrganisationPerson) opIt.next();
                            if(network.getOrganisations().get(orgPerson.getOrganisation().getId()) != null) {
                                if(log.isDebugEnabled()) {
                                    log.debug("RoleMap: Adding default role [" + role.getId() + "]; N [" + network.getId() + "]; OP [" + orgPerson.getId()
                                            + "]; P,PP null");
                                }
                                // role default
                                roleMap.add(role.getId(), network.getId(), null, null, orgPerson.getId());
                            }
                        }
                    }
                }
            }
        }

        //
        // add project roles
        //
        List participants = projectOperations.getProjectParticipants(user);
        for(int i = 0; i < participants.size(); i++) {
            ProjectParticipant participant = (ProjectParticipant) participants.get(i);
            if(log.isDebugEnabled()) {
                log.debug("RoleMap: Adding Participant role [" + participant.getParticipation().getRole().getId() + "]; N ["
                        + participant.getParticipation().getProject().getNetwork().getId() + "]; P [" + participant.getParticipation().getProject().getId() + "]; PP [ "
                        + participant.getId() + "]; OP [" + participant.getOrganisationPerson().getId() + "]");
            }
            roleMap.add(participant.getParticipation().getRole().getId(), participant.getParticipation().getProject().getNetwork().getId(),
                    participant.getParticipation().getProject().getId(), participant.getId(), participant.getOrganisationPerson().getId());
        }

        return roleMap;
    }

    /**
     * The standard and the planning-notification contexts are filled independently from their own
     * stored fields.
     */
    private void updateContextInTabSession(TabSession tabSession, Integer personId, PersonVariables personVariables) {

        updateStandardContextInTabSession(tabSession, personId, personVariables);
        updatePlanningNotificationContextInTabSession(tabSession, personId, personVariables);
    }

    /**
     * Each stored level is kept only if it still exists, and a lower level overwrites the higher
     * ones so the three ids stay consistent. A project is looked at only when the stored network
     * exists.
     */
    private void updateStandardContextInTabSession(TabSession tabSession, Integer personId, PersonVariables personVariables) {
        // initialize contexts with an existing values
        // no complicated logic here only existence test

        // set networkId
        Integer desiredNetworkId = personVariables.getActiveNetworkId();
        Network desiredNetwork = desiredNetworkId != null ? networkOperations.getNetwork(desiredNetworkId) : null;
        // The network id is kept only if getNetwork returns a network for it.
        tabSession.setContextNetworkId(desiredNetwork != null ? desiredNetworkId : null);

        // set projectId and initialize Project var for later checks
        Project chosenProject = null;
        if(desiredNetwork != null) {
            // set projectId
            Integer desiredProjectId = personVariables.getActiveProjectId();
            Project desiredProject = desiredProjectId != null ? projectOperations.getProject(desiredProjectId) : null;
            // A null project id, a missing project or a failing network lookup throws inside this
            // try, and the catch treats the project as absent.
            try {
                desiredProject.getNetwork().getId();
            } catch(Exception e) {
                desiredProject = null;
            }
            if(desiredProject != null) {
                tabSession.setContextProjectId(desiredProject.getId());
                chosenProject = desiredProject;
                if(desiredProject.getNetwork() != null) {
                    // The project's own network replaces the stored one: a stored network 4 with
                    // project 10 of network 5 gives context network 5.
                    tabSession.setContextNetworkId(desiredProject.getNetwork().getId());
                } else {
                    tabSession.setContextProjectId(null);
                    chosenProject = null;
                }
            } else {
                tabSession.setContextProjectId(null);
                chosenProject = null;
            }

            // set sub-projectId (only if project is valid)
            if(desiredProject != null) {
                Integer desiredSubProjectId = personVariables.getActiveSubProjectId();
                SubProject desiredSubProject = desiredSubProjectId != null ? projectOperations.getSubProject(desiredSubProjectId) : null;
                // As with the project, a sub-project is accepted only when it, its project and
                // that project's network can be reached. It is looked at only when the project was
                // accepted, but it may belong to another project, which then replaces the context
                // project.
                try {
                    desiredSubProject.getProject().getNetwork().getId();
                } catch(Exception e) {
                    desiredSubProject = null;
                }
                if(desiredSubProject != null) {
                    tabSession.setContextSubProjectId(desiredSubProject.getId());
                    // make sure higher levels are consistent
                    tabSession.setContextProjectId(desiredSubProject.getProject().getId());
                    chosenProject = desiredSubProject.getProject();
                    tabSession.setContextNetworkId(desiredSubProject.getProject().getNetwork().getId());
                } else {
                    tabSession.setContextSubProjectId(null);
                }

            } else {
                // no project => no sub-project
                tabSession.setContextSubProjectId(null);
            }
        } else {
            // no network => no project => no sub-project
            tabSession.setContextProjectId(null);
            chosenProject = null;
            tabSession.setContextSubProjectId(null);
        }

        // The fallback runs only when no network survived. It first takes the person's first
        // network. It then lets the first network holding a personal project for the context
        // membership win, together with that project and the first of its sub-projects that the
        // membership may see. If no network has
        // such a project, the network stays the first one and project and sub-project stay null.
        // The label lets the inner loop leave both loops.
        contextTrials: {
            // check the context again and set something else if necessary
            if(tabSession.getContextNetworkId() == null) {
                List<Network> possibleNetworks = networkOperations.getNetworksByPersonId(personId);
                if(possibleNetworks.size() > 0) {
                    tabSession.setContextNetworkId(possibleNetworks.get(0).getId());
                    for(Network possibleNetwork: possibleNetworks) {
                        // Personal projects are searched for the context membership set earlier in
                        // openTabSession, which may be null here.
                        List<Project> possibleProjects = projectOperations.getAllPersonalProjects(possibleNetwork.getId(), tabSession.getContextOrganisationPersonId(), null);
                        if(possibleProjects.size() > 0) {
                            tabSession.setContextNetworkId(possibleNetwork.getId());
                            Integer chosenProjectId = possibleProjects.get(0).getId();
                            tabSession.setContextProjectId(chosenProjectId);
                            chosenProject = possibleProjects.get(0);
                            // add the first subproject the context membership may see (none without a membership)
                            List<SubProject> possibleSubProjects = tabSession.getContextOrganisationPersonId() != null ? projectOperations
                                    .getVisibleSubProjectForOrganisationPerson(chosenProjectId, tabSession.getContextOrganisationPersonId()) : new ArrayList<SubProject>();
                            if(possibleSubProjects.size() > 0) {
                                tabSession.setContextSubProjectId(possibleSubProjects.get(0).getId());
                            }
                            break contextTrials;
                        }
                    }
                }
            }
        }

        // context helpers cannot work correctly with administrative projects
        if(chosenProject != null && chosenProject.getAccess() == Project.ACCESS_INVISIBLE) {
            // Only project and sub-project are dropped; the network stays in the context.
            tabSession.setContextProjectId(null);
            tabSession.setContextSubProjectId(null);
        }
    }

    /**
     * Mirrors the standard context with a network and a project but no sub-project level and no
     * fallback search. A stored project is kept only when its status is
     * STATUS_PLANNINGNOTIFICATIONPROJECT, and its own network then replaces the stored one.
     */
    private void updatePlanningNotificationContextInTabSession(TabSession tabSession, Integer personId, PersonVariables personVariables) {
        // initialize contexts with an existing values
        // no complicated logic here only existence test

        // set networkId
        Integer desiredNetworkId = personVariables.getActivePNNetworkId();
        Network desiredNetwork = desiredNetworkId != null ? networkOperations.getNetwork(desiredNetworkId) : null;
        tabSession.setPnContextNetworkId(desiredNetwork != null ? desiredNetworkId : null);

        // planning notification view is active?
        tabSession.setPnViewActive(personVariables.getPreselectedTab() == 7);

        // set projectId and initialize Project var for later checks
        Project chosenProject = null;
        if(desiredNetwork != null) {
            // set projectId
            Integer desiredProjectId = personVariables.getActivePNProjectId();
            Project desiredProject = desiredProjectId != null ? projectOperations.getProject(desiredProjectId) : null;
            if(desiredProject != null && desiredProject.getStatus() == Project.STATUS_PLANNINGNOTIFICATIONPROJECT) {
                tabSession.setPnContextProjectId(desiredProject.getId());
                chosenProject = desiredProject;
                tabSession.setPnContextNetworkId(desiredProject.getNetwork().getId());
            } else {
                tabSession.setPnContextProjectId(null);
                chosenProject = null;
            }
        } else {
            // no network => no project
            tabSession.setPnContextProjectId(null);
            chosenProject = null;
        }

        // context helpers cannot work correctly with administrative projects
        if(chosenProject != null && chosenProject.getAccess() == Project.ACCESS_INVISIBLE) {
            tabSession.setPnContextProjectId(null);
        }

    }

    /**
     * Reports the status of the person's password from the age of its last change.
     */
    @Override
    public PasswordStatus checkPasswordStatus(Integer personId) {
        Person person = personDAO.get(personId);
        if(passwordMaxAge == 0) { // Password age handling disabled
            return PasswordStatus.VALID;
        }
        // A person with no recorded change gets WARN, not EXPIRED, whatever the maximum age.
        if(person.getLastPasswordChangeTs() == null) {
            return PasswordStatus.WARN;
        }
        // The timestamp is read as epoch milliseconds, and DAYS.between counts whole days,
        // dropping the remainder. A change made 90 days and 23 hours ago counts as 90, which with
        // a maximum of 90 is VALID; at 91 days the result is EXPIRED.
        Long days = ChronoUnit.DAYS.between(Instant.ofEpochMilli(person.getLastPasswordChangeTs()), Instant.now());
        if(days <= passwordMaxAge) {
            return PasswordStatus.VALID;
        } else {
            return PasswordStatus.EXPIRED;
        }
    }

    
}
