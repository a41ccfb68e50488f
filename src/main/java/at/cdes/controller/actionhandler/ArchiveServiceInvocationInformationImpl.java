/*
 * Reports recent archive service invocations. getJobInfos reads the recent jobs from the injected
 * queue, wraps each job's joinpoint in a fresh ArchiveServiceJobInfo via getJobInfo, and then
 * copies the job's timing, result, id and certificate id onto it. The queue must be set before
 * getJobInfos is called.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.service.ArchiveServiceJobInfo;
import at.cdes.bo.service.JobInfo;
import at.cdes.service.ServiceInvocationInformation;
import at.cdes.service.ServiceInvocationQueue;

import java.util.List;
import java.util.Vector;

import org.aopalliance.intercept.Joinpoint;

/**
 * Provides information on currently running and finished archive service invocation for managemant by administrators
 * 
 */
public class ArchiveServiceInvocationInformationImpl implements ServiceInvocationInformation {

    private ServiceInvocationQueue serviceInvocationQueue;

    @Override
    public JobInfo getJobInfo(Joinpoint joinpoint) {
        // A null joinpoint yields null, and getJobInfos uses that to skip the entry.
        if (joinpoint == null) {
            return null;
        }
        JobInfo info = new ArchiveServiceJobInfo();
        info.setFrom(joinpoint);
        return info;
    }

    @Override
    public List<JobInfo> getJobInfos() {

        // Stays empty when the queue returns null or has no jobs, so callers always get a list.
        List<JobInfo> jobInfos = new Vector<JobInfo>();

        List<JobInfo> recent = serviceInvocationQueue.getRecentJobInfos();
        if (recent != null) {
            for (JobInfo recentJob : recent) {
                JobInfo job = getJobInfo(recentJob.getJoinpoint());
                if (job == null) {
                    continue;
                }

                // The new info holds only what setFrom took from the joinpoint, so status fields
                // are copied here.
                job.setStored(recentJob.getStored());
                job.setStarted(recentJob.getStarted());
                job.setEnded(recentJob.getEnded());
                job.setResult(recentJob.getResult());
                job.setId(recentJob.getId());
                job.setCertificateId(recentJob.getCertificateId());

                jobInfos.add(job);
            }
        }

        return jobInfos;
    }

    public ServiceInvocationQueue getServiceInvocationQueue() {
        return serviceInvocationQueue;
    }

    public void setServiceInvocationQueue(ServiceInvocationQueue serviceInvocationQueue) {
        this.serviceInvocationQueue = serviceInvocationQueue;
    }
}
