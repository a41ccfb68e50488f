/*
 * Checked exception that names a missing property. With only a message, the message itself is
 * stored as the property name, so new MissingPropertyException("x") returns "x" from
 * getMissingProperty. The two-argument form keeps the message but overwrites that name with its
 * second argument. The no-argument form leaves it null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class MissingPropertyException extends Exception implements Serializable {

    private static final long serialVersionUID = 6002026950475882801L;

    private String missingProperty;

    public MissingPropertyException() {
    }

    public MissingPropertyException(String message) {
        super(message);

        this.missingProperty = message;
    }

    public MissingPropertyException(String message, String missingProperty) {
        this(message);

        this.missingProperty = missingProperty;
    }

    public String getMissingProperty() {
        return missingProperty;
    }
}
