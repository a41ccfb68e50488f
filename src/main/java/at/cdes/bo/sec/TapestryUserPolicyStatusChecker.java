/*
 * Declares a lookup of a user's policy status by auth user id.
 */
package at.cdes.bo.sec;

import at.cdes.api.sec.UserPolicyStatus;

public interface TapestryUserPolicyStatusChecker {

    UserPolicyStatus checkStatus(Integer authUserId);

}
