/*
 * Data access for draft object lists (ObjectListImpl) and released object lists through the
 * inherited Hibernate session. Each kind has load-based reads, saves that read the row back by its
 * new key, merge-based updates and deletes, plus a query by sub-project.
 * getReleasedObjectListsByProject first finds a project's sub-projects, then runs one
 * released-list query per sub-project and joins the results.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.object.ObjectListImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.SubProject;
import at.cdes.db.dao.ObjectListDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.criterion.Restrictions;

public class ObjectListDAOHibernate extends HibernateDaoSupport implements
		ObjectListDAO {
    public at.cdes.bo.data.object.ObjectListImpl getObjectListImpl(Integer id) {
    	// load gives back a proxy, so a missing id surfaces only when the proxy is first used.
    	return (ObjectListImpl)this.getSession().load(ObjectListImpl.class,id);
    }
  
    public List getAllUnreleased(Integer subProjectId) {
    	return this.getSession().createCriteria(ObjectListImpl.class).createCriteria("subProject").add(Restrictions.idEq(subProjectId)).list();
    }

    public ObjectListImpl save(ObjectListImpl objectList) {
    	return getObjectListImpl((Integer)this.getSession().save(objectList));
    }
      
    public ObjectListImpl update(ObjectListImpl objectList) {
    	// The merged copy is discarded, and the caller gets back the instance it passed in.
    	this.getSession().merge(objectList);
    	return objectList;
    }
      
    public void delete(ObjectListImpl objectList) {
    	this.getSession().delete(objectList);
    }
  
    public ReleasedObjectList getReleasedObjectList(Integer id) {
    	return (ReleasedObjectList)this.getSession().load(ReleasedObjectList.class,id);
    }
  
    public List getAllReleased(Integer subProjectId) {
    	return this.getSession().createCriteria(ReleasedObjectList.class).createCriteria("subProject").add(Restrictions.idEq(subProjectId)).list();
    }
    
    public ReleasedObjectList save(ReleasedObjectList objectList) {
    	return getReleasedObjectList((Integer)this.getSession().save(objectList));
    }

    public ReleasedObjectList update(ReleasedObjectList objectList) {
    	this.getSession().merge(objectList);
    	return objectList;
    }

    public void delete(ReleasedObjectList objectList) {
    	this.getSession().delete(objectList);
    }
    
    public List getReleasedObjectListsByProject(Integer projectId) {
    	ArrayList ret = new ArrayList();
    	// First query: every sub-project whose project has the given id.
    	List sp = this.getSession().createCriteria(SubProject.class).createCriteria("project").add(Restrictions.idEq(projectId)).list();
    	
    	for(Iterator iPs = sp.iterator(); iPs.hasNext();) {
    		SubProject subProject = (SubProject)iPs.next();
    		
        	// Runs one query for each sub-project, so the number of queries grows with the number
        	// of sub-projects. The results follow the order of the sub-project list.
        	List ol = this.getSession().createCriteria(ReleasedObjectList.class).createCriteria("subProject").add(Restrictions.idEq(subProject.getId())).list();
        	// Sub-projects without released lists add nothing to the result. A project with no
        	// sub-projects gives an empty list.
        	if (ol == null || ol.isEmpty())
        		continue;
        	
        	ret.addAll(ol);
    	}
    	
    	return ret;
    }
}
