/*
 * Persists review cycles and their DocumentNumberVersionPart entries through the current Hibernate
 * session. Saves reload by generated id, while merge, mergeDocumentNumberVersionPart and update
 * hand back the session-managed instance.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.number.DocumentNumberVersionPart;
import at.cdes.db.dao.ReviewCycleDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class ReviewCycleDAOHibernate extends HibernateDaoSupport implements ReviewCycleDAO
{

	@Override
	public ReviewCycle get(Integer id)
	{
		return (ReviewCycle) getSession().load(ReviewCycle.class, id);
	}

	@Override
	public List getAll()
	{
		return loadAllHibernate(ReviewCycle.class);
	}

	@Override
	public ReviewCycle save(ReviewCycle cons)
	{
		return get((Integer)getSession().save(cons));	
	}

	@Override
	public ReviewCycle merge(ReviewCycle cons)
	{
		// merge leaves the argument detached; callers must keep using the returned instance.
		ReviewCycle ret = (ReviewCycle)getSession().merge(cons);
	    return ret;
	}

	@Override
	public void delete(ReviewCycle cons)
	{
		getSession().delete(cons);
	}

	public DocumentNumberVersionPart getDocumentNumberVersionPart(
			Integer id)
	{
		return (DocumentNumberVersionPart) getSession().load(DocumentNumberVersionPart.class, id);
	}

	@Override
	public DocumentNumberVersionPart saveDocumentNumberVersionPart(
			DocumentNumberVersionPart cons)
	{
		// The version part is reloaded through getDocumentNumberVersionPart, which uses load and
		// so returns a lazy reference.
		return getDocumentNumberVersionPart((Integer)getSession().save(cons));	
	}
	
	@Override
	public ReviewCycle update(ReviewCycle cons)
	{		
		// update attaches the argument and fails if the session already holds another instance
		// with this id; get then returns the attached one.
		getSession().update(cons);
		return (ReviewCycle) getSession().get(ReviewCycle.class, cons.getId());		
	}

	@Override
	public DocumentNumberVersionPart mergeDocumentNumberVersionPart(
			DocumentNumberVersionPart cons)
	{		
		return (DocumentNumberVersionPart)getSession().merge(cons);
	}

	
}
