package at.cdes.bo.data.label;

import at.cdes.bo.data.cycle.node.ReviewCycleNode;

import java.io.IOException;

/**
 * Text field bound to a review cycle node, with an optional comment and realm data.
 */
public class SignatureTextField extends TextField {
	private static final long serialVersionUID = 1L;

	private ReviewCycleNode reviewCycleNode; // referenced cycle node
	private String comment;
	private boolean usedForRealm; // is this field for the way into the realm
	/**
	 * Null until set.
	 */
	private Integer realmSequence;				
	
	/**
	 * Stays true unless it is cleared through the setter.
	 */
	private boolean nodeRefUnique=true; 

	/**
	 * Retrieve the reviewCycleNode for this signature.
	 * @return the reviewCycleNode or null
	 */
	public ReviewCycleNode getReviewCycleNode() {
		return reviewCycleNode;
	}

	/**
	 * Sets the reviewCycleNode for this signature.
	 * @param reviewCycleNode
	 */
	public void setReviewCycleNode(ReviewCycleNode reviewCycleNode) {
		this.reviewCycleNode = reviewCycleNode;
	}

	/**
	 * Retrieve the comment for this signature (if any)
	 * @return comment, may be null
	 */
	public String getComment() {
		return comment;
	}	

	/**
	 * Set the comment
	 * @param comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the usedForRealm
	 */
	public boolean isUsedForRealm() {
		return usedForRealm;
	}

	/**
	 * @param usedForRealm the usedForRealm to set
	 */
	public void setUsedForRealm(boolean usedForRealm) {
		this.usedForRealm = usedForRealm;
	}

	/**
	 * @return the realmSequence
	 */
	public Integer getRealmSequence() {
		return realmSequence;
	}

	/**
	 * @param realmSequence the realmSequence to set
	 */
	public void setRealmSequence(Integer realmSequence) {
		this.realmSequence = realmSequence;
	}
	
	/**
	 * @return the nodeRefUnique
	 */
	public boolean isNodeRefUnique() {
		return nodeRefUnique;
	}

	/**
	 * @param nodeRefUnique the nodeRefUnique to set
	 */
	public void setNodeRefUnique(boolean nodeRefUnique) {
		this.nodeRefUnique = nodeRefUnique;
	}

	/**
	 * Double dispatch: this call picks the visit(SignatureTextField) overload.
	 */
	@Override
	public void accept(TextFieldVisitor visitor) throws IOException {
		visitor.visit(this);
	}
}
