package unix.utils.password.blacklist.ldap;

import any.common.CollectorException;

import unix.utils.credentials.Password;

/**
 * A source of blacklisted passwords.
 */
public interface PasswordBlacklistSource {

    /**
     * Checks whether the provided password is a blacklisted one.
     * @param password password to check
     * @return true if password is in the blacklist; false otherwise
     * @throws CollectorException in case of any problem.
     */
    boolean isBlacklistedPassword(Password password) throws CollectorException;

    /**
     * Releases any resources that might have been acquired while loading the blacklist.
     */
    void releaseResources();
}
