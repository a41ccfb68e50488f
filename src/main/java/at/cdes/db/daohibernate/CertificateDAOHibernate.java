/*
 * Hibernate data access for certificates and certificate requests: lookup by organisation person,
 * person, network, request or challenge, and the user policy versions a person uploaded. Most
 * finders chain Criteria joins from createdFor or organisationPerson down to person or to the
 * organisation's networks. A few load a wider set and filter in Java. Request kinds are told apart
 * by the requestType strings "Invitation", "Request" and "Accepted" and by whether the request
 * bytes are empty. get and getRequest use session load and return proxies, and the save methods
 * re-read by the generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.certificate.CertificateRequest;
import at.cdes.db.dao.CertificateDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class CertificateDAOHibernate extends HibernateDaoSupport implements CertificateDAO
{
    @SuppressWarnings ( "unchecked" )
    @Override
    public Integer getMostRecentSignedUserPolicyVersionForPerson( final Integer personId )
    {
        Criteria crit = this.getSession().createCriteria( CertificateRequest.class );
        // Joins createdFor and then its person, keeping every request made for that person.
        crit.createCriteria( "createdFor" ).createCriteria( "person" ).add( Restrictions.idEq( personId ));
        List<CertificateRequest> candidateRequests = crit.list();
        
        Integer maxVersion = null;
        // Keeps the largest upload version and skips requests without one: versions 2, null and 5
        // give 5, and null is returned when no request has a version.
        for ( CertificateRequest candidateRequest : candidateRequests )
        {
            if ( candidateRequest.getRequestPdfUploadVersion() != null )
                if ( maxVersion == null || candidateRequest.getRequestPdfUploadVersion() > maxVersion )
                {
                    maxVersion = candidateRequest.getRequestPdfUploadVersion();
                }
        }
        return maxVersion;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<CertificateRequest> getSignedUserPolicyVersionsForPerson( final Integer personId )
    {
    	// The cutoff lies 30 days before now and validTo must be after it, so certificates expired
    	// for up to 30 days still count.
    	Calendar now  = Calendar.getInstance();
    	now.add(Calendar.DAY_OF_MONTH, -30);
    	Date nowMinus30 = now.getTime(); 
        Criteria crit = this.getSession().createCriteria( CDESCertificate.class );
        Criteria critCertificateRequest = crit.createCriteria("certificateRequest");
        critCertificateRequest.createCriteria("createdFor").createCriteria( "person" ).add( Restrictions.idEq( personId ));
        crit.add(Restrictions.eq("mayLogin", Boolean.TRUE));
        crit.add(Restrictions.eq("maySign", Boolean.TRUE));
        crit.add(Restrictions.gt("validTo", nowMinus30));
        // The order is set on the request subcriteria, so the highest upload version comes first;
        // each certificate maps to its request, so a request with several matching certificates
        // appears more than once.
        critCertificateRequest.addOrder( Order.desc( "requestPdfUploadVersion" ));
        List<CDESCertificate> res = (List<CDESCertificate>) crit.list();
        List<CertificateRequest> certificateRequests = new ArrayList<CertificateRequest>();
        for(CDESCertificate cdesCertificate : res)
        {
        	certificateRequests.add(cdesCertificate.getCertificateRequest());
        }
    	return certificateRequests;
    }
    
    @Override
    public CDESCertificate get(final Integer id)
    {
        // load returns a proxy without a query; a missing id surfaces as an exception when the
        // proxy is first used.
        return (CDESCertificate) getSession().load(CDESCertificate.class, id);
    }

    @SuppressWarnings("unchecked")
    public List getAll()
    {
        return loadAllHibernate(CDESCertificate.class);
    }

    @Override
    public CDESCertificate save(final CDESCertificate cons)
    {
        return get((Integer) (getSession().save(cons)));
    }

    @Override
    public CDESCertificate update(final CDESCertificate cons)
    {
        // This returns the merged managed copy, whereas updateRequest returns its argument and
        // drops the merged copy.
        return (CDESCertificate)getSession().merge(cons);
    }
    
    @Override
    public void delete(final CDESCertificate cons)
    {
        getSession().delete(cons);
    }
    
    @Override
    public CertificateRequest getRequest(Integer id)
    {
        return (CertificateRequest) getSession().load(
                CertificateRequest.class, id);
    }

    @Override
    public CertificateRequest getCertificateRequestByChallenge1(String c1)
    {
        // uniqueResult gives null when no request has this challenge and throws if more than one
        // does.
        return (CertificateRequest)getSession().createCriteria(
                CertificateRequest.class).add(Restrictions.eq("challenge1", c1)).uniqueResult();
    }
    
    @SuppressWarnings("unchecked")
    public List getAllRequests()
    {
        return loadAllHibernate(CertificateRequest.class);
    }

    @Override
    public CertificateRequest saveRequest(final CertificateRequest cons)
    {
        return getRequest((Integer) (getSession().save(cons)));
    }

    @Override
    public CertificateRequest updateRequest(final CertificateRequest cons)
    {
        getSession().merge(cons);
        return cons;
    }

    @Override
    public void deleteRequest(final CertificateRequest cons)
    {
        getSession().delete(cons);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getCertificates(Integer for_orgperson_id)
    {
        // load all certificates and filter by organisation person
        List<CDESCertificate> all_certs = (List<CDESCertificate>)getAll();
        // Every certificate is loaded and filtered in memory; ones without an organisation person
        // are skipped before their id is compared with equals.
        Vector matching_certs = new Vector();
        
        for (CDESCertificate cert : all_certs)
        {
            if (cert.getOrganisationPerson() == null)
                continue;
            if (cert.getOrganisationPerson().getId().equals(for_orgperson_id)) 
                matching_certs.add(cert);
        }
        
        return matching_certs;
    }


    @SuppressWarnings("unchecked")
    @Override
    public List getInvitations(Integer for_orgperson_id)
    {
        // Starts from the requests created for this organisation person; requestType is not
        // consulted here, only whether the request bytes are null or empty.
        List<CertificateRequest> all_certreqs = (List<CertificateRequest>)getCertificateRequests(for_orgperson_id);
        Vector matching_certreqs = new Vector();
        
        for (CertificateRequest certreq : all_certreqs)
        {
            if (certreq.getCreatedFor() == null)
                continue;
            
            // invitations have no request
            if (certreq.getRequest() == null || certreq.getRequest().length == 0) 
                matching_certreqs.add(certreq);
        }
        
        return matching_certreqs;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAcceptedCertificateRequests(Integer for_orgperson_id)
    {
        // A request is accepted only when it was made for someone, has non-empty request bytes and
        // has requestType exactly "Accepted"; calling equals on the constant lets a null type
        // simply fail.
        List<CertificateRequest> all_certreqs = (List<CertificateRequest>)getCertificateRequests(for_orgperson_id);
        Vector matching_certreqs = new Vector();
        
        for (CertificateRequest certreq : all_certreqs)
        {
            if (certreq.getCreatedFor() == null)
                continue;
            if (certreq.getRequest() == null || certreq.getRequest().length == 0) 
                continue;
            if (!"Accepted".equals(certreq.getRequestType()))
                continue;
            
            matching_certreqs.add(certreq);
        }
        
        return matching_certreqs;
    }

    
    @SuppressWarnings("unchecked")
    @Override
    public List getCertificateRequests(Integer for_orgperson_id)
    {
        // Inner join on createdFor restricted by id, so requests without createdFor never appear.
        return getSession().createCriteria(CertificateRequest.class)
                .createCriteria("createdFor").add(Restrictions.idEq(for_orgperson_id)).list();
    }

    @Override
    public CDESCertificate getCertificateByRequest(CertificateRequest cr)
    {
        // Returns the first certificate issued for the request, or null; cr itself must not be
        // null because its id is read.
        List matching_requests = getSession().createCriteria(CDESCertificate.class)
                .createCriteria("certificateRequest").add(Restrictions.idEq(cr.getId())).list();
        
        if (matching_requests.size() < 1) return null;
        return (CDESCertificate)matching_requests.get(0);
    }

    
    @SuppressWarnings ( "unchecked" )
    @Override
    public CDESCertificate getSignerCertificate( Integer organisationPersonId, boolean includeExpired )
    {
        Criteria crit = this.getSession().createCriteria( CDESCertificate.class );
        crit.createCriteria( "organisationPerson" ).add( Restrictions.idEq( organisationPersonId ));
        crit.add( Restrictions.eq( "maySign", true ));
        // Sorting by id in descending order means the loop below returns the newest qualifying
        // certificate.
        crit.addOrder( Order.desc( "id" ));
        
        List<CDESCertificate> res = crit.list();
        if ( res == null || res.size() == 0 ) return null;
        
        for ( CDESCertificate certificate : res )
        {
            // A certificate qualifies only with a private key and, unless includeExpired is set, a
            // validTo strictly after now; a null validTo fails that test.
            if ( certificate.getPrivateKey() != null && ( includeExpired || certificate.getValidTo() != null && certificate.getValidTo().after( new Date( System.currentTimeMillis() ))))
            {
                return certificate;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getCertificatesByNetwork( final Integer network_id )
    {
        Criteria crit = this.getSession().createCriteria( CDESCertificate.class );
        // Keeps certificates that hold certificate data, reached from organisation person through
        // organisation to a network with the given id, latest validTo first.
        crit.add( Restrictions.isNotNull( "certificate" ));
        crit.createCriteria( "organisationPerson" ).createCriteria("organisation").createCriteria("networks").add( (Restrictions.idEq( network_id ))).list();
        
        crit.addOrder( Order.desc( "validTo" ));
        return crit.list();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getInvitationsByNetwork( final Integer network_id )
    {
        Criteria crit = this.getSession().createCriteria( CertificateRequest.class );
        // Here invitations need a request date and requestType "Invitation", found through the
        // createdFor organisation's networks, unlike getInvitations which checks the request
        // bytes.
        crit.add(Restrictions.isNotNull("requestDate"));
        crit.add(Restrictions.eq("requestType", "Invitation"));
        
        crit.createCriteria( "createdFor" ).createCriteria("organisation").createCriteria("networks").add( (Restrictions.idEq( network_id ))); 
        
        return crit.list();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getCertificateRequestsByNetwork( final Integer network_id )
    {
        Criteria crit = this.getSession().createCriteria( CertificateRequest.class );
        crit.add( Restrictions.isNotNull("requestDate"));
        // Same join as getInvitationsByNetwork, but for requestType "Request".
        crit.add( Restrictions.eq("requestType","Request"));
        crit.createCriteria( "createdFor" ).createCriteria("organisation").createCriteria("networks").add( (Restrictions.idEq( network_id ))); 
        return crit.list();
    }

	@SuppressWarnings("unchecked")
	@Override
	public List<CDESCertificate> getCertificatesByRequestId(Integer id) {
		Criteria crit = this.getSession().createCriteria( CDESCertificate.class );
        crit.createCriteria("certificateRequest").add(Restrictions.idEq(id));
        return crit.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getCertificatesByPerson(Integer personId) {
		Criteria crit = this.getSession().createCriteria( CDESCertificate.class );
        crit.createCriteria("organisationPerson").createCriteria("person").add(Restrictions.idEq(personId));
        return crit.list();
	}

	@Override
	public List getSignableCertificatesByPerson(Integer personId)
	{
		Criteria crit = this.getSession().createCriteria( CDESCertificate.class );
        crit.createCriteria("organisationPerson").createCriteria("person").add(Restrictions.idEq(personId));
        // Only maySign is checked here, not validity or a private key as in getSignerCertificate.
        crit.add(Restrictions.eq("maySign", true));
        return crit.list();
	}

	@Override
	public List getInvitationsOrRequestsForPerson(Integer personId)
	{
		Criteria crit = this.getSession().createCriteria( CertificateRequest.class );
        crit.add(Restrictions.isNotNull("requestDate"));
        // Either type matches, but only requests with a request date made for the given person.
        crit.add(Restrictions.or( Restrictions.eq("requestType","Invitation"),Restrictions.eq("requestType","Request")));
        crit.createCriteria("createdFor").createCriteria("person").add(Restrictions.idEq(personId));
        return crit.list();
	}
}
