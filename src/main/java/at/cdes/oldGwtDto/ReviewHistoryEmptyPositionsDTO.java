/*
 * Carries three display strings for a review history entry: a reviewer name, a reviewer proxy name
 * and a realm, kept as plain text rather than participant or realm DTOs. It can only be built with
 * all three values, and each has a setter to replace it later.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class ReviewHistoryEmptyPositionsDTO implements Serializable {

	private static final long serialVersionUID = -1439556656620083260L;

	private String reviewerName;
	private String reviewerProxyName;
	private String realm;

	public ReviewHistoryEmptyPositionsDTO(String reviewerName, String reviewerProxyName, String realm) {
		this.reviewerName = reviewerName;
		this.reviewerProxyName = reviewerProxyName;
		this.realm = realm;
	}

	public String getReviewerName() {
		return reviewerName;
	}

	public String getReviewerProxyName() {
		return reviewerProxyName;
	}

	public String getRealm() {
		return realm;
	}

	public void setReviewerName(String reviewerName) {
		this.reviewerName = reviewerName;
	}

	public void setReviewerProxyName(String reviewerProxyName) {
		this.reviewerProxyName = reviewerProxyName;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

}
