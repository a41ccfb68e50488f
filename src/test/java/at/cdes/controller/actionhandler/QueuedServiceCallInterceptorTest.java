/*
 * Checks that QueuedServiceCallInterceptor hands a listed ArchiveService call to
 * ServiceInvocationQueueImpl instead of running it on the caller's thread. The setup wires the
 * queue, the archive invocation information and the interceptor around two dynamic proxies. The
 * ArchiveService target records each call with its arguments and thread and can be made to throw,
 * and the MailOperations proxy captures the arguments of job notification mails. The queue is
 * started before each test and stopped after it. The tests read the recorded call from a blocking
 * queue and poll the job list until the single job has an end time.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.service.JobInfo;
import at.cdes.service.ArchiveService;
import at.cdes.service.MailOperations;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.clazzes.util.aop.ReflectiveMethodInvocation;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A listed archive call is queued by the interceptor and run later on the queue's worker against
 * the invocation target.
 */
public class QueuedServiceCallInterceptorTest {

	/**
	 * Each entry is {method name, arguments, calling thread}, added by the target proxy on
	 * whichever thread runs the call.
	 */
	private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
	/**
	 * Holds only the argument arrays of createJobNotificationMail calls; other mail methods are
	 * ignored.
	 */
	private final BlockingQueue<Object[]> errorMails = new LinkedBlockingQueue<Object[]>();
	/**
	 * Set on the test thread and read by the target proxy on the worker thread, hence volatile;
	 * when non-null, every target call throws it after being recorded.
	 */
	private volatile RuntimeException failure;
	private ServiceInvocationQueueImpl queue;
	private ArchiveServiceInvocationInformationImpl information;
	private QueuedServiceCallInterceptor interceptor;
	private ArchiveService target;

	@Before
	public void setUp() {
		target = (ArchiveService) Proxy.newProxyInstance(ArchiveService.class.getClassLoader(),
				new Class<?>[] { ArchiveService.class }, (proxy, method, args) -> {
					// The call is recorded before any failure is thrown, so the failing test still
					// sees it reach the worker.
					calls.add(new Object[] { method.getName(), args, Thread.currentThread() });
					if (failure != null) {
						throw failure;
					}
					return null;
				});
		MailOperations mailOperations = (MailOperations) Proxy.newProxyInstance(MailOperations.class.getClassLoader(),
				new Class<?>[] { MailOperations.class }, (proxy, method, args) -> {
					if (method.getName().equals("createJobNotificationMail")) {
						errorMails.add(args);
					}
					return null;
				});
		queue = new ServiceInvocationQueueImpl();
		queue.setMailOperations(mailOperations);
		queue.setRequestThreadLocalKey("QueuedServiceCallInterceptorTest::request");
		queue.setCookieThreadLocalKey("QueuedServiceCallInterceptorTest::cookie");
		information = new ArchiveServiceInvocationInformationImpl();
		information.setServiceInvocationQueue(queue);
		interceptor = new QueuedServiceCallInterceptor();
		interceptor.setQueue(queue);
		interceptor.setInvocationTarget(target);
		interceptor.setInvocationInformation(information);
		// The worker is started here and stopped in tearDown, so each test runs against its own
		// queue.
		queue.start();
	}

	@After
	public void tearDown() {
		queue.stop();
	}

	private Object callArchiveProject() throws Throwable {
		// archiveProject is looked up by its exact parameter types Integer, String, Integer,
		// String; the invocation carries 7, "pw", 3 and "why" and names the proxy as its target.
		Method method = ArchiveService.class.getMethod("archiveProject", Integer.class, String.class, Integer.class, String.class);
		return interceptor.invoke(new ReflectiveMethodInvocation(target, method, new Object[] { 7, "pw", 3, "why" }));
	}

	private JobInfo endedJob() throws InterruptedException {
		// Checks up to 100 times at 50 ms intervals, about five seconds, before failing; a job
		// counts as ended only when it is the single job in the list and has an end time.
		for (int i = 0; i < 100; i++) {
			List<JobInfo> jobs = information.getJobInfos();
			if (jobs.size() == 1 && jobs.get(0).getEnded() != null) {
				return jobs.get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("job did not end");
	}

	@Test
	public void archiveCallIsQueuedAndRunOnTheWorker() throws Throwable {
		// The interceptor returns null at once instead of the call's result, since the real call
		// runs later on the worker.
		assertNull(callArchiveProject());

		// Waits up to five seconds for the worker; if nothing arrives, call is null and the next
		// line fails.
		Object[] call = calls.poll(5, TimeUnit.SECONDS);
		assertEquals("archiveProject", call[0]);
		assertArrayEquals(new Object[] { 7, "pw", 3, "why" }, (Object[]) call[1]);
		// The recorded thread differs from the test thread, showing the call ran on the queue's
		// worker.
		assertNotEquals(Thread.currentThread(), call[2]);

		JobInfo job = endedJob();
		assertEquals("archiveProject", job.getMethodName());
		assertNotNull(job.getStarted());
		// The start time must not be after the end time; equal times are accepted.
		assertTrue(!job.getStarted().after(job.getEnded()));
		assertNull(job.getResult());
		// A successful job sends no error mail; 100 ms is the time allowed for one to show up.
		assertNull(errorMails.poll(100, TimeUnit.MILLISECONDS));
	}

	@Test
	public void failingCallKeepsTheServiceExceptionAndMailsIt() throws Throwable {
		failure = new IllegalStateException("archive directory missing");

		assertNull(callArchiveProject());

		JobInfo job = endedJob();
		// The exception thrown by the target is kept as the job's result itself.
		assertTrue(job.getResult() instanceof IllegalStateException);
		Object[] mail = errorMails.poll(5, TimeUnit.SECONDS);
		// mail[1] is the subject naming the failed method; mail[2] is the body, which must contain
		// the exception message and also serves as the assertion message.
		assertEquals("[c.des] ERROR occured at invocation of: archiveProject", mail[1]);
		assertTrue((String) mail[2], ((String) mail[2]).contains("archive directory missing"));
	}
}
