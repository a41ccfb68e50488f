package at.cdes.ext.preview.seed;

/**
 * A generic seeder service for mime sources. Multi-threaded implementations should queue the submited <code>SeedItem</code>s
 * and process them with the number of free threads.
 */
public interface Seeder {

    /**
     * Submit a single <code>SeedItem</code> to the seeder.
     * 
     * @param item
     */
    public void queueItem(SeedItem item);

    /**
     * 
     * @return return true if this a seeder is active.
     */
    public boolean isActive();
}
