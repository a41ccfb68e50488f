/*
 * Declares JobInfo lookups: one for an intercepted AOP Alliance Joinpoint, and one returning a
 * list.
 */
package at.cdes.service;

import at.cdes.bo.service.JobInfo;

import java.util.List;

import org.aopalliance.intercept.Joinpoint;

public interface ServiceInvocationInformation {

	public JobInfo getJobInfo( Joinpoint jp );
	public List<JobInfo> getJobInfos();

}
