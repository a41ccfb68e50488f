/*
 * Stores and queries signatures and their calculator types, and counts signatures per certificate
 * or project with Hibernate criteria on the current session. get uses load, so it returns a proxy
 * and a missing id only shows up when the proxy is first accessed. save returns such a proxy for
 * the generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.SignatureCalculatorType;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class SignatureDAOHibernate extends HibernateDaoSupport implements SignatureDAO {

	@Override
	public CDESSignature get(Integer id) {
		return (CDESSignature) getSession().load(CDESSignature.class, id);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getAll() {
		return loadAllHibernate(CDESSignature.class);
	}

	@Override
	public CDESSignature save(CDESSignature cons) {
		return get((Integer) getSession().save(cons));
	}

	@Override
	public void delete(CDESSignature cons) {
		getSession().delete(cons);
	}

	@Override
	public SignatureCalculatorType getSignatureCalculatorType(Integer id) {
		// Unlike get for signatures, this uses get, so an unknown calculator type id gives null.
		return (SignatureCalculatorType) getSession().get(SignatureCalculatorType.class, id);
	}

	@Override
	public boolean hasCertificateSignatures(Integer certificateId) {
		Criteria crit = getSession().createCriteria(CDESSignature.class);
		// Joins to the certificate association and keeps signatures whose certificate has this id.
		// The whole list is loaded just to test whether at least one row exists.
		crit.createCriteria("certificate").add(Restrictions.idEq(certificateId));
		return crit.list().size() > 0;
	}

	@Override
	public int getSignatureCount(Integer projectId) {
		Criteria crit = getSession().createCriteria(CDESSignature.class);
		if (projectId != null) {
			// Walks from signature to project participant, participation and project. Without a
			// projectId no join is added, and every signature is counted.
			crit.createCriteria("projectParticipant").createCriteria("participation").createCriteria("project")
					.add(Restrictions.idEq(projectId));
		}
		crit.setProjection(Projections.count("id"));
		@SuppressWarnings("rawtypes")
		List list = crit.list();
		// An empty result is reported as a count of 0.
		if (list == null || list.isEmpty()) {
			return 0;
		}
		return (Integer) list.get(0);
	}

}
