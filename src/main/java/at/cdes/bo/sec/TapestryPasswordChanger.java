package at.cdes.bo.sec;

/**
 * The password given here is stored without checks, so run TapestryPasswordValidator first.
 */
public interface TapestryPasswordChanger {

    /**
     * Changes the password of user with id 'personId'.
     * <p>
     * No password validation takes place.
     *
     * @param newPassword  New password, must be pre-validated and according to policy.
     */
    void setPassword(Integer personId, String newPassword);

}
