package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * Exception for username and password that do not match.
 *
 */
public class UsernamePasswordMatchException
extends Exception
    implements Serializable {
    /**
     * Only the implicit constructor exists, so instances carry no message.
     */
    private static final long serialVersionUID = 5225634946096743130L;

}
