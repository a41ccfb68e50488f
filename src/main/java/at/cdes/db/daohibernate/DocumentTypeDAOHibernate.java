/*
 * Reads and writes document types, filtering lists by network, master data set and a numeric kind
 * of type, always sorted by code. Updating merges the type and then puts the label contents it
 * held back into the managed instance before a session update. Deletability is decided by three
 * checks: label contents, working documents and released documents that use the type.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;
import at.cdes.db.dao.DocumentTypeDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class DocumentTypeDAOHibernate extends HibernateDaoSupport implements DocumentTypeDAO {
	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DocumentType get(Integer id) {
		return (DocumentType) this.getSession().get(DocumentType.class, id);
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getAll(Network network, int type, MasterDataSet masterDataSet) {
		final Criteria crit = this.getSession().createCriteria(
	             DocumentType.class);
		
		// A null network or master data set adds no join, so the list then spans all networks or
		// all master data sets.
		if(network != null){
			crit.createCriteria("network").add(Restrictions.idEq(network.getId()));
		}
		
		if(masterDataSet != null){
			crit.createCriteria("masterDataSet").add(Restrictions.idEq(masterDataSet.getId()));
		}

		// A type value other than 0 to 3 adds no structural restriction, so the call returns every
		// matching type of the network and set.
		if (type == 1) {
			// all sub-types
			crit.add(Restrictions.isNull("documentTypeGroup")).add(
					Restrictions.isEmpty("documentTypes"));
		} else if (type == 0) {
			// all groups
			crit.add(Restrictions.isNotNull("documentTypeGroup"));
		} else if (type == 3) {
			// all root-groups
			crit.add(Restrictions.isNull("documentTypeGroup"));
		} else if (type == 2) {
			// all other documentTypes
			crit.add(Restrictions.isEmpty("documentTypes"));
		} 
		
		crit.addOrder(Order.asc("code"));
		return crit.list();
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DocumentType save(DocumentType cons) {
		return this.get((Integer) this.getSession().save(cons));
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DocumentType update(DocumentType cons) {
		// save existing LabelContents as new list:
		ArrayList<LabelContent> labelContents = new ArrayList<LabelContent>(cons.getLabelContents().values());
		
		// The labels were copied out first because after this line cons refers to the instance
		// merge returned; getLabelContents() must not be null or the copy above fails.
		cons = (DocumentType) this.getSession().merge(cons);
		
		// add all labels directly to the new persistent cons:
		for(LabelContent lc: labelContents){
			cons.getLabelContents().put(lc.getId(), lc);
		}
		// reflect the changes without kill the references:
		this.getSession().update(cons);
		
		return cons;
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public void delete(DocumentType cons) {
		this.getSession().delete(cons);
		
	}
	
	

	@Override
	public void deleteDocumentType(DocumentType type) {
		this.getSession().delete(type);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean isDeletable(DocumentType type) {
		
		
		// A null label map counts as empty; the document queries run only when there are no label
		// contents, and each check returns false at its first hit, so true means no labels, no
		// DocumentImpl and no ReleasedDocument use this type.
		if(type.getLabelContents() != null && type.getLabelContents().size() >0)
			return false;
		
		Criteria crit = this.getSession().createCriteria(DocumentImpl.class); 
		crit.createCriteria("documentType")
		.add(Restrictions.idEq(type.getId()));
		List docImpls = crit.list();
		if(docImpls != null && docImpls.size()>0)
			return false;
	
		Criteria crit2 = this.getSession().createCriteria(ReleasedDocument.class);
		
		crit2.createCriteria("documentType")
		.add(Restrictions.idEq(type.getId()));
		List relDocs = crit2.list();
		if(relDocs != null && relDocs.size()>0)
			return false;		
		
		return true;
	}
}
