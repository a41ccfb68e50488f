/*
 * Reads and writes Realm entities through the current Hibernate session, with lookups narrowed by
 * project and by review cycle position type. The filtered list methods first build a Criteria
 * query that joins each association only when its id is given. They then pass the rows through an
 * in-memory filter on each realm's validFromDate and validToDate, so the date rules live in Java
 * rather than in the query. Writes return an entity tied to the session: save reloads by the
 * generated id, while update returns its argument.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.Realm;
import at.cdes.db.dao.RealmDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class RealmDAOHibernate extends HibernateDaoSupport implements RealmDAO
{

	@Override
	public Realm get(Integer id)
	{
		// load returns a proxy without checking that the row exists; a missing id surfaces as an
		// exception only when the proxy is first read.
		return (Realm) getSession().load(Realm.class, id);
	}
	
	@Override
	public List getAll()
	{
		return loadAllHibernate(Realm.class);
	}

	@Override
	public List getAllofProject(Integer projectId, Integer typeId)
	{
	    // Chooses one of four queries by which ids are null; a null id means that filter is
	    // skipped, so null for both returns every realm.
	    if(projectId == null && typeId == null)
	    {
	    	return getAll();
	    }
	    else if(projectId != null && typeId == null)
	    {
	    	return findHibernate("from Realm where project.id = ?", projectId);
	    }
	    else if(projectId == null && typeId != null)
	    {
	    	return findHibernate("from Realm where reviewCyclePositionType.id = ?", typeId);
	    }
	    else
	    {
	    	// Positional parameters follow the order in the query text: typeId first, then
	    	// projectId.
	    	return findHibernate("from Realm where reviewCyclePositionType.id = ? and project.id = ?", new Object[]{typeId, projectId});
	    }
	}
	
	@Override
	public List getAllOfProjectBetween(Integer projectId, Integer typeId,
							Date from, Date until)
	{
	    Criteria crit = getSession().createCriteria(Realm.class);
	    // Each association is joined only when its id is given, so a null id leaves the query
	    // unrestricted on that side.
	    if(projectId != null)
	    {
	    	crit.createCriteria("project").add(Restrictions.idEq(projectId));
	    }	    
	    if(typeId != null)
	    {
	    	crit.createCriteria("reviewCyclePositionType").add(Restrictions.idEq(typeId));
	    }
	    List<Realm> allRealmsOfProject = crit.list();
	    List<Realm> allValidRealmsOfProject = new ArrayList<Realm>();
	    for(Realm realm : allRealmsOfProject)
	    {
	    	// Keeps realms that lie inside the window. With from at day 5 and until at day 20, a
	    	// realm valid from day 7 to day 18 is kept. One valid from day 7 to day 25 is dropped
	    	// because its end passes until, and one valid from day 3 to day 18 is dropped because
	    	// it starts before from. A realm with no dates, or a call with no bounds, is always
	    	// kept.
	    	if((realm.getValidToDate() == null && realm.getValidFromDate() == null) || (from == null && until == null))
	    	{
	    		allValidRealmsOfProject.add(realm);
	    	
	    	} else if(realm.getValidToDate() != null && until != null)
	    	{
	    		// Without a realm start or without from, only the end dates are compared.
	    		if(realm.getValidFromDate() != null && from != null)
				{
					if(realm.getValidFromDate().compareTo(from) >= 0 && realm.getValidToDate().compareTo(until) <= 0)
	    			{
	    				allValidRealmsOfProject.add(realm);
	    			}
				}else
				{
					if(realm.getValidToDate().compareTo(until) <= 0)
					{
						allValidRealmsOfProject.add(realm);
					}
				}
	    	} else 
	    	{
	    		// Reached when the realm has no end date or no upper bound was passed; only the
	    		// start date is compared with from, and only when both are present.
	    		if(realm.getValidFromDate() == null || from == null || realm.getValidFromDate().compareTo(from) >= 0)
	    		{
	    			allValidRealmsOfProject.add(realm);
	    		}
	    	}
	    	
	    }
	    return allValidRealmsOfProject;
	}
	
	@Override
	public List getAllOfProjectForObjectList(Integer projectId, Integer typeId,
							Date objectListReleased)
	{
	    Criteria crit = getSession().createCriteria(Realm.class);
	    if(projectId != null)
	    {
	    	crit.createCriteria("project").add(Restrictions.idEq(projectId));
	    }	    
	    if(typeId != null)
	    {
	    	crit.createCriteria("reviewCyclePositionType").add(Restrictions.idEq(typeId));
	    }
	    List<Realm> allRealmsOfProject = crit.list();
	    List<Realm> ValidRealmsOfProject = new ArrayList<Realm>();
	    for(Realm realm : allRealmsOfProject)
	    {
	    	// The release date must fall after the start and on or before the end: for a realm
	    	// valid from day 10 to day 20, a release on day 10 is excluded and one on day 20 is
	    	// included. A missing bound on the realm is not checked, and a null release date keeps
	    	// every realm.
	    	if((realm.getValidToDate() == null && realm.getValidFromDate() == null) || objectListReleased == null)
	    	{
	    		ValidRealmsOfProject.add(realm);
	    	
	    	} else if(realm.getValidToDate() != null && realm.getValidFromDate() != null)
	    	{
	    		if(objectListReleased.compareTo(realm.getValidFromDate()) > 0 && objectListReleased.compareTo(realm.getValidToDate()) <= 0)
	    		{
	    			ValidRealmsOfProject.add(realm);
	    		}
	    	} else 
	    	{
	    		if(realm.getValidFromDate() != null)
	    		{
		    		if(objectListReleased.compareTo(realm.getValidFromDate()) > 0)
		    		{
		    			ValidRealmsOfProject.add(realm);
		    		}
	    		} else 
	    		{
		    		// Here validFromDate is null and validToDate is not, since the first branch
		    		// already took the case where both are null.
		    		if(objectListReleased.compareTo(realm.getValidToDate()) <= 0)
		    		{
		    			ValidRealmsOfProject.add(realm);
		    		}
	    		}
	    	}
	    	
	    }
	    
	    return ValidRealmsOfProject;
	}
	
	@Override
	public List getAllValidOfProject(Integer projectId, Integer typeId)
	{
	    Criteria crit = getSession().createCriteria(Realm.class);
	    if(projectId != null)
	    {
	    	crit.createCriteria("project").add(Restrictions.idEq(projectId));
	    }	    
	    if(typeId != null)
	    {
	    	crit.createCriteria("reviewCyclePositionType").add(Restrictions.idEq(typeId));
	    }
	    List<Realm> allRealmsOfProject = crit.list();
	    List<Realm> allValidRealmsOfProject = new ArrayList<Realm>();
	    for(Realm realm : allRealmsOfProject)
	    {
	    	// Only open-ended realms, those without validToDate, count as valid here;
	    	// validFromDate is not examined.
	    	if(realm.getValidToDate() == null)
	    	{
	    		allValidRealmsOfProject.add(realm);
	    	}
	    }
	    return allValidRealmsOfProject;
	}

	@Override
	public Realm save(Realm cons)
	{
		// save returns the generated identifier, cast to Integer here, and the entity is fetched
		// again through get, so the caller receives a lazily loaded reference rather than its
		// argument.
		return get((Integer)getSession().save(cons));
	}

	@Override
	public Realm update(Realm cons)
	{
		// merge copies the argument's state onto a session-managed instance; that instance is
		// discarded and the argument, still detached, is returned.
		getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(Realm cons)
	{
		getSession().delete(cons);
	}
	
	
	 @Override
	 public List<Realm> getTemplatesOfType(Integer typeId)
	 {
		 // Templates are realms with no project; typeId is applied through a join on
		 // reviewCyclePositionType.
		 return getSession().createCriteria(Realm.class)
		 	.add(Restrictions.isNull("project"))
		 	.createCriteria("reviewCyclePositionType").add(Restrictions.idEq(typeId))
		 	.list();	 
	 }
	 
	 @Override
	 public List<Realm> getAllOfType(Integer typeId)
	 {
		 // Unlike getTemplatesOfType, project is not restricted, so both templates and project
		 // realms are returned.
		 return getSession().createCriteria(Realm.class).createCriteria("reviewCyclePositionType")
				 .add(Restrictions.idEq(typeId)).list();	 
	 }
}
