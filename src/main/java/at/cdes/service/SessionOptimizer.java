/*
 * Declares session open, commit, rollback and clear calls, plus eviction of CdesDataObject
 * instances by object or by Integer id.
 */
package at.cdes.service;

import at.cdes.bo.data.CdesDataObject;

import java.util.Collection;

public interface SessionOptimizer {

  public void clearSession();

  public void openSession();

  public void commitSession();

  public void rollbackSession();

  /**
   * The Class token binds T, so the object, collection or ids must match that CdesDataObject
   * subtype.
   */
  public <T extends CdesDataObject> void evict(Class<T> klass, T d);

  public <T extends CdesDataObject> void evictAll(Class<T> klass, Collection<? extends T> xs);

  public <T extends CdesDataObject> void evictId(Class<T> klass, Integer id);

  public <T extends CdesDataObject> void evictAllIds(Class<T> klass, Collection<Integer> ids);

}
