/*
 * Checked exception for a failed file upload, with an optional message.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class FileUploadException extends Exception implements Serializable {

	private static final long serialVersionUID = 1712964898013761369L;

    public FileUploadException() {

    }

    public FileUploadException(String msg){
        super(msg);
    }
}
