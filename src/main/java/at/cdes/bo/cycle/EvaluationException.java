/*
 * Checked exception that rule evaluators throw when a condition cannot be parsed or evaluated.
 */
package at.cdes.bo.cycle;

public class EvaluationException extends Exception {
    static final long serialVersionUID = 1L;

    public EvaluationException(String msg) {
        super(msg);
    }

    public EvaluationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
