/*
 * Stand-in for the host's glue that registers NTLM credentials (through jcifs) for the HTTP
 * connections of the SharePoint web-service client. The stand-in client (CopyStub) reads a folder,
 * which asks for no login, so registering them only logs that.
 */
package at.cdes.msp.auth;

import org.apache.log4j.Logger;

public class NtlmJcifsCredentials {
	private static final Logger log = Logger.getLogger(NtlmJcifsCredentials.class);

	public static void register(String user, String password, String domain) {
		if (log.isDebugEnabled())
			log.debug("NTLM credentials for [" + domain + "\\" + user + "] registered; the folder stand-in does not use them.");
	}
}
