package at.cdes.start;

import static org.junit.Assert.assertTrue;

import at.cdes.util.Configuration;

import org.junit.Test;

public class CdesServerTest {

	@Test
	public void startsTheContainerAsTheEntryClassDoes() throws Exception {
		CdesServer server = CdesServer.start(new Configuration(Configuration.JUNIT_INSTANCE_NAME).getConfig());
		try {
			assertTrue(server.getContainer().getComponentIds().contains("blueprintContainer"));
		} finally {
			server.stop();
		}
	}
}
