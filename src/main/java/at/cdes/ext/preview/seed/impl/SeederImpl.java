/*
 * Runs a fixed pool of worker threads that take SeedItems from a shared, priority-ordered set.
 * Each item is rendered by getting the named source from the MimeSourceFactory and opening its
 * stream with the item's parameters. The instance monitor guards both the queue and the stopping
 * flag: queueItem adds an item and notifies one waiter, popNextItem blocks until an item arrives
 * or stopping is set, and stop wakes all waiters. The setters must be called before start. start
 * loads the queue from a cache file, and stop writes the remaining items back to it, so pending
 * work survives a restart.
 */
package at.cdes.ext.preview.seed.impl;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.mime.MimeSourceFactory;
import at.cdes.ext.preview.seed.SeedItem;
import at.cdes.ext.preview.seed.Seeder;
import at.cdes.preview.api.DRMError;
import at.cdes.preview.api.HPGSError;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.Timeout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Default <code>Seeder</code> implementation for cdes.
 */
public class SeederImpl implements Seeder, Runnable {
    private static Logger log = Logger.getLogger(SeederImpl.class);

    private MimeSourceFactory mimeSourceFactory;
    private String tempDir;
    private String instanceName;

    /**
     * Set by stop or by a failed start and never cleared. Once it is true, workers leave their
     * loops and start refuses to run again.
     */
    private boolean stopping = false;

    /**
     * Null until start runs with at least one thread, and queueItem drops items while it is null.
     * Because the set uses SeedItem's natural order, first() is always the next job.
     */
    private SortedSet<SeedItem> queue;
    private int maxQueueSize;

    private int nThreads;
    /**
     * Limits tries that end in a general failure; timeouts and render or DRM errors do not use it
     * up.
     */
    private int maxTries = 5;
    private Thread[] threads;

    public SeederImpl() {
        this.maxQueueSize = 10000;
    }

    private File getSeedCacheFile() {
        // Both values are required; without either, the queue is neither loaded nor saved.
        if (tempDir == null || instanceName == null) {
            return null;
        }

        File tempDirFile = new File(tempDir);
        return new File(tempDirFile, "SeederImpl_cache_" + instanceName + ".bin");
    }

    private SortedSet<SeedItem> readQueue() {
        SortedSet<SeedItem> ret = new TreeSet<SeedItem>();

        File file = getSeedCacheFile();
        if (file != null) {
            try {
                if (file.exists()) {

                    if (log.isDebugEnabled()) {
                        log.debug("Reading seed items from cache file [" + file + "]...");
                    }

                    FileInputStream fis = new FileInputStream(file);
                    Collection<SeedItem> items;
                    try {
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        @SuppressWarnings("unchecked")
                        Collection<SeedItem> read = (Collection<SeedItem>) ois.readObject();
                        items = read;
                    } finally {
                        fis.close();
                    }

                    Iterator<SeedItem> iterator = items.iterator();
                    // Keeps at most maxQueueSize items in the stored collection's iteration order.
                    // For a file written by writeQueue that collection is a sorted set, so the
                    // lowest-ordered items are kept and the rest are dropped.
                    for (int count = 0; iterator.hasNext() && count < maxQueueSize; count++) {
                        ret.add(iterator.next());
                    }

                    log.info("Successfuly read [" + ret.size() + "] seed items from cache file [" + file + "].");

                    // report, if purge has happened
                    if (items.size() > ret.size()) {
                        log.warn("Purged [" + (items.size() - ret.size()) + "] items from cache file.");
                    }
                } else {
                    log.info("Seed cache file [" + file + "] does not exist, assuming an empty seed cache.");
                }
            } catch (Throwable e) {
                // Any failure while reading is logged, and start continues with whatever had been
                // added to ret, normally nothing.
                log.error("Error reading seed cache file [" + file + "], starting with an empty seed cache.", e);
            }
        }

        return ret;
    }

