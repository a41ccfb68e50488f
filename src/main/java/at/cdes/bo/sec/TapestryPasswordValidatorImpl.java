/*
 * Validates a proposed password in a fixed order and returns the first failure: too short,
 * characters outside the allowed pattern, fewer than three of four character categories, or a
 * match with a stored old or current password hash. The DAOs and both limits are injected through
 * setters before validate is called. The history lookup runs only when a positive maximum is
 * configured.
 */
package at.cdes.bo.sec;

import at.cdes.api.sec.PasswordValidationError;
import at.cdes.bo.data.person.OldPassword;
import at.cdes.bo.data.person.Person;
import at.cdes.db.dao.OldPasswordDAO;
import at.cdes.db.dao.PersonDAO;

import java.text.Normalizer;
import java.util.List;
import java.util.regex.Pattern;

public class TapestryPasswordValidatorImpl implements TapestryPasswordValidator {

    private PersonDAO personDAO;
    private OldPasswordDAO oldPasswordDAO;
    private Long maximumNumberOfOldPasswords;
    private Long passwordMinLength;

    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO = personDAO;
    }

    public void setOldPasswordDAO(OldPasswordDAO oldPasswordDAO) {
        this.oldPasswordDAO = oldPasswordDAO;
    }

    public void setMaximumNumberOfOldPasswords(Long maximumNumberOfOldPasswords) {
        this.maximumNumberOfOldPasswords = maximumNumberOfOldPasswords;
    }

    public void setPasswordMinLength(Long passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    @Override
    public Integer getPasswordMinLen() {
        // Unboxes the configured value directly, so an unset length throws here, while validate
        // falls back to 8.
        return this.passwordMinLength.intValue();
    }

    /**
     * The pattern must match the whole string: ASCII letters and digits, the listed punctuation,
     * §, $, &, €, the German umlauts and ß. The empty string matches, but the length check rejects
     * it first because the minimum is always at least 1.
     */
    public static String pattern = "([a-zA-Z0-9]|\\.|\\\\|-|_|\\/|!|\\?|\\,|:|\\(|\\)|\\[|\\]|\\{|\\}|%|§|\\$|&|€|ö|ä|ü|Ö|Ä|Ü|ß)*";

    @Override
    public PasswordValidationError validate(String password, Integer personId) {
        // NFC composes an 'a' followed by a combining diaeresis into a single 'ä', which the
        // pattern accepts and the length counts once.
        final String normalized = Normalizer.normalize(password, Normalizer.Form.NFC);

        // A null, zero or negative configured length falls back to 8.
        final long minLengthPasswd = (passwordMinLength != null && passwordMinLength > 0) ? passwordMinLength : 8;

        if (normalized.length() < minLengthPasswd) {
            return PasswordValidationError.TOO_SHORT;
        }

        if(!Pattern.matches(pattern, normalized)) {
            return PasswordValidationError.INVALID_CHARS;
        }

        final boolean hasLowerCase = normalized.codePoints().anyMatch(Character::isLowerCase);
        final boolean hasUpperCase = normalized.codePoints().anyMatch(Character::isUpperCase);
        final boolean hasDigit = normalized.codePoints().anyMatch(Character::isDigit);
        final boolean hasOther = normalized.codePoints()
                .anyMatch(c -> !Character.isLowerCase(c) && !Character.isUpperCase(c) && !Character.isDigit(c));

        // For example, 'abcDEF12' has lower case, upper case and digits, which gives 3 and passes;
        // 'abcdefgh1' gives 2 and fails.
        int numberOfCategories = ((hasLowerCase) ? 1 : 0) + ((hasUpperCase) ? 1 : 0) + ((hasDigit) ? 1 : 0) + ((hasOther) ? 1 : 0);
        if (numberOfCategories < 3) {
            return PasswordValidationError.LACKING_DIVERSITY;
        }
        // Only the sign of the maximum matters here; every stored old hash is compared, however
        // many there are.
        if (maximumNumberOfOldPasswords != null && maximumNumberOfOldPasswords > 0) {
            Person person = personDAO.get(personId);
            List<OldPassword> oldPasswords = oldPasswordDAO.getByPerson(personId);
            // The raw input, not the NFC form, is checked against each old hash and against the
            // person's current hash, and either match yields OLD_PW.
            if (oldPasswords.stream().anyMatch((oldPw) -> TapestryPasswordUtil.checkPassword(oldPw.getPassword(), password)) ||
                (person != null && person.getPassword() != null && TapestryPasswordUtil.checkPassword(person.getPassword(), password))) {
                return PasswordValidationError.OLD_PW;
            }
        }

        return PasswordValidationError.OK;
    }

}
