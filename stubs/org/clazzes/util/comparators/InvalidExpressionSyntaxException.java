// Replaces org.clazzes.util.comparators.InvalidExpressionSyntaxException of the org.clazzes.util
// library (not available); written from its callers in this tree.
package org.clazzes.util.comparators;

/**
 * Thrown by {@link POJOComparatorFactory} for a malformed property expression.
 */
public class InvalidExpressionSyntaxException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidExpressionSyntaxException(String message) {
		super(message);
	}
}