    private void writeQueue(SortedSet<SeedItem> sortedSet) {
        File file = getSeedCacheFile();
        if (file != null) {
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Writing [" + sortedSet.size() + "] seed items to cache file [" + file + "]...");
                }

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    // The whole set is written as a single object, which readQueue reads back with
                    // one readObject call.
                    oos.writeObject(sortedSet);
                    oos.close();
                } finally {
                    fos.close();
                }

                log.info("Successfully wrote [" + sortedSet.size() + "] seed items to cache file [" + file + "].");
            } catch (Throwable e) {
                log.error("Error writing seed cache file [" + file + "].");
            }
        }
    }

    /**
     * Starts the render worker threads.
     */
    public synchronized void start() {
        // With zero or negative threads no queue is created, so queueItem ignores every item and
        // isActive reports false.
        if (nThreads <= 0) {
            log.info("Number of seed threads is zero, cache seeding is disabled.");
            return;
        }

        if (threads != null) {
            throw new IllegalStateException("worker threasd have already been started.");
        }

        if (stopping) {
            throw new IllegalStateException("Service has been stopped.");
        }

        // The queue must exist before any worker starts, because popNextItem dereferences it.
        queue = readQueue();

        threads = new Thread[nThreads];

        int i = 0;
        try {
            for (i = 0; i < nThreads; i++) {
                String name = "SeederImpl-thread-" + i;
                threads[i] = new Thread(this, name);
                if (log.isDebugEnabled()) {
                    log.debug("Starting thread [" + name + "]...");
                }
                threads[i].start();
            }
        } catch (Throwable e) {
            // Setting stopping makes the threads already started exit the next time they check the
            // flag.
            log.error("Error starting seed thread [" + i + "]", e);

            // switch off already starte threads
            stopping = true;
        }
    }

    public void stop() {
        synchronized (this) {
            if (nThreads > 0) {
                log.info("Stopping [" + nThreads + "] seeder threads.");
            }

            stopping = true;
            // notifyAll wakes workers blocked in popNextItem or waitForStopping so they see the
            // flag and return. Threads are not joined, and an item a worker has already popped is
            // no longer in the queue that gets saved.
            notifyAll();

            if (queue != null) {
                writeQueue(queue);
            }
        }
    }

    /**
     * Returns the next item, or null only when stopping is set, which tells the worker to exit.
     * Removing the item while holding the monitor hands each item to exactly one worker.
     */
    private synchronized SeedItem popNextItem() {
        while (!stopping) {
            if (!queue.isEmpty()) {
                SeedItem ret = queue.first();
                queue.remove(ret);
                return ret;
            }

            try {
                // wait releases the monitor so queueItem and stop can run. The loop re-checks
                // stopping and the queue after every wake-up, including interrupts.
                wait();
            } catch (InterruptedException e) {
                log.warn("wait for next seed item has been interrupted.", e);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Leaving main loop of thread [" + Thread.currentThread().getName() + "].");
        }

        return null;
    }

    /**
     * Pauses between retries and ends early when stop calls notifyAll; returns true if the worker
     * should exit.
     */
    private synchronized boolean waitForStopping(long timeout) {
        if (stopping) {
            return true;
        }

        try {
            wait(timeout);
        } catch (InterruptedException e) {
            log.warn("wait for stop has been interrupted.", e);
        }

        if (stopping && log.isDebugEnabled()) {
            log.debug("Leaving main loop of thread [" + Thread.currentThread().getName() + "].");
        }

        return stopping;
    }

    /**
     * Worker main loop, renders queued seed items until the service is stopped.
     */
    public void run() {
        try {
            if (log.isDebugEnabled()) {
                log.debug("Starting main loop of thread [" + Thread.currentThread().getName() + "].");
            }

            while (true) {
                SeedItem item = popNextItem();

                if (item == null) {
                    return;
                }

                // the first try is always made; the loop ends by the checks below
                for (int ntry = 0; ; ntry++) {
                    if (log.isDebugEnabled()) {
                        log.debug("Start render try [" + (ntry + 1) + "] for item [" + item + "] in thread  [" +
                                Thread.currentThread().getName() + "].");
                    }
                    // retry stays true only when a catch branch falls through, that is after a
                    // timeout or a general failure.
                    boolean retry = true;

                    IMimeInputStream stream = null;
                    try {
                        VisitlessMimeSource ms = mimeSourceFactory.getMimeSource(item.getMimeSource());
                        // The stream is not read here; only obtaining it matters, and the finally
                        // block closes it.
                        stream = ms.getMimeStream(item.getParameters());

                        if (log.isDebugEnabled()) {
                            log.debug("Seed item [" + item + "] rendered successfully to [" + stream.getUniqueName() +
                                    "]");
                        }

                        retry = false;
                        break;
                    } catch (Timeout e) {
                        if (log.isDebugEnabled()) {
                            log.debug("Rendering of seed item [" + item + "] timed out, next try in 1 second.");
                        }

                        // do not interpret the throwing of a time out as
                        // consuming a try.
                        ntry--;

                        // Because the try counter is rolled back, timeouts retry every second with
                        // no limit until rendering succeeds, fails another way, or the service
                        // stops.
                        if (waitForStopping(1000)) {
                            return;
                        }
                    } catch (HPGSError e) {
                        // Render and DRM errors are treated as permanent for this item, so it is
                        // dropped without a retry.
                        log.warn("Rendering of seed item [" + item + "] failed with render error, giving up.");

                        retry = false;
                        break;
                    } catch (DRMError e) {
                        log.warn("Rendering of seed item [" + item + "] failed with DRM error, giving up.");

                        retry = false;
                        break;
                    } catch (Throwable e) {
                        log.warn("Rendering of seed item [" + item + "] failed, waiting a minute before retrying.", e);

                        if (waitForStopping(60000)) {
                            return;
                        }
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Throwable e) {
                                log.warn("Closing render result seed item [" + item + "] failed", e);
                            }
                        }
                    }

                    // With maxTries 5, a general failure at ntry 4 (the fifth try) abandons the
                    // item. A timeout leaves ntry at -1 here, which passes this check for any
                    // maxTries of 1 or more.
                    if (!retry || ntry >= maxTries - 1) {
                        if (retry) {
                            log.warn("Maximum number [" + maxTries + "] of reached for seed item [" + item + "].");
                        }
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            // Catches anything that escapes the loop, so the worker ends with a log entry; the
            // thread is not replaced.
            log.error("Thread [" + Thread.currentThread().getName() + "] failed unexpectedly.", e);
        }
    }

    public synchronized void queueItem(SeedItem item) {
        if (queue == null) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Queueing item [" + item + "].");
        }

        // When the queue is full, the last item in the order is evicted first: the one with the
        // highest priority value, newest among equals. The new item is then added even if it sorts
        // last itself, so the size does not grow past maxQueueSize.
        if (queue.size() >= maxQueueSize) {
            SeedItem last = queue.last();
            queue.remove(last);
        }
        queue.add(item);

        // notify wakes one waiter, which is enough for one added item. That waiter may be a worker
        // pausing in waitForStopping, which then retries its failed item early.
        notify();
    }

    public void setMimeSourceFactory(MimeSourceFactory mimeSourceFactory) {
        this.mimeSourceFactory = mimeSourceFactory;
    }

    public void setNumberOfThreads(String threadsString) {
        // Must be set before start; a non-numeric value throws NumberFormatException.
        this.nThreads = Integer.parseInt(threadsString);
    }

    public void setMaxTries(String maxTriesString) {
        this.maxTries = Integer.parseInt(maxTriesString);
    }

    /**
     * Reports configuration, not running state: it is true whenever threads are configured, even
     * before start or after stop.
     */
    public boolean isActive() {
        return nThreads > 0;
    }

    /**
     * Specify the temp dir to write the seed cache file to.
     * 
     * @param tempDir
     */
    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * Specify the identifier of the running cdes instance. Used for constructing the cache file name.
     * 
     * @param instanceName
     */
    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setMaxQueueSize(String maxQueueSizeString) {
        // Also limits how many items readQueue loads if it is set before start. A queue already
        // larger than the limit is not trimmed at once, because each later add removes only one
        // item.
        this.maxQueueSize = Integer.parseInt(maxQueueSizeString);
    }
}
