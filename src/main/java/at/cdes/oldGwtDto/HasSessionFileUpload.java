/*
 * Gets and sets a session file upload id held as a string.
 */
package at.cdes.oldGwtDto;

public interface HasSessionFileUpload
{
	public void setSessionFileUploadId(String sessionFileUploadId);
	
	public String getSessionFileUploadId();
}
