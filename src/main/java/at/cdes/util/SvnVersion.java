/*
 * Reads the revision from the `.svn/entries` file under each directory given and writes
 * `key=value` lines to a UTF-8 output file. `main` takes the last argument as the output file and
 * handles the others in order: `--date` writes the current local time, `--version` writes the
 * following argument verbatim, and anything else is read as a directory. `processDirectory` looks
 * at the first byte of the entries file to choose between a text reader and an XML reader. Any
 * failure prints the stack trace and ends the process with status 127.
 */
package at.cdes.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SvnVersion {
	/**
	 * Builds a DOM through an identity transform with validation, external DTD loading and
	 * external entities switched off. It then returns `committed-rev` from the first direct child
	 * `entry` of the root whose `name` attribute is empty.
	 */
	public static long processXmlEntries(String path) throws SAXException, TransformerException, IOException {
		InputStream is = new FileInputStream(path);
		try {
		DOMResult result = new DOMResult();
		InputSource source = new InputSource(is);
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setFeature("http://xml.org/sax/features/validation", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		SAXSource src = new SAXSource(reader, source);
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.transform(src, result);
		Document doc = (Document) result.getNode();
		Element root = doc.getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals("entry") && n.getAttributes().getNamedItem("name").getNodeValue().equals("")) {
				return Long.valueOf(n.getAttributes().getNamedItem("committed-rev").getNodeValue())
						.longValue();
			}
		}
		// This is reached when no top-level entry has an empty name.
		throw new IOException("Directory entry not found in file " + path);
		} finally {
			is.close();
		}
	}

	/**
	 * The caller has already read the first byte of the file, so the first `nextLine` consumes
	 * only the rest of line one. For lines "10", "", "dir", "1234", the result is 1234.
	 */
	static long processNewASCII(InputStream is) throws IOException {
		Scanner scanner = new Scanner(is, "ISO-8859-1");
		// skip the lines preceding the revision number
		scanner.nextLine();
		scanner.nextLine();
		scanner.nextLine();
		return scanner.nextLong();
	}

	public static long processDirectory(String dir) throws IOException, TransformerException, SAXException {
		String path = dir + File.separator + ".svn" + File.separator + "entries";
		FileInputStream fis = new FileInputStream(path);
		fis.mark(65536);
		// A leading ASCII digit selects the text format. Any other byte, including -1 for an empty
		// file, falls through to the XML reader, which reopens the file by path.
		int c = fis.read();
		if (c >= '0' && c <= '9')
			try {
				return processNewASCII(fis);
			} finally {
				fis.close();
			}
		fis.close();
		return processXmlEntries(path);
	}

	public static void main(String[] args) {
			try {
				// The output file is the final argument, and the loop below stops before it. With
				// no arguments this index is -1 and the catch block exits.
				String fileName = args[args.length - 1];
				FileOutputStream outputStream = new FileOutputStream(fileName);
				PrintStream printStream = new PrintStream(outputStream, false, "UTF-8");
				for (int i = 0; i < args.length - 1; ++i) {
					if (args[i].equals("--date")) {
						DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						printStream.println("date=" + f.format(new Date()));
					} else if (args[i].equals("--version")) {
						// This consumes the value after `--version`, so that value is not treated
						// as a directory.
						++i;
						printStream.println("version=" + args[i]);
					} else {
						printStream.println("release=" + processDirectory(args[i]));
					}
				}
				printStream.close();
			} catch (Throwable e) {
				e.printStackTrace();
				System.exit(127);
			}
	}
}
