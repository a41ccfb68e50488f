/*
 * Declares a lookup of a person's password status by person id.
 */
package at.cdes.bo.sec;

import at.cdes.api.sec.PasswordStatus;

public interface TapestryPasswordStatusChecker {

    PasswordStatus checkPasswordStatus(Integer personId);

}
