/*
 * Parses a PEM-encoded X.509 certificate string into an X509Certificate. It first inserts missing
 * line breaks next to the BEGIN and END markers, so the platform CertificateFactory accepts input
 * that is glued onto one line.
 */
package at.cdes.bo.sec.certificate;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateHelper {

	public static String PEM_HEADER = "-----BEGIN CERTIFICATE-----";
	public static String PEM_FOOTER = "-----END CERTIFICATE-----";

	public static X509Certificate parseCertificate(String pem) throws CertificateException {
		CertificateFactory certFactory;
		ByteArrayInputStream is;

		certFactory = CertificateFactory.getInstance("X.509");
		try {
			// Ensure a newline after the begin marker and around the end marker.
			String realPem = pem.trim();
			// For '-----BEGIN CERTIFICATE-----MIIB...' a newline is inserted after the marker;
			// input that already has whitespace there is left alone.
			if (realPem.startsWith(PEM_HEADER) && !Character.isWhitespace(realPem.charAt(PEM_HEADER.length())))
				realPem = PEM_HEADER + '\n' + realPem.substring(PEM_HEADER.length());
			// Looks at the character just before the footer; if it is not whitespace, the footer
			// moves onto its own line, and either way the result ends with a newline.
			if (realPem.endsWith(PEM_FOOTER)
					&& !Character.isWhitespace(realPem.charAt(realPem.length() - 1 - PEM_FOOTER.length())))
				realPem = realPem.substring(0, realPem.length() - PEM_FOOTER.length()) + '\n' + PEM_FOOTER + '\n';
			else
				realPem = realPem + '\n';
			is = new ByteArrayInputStream(realPem.getBytes("ASCII"));
		} catch (UnsupportedEncodingException e) {
			throw new CertificateException("PEM string is not ASCII-encoded", e);
		}

		// generateCertificate reads only the first certificate from the stream.
		return (X509Certificate) certFactory.generateCertificate(is);
	}

}
