/*
 * Groups the review history nodes for one document version under its version string and an int
 * status. Only a full constructor exists, and it stores the nodes list as given, so the list is
 * shared with the caller and may be null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.List;

public class ReviewHistoryDocumentVersionDTO implements Serializable {

	private static final long serialVersionUID = 1914189841001086649L;

	private String versionString;
	private int status;
	private List<ReviewHistoryReviewNodeDTO> nodes;

	public ReviewHistoryDocumentVersionDTO(String versionString, int status, List<ReviewHistoryReviewNodeDTO> nodes) {
		this.versionString = versionString;
		this.status = status;
		this.nodes = nodes;
	}

	public String getVersionString() {
		return versionString;
	}

	public int getStatus() {
		return status;
	}

	public List<ReviewHistoryReviewNodeDTO> getNodes() {
		return nodes;
	}

	public void setVersionString(String versionString) {
		this.versionString = versionString;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setNodes(List<ReviewHistoryReviewNodeDTO> nodes) {
		this.nodes = nodes;
	}

}
