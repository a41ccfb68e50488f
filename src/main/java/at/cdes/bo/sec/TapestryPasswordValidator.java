package at.cdes.bo.sec;

import at.cdes.api.sec.PasswordValidationError;

/**
 * getPasswordMinLen returns the configured minimum, while validate may enforce a default instead
 * when none is configured.
 */
public interface TapestryPasswordValidator {

    /**
     * Validates a password.
     * Checks length and diversity (lower case letters, upper case letters, digits, other characters):
     * passwords must contain &gt;= 3 of the four categories.
     *
     * Only characters matching ([a-zA-Z0-9]|\\.|\\\\|-|_|\\/|!|\\?|\\,|:|\\(|\\)|\\[|\\]|\\{|\\}|%|§|\\$|&|€|ö|ä|ü|Ö|Ä|Ü|ß)* are allowed.
     *
     * @param password    Password to validate
     * @param personId  Id of the person whose password should be changed, used to fetch old passwords
     * @return            Result of Validation
     */
    PasswordValidationError validate(String password, Integer personId);

    /**
     * Returns the configured minimum number of characters of a password.
     */
    Integer getPasswordMinLen();

}
