/*
 * Stand-in for the Axis2 client generated from SharePoint's Copy web service (Copy.asmx), which
 * is outside code of the product's host. It serves the files of a folder instead of a SharePoint
 * site: the endpoint is <site>/_vti_bin/Copy.asmx as for SharePoint, where the site is a file:
 * URL naming the folder, and GetItem serves the file a file: URL inside that folder names. Any
 * other item yields a response without a stream, as SharePoint answers for an unknown item.
 */
package at.cdes.msp.stub;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.rmi.RemoteException;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.engine.AxisConfiguration;

public class CopyStub {

	/**
	 * Request of the GetItem operation: the URL of the document to fetch.
	 */
	public static class GetItem {
		private String url;

		public String getUrl() {
			return this.url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * Response of the GetItem operation: the document's content, or null when there is none.
	 */
	public static class GetItemResponse {
		private final DataHandler stream;

		public GetItemResponse(DataHandler stream) {
			this.stream = stream;
		}

		public DataHandler getStream() {
			return this.stream;
		}
	}

	private final ServiceClient serviceClient;
	private final URI site;

	public CopyStub(String endpoint) throws AxisFault {
		this.serviceClient = new ServiceClient(new ConfigurationContext(new AxisConfiguration()), null);
		this.serviceClient.getOptions().setTo(new EndpointReference(endpoint));
		this.site = URI.create(endpoint).resolve("..");
	}

	public ServiceClient _getServiceClient() {
		return this.serviceClient;
	}

	public GetItemResponse getItem(GetItem item) throws RemoteException {
		if (!"file".equals(this.site.getScheme()))
			throw new AxisFault("Only a folder given as file: URL is served, not [" + this.site + "].");
		try {
			URL url = new URL(item.getUrl());
			if (!"file".equals(url.getProtocol()))
				return new GetItemResponse(null);
			File file = new File(URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8")).getCanonicalFile();
			String folder = new File(this.site).getCanonicalPath() + File.separator;
			if (!file.getPath().startsWith(folder) || !file.isFile())
				return new GetItemResponse(null);
			return new GetItemResponse(new DataHandler(new FileDataSource(file)));
		} catch (MalformedURLException e) {
			return new GetItemResponse(null);
		} catch (IOException e) {
			throw new AxisFault("Cannot read [" + item.getUrl() + "]", e);
		}
	}
}
