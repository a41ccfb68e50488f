package at.cdes.test;

import at.cdes.start.CdesServer;
import at.cdes.util.Configuration;

/**
 * The whole program, started once for all tests of a run as its entry class starts it, on the
 * test instance's own database (src/test/resources/at/cdes/test/junit/cdes.conf), which it sets up
 * anew. It stops when the test JVM ends.
 */
public final class TestServer {

	private static CdesServer server;

	private TestServer() {
	}

	public static synchronized CdesServer get() throws Exception {
		if (server == null) {
			server = CdesServer.start(new Configuration(Configuration.JUNIT_INSTANCE_NAME).getConfig());
			final CdesServer started = server;
			Runtime.getRuntime().addShutdownHook(new Thread(started::stop));
		}
		return server;
	}

	/**
	 * @return The component of the running program with that id, e.g. the published service
	 *         proxy "projectOperations".
	 */
	@SuppressWarnings("unchecked")
	public static <T> T component(String id) throws Exception {
		return (T) get().getContainer().getComponentInstance(id);
	}
}
