package at.cdes.hibernate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.id.IncrementGenerator;
import org.hibernate.id.PersistentIdentifierGenerator;
import org.hibernate.type.Type;

/**
 * Hibernate's increment generator, with one counter per table instead of one per mapped class:
 * classes mapped to the same table (a network's rows and the network type's defaults) draw their
 * ids from one sequence. The counters belong to the session factory being built, whose generators
 * all get the same dialect instance.
 */
public class TableIncrementGenerator implements IdentifierGenerator, Configurable {

	private static final Map<Dialect, Map<String, IncrementGenerator>> generators = new WeakHashMap<Dialect, Map<String, IncrementGenerator>>();

	private IncrementGenerator generator;

	public void configure(Type type, Properties params, Dialect dialect) {
		String table = params.getProperty(PersistentIdentifierGenerator.TABLES);
		synchronized (generators) {
			Map<String, IncrementGenerator> tables = generators.get(dialect);
			if (tables == null) {
				tables = new HashMap<String, IncrementGenerator>();
				generators.put(dialect, tables);
			}
			generator = tables.get(table);
			if (generator == null) {
				generator = new IncrementGenerator();
				generator.configure(type, params, dialect);
				tables.put(table, generator);
			}
		}
	}

	public Serializable generate(SessionImplementor session, Object object) {
		return generator.generate(session, object);
	}
}
