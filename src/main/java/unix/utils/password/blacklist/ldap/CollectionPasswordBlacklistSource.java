package unix.utils.password.blacklist.ldap;

import any.common.CollectorException;
import any.common.Logger;

import java.util.Collection;
import java.util.Iterator;

import unix.utils.credentials.Password;

/**
 * Password blacklist source based on a collection of blacklisted passwords.
 */
public class CollectionPasswordBlacklistSource implements PasswordBlacklistSource {

    /**
     * Collection of blacklisted passwords
     */
    private Collection collection;

    /**
     * Logger instance
     */
    private Logger logger;

    /**
     * Creates a blacklist source backed by the given collection
     * @param collection collection of blacklisted passwords
     */
    public CollectionPasswordBlacklistSource(final Collection collection) {
        logger = Logger.getInstance();
        this.collection = collection;
    }

    /**
     * Checks whether the provided password is a blacklisted one.
     * @param password password to check
     * @return true if password is in the blacklist; false otherwise
     * @throws CollectorException in case of any problem.
     */
    public boolean isBlacklistedPassword(final Password password) throws CollectorException {
        // Stays false when the collection is null, empty, holds no matching String, or when
        // iteration throws.
        boolean result = false;
        if (collection != null) {
            try {
                Iterator i = collection.iterator();
                Object obj;
                while (i.hasNext()) {
                    obj = i.next();
                    // Only non-null String entries are compared; other element types are skipped
                    // silently. The loop does not stop at the first match, so every element is
                    // visited.
                    if ((obj != null) && (obj instanceof String) && (password.equals((String) obj))) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                // Any failure during iteration is logged and swallowed, so the method returns
                // whatever result had been reached and never throws.
                logger.error("An exception occured: " + e);
            }
        }
        // Only the password hash is logged, never the clear value.
        logger.debug("Password " + password.getPasswordHash() + " is blacklisted: " + result);
        return result;
    }

    /**
     * Releases any resources that might have been acquired while loading the blacklist.
     */
    public void releaseResources() {
    }
}
