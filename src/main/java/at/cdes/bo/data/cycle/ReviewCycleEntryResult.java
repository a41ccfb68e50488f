/*
 * Contract for a review cycle entry result that is at once an id-based data object, a digest
 * holder and a signature holder. It also carries the document version, the project participant,
 * source and destination object planners, a result date, a comment and a raw map of statements. It
 * declares only accessors and adds no behaviour of its own.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.SignedObject;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.project.ProjectParticipant;

import java.util.Date;
import java.util.Map;

/**
 * Describes a review cycle entry result.
 */
public interface ReviewCycleEntryResult extends CdesDataObject, HashedObject, SignedObject {

	public abstract ObjectPlanner getDestinationObjectPlanner();

	public abstract void setDestinationObjectPlanner(
			ObjectPlanner destinationObjectPlanner);

	public abstract DocumentVersion getDocumentVersion();

	public abstract void setDocumentVersion(DocumentVersion documentVersion);

	public abstract ProjectParticipant getProjectParticipant();

	public abstract void setProjectParticipant(
			ProjectParticipant projectParticipant);

	public abstract ObjectPlanner getSourceObjectPlanner();

	public abstract void setSourceObjectPlanner(
			ObjectPlanner sourceObjectPlanner);

	public abstract Date getResultDate();

	public abstract void setResultDate(Date resultDate);

	public abstract String getComment();

	public abstract void setComment(String comment);

	public abstract Map getStatements();

	public abstract void setStatements(Map statements);

}
