package at.cdes.start;

import at.cdes.util.Configuration;
import at.cdes.util.ConfigurationHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.aries.blueprint.container.BlueprintContainerImpl;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.clazzes.util.osgi.ServiceMapListener;

/**
 * Starts the server outside OSGi, doing what the container did: runs the Blueprint XML in an Aries
 * noosgi container with the instance configuration as its properties, and hands a pooled data
 * source built from the configuration's db_* keys to every ServiceMapListener bean, as the OSGi
 * service map did.
 */
public class CdesServer {
	public static final String DATA_SOURCE_NAME = "cdesDataSource";
	public static final String BLUEPRINT_RESOURCE = "OSGI-INF/blueprint/cdes.xml";
	private static final Logger log = Logger.getLogger(CdesServer.class);

	private final BlueprintContainerImpl container;
	private final BasicDataSource dataSource;

	private CdesServer(BlueprintContainerImpl container, BasicDataSource dataSource) {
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
		Map<String, String> properties = new HashMap<String, String>();
		for (String name : config.stringPropertyNames()) {
			properties.put(name, config.getProperty(name));
		}
		ClassLoader loader = CdesServer.class.getClassLoader();
		URL blueprint = loader.getResource(BLUEPRINT_RESOURCE);
		BlueprintContainerImpl container = new BlueprintContainerImpl(loader, Collections.singletonList(blueprint), properties, true);

		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(config.getProperty("db_driver"));
		dataSource.setUrl(config.getProperty("db_url"));
		dataSource.setUsername(config.getProperty("db_user"));
		dataSource.setPassword(config.getProperty("db_password"));
		dataSource.setInitialSize(Integer.parseInt(config.getProperty("db_initial_connections", "4")));
		dataSource.setMaxActive(Integer.parseInt(config.getProperty("db_max_active_connections", "8")));
		dataSource.setMaxIdle(Integer.parseInt(config.getProperty("db_max_idle_connections", "8")));
		dataSource.setMinIdle(Integer.parseInt(config.getProperty("db_min_idle_connections", "1")));
		dataSource.setMaxWait(Long.parseLong(config.getProperty("db_max_wait", "3000")));
		String validationQuery = config.getProperty("db_validation_query");
		if (validationQuery != null && validationQuery.length() > 0) {
			dataSource.setValidationQuery(validationQuery);
		}

		CdesServer server = new CdesServer(container, dataSource);
		for (ServiceMapListener listener : server.getListeners()) {
			listener.serviceBound(DATA_SOURCE_NAME, dataSource);
		}
		return server;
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
			dataSource.close();
			log.info("cdes server stopped.");
		} catch (Exception e) {
			log.error("Error stopping the cdes server", e);
		}
	}

	private List<ServiceMapListener> getListeners() {
		List<ServiceMapListener> listeners = new ArrayList<ServiceMapListener>();
		for (String id : container.getComponentIds()) {
			Object component = container.getComponentInstance(id);
			if (component instanceof ServiceMapListener) {
				listeners.add((ServiceMapListener) component);
			}
		}
		return listeners;
	}
}
