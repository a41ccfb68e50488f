/*
 * Carries one document row for taking over as-built documents from a released object planner, with
 * its status, a selection flag, version names and destination details. The first constructor
 * starts from a destination document. When that document's last version holds an as-built
 * reference, it takes name and content from the referenced source document. The second constructor
 * starts from a source document and fills version and destination fields only while the status is
 * not STATUS_ALREADY_TAKEN_OVER. Equality combines document id and object planner id, so the same
 * document appears once per planner.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.object.ReleasedObjectPlanner;

import java.io.Serializable;

public class AsBuiltDocumentTO implements Serializable{

	private static final long serialVersionUID = -3743557948400932607L;

	/**
	 * The four status codes; each is tested by exactly one of the is methods further below, and
	 * setStatus accepts any int.
	 */
	public static final int STATUS_NOT_TAKEN_OVER_YET=0; 
	public static final int STATUS_ALREADY_TAKEN_OVER=1;
	public static final int STATUS_NO_DESTINATION_CELL_FOUND=2;
	public static final int STATUS_NAME_CONFLICT=3;

	private Integer id;
	private final String name;
	private final String content;
	private final Integer objectPlannerId;
	private final String objectPlannerText;

	private int status;

	private boolean selected;

	private Integer documentVersionId;
	private String documentVersionName;
	private String destinationDocumentVersionName;

	private String uploadComment;

	/**
	 * Version parts and separator are stored only; no method here joins them.
	 */
	private String versionPartA;
	private String versionPartB;
	private String versionPartSeparator;

	private String destinationDocumentImplName;
	private Integer destinationDocumentImplId;

	
	
	/**
	 * Both name and content are final, so every branch below must assign them exactly once;
	 * documentVersionId stays null when the destination document has no version.
	 */
	public AsBuiltDocumentTO(Document destinationDocument, final ReleasedObjectPlanner op, final int status){
		
    DocumentVersion sourceDocumentVersion=null;//reference as built version, source version
    DocumentVersion destinationDocumentlastVersion = destinationDocument.getLastDocumentVersion(); //destination version

    if(destinationDocumentlastVersion!=null && destinationDocumentlastVersion.getAsBuiltReference()!=null){ 
		sourceDocumentVersion = destinationDocument.getLastDocumentVersion().getAsBuiltReference();
    }

		this.id=destinationDocument.getId();
		this.objectPlannerId=op.getId();
		// Built as code, bracketed review cycle instance name, then the planner organisation name
		// or an empty string; code A1, cycle Design and no planner give "A1 [Design] ".
		this.objectPlannerText=op.getCode()+" ["+op.getReviewCycleInstance().getName()+"] "+(op.getPlanner()!=null?op.getPlanner().
            getOrganisation().getName():"");

		this.status=status;
		this.selected=false;
		// There are three cases. A last version with an as-built reference takes name, content and
		// version name from the source and records both version names. A last version without a
		// reference uses the destination's own values. No version at all falls back to the
		// document name as the version name.
		if(destinationDocumentlastVersion!=null){
			this.documentVersionId=destinationDocumentlastVersion.getId();
			if(sourceDocumentVersion!=null) {
				this.name=sourceDocumentVersion.getDocument().getName();
				this.content=sourceDocumentVersion.getDocument().getContent();
				this.documentVersionName=sourceDocumentVersion.getName();
				this.destinationDocumentVersionName=destinationDocumentlastVersion.getName();

				this.destinationDocumentImplName=destinationDocument.getName();
			}else {
				this.name=destinationDocument.getName();
				this.content=destinationDocument.getContent();
				this.documentVersionName=destinationDocumentlastVersion.getName();
			}
		} else {
			this.documentVersionName=destinationDocument.getName();
			this.name=destinationDocument.getName();
			this.content=destinationDocument.getContent();
		}
	}

	public AsBuiltDocumentTO(final Document document, final ReleasedObjectPlanner op, int status, String destinationDocumentVersionName, String versionPartA, String versionPartB, String versionPartSeparator, Integer destinationDocumentImplId, String destinationDocumentImplName) {

		this.id=document.getId();
		this.name=document.getName();
		this.content=document.getContent();
		this.objectPlannerId=op.getId();
		this.objectPlannerText=op.getCode()+" ["+op.getReviewCycleInstance().getName()+"] "+(op.getPlanner()!=null?op.getPlanner().
            getOrganisation().getName():"");

		this.status=status;
		this.selected=false;
	
		// Reads the status assigned just above, so that assignment must stay before this check; an
		// already copied document keeps null version and destination fields.
		if(!this.isAlreadyCopied()){
			DocumentVersion lastVersion = document.getLastDocumentVersion();
			// A document without versions leaves documentVersionId and documentVersionName null
			// while the destination values are still stored.
			if(lastVersion!=null) {
			this.documentVersionId=lastVersion.getId();
			this.documentVersionName=lastVersion.getName();
			}

			this.destinationDocumentVersionName=destinationDocumentVersionName; 
			this.versionPartA = versionPartA;
			this.versionPartB = versionPartB;
			this.versionPartSeparator=versionPartSeparator;
			this.destinationDocumentImplId = destinationDocumentImplId;
			this.destinationDocumentImplName = destinationDocumentImplName;
		}

	}

	public Integer getId(){
		return id;
	}

	public String getName(){
		return name;
	}

	public String getContent(){
		return content;
	}

	public Integer getObjectPlannerId(){
		return objectPlannerId;
	}

	public int getStatus(){
		return status;
	}

	public void setSelected(boolean selected){
		this.selected=selected;
	}

	public boolean isSelected(){
		return selected;
	}

	public String getObjectPlannerText(){
		return objectPlannerText;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Mixes id and object planner id, the same two fields equals compares; setId changes the
		// hash, so id should not change while the object sits in a hash-based collection.
		result = prime * result + ( ( id == null ) ? 0 : id.hashCode() );
		result = prime * result + ( ( objectPlannerId == null ) ? 0 : objectPlannerId.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		// Exact class comparison, so a subclass instance is never equal to this one.
		if ( getClass() != obj.getClass() )
			return false;
		AsBuiltDocumentTO other = ( AsBuiltDocumentTO ) obj;
		if ( id == null )
		{
			if ( other.id != null )
				return false;
		}
		else if ( !id.equals( other.id ) )
			return false;
		if ( objectPlannerId == null )
		{
			if ( other.objectPlannerId != null )
				return false;
		}
		else if ( !objectPlannerId.equals( other.objectPlannerId ) )
			return false;
		return true;
	}

	public void setDocumentVersionId(Integer documentVersionId) {
		this.documentVersionId = documentVersionId;
	}

	public Integer getDocumentVersionId() {
		return documentVersionId;
	}

	public void setDocumentVersionName(String documentVersionName) {
		this.documentVersionName = documentVersionName;
	}

	public String getDocumentVersionName() {
		return documentVersionName;
	}

	public void setDestinationDocumentVersionName(
			String destinationDocumentVersionName) {
		this.destinationDocumentVersionName = destinationDocumentVersionName;
	}

	public String getDestinationDocumentVersionName() {
		return destinationDocumentVersionName;
	}

	public void setUploadComment(String uploadComment) {
		this.uploadComment = uploadComment;
	}

	public String getUploadComment() {
		return uploadComment;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * True only for STATUS_NOT_TAKEN_OVER_YET (0); any other code, including unknown ones, yields
	 * false.
	 */
	public boolean isPossibleToTakeOver(){
		return this.status==STATUS_NOT_TAKEN_OVER_YET;
	}

	public boolean isNameConflict(){
		return this.status==STATUS_NAME_CONFLICT;
	}

	public boolean isAlreadyCopied(){
		return this.status==STATUS_ALREADY_TAKEN_OVER;
	}

	public boolean isNoDestinationCellFound(){
		return this.status==STATUS_NO_DESTINATION_CELL_FOUND;
	}

	public void setVersionPartA(String versionPartA) {
		this.versionPartA = versionPartA;
	}

	public String getVersionPartA() {
		return versionPartA;
	}

	public String getVersionPartB() {
		return versionPartB;
	}

	public void setVersionPartB(String versionPartB) {
		this.versionPartB = versionPartB;
	}

	public String getVersionPartSeparator() {
		return versionPartSeparator;
	}

	public void setVersionPartSeparator(String versionPartSeparator) {
		this.versionPartSeparator = versionPartSeparator;
	}

	public void setDestinationDocumentImplName(
			String destinationDocumentImplName) {
		this.destinationDocumentImplName = destinationDocumentImplName;
	}

	public String getDestinationDocumentImplName() {
		return destinationDocumentImplName;
	}

	public void setDestinationDocumentImplId(Integer destinationDocumentImplId) {
		this.destinationDocumentImplId = destinationDocumentImplId;
	}

	public Integer getDestinationDocumentImplId() {
		return destinationDocumentImplId;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
