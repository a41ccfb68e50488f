package at.cdes.msp;

import at.cdes.api.service.MspService;

import java.io.InputStream;

/**
 * Reads SharePoint documents through a SharepointFileClient logged in with the configured NTLM
 * account. The site address is the client's setting sharepoint_url.
 */
public class MspServiceImpl implements MspService {

	private String domain;
	private String username;
	private String password;

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns null when the document cannot be fetched; SharepointFileClient logs why.
	 */
	@Override
	public InputStream readDocumentContent(String link) {
		SharepointFileClient client = new SharepointFileClient();
		client.initialize(this.domain, this.username, this.password);
		return client.getFile(link);
	}
}
