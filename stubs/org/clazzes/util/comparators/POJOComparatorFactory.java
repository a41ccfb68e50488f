// Replaces org.clazzes.util.comparators.POJOComparatorFactory of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.comparators;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Makes comparators of beans from property expressions.
 * <p>
 * An expression is a property path such as <code>order.jobNumber</code>. A path may end in a group
 * <code>{a|b}</code> of sub-expressions, which stand for several sort keys compared in their order:
 * <code>document.{objectPlanner.object.code|number}</code> compares by
 * <code>document.objectPlanner.object.code</code> and, where those are equal, by
 * <code>document.number</code>. A whole expression may be a group, and groups nest.
 * </p>
 * <p>
 * A null along a path makes the key null, and null keys sort before all others. Strings are
 * compared with a collator of the factory's locale, other keys by their natural order.
 * Descending order reverses the whole comparison.
 * </p>
 */
public class POJOComparatorFactory {

	private final Locale locale;

	public POJOComparatorFactory() {
		this(Locale.getDefault());
	}

	public POJOComparatorFactory(Locale locale) {
		this.locale = locale;
	}

	public <T> Comparator<T> getComparator(Class<T> clazz, String expression, boolean ascending)
			throws InvalidExpressionSyntaxException {
		if (expression == null) {
			throw new InvalidExpressionSyntaxException("Null expression.");
		}
		Parser parser = new Parser(expression);
		List<String[]> keys = new ArrayList<String[]>();
		parser.parsePath(Collections.<String>emptyList(), keys);
		if (parser.pos != expression.length()) {
			throw parser.error();
		}
		Collator collator = Collator.getInstance(this.locale);
		return new KeyComparator<T>(keys, collator, ascending);
	}

	/**
	 * Turns an expression into the list of full property paths of its sort keys.
	 */
	private static class Parser {
		private final String expression;
		private int pos;

		Parser(String expression) {
			this.expression = expression;
		}

		InvalidExpressionSyntaxException error() {
			return new InvalidExpressionSyntaxException("Invalid expression [" + this.expression + "] at position " + this.pos + ".");
		}

		void parsePath(List<String> prefix, List<String[]> keys) throws InvalidExpressionSyntaxException {
			List<String> path = new ArrayList<String>(prefix);
			while (true) {
				if (this.pos < this.expression.length() && this.expression.charAt(this.pos) == '{') {
					this.pos++;
					parsePath(path, keys);
					while (this.pos < this.expression.length() && this.expression.charAt(this.pos) == '|') {
						this.pos++;
						parsePath(path, keys);
					}
					if (this.pos >= this.expression.length() || this.expression.charAt(this.pos) != '}') {
						throw error();
					}
					this.pos++;
					return;
				}
				path.add(parseName());
				if (this.pos < this.expression.length() && this.expression.charAt(this.pos) == '.') {
					this.pos++;
				} else {
					keys.add(path.toArray(new String[path.size()]));
					return;
				}
			}
		}

		String parseName() throws InvalidExpressionSyntaxException {
			int start = this.pos;
			if (this.pos >= this.expression.length() || !Character.isJavaIdentifierStart(this.expression.charAt(this.pos))) {
				throw error();
			}
			this.pos++;
			while (this.pos < this.expression.length() && Character.isJavaIdentifierPart(this.expression.charAt(this.pos))) {
				this.pos++;
			}
			return this.expression.substring(start, this.pos);
		}
	}

	private static class KeyComparator<T> implements Comparator<T> {
		private final List<String[]> keys;
		private final Collator collator;
		private final boolean ascending;

		KeyComparator(List<String[]> keys, Collator collator, boolean ascending) {
			this.keys = keys;
			this.collator = collator;
			this.ascending = ascending;
		}

		@Override
		public int compare(T a, T b) {
			int result = 0;
			for (String[] key : this.keys) {
				result = compareValues(getValue(a, key), getValue(b, key));
				if (result != 0) {
					break;
				}
			}
			return this.ascending ? result : -result;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private int compareValues(Object va, Object vb) {
			if (va == null) {
				return vb == null ? 0 : -1;
			}
			if (vb == null) {
				return 1;
			}
			if (va instanceof String && vb instanceof String) {
				return this.collator.compare(va, vb);
			}
			return ((Comparable) va).compareTo(vb);
		}

		private static Object getValue(Object bean, String[] key) {
			Object value = bean;
			for (String property : key) {
				if (value == null) {
					return null;
				}
				value = readProperty(value, property);
			}
			return value;
		}

		private static Object readProperty(Object bean, String property) {
			try {
				for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
					if (pd.getName().equals(property) && pd.getReadMethod() != null) {
						Method getter = pd.getReadMethod();
						return getter.invoke(bean);
					}
				}
			} catch (IntrospectionException e) {
				throw new IllegalArgumentException("Cannot inspect [" + bean.getClass().getName() + "].", e);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Cannot read property [" + property + "] of [" + bean.getClass().getName() + "].", e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("Cannot read property [" + property + "] of [" + bean.getClass().getName() + "].", e.getCause());
			}
			throw new IllegalArgumentException("No readable property [" + property + "] in [" + bean.getClass().getName() + "].");
		}
	}
}
