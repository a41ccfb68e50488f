/*
 * Describes one render job: a mime source name, the parameters passed to it, a priority, and a
 * sequence number taken from a class-wide counter when the item is built. The natural ordering
 * sorts by priority and then by creation order. A sorted set of items therefore yields lower
 * priority values first, and older items before newer ones when priorities are equal. Items are
 * serializable so a queue of them can be written to disk and read back.
 */
package at.cdes.ext.preview.seed;

import java.io.Serializable;
import java.util.Arrays;

public class SeedItem implements Comparable<SeedItem>, Serializable {

    private static final long serialVersionUID = -5128337258492803070L;
    private final String mimeSource;
    private final Object[] parameters;
    private final long seq;
    private final int priority;

    /**
     * Being static, the counter is not serialized and restarts at zero in each JVM. Items read
     * back from disk keep their stored seq, so a new item may get the same number as one of them.
     */
    private static long lastSeq = 0;

    /**
     * Synchronized so that concurrently constructed items get distinct, increasing numbers.
     */
    private static synchronized long getNextSeq() {
        return ++lastSeq;
    }

    public SeedItem(int priority, String mimeSource, Object... parameters) {
        this.priority = priority;
        this.mimeSource = mimeSource;
        this.parameters = parameters;
        this.seq = getNextSeq();
    }

    public String getMimeSource() {
        return mimeSource;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public long getSeq() {
        return seq;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Orders by priority ascending, then by seq ascending; for example, priority 1 with seq 9
     * sorts before priority 2 with seq 3. The mime source and parameter checks below only decide
     * between items with equal seq.
     */
    public int compareTo(SeedItem o) {

        if (getPriority() < o.getPriority()) {
            return -1;
        }
        if (getPriority() > o.getPriority()) {
            return 1;
        }
        if (getSeq() < o.getSeq()) {
            return -1;
        }
        if (getSeq() > o.getSeq()) {
            return 1;
        }

        int r = mimeSource.compareTo(o.mimeSource);
        if (r != 0) {
            return r;
        }

        // Parameters are compared position by position. At the first differing pair, Comparable is
        // used when the first value's class accepts the second, otherwise the difference of their
        // hash codes. If one list is a prefix of the other, the shorter sorts first: lengths 3 and
        // 4 give -1.
        int l1 = parameters.length;
        int l2 = o.parameters.length;
        int l = Math.min(l1, l2);
        for (int i = 0; i < l; i++) {
            Object o1 = parameters[i];
            Object o2 = o.parameters[i];
            // A null parameter at a compared position makes this call throw NullPointerException.
            if (!o1.equals(o2)) {
                if (o1 instanceof Comparable && o1.getClass().isAssignableFrom(o2.getClass())) {
                    @SuppressWarnings("unchecked")
                    Comparable<Object> c1 = (Comparable<Object>) o1;
                    r = c1.compareTo(o2);
                } else {
                    r = o1.hashCode() - o2.hashCode();
                }
                if (r != 0) {
                    return r;
                }
            }
        }

        return l1 - l2;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(mimeSource);
        sb.append('[');
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(parameters[i]);
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Both hashCode and equals include seq, so two separately created items with the same source,
     * parameters and priority are never equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mimeSource == null) ? 0 : mimeSource.hashCode());
        result = prime * result + Arrays.hashCode(parameters);
        result = prime * result + priority;
        result = prime * result + (int) (seq ^ (seq >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SeedItem other = (SeedItem) obj;
        if (mimeSource == null) {
            if (other.mimeSource != null) {
                return false;
            }
        } else if (!mimeSource.equals(other.mimeSource)) {
            return false;
        }
        if (!Arrays.equals(parameters, other.parameters)) {
            return false;
        }
        if (priority != other.priority) {
            return false;
        }
        if (seq != other.seq) {
            return false;
        }
        return true;
    }

}
