/*
 * Groups the comment results of one review-cycle node under a node name and a version-part name;
 * fields are set through the constructor or setters and read back unchanged.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.List;

public class ReviewCycleCommentResultNodeDTO implements Serializable {

	private static final long serialVersionUID = -5888572484356817153L;
	
	private String nodeName;
	private String versionPartName;
	private List<ReviewCyclePositionResultDTO> commentResults;
	
	/**
	 * Private no-arg constructor, not called by the shown code, hence the warning suppression; it
	 * leaves all three fields null.
	 */
	@SuppressWarnings("unused")
	private ReviewCycleCommentResultNodeDTO() {
	}
	
	/**
	 * The first argument is versionPartName and the second nodeName, the reverse of the field
	 * order, so swapping them compiles but mixes up the two names. The list is stored by
	 * reference, not copied.
	 */
	public ReviewCycleCommentResultNodeDTO(String versionPartName, String nodeName, List<ReviewCyclePositionResultDTO> commentResults) {
		super();
		this.nodeName = nodeName;
		this.versionPartName = versionPartName;
		this.commentResults = commentResults;
	}
	
	/**
	 * @return the nodeName
	 */
	public String getNodeName() {
		return nodeName;
	}
	/**
	 * @return the commentResults
	 */
	public List<ReviewCyclePositionResultDTO> getCommentResults() {
		return commentResults;
	}

	/**
	 * @param nodeName the nodeName to set
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * @param commentResults the commentResults to set
	 */
	public void setCommentResults(List<ReviewCyclePositionResultDTO> commentResults) {
		this.commentResults = commentResults;
	}

	/**
	 * @return the versionPartName
	 */
	public String getVersionPartName() {
		return versionPartName;
	}

	/**
	 * @param versionPartName the versionPartName to set
	 */
	public void setVersionPartName(String versionPartName) {
		this.versionPartName = versionPartName;
	}
	
}
