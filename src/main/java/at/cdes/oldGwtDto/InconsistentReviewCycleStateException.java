/*
 * Checked exception signalling an inconsistent review cycle state, with an optional message.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class InconsistentReviewCycleStateException extends Exception implements Serializable {

    private static final long serialVersionUID = -305938895504364109L;

    public InconsistentReviewCycleStateException() {

    }

    public InconsistentReviewCycleStateException(String message) {
        super(message);
    }
}
