/*
 * Round-trips the whole database through the dump service. A dump is copied into memory, a fixture
 * organisation is deleted, and loading the saved dump brings it back. The organisation's name is
 * the marker: first in the dump text, then in a name lookup before and after the load.
 */
package at.cdes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.organisation.Organisation;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.preview.streams.MimeInputStreamDataSource;
import at.cdes.service.DatabaseDumpService;
import at.cdes.service.OrganisationOperations;
import at.cdes.test.Fixtures;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;

/**
 * The published database dump service dumps the running program's database and loads a dump back.
 */
public class DatabaseDumpServiceDumpAndLoadTest {

	@Test
	public void dumpHoldsServiceRowsAndLoadRestoresADeletedOne() throws Exception {
		Organisation org = Fixtures.organisation(null);
		OrganisationOperations ops = Fixtures.service("organisationOperations");
		DatabaseDumpService dumps = Fixtures.service("databaseDumpService");

		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		// The dump comes as a MIME stream, and the data source wraps it with a 4096-byte buffer so
		// it can be copied like a plain InputStream.
		InputStream in = new MimeInputStreamDataSource(dumps.getDatabaseDump(), 4096).getInputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			dump.write(buffer, 0, n);
		in.close();
		assertTrue(new String(dump.toByteArray(), StandardCharsets.UTF_8).contains(org.getName()));

		// The delete goes through inSession, and the count right after it expects the delete to
		// have taken effect.
		Fixtures.inSession(() -> {
			ops.deleteOrganisation(ops.getOrganisation(org.getId()));
			return null;
		});
		assertEquals(0, ops.getOrganisations(null, null, org.getName(), Locale.GERMAN).size());

		// The bytes are loaded back with an XML name and type; because the dump is held in memory,
		// it outlives the delete.
		dumps.loadDatabaseDump(new ByteArrayMimeInputStream(dump.toByteArray(), "dump.xml", "text/xml"));
		assertEquals(1, ops.getOrganisations(null, null, org.getName(), Locale.GERMAN).size());
	}
}
