/*
 * Hibernate data access for certificate authorities, with finders for root authorities, user
 * authorities, the authorities of a network and those of a network still allowed to issue. All
 * finders build Criteria on the current session. get uses session load, so it returns a proxy that
 * fails only when a missing row is first touched, and save re-reads through it.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.certificate.CDESCertificateAuthority;
import at.cdes.bo.data.network.Network;
import at.cdes.db.dao.CertificateAuthorityDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class CertificateAuthorityDAOHibernate extends HibernateDaoSupport
        implements CertificateAuthorityDAO
{
    @Override
    public CDESCertificateAuthority get(final Integer id)
    {
        return (CDESCertificateAuthority) getSession().load(
                CDESCertificateAuthority.class, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public  List getAll()
    {
        return loadAllHibernate(CDESCertificateAuthority.class);
    }

    @Override
    public CDESCertificateAuthority save(final CDESCertificateAuthority cons)
    {
        return get((Integer) (getSession().save(cons)));
    }

    @Override
    public void delete(final CDESCertificateAuthority cons)
    {
        getSession().delete(cons);
    }

    @Override
    public CDESCertificateAuthority update(final CDESCertificateAuthority cons)
    {
        // The merged copy from the session is discarded and the argument is returned, so that
        // object stays detached and later changes to it are not tracked.
        getSession().merge(cons);
        return cons;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getRootCAs()
    {
        // Root and user authorities split on caCert: a null caCert marks a root, and any value
        // marks a user authority.
        List cas = getSession().createCriteria(CDESCertificateAuthority.class)
                .add(Restrictions.isNull("caCert")).list();

        return cas;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getUserCAs()
    {
        List cas = getSession().createCriteria(CDESCertificateAuthority.class)
                .add(Restrictions.isNotNull("caCert")).list();

        return cas;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getUserCAs(final Network forNetwork)
    {
        // Comparing the network association with an entity is done by its identifier, so
        // forNetwork must carry one.
        List cas = getSession().createCriteria(CDESCertificateAuthority.class)
                .add(Restrictions.eq("network", forNetwork)).list();

        return cas;
    }

    @SuppressWarnings("unchecked")
	@Override
	public List getValidUserCAs(Integer networkId) {
		Criteria crit = getSession().createCriteria(CDESCertificateAuthority.class);
		crit.createCriteria("network").add(Restrictions.idEq(networkId));
		// Keeps authorities of the given network id that have mayIssue true and a validTo now or
		// later.
		crit.add(Restrictions.like("mayIssue",Boolean.TRUE));
		crit.add(Restrictions.ge("validTo", new Date(System.currentTimeMillis())));
		return (List<CDESCertificateAuthority>) crit.list();
	}
}
