package at.cdes.db.dao;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.certificate.CertificateRequest;

import java.util.List;

/**
 * DAO functions for Certificate, Request and Signer Certificate.
 */
public interface
CertificateDAO
{
    /**
     * Get the newest accepted UserPolicy for the Person
     * form the DB.
     *
     * @param personId
     * Pass the person that is requested.
     * @return
     * Return the policy version if there is
     * at least one accepted (version might not be newest).
     * No entry indicates that there is no allowance
     * for the person.
     */
    public Integer
    getMostRecentSignedUserPolicyVersionForPerson(
        Integer personId
    );

    /**
     * Get the newest accepted UserPolicy for the Person
     * form the DB. Get from CertificateRequest.
     *
     * @param personId
     * Pass the person that is requested.
     * @return
     * Return the list of CertificateRequests containing the policy
     * version if there is at least one accepted (version might not be newest).
     * No entry indicates that there is no allowance
     * for the person.
     */
    public List<CertificateRequest>
    getSignedUserPolicyVersionsForPerson(
            Integer personId
    );

    /**
     * Certificate requests have separately named methods (getRequest, saveRequest, updateRequest,
     * deleteRequest) rather than overloads. So get, save, update and delete here always handle a
     * CDESCertificate, never a CertificateRequest.
     */
    public CDESCertificate
    get(Integer certId);

    /**
     * Returns a CDESCertificate. Keep working with the returned instance rather than the argument.
     */
    public CDESCertificate
    save(CDESCertificate cert);

    public CDESCertificate
    update(CDESCertificate cert);


    public void
    delete(CDESCertificate cert);

    /**
     * Get all CDES certificates for a specific
     * organisation person.
     *
     * @param organisationPersonId
     * @return
     * CDES certificate
     */
    public List
    getCertificates(Integer organisationPersonId);

    /**
     * The request counterpart of get. It is looked up by numeric ID, while
     * getCertificateRequestByChallenge1 looks one up by its challenge password string.
     */
    public CertificateRequest
    getRequest(Integer id);

    /**
     * Save a certificate request. 
     * @param request
     * Request to save.
     * @return
     * A saved certificate request.
     */
    public CertificateRequest
    saveRequest(CertificateRequest request);

    /**
     * Like update for certificates, this returns the request object.
     */
    public CertificateRequest
    updateRequest(CertificateRequest request);

    public void
    deleteRequest(CertificateRequest request);


    /**
     * Not (yet) accepted certificate requests.
     */
    public List
    getInvitations(Integer organisationPersonId);

    /**
     * Accepted (signed) certificate requests; invitations are left out.
     * Also requests for person who are not part of the
     * network.
     */
    public List
    getAcceptedCertificateRequests(Integer organisationPersonId);

    /**
     * All certificate requests for the organisation person.
     */
    public List
    getCertificateRequests(Integer organisationPersonId);

    /**
     * This should be one entry of the certificate request.
     */
    public CertificateRequest
    getCertificateRequestByChallenge1(String challengePassword);

    /**
     * All certificates that belong to the
     * same request.
     */
    public CDESCertificate
    getCertificateByRequest(CertificateRequest specificRequest);

    /**
     * @param organisationPersonId the organisation person that you want to know
     * the signer certificate of
     */
    public CDESCertificate
    getSignerCertificate(Integer organisationPersonId, boolean includeExpired);

    /**
     * Show all certificates which are directly
     * provided by the network.
     * Notice: there is such kind of generated root
     * certificate called "virtual CDES root certificate".
     * This root certificate will not be shown here.
     */
    public List
    getCertificatesByNetwork(Integer networkId);


    /**
     * All invitations which are unhandled.
     * (not yet confirmed by the requester). 
     */
    public List
    getInvitationsByNetwork(Integer networkId);

    /**
     * All requests for a specific network.
     */
    public List
    getCertificateRequestsByNetwork(Integer networkId);

    /**
     * Keyed by request ID and returns a typed list. getCertificateByRequest above takes the
     * request object instead and returns a single CDESCertificate.
     */
    public List<CDESCertificate>
    getCertificatesByRequestId(Integer certReqId);

    /**
     * Get all certificates for a software person. 
     * @param personId
     * The software person ID.
     * @return
     * All certificates of a software person.
     */
    public List getCertificatesByPerson(Integer personId);

    /**
     * Get all certificates which could be used
     * by role. Done means only valid certificates.
     *
     * @param personId
     * @return
     */
    public List getSignableCertificatesByPerson(Integer personId);
    

    /**
     * All future certificates (invitations and requests) to participate in 
     * different networks of an organisation.
     */
    public List
    getInvitationsOrRequestsForPerson(Integer softwarePersonId);

}
