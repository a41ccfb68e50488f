/*
 * Describes one reviewer position inside a review cycle node: the realm, the responsible
 * participant, the result options to choose from, a placeholder result and ids of uploaded
 * attachment files held for the session. As a ReviewHistoryEntry it takes issuer and realm texts
 * from its responsible and realm fields, and reports empty text or null for comment, result,
 * responsible and date, so an open position can be listed alongside actual results.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReviewCycleNodePositionDTO implements ReviewHistoryEntry, Serializable {

	private static final long serialVersionUID = 5179437992104880117L;
	private Integer id;
	private RealmDTO realm; // REALM

	private ProjectParticipantDTO responsible; // CN=...,O=,C=AT,L=

	/**
	 * Is set if no option to this position has been chosen yet or if the position
	 * in the current Node does not require any result selection.
	 */
	private ReviewCyclePositionResultDTO unsignedResult;
	private List<ReviewCycleResultOptionDTO> resultOptions;
	private boolean attachedPosition;

	private String nodeName;
	/**
	 * Initialised to an empty list and not touched by the constructor; only its setter replaces
	 * it.
	 */
	private List<String> temporaryAttachmentUploadSessionFileIds = new ArrayList<String>();

	public ReviewCycleNodePositionDTO() {
	}

	public ReviewCycleNodePositionDTO(Integer id, RealmDTO realm, ProjectParticipantDTO responsible,
			ReviewCyclePositionResultDTO unsignedResult, List<ReviewCycleResultOptionDTO> resultOptions,
			boolean attachedPosition, String nodeName) {
		this();
		this.id = id;
		this.realm = realm;
		this.responsible = responsible;
		this.unsignedResult = unsignedResult;
		// The options list is stored as given, not copied, so it is shared with the caller and may
		// be null.
		this.resultOptions = resultOptions;

		this.attachedPosition = attachedPosition;
		this.nodeName = nodeName;

	}

	public Integer getId() {
		return id;
	}

	public RealmDTO getRealm() {
		return realm;
	}

	public ProjectParticipantDTO getResponsible() {
		return responsible;
	}

	public List<ReviewCycleResultOptionDTO> getResultOptions() {
		return resultOptions;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setRealm(RealmDTO realm) {
		this.realm = realm;
	}

	public void setResponsible(ProjectParticipantDTO responsible) {
		this.responsible = responsible;
	}

	public void setResultOptions(List<ReviewCycleResultOptionDTO> resultOptions) {
		this.resultOptions = resultOptions;
	}

	public ReviewCyclePositionResultDTO getUnsignedResult() {
		return unsignedResult;
	}

	public void setUnsignedResult(ReviewCyclePositionResultDTO unsignedResult) {
		this.unsignedResult = unsignedResult;
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public Date getDate() {
		// A position by itself carries no review date; the interface allows null here.
		return null;
	}

	@Override
	public String getIssuerName() {
		// Null-guarded so a position without a responsible yields empty text instead of failing;
		// the org name and realm getters below follow the same pattern.
		return responsible != null ? responsible.getCommonName() : "";
	}

	@Override
	public String getIssuerOrgName() {
		return responsible != null ? responsible.getOrganisationName() : "";
	}

	@Override
	public String getRealmCode() {
		return realm != null ? realm.getCode() : "";
	}

	@Override
	public String getRealmName() {
		return realm != null ? realm.getName() : "";
	}

	@Override
	public String getResult() {
		return "";
	}

	@Override
	public String getResponsibleName() {
		// Returns empty text, so no separate responsible appears for a position; the issuer
		// getters carry the responsible participant's name instead.
		return "";
	}

	@Override
	public String getResponsibleOrgName() {
		return "";
	}

	public boolean isAttachedPosition() {
		return attachedPosition;
	}

	public void setAttachedPosition(boolean attachedPosition) {
		this.attachedPosition = attachedPosition;
	}

	@Override
	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public List<String> getTemporaryAttachmentUploadSessionFileIds() {
		return temporaryAttachmentUploadSessionFileIds;
	}

	public void setTemporaryAttachmentUploadSessionFileIds(List<String> temporaryAttachmentUploadSessionFileIds) {
		this.temporaryAttachmentUploadSessionFileIds = temporaryAttachmentUploadSessionFileIds;
	}
}
