/*
 * Fetches files from a Sharepoint site through its Copy web service. The constructor reads the
 * site address from the instance configuration and builds a SOAP stub for the site's Copy.asmx
 * endpoint. initialize registers NTLM credentials. getFile asks the stub for one item by URL and
 * hands back its content stream. Exceptions are logged and turned into null rather than thrown.
 */
package at.cdes.msp;

import at.cdes.msp.auth.NtlmJcifsCredentials;
import at.cdes.msp.stub.CopyStub;
import at.cdes.util.Configuration;
import at.cdes.util.ConfigurationHelper;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;
import org.apache.log4j.Logger;

/**
 * Client for retrieving files from Sharepoint systems.
 */
public class SharepointFileClient {
	private static final Logger logger = Logger
			.getLogger(SharepointFileClient.class.getName());

	private static final String COPY_LOCATOR_SUFFIX = "/_vti_bin/Copy.asmx";

	private CopyStub copyStub = null;

	public SharepointFileClient() {
		// The site address is the instance setting sharepoint_url.
		String siteUrl = new Configuration(ConfigurationHelper.getInstanceNameStatic()).getConfig().getProperty("sharepoint_url");
		try {
			// If building the stub fails, copyStub stays null, and every later getFile call then
			// ends in the generic catch and returns null.
			copyStub = new CopyStub(siteUrl +  COPY_LOCATOR_SUFFIX);

			// Switches off chunked transfer encoding for requests to the service.
			copyStub._getServiceClient().getOptions().setProperty("__CHUNKED__", Boolean.FALSE);
			// This URI is the SOAP 1.1 envelope namespace, so messages go out as SOAP 1.1.
			copyStub._getServiceClient().getOptions().setSoapVersionURI("http://schemas.xmlsoap.org/soap/envelope/");

		} catch (AxisFault fault) {
			logger.error("Could not create propper lists stub for url=["
					+ siteUrl + "].");

		} catch (Exception e) {
			logger.error(
					"Unknown exception ocured while setting up list stub for url=["
							+ siteUrl + "].", e);
		}
	}

	/**
	 * Registers the NTLM credentials used for connections.
	 */
	public void initialize(String domain, String username, String password) {
		NtlmJcifsCredentials.register(username, password, domain);
	}

	public InputStream getFile(String url) {
		CopyStub.GetItem item = new CopyStub.GetItem();
		item.setUrl(url);
		try {
			CopyStub.GetItemResponse res = copyStub.getItem(item);

			if (res == null || res.getStream() == null)
				return null;

			return res.getStream().getInputStream();
		} catch (RemoteException e) {
			logger.error("Could not retrieve file. url=[" + url + "].");
			return null;
		} catch (IOException e) {
			logger.error("Error while opening file stream. url=[" + url + "].",
					e);
			return null;
		} catch (Exception e) {
			logger.error(
					"Unknown exception occured while fetching file. url=["
							+ url + "].", e);
			return null;
		}
	}

}
