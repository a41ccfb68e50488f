/*
 * Checked exception for missing signature rights, with an optional message.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class MissingSignatureRightsException extends Exception implements Serializable {

    private static final long serialVersionUID = 8535554954838276274L;

    public MissingSignatureRightsException() {

    }

    public MissingSignatureRightsException(String message) {
        super(message);
    }
}
