package at.cdes.bo.service;

import at.cdes.util.ArchiveJobStatus;

import org.aopalliance.intercept.Joinpoint;

/**
 * represents an object that contains information for the asynchronous archive service call.
 */
public class ArchiveServiceJobInfo extends JobInfo
{

	/**
	 * UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Variables for the different Archive methods.
	 */
	private Integer projectId;
	private String serverPath;
	private long jobOrderNumber = 0;
	private Integer jobOrderId;
	private ArchiveJobStatus status;

	/**
	 * Sets the method and all parameters.
	 * 
	 * 
	 * @see at.cdes.bo.service.JobInfo#setFrom
	 * (org.aopalliance.intercept.Joinpoint)
	 */
	@Override
	public void setFrom(final Joinpoint joinpoint)
	{
		// The base call sets methodName and the joinpoint, so it must run first: every branch
		// below tests methodName, and getArguments reads the joinpoint.
		super.setFrom(joinpoint);
		Object[] args = getArguments();
		// With no arguments the fields keep their current values, which are null or 0 on a new
		// instance.
		if (args == null || args.length == 0)
		{
			return;
		}

		// Every listed method takes the project id as its first argument. A non-Integer there
		// throws ClassCastException.
		if ("activateProject".equals(methodName) ||
				"restoreProjectFiles".equals(methodName) ||
				"requestRestoreProjectFiles".equals(methodName) ||
				"removeProjectDataFiles".equals(methodName) ||
				"archiveProject".equals(methodName) ||
				"requestArchiveProject".equals(methodName) ||
				"getCustomLabelBulkDownload".equals(methodName))
		{
			projectId = (Integer) args[0];
		}
		// These take the network id first and the project id third.
		else if ("getBulkDownload".equals(methodName) ||
				"getPlotStudioBulkDownload".equals(methodName) ||
				"getArchiveBulkDownload".equals(methodName))
		{
			projectId = (Integer) args[2];
		}

		// Argument layout for this method: 0 network id, 1 project id, 2 job order number, 3
		// status, 4 job order id. A null at index 2 throws NullPointerException when unboxed to
		// long.
		if ("getPlotOrderDeliveryNoteBulkDownload".equals(methodName))
		{
			projectId = (Integer) args[1];
			status = (ArchiveJobStatus) args[3];
			jobOrderNumber = (Long) args[2];
			jobOrderId = (Integer) args[4];
		}

		if ("getArchiveBulkDownload".equals(methodName))
		{
			status = (ArchiveJobStatus) args[7];
		}

		// archiveProject and restoreProjectFiles take no server path: their second argument is the
		// password.
		if ("restoreProject".equals(methodName))
		{
			// restoreProject has its server path first and sets neither projectId nor
			// certificateId here.
			serverPath = (String) args[0];
		}

		// The person who queued the job: an organisation person for the project calls, a person
		// for the downloads. None of the calls names a certificate.
		if ("requestArchiveProject".equals(methodName) ||
				"removeProjectDataFiles".equals(methodName) ||
				"requestRestoreProjectFiles".equals(methodName) ||
				"activateProject".equals(methodName))
		{
			organisationPersonId = (Integer) args[1];

		}
		else if ("getBulkDownload".equals(methodName) ||
				"getPlotStudioBulkDownload".equals(methodName)||
				"getArchiveBulkDownload".equals(methodName))
		{
			personId = (Integer) args[1];
		}
		else if ("restoreProjectFiles".equals(methodName) ||
				"archiveProject".equals(methodName))
		{
			organisationPersonId = (Integer) args[2];

		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public int hashCode()
	{
		final int prime = 31;
		// Extends the base hash with the two fields equals adds. Status and the job order fields
		// take part in neither.
		int res = super.hashCode();
		res = prime * res + ((projectId == null) ? 0 : projectId.hashCode());
		res = prime * res + ((serverPath == null) ? 0 : serverPath.hashCode());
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
		if (!super.equals(obj))
			return false;
		// obj is non-null here because super.equals already returned false for null.
		if (!ArchiveServiceJobInfo.class.isAssignableFrom(obj.getClass()))
			return false;
		ArchiveServiceJobInfo other = (ArchiveServiceJobInfo) obj;
		if (projectId == null)
		{
			if (other.projectId != null)
				return false;
		}
		else if (!projectId.equals(other.projectId))
			return false;
		if (serverPath == null)
		{
			if (other.serverPath != null)
				return false;
		}
		else if (!serverPath.equals(other.serverPath))
			return false;
		return true;
	}

	/**
	 * 
	 * @return projectId
	 */
	public Integer getProjectId()
	{
		return projectId;
	}

	/**
	 * 
	 * @return serverPath
	 */
	public String getServerPath()
	{
		return serverPath;
	}

	/**
	 * 
	 * @return the Status
	 */
	public ArchiveJobStatus getStatus()
	{
		return status;
	}

	/**
	 * 
	 * @return the JobNumber
	 */
	public long getJobNumber()
	{
		return jobOrderNumber;
	}

	/**
	 * 
	 * @return the jobOrderId
	 */
	public Integer getJobOrderId()
	{
		return jobOrderId;
	}

}
