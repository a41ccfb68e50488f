/*
 * Hands out job numbers taken from the current wall-clock time in milliseconds.
 */
package at.cdes.bo.data.order;

import java.io.Serializable;

public class JobNumberGenerator implements Serializable {

    private static final long serialVersionUID = 1;

    public synchronized long getJobNumber() {
        return System.currentTimeMillis();
    }
}
