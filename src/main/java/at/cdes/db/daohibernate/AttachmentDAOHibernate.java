/*
 * Hibernate data access for attachments, selected by document version, review cycle node, review
 * cycle result, key with participant, and the redliningDelta flag. Queries build Criteria on the
 * current session, apart from one native SQL existence check. save re-reads the stored row by its
 * generated id, while merge, update and delete pass straight to the session.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class AttachmentDAOHibernate extends HibernateDaoSupport implements Serializable, AttachmentDAO
{
    private static final long serialVersionUID = 1L;

    public Attachment get( final Integer id )
    {
        return (Attachment)this.getSession().get( Attachment.class, id );
    }

    @SuppressWarnings( "unchecked" )
    public List<Attachment> getAll( Integer documentVersionId, Integer reviewCycleNodeId, boolean redlining )
    {
        // The conditions are and-ed: the document version and the redlining flag always apply, the
        // node only when given, so a null node id widens the result to every node of that version.
        Criterion crit = Restrictions.eq( "documentVersionId", documentVersionId );
        if ( reviewCycleNodeId != null ) crit = Restrictions.and( crit, Restrictions.eq( "reviewCycleNodeId", reviewCycleNodeId ) );
        crit = Restrictions.and( crit, Restrictions.eq( "redliningDelta", redlining ) );
        return (List<Attachment>)this.getSession().createCriteria( Attachment.class ).add( crit ).list();
    }

    @SuppressWarnings( "unchecked" )
    public List<Attachment> getAll( Integer documentVersionId )
    {
        Criterion crit = Restrictions.eq( "documentVersionId", documentVersionId );
        return (List<Attachment>)this.getSession().createCriteria( Attachment.class ).add( crit ).list();
    }

    public Attachment save( final Attachment att )
    {
        return this.get( (Integer)( this.getSession().save( att )));
    }

    public Attachment merge( final Attachment att )
    {
        return (Attachment)this.getSession().merge( att );
    }

    public Attachment update(Attachment att)
    {
        this.getSession().update(att);
        return att;
    }
    public void delete( final Attachment att )
    {
        this.getSession().delete( att );
    }

    @SuppressWarnings( "unchecked" )
    public List<Attachment> getAll( Integer reviewCycleResultId, boolean redlining )
    {
        Criteria crit = this.getSession().createCriteria( Attachment.class );
        // Joins the results collection and keeps attachments linked to the given review cycle
        // result id.
        crit.createCriteria( "results" ).add( Restrictions.idEq( reviewCycleResultId ));
        crit.add( Restrictions.eq( "redliningDelta", redlining ));
        
        return (List<Attachment>)crit.list();
    }

    public Attachment getByKey(Long attachmentKey, Integer projectParticipantId)
    {
        Criteria crit = this.getSession().createCriteria(Attachment.class);
        crit.add(Restrictions.eq("key", attachmentKey));
        crit.add(Restrictions.eq("projectParticipantId", projectParticipantId));
        // uniqueResult gives null when nothing matches and throws if several attachments share
        // this key and participant.
        return (Attachment)crit.uniqueResult();
    }
    
	@Override
	public boolean isRedliningAttachmentExistent(Integer rcPosResultId) {
		// Any row in the position result to attachment map for this result id counts, whatever the
		// redlining flag of the attachment.
		List entries = this.getSession().createSQLQuery("SELECT * FROM position_result_attachment_map WHERE position_result_attachment_map.result_id=" + rcPosResultId).list();
		return entries.size() > 0;
	}
    
    @SuppressWarnings("unchecked")
	@Override
	public int getRedliningCount() {
        Criteria crit = this.getSession().createCriteria(Attachment.class);
        crit.add(Restrictions.eq("redliningDelta", true));
        // The count projection yields a single row holding the number of redlining attachments; an
        // empty list falls back to 0.
        crit.setProjection(Projections.count("id"));
        List<Integer> list = crit.list();
        if (list!=null && !list.isEmpty()) return list.get(0);
        else return 0;
    }
}
