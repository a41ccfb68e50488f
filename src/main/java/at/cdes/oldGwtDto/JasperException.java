/*
 * Checked exception with a no-argument constructor and a message constructor.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class JasperException extends Exception implements Serializable {

	private static final long serialVersionUID = 5047499519949666484L;

    public JasperException() {

    }

    public JasperException(String msg){
        super(msg);
    }
}
