package at.cdes.bo.service;

import at.cdes.bo.data.CdesDataObject;

import org.aopalliance.intercept.Joinpoint;
import org.apache.log4j.Logger;
import org.clazzes.util.aop.ReflectiveMethodInvocation;
import org.clazzes.util.datetime.UtcTimestamp;

/**
 * represents an object that contains information for the asynchronous service call.
 */
public class JobInfo implements CdesDataObject
{

	/**
	 * UID
	 */
	private static final long serialVersionUID = 7637134156478229233L;

	protected static final Logger log = Logger.getLogger(JobInfo.class);

    /**
     * The id of the JobInfo object.
     */
    protected Integer id;

    /**
     * The id of the certificate that is released.
     */
    protected Integer certificateId;

    /**
     * The id of the person who queued the job, where the call names one.
     */
    protected Integer personId;

    /**
     * The id of the organisation person who queued the job, where the call names one.
     */
    protected Integer organisationPersonId;

    /**
     * The name of the called method.
     */
    protected String methodName;

    /**
     * A timestamp that signals the time the job was stored.
     * 
     * <p>This implyes that the job has not started jet.</p>
     */
	protected UtcTimestamp stored;

	/**
     * A timestamp that signals the time the job started.
     */
    protected UtcTimestamp started;

    /**
     * A timestamp that signals the time the job ended.
     */
    protected UtcTimestamp ended;

    /**
     * The result of the service call.
     */
    protected Object result;

    /**
     * The joinpoint of the service call. <b>Transient, not persisted!</b>
     */
	protected transient Joinpoint joinpoint;

	/**
	 * JSESSIONID
	 */
	private String cookie;

	/**
	 * JobClassLaoder
	 */
	private ClassLoader classLoader;


    /**
	 * Sets the method and all parameters but the JSESSIONID.
	 * <p>It generates an error message if the joinpoint parameter is null or no ReflectiveMethodInvocation.</p>
	 * @param joinpoint The joinpoint of the to be called service call. 
	 */
    public void setFrom(final Joinpoint joinpoint) {

    	// Stored before any check, so a null or unsupported joinpoint still replaces the previous
    	// one.
    	this.joinpoint = joinpoint;
    	
    	if (null == joinpoint) {
    		log.error("Can't setup JobInfo: Joinpoint is 'null'.");
    		return;
    	}
    	
    	// Only a ReflectiveMethodInvocation gives access to the method and its arguments. Any
    	// other joinpoint leaves methodName unchanged.
    	if (!(joinpoint instanceof ReflectiveMethodInvocation)) {
    		log.error("Can't setup JobInfo: Joinpoint: [" + joinpoint.toString() + "] is not a ReflectiveMethodInvocation.");
    		return;
    	}

	    ReflectiveMethodInvocation mi = (ReflectiveMethodInvocation) joinpoint;
	    methodName = mi.getMethod().getName();
	    final Object[] args = mi.getArguments();
	    // methodName is already set at this point. A call without arguments is only logged, and
	    // subclasses check the arguments again themselves.
	    if (args == null || args.length == 0){
    		log.error("Can't setup JobInfo: Joinpoint: [" + joinpoint.toString() + "] has no arguments.");
    		return;
	    }
    }

    /**
	 * Returns all methodArguments.
	 * @return all methodArguments. Returns null if joinpoint no ReflectiveMethodInvocation.
	 */
	protected Object[] getArguments() {

    	// Callers must handle null for every joinpoint that is not a ReflectiveMethodInvocation,
    	// including a missing one.
    	if (null == joinpoint || !(joinpoint instanceof ReflectiveMethodInvocation)) {
    		return null;
    	}
	    ReflectiveMethodInvocation mi = (ReflectiveMethodInvocation) joinpoint;
	    return mi.getArguments();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int res = 1;
		// Only certificateId and methodName count, as in equals. Two jobs for the same method and
		// certificate are equal whatever their id, timestamps, result or cookie.
		res = prime * res + ((certificateId == null) ? 0 : certificateId.hashCode());
		res = prime * res + ((methodName == null) ? 0 : methodName.hashCode());
		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Any JobInfo subclass instance passes this check.
		if (!JobInfo.class.isAssignableFrom(obj.getClass()))
			return false;
		JobInfo other = (JobInfo) obj;
		if (certificateId == null)
		{
			if (other.certificateId != null)
				return false;
		}
		else if (!certificateId.equals(other.certificateId))
			return false;
		if (methodName == null)
		{
			if (other.methodName != null)
				return false;
		}
		else if (!methodName.equals(other.methodName))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getId()
	{
		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setId(Integer id)
	{
		this.id = id;
	}

	/**
	 * 
	 * @return methodName
	 */
	public String getMethodName()
	{
		return methodName;
	}

	/**
	 * Set methodName
	 * @param methodName
	 */
	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	/**
	 * 
	 * @return started
	 */
	public UtcTimestamp getStarted()
	{
		return started;
	}

	/**
	 * Set started
	 * @param started
	 */
	public void setStarted(UtcTimestamp started)
	{
		this.started = started;
	}

	/**
	 * 
	 * @return ended
	 */
	public UtcTimestamp getEnded()
	{
		return ended;
	}

	/**
	 * Set ended
	 * @param ended
	 */
	public void setEnded(UtcTimestamp ended)
	{
		this.ended = ended;
	}

	/**
	 * 
	 * @return certificateId
	 */
	public Integer getCertificateId()
	{
		return certificateId;
	}

	/**
	 * Set certificateId
	 * @param certificateId
	 */
	public void setCertificateId(Integer certificateId)
	{
		this.certificateId = certificateId;
	}

	/**
	 * 
	 * @return personId
	 */
	public Integer getPersonId()
	{
		return personId;
	}

	/**
	 * 
	 * @return organisationPersonId
	 */
	public Integer getOrganisationPersonId()
	{
		return organisationPersonId;
	}

	/**
	 * 
	 * @return result
	 */
    public Object getResult() {
    	return result;
    }

	/**
	 * Set result
	 * @param result
	 */
	public void setResult(Object result) {
    	this.result = result;
    }

	/**
	 * 
	 * @return joinpoint
	 */
	public Joinpoint getJoinpoint() {
		return joinpoint;
	}

	/**
	 * Set joinpoint
	 * @param joinpoint
	 */
	public void setJoinpoint(Joinpoint joinpoint)
	{
		this.joinpoint = joinpoint;
	}

	/**
	 * 
	 * @return stored
	 */
	public UtcTimestamp getStored()
	{
		return stored;
	}

	/**
	 * Set stored
	 * @param stored
	 */
	public void setStored(UtcTimestamp stored)
	{
		this.stored = stored;
	}

	/**
	 * 
	 * @return cookie
	 */
	public String getCookie()
	{
		return cookie;
	}

	/**
	 * Set cookie
	 * @param cookie
	 */
	public void setCookie(String cookie)
	{
		this.cookie = cookie;
	}

	/**
	 * 
	 * @return classLoader
	 */
	public ClassLoader getClassLoader()
	{
		return classLoader;
	}

	/**
	 * Set classLoader
	 * @param classLoader
	 */
	public void setClassLoader(ClassLoader classLoader)
	{
		this.classLoader = classLoader;
	}
	
}
