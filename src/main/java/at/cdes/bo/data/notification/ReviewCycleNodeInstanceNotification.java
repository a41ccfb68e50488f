/*
 * Notification about a review cycle node instance whose receivers come from a map of project
 * participations. getRecievers flattens that map into a list of organisation persons without
 * duplicates. The class also acts as a node instance listener: it holds a node listener reference
 * and always allows unreleased execution. Equality and hashing depend on the id alone.
 */
package at.cdes.bo.data.notification;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReviewCycleNodeInstanceNotification implements Notification, ReviewCycleNodeInstanceListener {

	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private Map projectParticipations;
	private ReviewCycleNodeInstance  reviewCycleNodeInstance;
	private ReviewCycleNodeListener reviewCycleNodeListener;
	
	
	public ReviewCycleNodeInstanceNotification() {
		super();
	}
	
	
	/**
	 * Copies the source's participation entries into a new HashMap, so adding or removing entries
	 * here does not change the source. The entry values themselves are shared. The node instance
	 * is copied, but the id and the listener are not.
	 */
	public ReviewCycleNodeInstanceNotification(ReviewCycleNodeInstanceNotification not) {
		this.projectParticipations = new HashMap();
		this.getReference().putAll(not.getReference());
		this.reviewCycleNodeInstance = not.getReviewCycleNodeInstance();
	}
	
	public Integer getId() {
		return this.id;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	/**
	 * The map is stored under the field projectParticipations. Its values must be
	 * ProjectParticipation objects, because getRecievers casts them.
	 */
	public Map getReference() {
		return projectParticipations;
	}
	
	
	public void setReference(Map recipients) {
		this.projectParticipations = recipients;
	}


	@SuppressWarnings("rawtypes")
	public Collection<OrganisationPerson> getRecievers() {
		// A missing participation map gives null rather than an empty list.
		if(this.getReference() == null) {
			return null;
		}
		Iterator it = this.getReference().values().iterator();
		List<OrganisationPerson> rec = new ArrayList<OrganisationPerson>();
		while(it.hasNext()) {
			ProjectParticipation  part = (ProjectParticipation) it.next();
			// A participation whose participant map is null adds no receivers.
			if(part.getProjectParticipants() == null) {
				continue;
			}
			
			Iterator it2 = part.getProjectParticipants().values().iterator();
			while(it2.hasNext()) {
				ProjectParticipant p = (ProjectParticipant) it2.next();
				// Leaves out duplicates by calling contains, which uses equals, and keeps
				// first-seen order. If two participations name the same organisation person, it
				// appears once.
				if(!rec.contains(p.getOrganisationPerson())) {
					rec.add(p.getOrganisationPerson());
				}
			}
		}
		
		return rec;
	}
	
	public ReviewCycleNodeInstance getReviewCycleNodeInstance() {
		return reviewCycleNodeInstance;
	}


	public void setReviewCycleNodeInstance(ReviewCycleNodeInstance reviewCycleNodeInstance) {
		this.reviewCycleNodeInstance = reviewCycleNodeInstance;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener#isUnreleasedExecutionAllowed()
	 */
	public boolean isUnreleasedExecutionAllowed() {
		// Always true, so this listener never blocks execution of an unreleased instance.
		return true;
	}


	/* (non-Javadoc)
	 * @see at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener#getReviewCycleNodeListener()
	 */
	public ReviewCycleNodeListener getReviewCycleNodeListener() {
		return reviewCycleNodeListener;
	}


	/* (non-Javadoc)
	 * @see at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener#setReviewCycleNodeListener(at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener)
	 */
	public void setReviewCycleNodeListener(ReviewCycleNodeListener reviewCycleNodeListener) {
		this.reviewCycleNodeListener = reviewCycleNodeListener;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes from the id alone: a null id gives 31 and id 2 gives 33. This stays
		// consistent with equals.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {

			return true;

		}

		if (obj == null) {

			return false;

		}

		// Subclass instances with the same id also count as equal. Two instances whose ids are
		// both null are equal too.
		if (!(ReviewCycleNodeInstanceNotification.class.isAssignableFrom(obj.getClass()))) {

			return false;

		}

		final ReviewCycleNodeInstanceNotification other = (ReviewCycleNodeInstanceNotification) obj;

		if (getId() == null) {

			if (other.getId() != null) {

				return false;

			}

		} else if (!getId().equals(other.getId())) {

			return false;

		}

		return true;
	}



	
	
}
