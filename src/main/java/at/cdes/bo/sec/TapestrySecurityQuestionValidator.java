/*
 * Declares validation of a security-question answer and a locale-specific message for the
 * resulting error.
 */
package at.cdes.bo.sec;

import at.cdes.api.sec.SecurityQuestionAnswerValidationError;

import java.util.Locale;

public interface TapestrySecurityQuestionValidator {

    SecurityQuestionAnswerValidationError validateAnswer(String answer);

    String getMessage(Locale locale, SecurityQuestionAnswerValidationError e);
}
