package at.cdes.db.dao;

import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.label.TextField;

import java.util.List;

public interface 
	LabelDAO 
{
	public Label 
		getLabel(Integer id);
	
	public Label 
		saveLabel(Label l);
	
	public Label 
		updateLabel(Label l);
	
	public TextField
		getTextField(Integer id);
	
	public TextField
		saveTextField( TextField tf );
	
	public TextField
		updateTextField( TextField tf );	

	public List
		getAllLabels(Integer organisationId);

    /**
     * Labels are listed by organisation alone or by organisation and review cycle.
     * getLabelsWithoutReference also filters by organisation.
     */
    public List
        getAllLabels(Integer organisationId,Integer reviewCycleId);
    
    /** Gibt alle jene Labels zurück, die niemandem (Drawing, Content) zugeordnet sind.
     * @param organisationId
     * @return List<Label>
     */

	public List
		getLabelsWithoutReference(Integer organisationId);
	
	public void
		deleteTextField(TextField t);	

	public void 
		deleteLabel(Label labelToDelete);
	
	public LabelContent
		getLabelContent(Integer labelContentId);
	
	public LabelContent
		saveLabelContent(LabelContent lc);
    
    /**
     * LabelContent is the only type here with a merge method besides save and update.
     */
    public LabelContent
        mergeLabelContent(LabelContent lc);
	
	public void
		deleteLabelContent (LabelContent  labelToDelete);
	
	/**
	 * Takes the Label object rather than its ID.
	 */
	public LabelContent
		getDefaultLabelContent(Label l);
	
	public LabelContent
		updateLabelContent(LabelContent  labelToUpdate);
}
