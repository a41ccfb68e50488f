package at.cdes.bo.data.search;

import at.cdes.bo.data.project.SubProject;

/**
 * Reference document version search.
 * 
 */
public class ReferenceDocumentVersionSearch extends ReviewCycleStatusSearch {
  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Sub project.
   */
  private SubProject subProject;

  /**
   * Gets the sub project.
   * 
   * @return the sub project.
   */
  public SubProject getSubProject() {
    return subProject;
  }

  /**
   * Sets the sub project.
   * 
   * @param subProject the sub project.
   */
  public void setSubProject(SubProject subProject) {
    // Stored by reference. The inherited isEmpty never looks at the sub project, so a search with
    // only this set still reports empty.
    this.subProject = subProject;
  }
}
