package at.cdes.controller.aop;

import at.cdes.service.exception.LockedException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * class which handles the actual locking and unlocking
 * of the data. Each resource has its own unique identifier
 * (which is usually the id of the object; released lists
 * are locked with the id of their underlying list).
 * Each resource is stored with its unique identifier
 * as well as a timestamp of the locking.
 * 
 */
public class LockManager implements Serializable {
	
	static Logger logger = Logger.getLogger(LockManager.class);

	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps each locked id to the time it was locked. Only the presence of a key is checked, and
	 * both methods synchronize on this instance.
	 */
	private Map locks = new HashMap();
	
	/**
	 * locks the object with the given id
	 * 
	 * @param id The unique identifier of the object
	 * @throws LockedException if the object is already locked
	 */
	public synchronized void lock(Object id) throws LockedException {
		// Locks are not reentrant and record no owner. Locking a held id fails, even for the
		// caller already holding it.
		if(locks.containsKey(id)) {
			logger.warn("object [" +  id + "] is already locked.");
			throw new LockedException();
		}
		
		if (logger.isDebugEnabled())
			logger.debug("Locking object [" + id + "]");
		
		locks.put(id, System.currentTimeMillis());
	}
	
	/**
	 * unlocks the object with the given id
	 * 
	 * @param id The unique identifier of the object
	 * @throws LockedException if the object is not locked
	 */
	public synchronized void unlock(Object id) throws LockedException {
		
		// Unlocking an id that is not held throws rather than being ignored.
		if(!locks.containsKey(id)) {
			logger.error("Cannot unlock stale object [" + id + "].");
			throw new LockedException();
		}
		
		if (logger.isDebugEnabled())
			logger.debug("Unlocking object [" + id + "]");
		
		locks.remove(id);
	}
}
