package at.cdes.api.sec;

/**
 * Result of validating the answer to a security question. No code in this bundle names a
 * constant, so none is declared here.
 */
public enum SecurityQuestionAnswerValidationError {
}
