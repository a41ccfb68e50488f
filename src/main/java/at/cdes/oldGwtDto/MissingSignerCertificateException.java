/*
 * Checked exception for a missing signer certificate, with an optional message.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class MissingSignerCertificateException extends Exception implements Serializable {

    private static final long serialVersionUID = -5061850872792052569L;

    public MissingSignerCertificateException() {

    }

    public MissingSignerCertificateException(String message) {
        super(message);
    }
}
