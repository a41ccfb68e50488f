/*
 * Builds two working copies in a temporary folder, one whose entries file is XML and one in the
 * plain-text format. It runs SvnVersion.main on both with --date and --version and checks the four
 * lines written to the output file.
 */
package at.cdes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The build version file gets the date, the version and the revision of each working copy,
 * read from an XML or a plain-text .svn/entries.
 */
public class SvnVersionMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates name/.svn/entries under the temporary root and returns the name folder, which is
	 * what SvnVersion is given as a working copy.
	 */
	private File workingCopy(String name, String entries) throws Exception {
		File svn = tmp.newFolder(name, ".svn");
		Files.write(new File(svn, "entries").toPath(), entries.getBytes(StandardCharsets.ISO_8859_1));
		return svn.getParentFile();
	}

	@Test
	public void writesDateVersionAndTheRevisionOfEachWorkingCopy() throws Exception {
		// The entry with an empty name is the directory itself; the expected release 4711 is its
		// committed-rev, not its revision 4712 and not the file entry's 17.
		File xml = workingCopy("xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wc-entries xmlns=\"svn:\">\n"
				+ "<entry committed-rev=\"17\" name=\"x.java\" kind=\"file\"/>\n"
				+ "<entry committed-rev=\"4711\" name=\"\" kind=\"dir\" revision=\"4712\"/>\n</wc-entries>\n");
		// In the text format the expected 815 is the fourth line, after the format number, an
		// empty name and the kind.
		File text = workingCopy("text", "10\n\ndir\n815\nsvn://example/trunk\n");
		File out = new File(tmp.getRoot(), "version.properties");

		SvnVersion.main(new String[] { "--date", "--version", "1.2.3", xml.getPath(), text.getPath(), out.getPath() });

		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		// Expected order: date, version, then one release line per working copy in argument order.
		assertEquals(4, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("date=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("version=1.2.3", lines.get(1));
		assertEquals("release=4711", lines.get(2));
		assertEquals("release=815", lines.get(3));
	}
}
