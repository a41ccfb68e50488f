/*
 * An activity carrying one review outcome: reviewer, result, entity status, comment, attachment
 * path, signature data, two untyped maps and the node position that initiated the token. It meets
 * HashedObject and SignedObject only by storing the digest, calculator type and signature it is
 * given; nothing here computes or verifies them. WorkflowActivityComparator sorts these after all
 * other activities.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.SignedObject;
import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Iterator;
import java.util.Map;

public class WorkflowActivityPositionResult extends WorkflowActivity implements HashedObject, SignedObject {
	
	private static final long serialVersionUID = 138907299220493088L;
	
	private String reviewer;
	
	private String result;
	
	/**
	 * The status is kept as a plain String, not as a WorkflowEntityStatus.
	 */
	private String entityStatus;
	
	private String comment;
	
	private String attachmentFilePath;
	
	private CDESSignature signature;
	
	private String digest;
	
	private DigestCalculatorType digestCalculatorType;
	
	/**
	 * This is a raw map, so its key and value types are not fixed here.
	 */
	private Map planningNotificationAttachments;
	
	/**
	 * This is a raw map, and getFirstMetaInformation casts every value to
	 * PlanningNotificationMetaInformation, so a value of any other type makes that call throw.
	 */
	private Map metaInformations;
	
	/**
	 * This field has the same type as the initiator and owner fields of WorkflowToken.
	 */
	private WorkflowNodePosition tokenInitiatorObj;

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getEntityStatus() {
		return entityStatus;
	}
	
	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getAttachmentFilePath() {
		return attachmentFilePath;
	}

	public void setAttachmentFilePath(String attachmentFilePath) {
		this.attachmentFilePath = attachmentFilePath;
	}

	@Override
	public void setSignature(CDESSignature sign){
		this.signature = sign;
	}
	
	@Override
	public CDESSignature getSignature() {
		return signature;
	}
	
	@Override
	public void setDigest(String digest) {
		this.digest = digest;
	}

	@Override
	public String getDigest() {
		return digest;
	}

	@Override
	public DigestCalculatorType getDigestCalculatorType() {
		return digestCalculatorType;
	}

	@Override
	public void setDigestCalculatorType(DigestCalculatorType calc){
		this.digestCalculatorType = calc;
	}

	public Map getPlanningNotificationAttachments() {
		return planningNotificationAttachments;
	}

	public void setPlanningNotificationAttachments(Map planningNotificationAttachments) {
		this.planningNotificationAttachments = planningNotificationAttachments;
	}

	public Map getMetaInformations() {
		return metaInformations;
	}

	public void setMetaInformations(Map metaInformations) {
		this.metaInformations = metaInformations;
	}
	
	// returns the meta information tagged "Baulos", if any
	public PlanningNotificationMetaInformation getFirstMetaInformation() {
		// metaInformations must be non-null, and every value it reaches needs a meta tag with a
		// non-null name. The first match in the map's iteration order is returned, so if two
		// entries carry the tag, which one comes back depends on the map.
		Iterator iterator = this.metaInformations.values().iterator();
		while (iterator.hasNext()) {
			PlanningNotificationMetaInformation metaInformation = (PlanningNotificationMetaInformation) iterator.next();
			// The match uses equals on the tag name, so case and whitespace must be exactly the
			// same.
			if(metaInformation.getMetaTag().getName().equals("Baulos"))
				return metaInformation;
		}
		return null;
	}

	public WorkflowNodePosition getTokenInitiatorObj() {
		return tokenInitiatorObj;
	}

	public void setTokenInitiatorObj(WorkflowNodePosition tokenInitiatorObj) {
		this.tokenInitiatorObj = tokenInitiatorObj;
	}
	
}
