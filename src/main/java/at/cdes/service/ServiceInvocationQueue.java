/*
 * Declares a Runnable queue that accepts JobInfo invocations and lets recent job infos be read and
 * deleted by Integer id.
 */
package at.cdes.service;

import at.cdes.bo.service.JobInfo;
import at.cdes.service.exception.FileHandleException;

import java.util.List;

public interface ServiceInvocationQueue extends Runnable {

	public void addInvocation( JobInfo jobInfo );
	
	public List<JobInfo> getRecentJobInfos();
	public JobInfo getRecentJobInfo(Integer id);
	public void deleteRecentJobInfo(Integer id);
	/**
	 * Unlike deleteRecentJobInfo, this reports a boolean and can throw the checked
	 * FileHandleException.
	 */
	public boolean deleteRecentJobInfoFile(Integer id) throws FileHandleException;

}
