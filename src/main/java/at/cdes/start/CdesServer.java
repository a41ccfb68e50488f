package at.cdes.start;

import at.cdes.util.Configuration;
import at.cdes.util.ConfigurationHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.aries.blueprint.container.BlueprintContainerImpl;
import org.apache.log4j.Logger;
import org.clazzes.util.osgi.ServiceMapListener;
import org.osgi.service.blueprint.reflect.ComponentMetadata;

/**
 * Starts the server outside OSGi, doing what the container did: runs the Blueprint XML in an Aries
 * noosgi container with the instance configuration as its properties, and hands the pooled data
 * source that it builds from the configuration's db_* keys to every ServiceMapListener bean, as
 * the OSGi service map did. The lazy components, the background jobs, start after that.
 */
public class CdesServer {
	public static final String DATA_SOURCE_NAME = "cdesDataSource";
	public static final String DB_BLUEPRINT_RESOURCE = "OSGI-INF/blueprint/cdes-db.xml";
	public static final String BLUEPRINT_RESOURCE = "OSGI-INF/blueprint/cdes.xml";
	private static final Logger log = Logger.getLogger(CdesServer.class);

	private final BlueprintContainerImpl container;
	private final DataSource dataSource;

	private CdesServer(BlueprintContainerImpl container, DataSource dataSource) {
		this.container = container;
		this.dataSource = dataSource;
	}

	public static void main(String[] args) throws Exception {
		Configuration configuration = new Configuration(ConfigurationHelper.getInstanceNameStatic());
		final CdesServer server = start(configuration.getConfig());
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		log.info("cdes server for instance [" + configuration.getInstanceName() + "] started.");
		Thread.currentThread().join();
	}

	public static CdesServer start(Properties config) throws Exception {
		BlueprintContainerImpl container = createContainer(config, DB_BLUEPRINT_RESOURCE, BLUEPRINT_RESOURCE);
		CdesServer server = new CdesServer(container, (DataSource) container.getComponentInstance("dataSource"));
		for (ServiceMapListener listener : server.getListeners()) {
			listener.serviceBound(DATA_SOURCE_NAME, server.dataSource);
		}
		// The background jobs are lazy components: they start now that the database is there.
		for (String id : container.getComponentIds()) {
			container.getComponentInstance(id);
		}
		return server;
	}

	/**
	 * Runs the given Blueprint resources in one container whose properties are the configuration.
	 */
	public static BlueprintContainerImpl createContainer(Properties config, String... resources) throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		for (String name : config.stringPropertyNames()) {
			properties.put(name, config.getProperty(name));
		}
		ClassLoader loader = CdesServer.class.getClassLoader();
		List<URL> urls = new ArrayList<URL>();
		for (String resource : resources) {
			urls.add(loader.getResource(resource));
		}
		return new BlueprintContainerImpl(loader, urls, properties, true);
	}

	public BlueprintContainerImpl getContainer() {
		return container;
	}

	public void stop() {
		try {
			for (ServiceMapListener listener : getListeners()) {
				listener.serviceUnbound(DATA_SOURCE_NAME, dataSource);
			}
			container.destroy();
			log.info("cdes server stopped.");
		} catch (Exception e) {
			log.error("Error stopping the cdes server", e);
		}
	}

	private List<ServiceMapListener> getListeners() {
		List<ServiceMapListener> listeners = new ArrayList<ServiceMapListener>();
		for (String id : container.getComponentIds()) {
			ComponentMetadata metadata = container.getComponentMetadata(id);
			if (metadata.getActivation() == ComponentMetadata.ACTIVATION_LAZY) {
				continue;
			}
			Object component = container.getComponentInstance(id);
			if (component instanceof ServiceMapListener) {
				listeners.add((ServiceMapListener) component);
			}
		}
		return listeners;
	}
}
