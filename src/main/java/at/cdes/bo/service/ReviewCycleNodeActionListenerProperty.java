package at.cdes.bo.service;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ReleasedObjectPlanner;

import java.io.Serializable;

/**
 * Class that is composed of some other useful classes. This is for helping the use the
 * implementation of the {@link ReviewCycleNodeActionListener} interface. to list more than one
 * parameter as a property.
 * 
 * @see ReviewCycleNodeActionListener
 */
public class ReviewCycleNodeActionListenerProperty implements Serializable
{
	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All four references may be null, and the empty constructor leaves them so. Serializing an
	 * instance also needs each field's type to be serializable.
	 */
	private ReviewCycleNodeInstanceListener listener;

	private DocumentVersion version;

	private ReviewCycleNodeInstanceRelease release;

	private ReleasedObjectPlanner releasedObjectPlanner;

	/**
	 * empty constructor
	 */
	public ReviewCycleNodeActionListenerProperty()
	{

	}

	/**
	 * 
	 * @param list
	 * @param data
	 * @param released
	 * @param objectPlanner
	 */
	public ReviewCycleNodeActionListenerProperty(ReviewCycleNodeInstanceListener list, DocumentVersion data, ReviewCycleNodeInstanceRelease released, ReleasedObjectPlanner objectPlanner)
	{
		// The given references are stored as they are. Parameter order maps list to listener, data
		// to version, released to release and objectPlanner to releasedObjectPlanner.
		this.listener = list;
		this.version = data;
		this.release = released;
		this.releasedObjectPlanner = objectPlanner;

	}

	/**
	 * 
	 * @return listener
	 */
	public ReviewCycleNodeInstanceListener getListener()
	{
		return listener;
	}

	/**
	 * 
	 * @param listener
	 */
	public void setListener(ReviewCycleNodeInstanceListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 
	 * @return release
	 */
	public ReviewCycleNodeInstanceRelease getRelease()
	{
		return release;
	}

	/**
	 * 
	 * @param release
	 */
	public void setRelease(ReviewCycleNodeInstanceRelease release)
	{
		this.release = release;
	}

	/**
	 * 
	 * @return {@link DocumentVersion}
	 */
	public DocumentVersion getVersion()
	{
		return version;
	}

	/**
	 * 
	 * @param version
	 *          - see {@link DocumentVersion}
	 */
	public void setVersion(DocumentVersion version)
	{
		this.version = version;
	}

	/**
	 * 
	 * @return releasedObjectPlanner
	 */
	public ReleasedObjectPlanner getReleasedObjectPlanner()
	{
		return releasedObjectPlanner;
	}

	/**
	 * 
	 * @param releasedObjectPlanner
	 * @see ReleasedObjectPlanner
	 */
	public void setReleasedObjectPlanner(ReleasedObjectPlanner releasedObjectPlanner)
	{
		this.releasedObjectPlanner = releasedObjectPlanner;
	}

}
