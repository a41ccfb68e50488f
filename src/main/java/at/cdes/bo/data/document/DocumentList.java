/*
 * Declares a data object with an id, a raw map of documents, a sub project and an int version,
 * each exposed by a getter and setter.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.project.SubProject;

import java.util.Map;

public interface DocumentList extends CdesDataObject {

    @Override
	Integer getId();

    @Override
	void setId( Integer id );

    Map getDocuments();

    void setDocuments(Map docs);

    SubProject getSubProject();

    void setSubProject( SubProject subProject );

    int getVersion();

    void setVersion( int version );

}
