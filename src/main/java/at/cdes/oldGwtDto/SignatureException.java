/*
 * Checked exception that carries an int type code alongside the message. The two constructors
 * without a code set UNDEFINED, and the int-taking ones store any value given, not only the two
 * declared codes.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * Exception for some special signature operation trouble.
 *
 */
public class SignatureException extends Exception implements Serializable {
    
    private static final long serialVersionUID = 5047499519949666484L;
    
    /**
     * Codes read by getType; 0 is what the code-less constructors store.
     */
    public static int UNDEFINED = 0;
    public static int SIGN_REVIEW = 1;
    
    private int type;
    
    public SignatureException() {
        type = UNDEFINED;
    }
    
    public SignatureException(String msg) {
        super(msg);
        type = UNDEFINED;
    }
    
    public SignatureException(int type) {
        super();
        this.type = type;
    }
    
    public SignatureException(int type, String msg) {
        super(msg);
        this.type = type;
    }
    
    public int getType() {
        return type;
    }

}
